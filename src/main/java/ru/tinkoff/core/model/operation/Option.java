package ru.tinkoff.core.model.operation;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One choice of a provider's list field: the shown name and the id sent as the value.
 */
public class Option implements Serializable {

    @SerializedName("id")
    private String ibId;

    private String name;

    public String getIbId() {
        return ibId;
    }

    public String getName() {
        return name;
    }
}
