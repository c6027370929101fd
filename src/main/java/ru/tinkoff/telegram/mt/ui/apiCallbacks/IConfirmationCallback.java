/*
 * Callbacks for confirming an operation: showing the confirmation step, filling in a received
 * code, and handling the results of getting, confirming and resending a code.
 */
package ru.tinkoff.telegram.mt.ui.apiCallbacks;

import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.network.responses.WaitingConfirmationResponse;

public interface IConfirmationCallback extends IGeneralResultInterest {

    void showConfirmation(WaitingConfirmationResponse waitingConfirmationResponse);

    void onGetConfirmationCode(String code);

    void handleGetConfirmationCode(BaseResult res);

    void handleConfirm(BaseResult res);

    void handleResendCode(BaseResult res);
}
