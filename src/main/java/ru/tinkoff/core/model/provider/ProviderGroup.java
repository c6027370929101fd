/*
 * A provider group that is stored in a local ORMLite table and read from JSON through Gson. It
 * keeps a locally generated row id separate from the server's id, which arrives under the JSON key
 * id. Equality and hashing use the same six content fields and leave out the row id. As a result,
 * a stored copy and a newly parsed copy with the same content compare equal.
 */
package ru.tinkoff.core.model.provider;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

import ru.tinkoff.core.gson.Exclude;
import ru.tinkoff.core.model.Filterable;
import ru.tinkoff.core.model.operation.OperationType;
import ru.tinkoff.core.util.ObjectUtils;

@DatabaseTable
public class ProviderGroup implements Filterable {

    public static final String MOBILE_GROUP_ID = "Мобильная связь";

    /**
     * Generated by ORMLite on insert. It takes no part in equals or hashCode.
     */
    @DatabaseField(generatedId = true)
    @Exclude
    private long id;

    /**
     * The JSON key id maps to this field, not to the generated row id above.
     */
    @SerializedName("id")
    @DatabaseField
    private String ibId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String icon;

    /**
     * Exposed as getOperationType although the field is named paymentType; the class has no setter
     * for it.
     */
    @DatabaseField
    private OperationType paymentType;

    @DatabaseField
    private int providersCount;

    @DatabaseField
    private String localVersion;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIbId() {
        return ibId;
    }

    public void setIbId(String ibId) {
        this.ibId = ibId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public OperationType getOperationType() {
        return paymentType;
    }

    public int getProvidersCount() {
        return providersCount;
    }

    public String getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(String localVersion) {
        this.localVersion = localVersion;
    }

    @Override
    public String getFilteredValue() {
        // Lower-cases with Locale.US so the result does not depend on the device locale. A null
        // name throws NullPointerException here.
        return this.getName().toLowerCase(Locale.US);
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        // instanceof also rejects null, so the cast below cannot fail.
        if (!(o instanceof ProviderGroup)) {
            result = false;
        } else {
            final ProviderGroup that = (ProviderGroup) o;
            result = ObjectUtils
                    .checkForEquals(this, o)
                    .append(this.ibId, that.ibId)
                    .append(this.name, that.name)
                    .append(this.icon, that.icon)
                    .append(this.paymentType, that.paymentType)
                    .append(this.providersCount, that.providersCount)
                    .append(this.localVersion, that.localVersion)
                    .isEquals();
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal groups get equal hash codes.
        return ObjectUtils
                .buildHashCode()
                .append(ibId)
                .append(name)
                .append(icon)
                .append(paymentType)
                .append(providersCount)
                .append(localVersion)
                .toHashCode();
    }
}
