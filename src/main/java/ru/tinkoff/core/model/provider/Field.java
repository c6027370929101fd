/*
 * Serves both as a Gson model and as an ORMLite table row. The local id is generated by the
 * database and marked Exclude, while the JSON "id" goes to ibId. The type is stored as a raw
 * string and converted only when read. Options and usage are each stored serialized in a single
 * column.
 */
package ru.tinkoff.core.model.provider;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.tinkoff.core.gson.Exclude;
import ru.tinkoff.core.model.operation.Option;

/**
 * One input field of a provider's payment form, as the provider JSON describes it.
 */
@DatabaseTable
public class Field implements Serializable {

    /**
     * Assigned by the database on insert and marked Exclude so JSON does not carry it.
     */
    @DatabaseField(generatedId = true)
    @Exclude
    private long id;

    /**
     * The JSON "id" lands here, not in the generated id.
     */
    @SerializedName("id")
    @DatabaseField
    private String ibId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String hint;

    @DatabaseField
    private String type;

    @DatabaseField
    private String defaultValue;

    @DatabaseField
    private String ifaceMask;

    @DatabaseField
    private String regexp;

    @DatabaseField
    private String keyboardType;

    /**
     * SERIALIZABLE stores the whole list as one blob, which needs the concrete ArrayList type and
     * Serializable elements.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Option> options;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<UsageType> usage;

    public String getIbId() {
        return ibId;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    /**
     * The wire value, e.g. "Text" or "bik", read through ProviderFieldType.fromValue.
     */
    public ProviderFieldType getType() {
        // Converted from the stored string on each call.
        return ProviderFieldType.fromValue(type);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getIfaceMask() {
        return ifaceMask;
    }

    public String getRegexp() {
        return regexp;
    }

    public String getKeyboardType() {
        return keyboardType;
    }

    public List<Option> getOptions() {
        // Never returns null: a missing list reads as an empty one.
        return options == null ? Collections.<Option>emptyList() : options;
    }

    /**
     * True if the usage of the given code marks this field required.
     */
    public boolean isRequired(UsageCode code) {
        // No usage list means the field is not required; one entry with the same code, compared by
        // identity, that is marked required is enough.
        if (usage != null) {
            for (UsageType usageType : usage) {
                if (usageType.getUsageCode() == code && usageType.isRequired()) {
                    return true;
                }
            }
        }
        return false;
    }
}
