/*
 * Contract for objects that supply a text value used for filtering.
 */
package ru.tinkoff.core.model;

public interface Filterable {

    String getFilteredValue();

}
