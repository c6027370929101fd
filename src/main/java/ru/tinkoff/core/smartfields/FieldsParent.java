/*
 * Field container that also acts as an ISmartFieldFactory and is told about picked suggestions.
 */
package ru.tinkoff.core.smartfields;

public interface FieldsParent extends ISmartFieldFactory {

    void addField(SmartField field);

    void removeField(SmartField field);

    void onFieldSuggestPicked(SmartField<?> field, Object item);

}
