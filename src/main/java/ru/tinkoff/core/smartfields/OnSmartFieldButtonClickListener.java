package ru.tinkoff.core.smartfields;

/**
 * Listener for the buttons FieldSupplements supplies for fields (by identity); FieldSupplements
 * only holds it, nothing calls it yet.
 */
public interface OnSmartFieldButtonClickListener {
}
