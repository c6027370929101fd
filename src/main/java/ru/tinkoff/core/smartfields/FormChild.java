/*
 * Contract for objects that can report the FieldsParent they belong to.
 */
package ru.tinkoff.core.smartfields;

public interface FormChild {

    FieldsParent getParent();

}
