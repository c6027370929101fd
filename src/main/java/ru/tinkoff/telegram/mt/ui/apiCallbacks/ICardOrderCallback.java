/*
 * Adds the card-application result handler to the general result callbacks.
 */
package ru.tinkoff.telegram.mt.ui.apiCallbacks;

import ru.tinkoff.telegram.mt.network.responses.BaseResult;

public interface ICardOrderCallback extends IGeneralResultInterest {

    void handleAddApplication(BaseResult res);
}
