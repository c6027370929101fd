/*
 * Sends a failed BaseResult to the matching handler on IErrorsInterest, chosen by its ResultCode.
 * Each listed code calls exactly one handler with the whole result. The return value tells the
 * caller whether any handler took it: true for a listed code, false otherwise, so the caller
 * handles the rest itself.
 */
package ru.tinkoff.telegram.mt.ui;

import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.network.responses.ResultCode;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IErrorsInterest;

public class ErrorNotifier
{
    /**
     * Нотифает подписчика об ошибке.
     * <p/>
     * Если обработана так, что ну дальше делать нечего, то возвращает true
     * в противном случае false
     *
     * @param res           ошибка
     * @param apiCallback   подписчик
     * @return              обработана ли
     */
    public static boolean notify(final IErrorsInterest apiCallback, final BaseResult res)
    {
        // Starts as true; only the default branch clears it, so any listed code reports the result
        // as handled.
        boolean processed = true;
        // res and its result code must be non-null: switching on a null enum throws
        // NullPointerException before any handler is called.
        final ResultCode rc = res.getResultCode();
        // Every case ends in break, so exactly one handler runs. A new ResultCode needs both a
        // case here and a handler on IErrorsInterest, or it silently lands in default.
        switch (rc)
        {
            case NOT_AUTHENTICATED:
                apiCallback.handleNotAuthenticatedException(res);
                break;
            case AUTHENTICATION_FAILED:
                apiCallback.handleAuthenticationFailedException(res);
                break;
            case USER_LOCKED:
                apiCallback.handleUserLockedException(res);
                break;
            case OPERATION_REJECTED:
                apiCallback.handleOperationRejectedException(res);
                break;
            case WAITING_CONFIRMATION:
                apiCallback.handleWaitingConfirmationException(res);
                break;
            case ROLE_ESCALATION:
                apiCallback.handleRoleEscalationException(res);
                break;
            case INSUFFICIENT_PRIVILEGES:
                apiCallback.handleInsufficientPrivilegesException(res);
                break;
            case REQUEST_RATE_LIMIT_EXCEEDED:
                apiCallback.handleRequestRateLimitExceededException(res);
                break;
            case INVALID_REQUEST_DATA:
                apiCallback.handleInvalidRequestDataException(res);
                break;
            case INVALID_PASSWORD:
                apiCallback.handleInvalidPasswordException(res);
                break;
            case INTERNAL_ERROR:
                apiCallback.handleInternalErrorException(res);
                break;
            case NOT_IDENTIFICATED:
                apiCallback.handleNotIdentificatedException(res);
                break;
            case CONFIRMATION_FAILED:
                apiCallback.handleConfirmationFailedException(res);
                break;
            case BANK_SERVICE_DISABLED:
                apiCallback.handleBankServiceDisabledException(res);
                break;
            case CONFIRMATION_EXPIRED:
                apiCallback.handleConfirmationExpiredException(res);
                break;
            case ROLE_NOT_GRANTED:
                apiCallback.handleRoleNotGrantedException(res);
                break;
            case WRONG_CONFIRMATION_CODE:
                apiCallback.handleWrongConfirmationCodeException(res);
                break;
            case WRONG_OPERATION_TICKET:
                apiCallback.handleWrongOperationTicketException(res);
                break;
            case RESEND_FAILED:
                apiCallback.handleResendFailedException(res);
                break;
            case WRONG_PIN_CODE:
                apiCallback.handleWrongPinCodeException(res);
                break;
            case PIN_ATTEMPS_EXCEEDED:
                apiCallback.handlePinAttemptsExceededException(res);
                break;
            case PIN_IS_NOT_SET:
                apiCallback.handlePinIsNotSetException(res);
                break;
            case DEVICE_ALREADY_LINKED:
                apiCallback.handleDeviceAlreadyLinkedException(res);
                break;
            case DEVICE_LINK_NEEDED:
                apiCallback.handleDeviceLinkNeededException(res);
                break;
            case NO_DATA_FOUND:
                apiCallback.handleNoDataFoundException(res);
                break;
            case TOKEN_EXPIRED:
                apiCallback.handleTokenExpiredException(res);
                break;
            // Any ResultCode without a case above calls no handler and makes notify return false.
            default:
                processed = false;
                break;
        }

        return processed;
    }
}
