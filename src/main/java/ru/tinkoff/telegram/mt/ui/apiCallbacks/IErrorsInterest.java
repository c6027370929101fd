/*
 * Error side of the network callback. One handler is picked by the failed result's code, and it
 * gets the whole BaseResult so it can read the error details itself. A screen can override the
 * codes it treats specially, as the PIN screen does for a wrong PIN. Besides the handlers, it
 * offers a default error message and a way to show a prepared dialog.
 */
package ru.tinkoff.telegram.mt.ui.apiCallbacks;

import android.app.Dialog;

import ru.tinkoff.telegram.mt.network.INetworkCallback;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;

/**
 * Receives the results whose code is not OK, one handler per code (see ErrorNotifier).
 */
public interface IErrorsInterest extends INetworkCallback {

    void handleNotAuthenticatedException(BaseResult res);
    void handleAuthenticationFailedException(BaseResult res);
    void handleUserLockedException(BaseResult res);
    void handleOperationRejectedException(BaseResult res);
    void handleWaitingConfirmationException(BaseResult res);
    void handleRoleEscalationException(BaseResult res);
    void handleInsufficientPrivilegesException(BaseResult res);
    void handleRequestRateLimitExceededException(BaseResult res);
    void handleInvalidRequestDataException(BaseResult res);
    void handleInvalidPasswordException(BaseResult res);
    void handleInternalErrorException(BaseResult res);
    void handleNotIdentificatedException(BaseResult res);
    void handleConfirmationFailedException(BaseResult res);
    void handleBankServiceDisabledException(BaseResult res);
    void handleConfirmationExpiredException(BaseResult res);
    void handleRoleNotGrantedException(BaseResult res);
    void handleWrongConfirmationCodeException(BaseResult res);
    void handleWrongOperationTicketException(BaseResult res);
    void handleResendFailedException(BaseResult res);
    void handleWrongPinCodeException(BaseResult res);
    void handlePinAttemptsExceededException(BaseResult res);
    void handlePinIsNotSetException(BaseResult res);
    void handleDeviceAlreadyLinkedException(BaseResult res);
    void handleDeviceLinkNeededException(BaseResult res);
    void handleNoDataFoundException(BaseResult res);
    void handleTokenExpiredException(BaseResult res);

    /**
     * Shows a plain error message built from a title and a text; exFrom is passed along with them.
     */
    void showDefaultErrorMessage(String title, String message, String exFrom);

    /**
     * Same as the shorter overload, plus a closeOnOk flag that the implementer applies when OK is
     * pressed.
     */
    void showDefaultErrorMessage(String title, String message, String exFrom, boolean closeOnOk);

    void showDialog(Dialog dialog);
}
