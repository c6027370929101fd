package ru.tinkoff.core.smartfields;

/**
 * Told when a button that FieldSupplements supplies for a field (by identity) is tapped.
 */
public interface OnSmartFieldButtonClickListener {

    void onSmartFieldButtonClick(SmartField<?> field, String identity);

}
