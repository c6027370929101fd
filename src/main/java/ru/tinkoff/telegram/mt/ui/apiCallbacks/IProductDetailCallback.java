/*
 * Declares nothing beyond the general result callbacks it extends.
 */
package ru.tinkoff.telegram.mt.ui.apiCallbacks;

public interface IProductDetailCallback extends IGeneralResultInterest {
}
