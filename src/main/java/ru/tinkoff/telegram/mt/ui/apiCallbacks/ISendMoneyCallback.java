/*
 * Money-transfer callbacks: results of both transfer kinds, commission, receipt, making a card
 * primary and attaching a card.
 */
package ru.tinkoff.telegram.mt.ui.apiCallbacks;

import ru.tinkoff.telegram.mt.network.responses.BaseResult;

public interface ISendMoneyCallback extends IGeneralResultInterest {

    void handleTransferAnyCardToAnyPointer(BaseResult res);

    void handleTransferAnyCardToAnyCard(BaseResult res);

    void handlePaymentCommission(BaseResult res);

    void handlePaymentReceipt(BaseResult res);

    void handleSetLinkedCardPrimary(BaseResult res);

    void handleAttachCard(BaseResult res);
}
