/*
 * ORMLite-stored, Serializable entry describing one usage. It holds a usage code, an order number,
 * required and editable flags, and a condition kept as raw text. The row id is generated on
 * insert.
 */
package ru.tinkoff.core.model.provider;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.tinkoff.core.gson.Exclude;

@DatabaseTable
public class UsageType implements Serializable {

    @DatabaseField(generatedId = true)
    @Exclude
    private long id;

    @DatabaseField
    private UsageCode code;

    @DatabaseField
    private long order;

    @DatabaseField
    private boolean required;

    @DatabaseField
    private boolean editable;

    /**
     * Stored as an uninterpreted string; nothing in this class evaluates it.
     */
    @DatabaseField
    private String reqCondition;

    /**
     * No-argument constructor, which ORMLite needs in order to build objects when reading rows.
     */
    public UsageType() {
    }

    public String getReqCondition() {
        return reqCondition;
    }

    public void setReqCondition(String reqCondition) {
        this.reqCondition = reqCondition;
    }

    /**
     * The accessors are named usageCode, while the stored field is named code.
     */
    public UsageCode getUsageCode() {
        return code;
    }

    public void setUsageCode(UsageCode code) {
        this.code = code;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
