/*
 * Adds handlers for detaching a card and for making a linked card primary.
 */
package ru.tinkoff.telegram.mt.ui.apiCallbacks;

import ru.tinkoff.telegram.mt.network.responses.BaseResult;

public interface ICardsCallback extends IGeneralResultInterest {

    void handleDetachCard(BaseResult res);

    void handleSetLinkedCardPrimary(BaseResult res);
}
