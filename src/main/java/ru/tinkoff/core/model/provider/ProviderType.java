/*
 * Transfer provider kinds, each paired with a fixed text id exposed by getId. The enum has no
 * lookup from an id back to a constant.
 */
package ru.tinkoff.core.model.provider;

public enum ProviderType {
    TRANSFER_INNER("transfer-inner"),
    TRANSFER_INNER_THIRD_PARTY("transfer-inner-third-party"),
    TRANSFER_THIRD_PARTY("transfer-third-party"),
    TRANSFER_LEGAL("transfer-legal"),
    TRANSFER_CTC_OUT("c2c-out"),
    TRANSFER_CTC_IN("c2c-in-new"),
    TRANSFER_CTC_ANY("c2c-anytoany"),
    TRANSFER_BANK("transfer-bank"),
    TRANSFER_NON_TAXES("transfer-nontaxes"),
    TRANSFER_TAXES("transfer-taxes"),
    TRANSFER_DEPOSIT("transfer-deposit"),
    TRANSFER_INNER_LEGAL("transfer-inner-legal"),
    TRANSFER_D2D("d2d-transfer");

    private final String id;

    ProviderType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
