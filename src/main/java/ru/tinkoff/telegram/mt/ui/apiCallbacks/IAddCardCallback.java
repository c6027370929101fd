/*
 * Adds the card-attach result handler to the general result callbacks.
 */
package ru.tinkoff.telegram.mt.ui.apiCallbacks;

import ru.tinkoff.telegram.mt.network.responses.BaseResult;

public interface IAddCardCallback extends IGeneralResultInterest {

    void handleAttachCard(BaseResult res);
}
