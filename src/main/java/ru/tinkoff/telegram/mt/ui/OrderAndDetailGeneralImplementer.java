/*
 * Gives result-receiving screens one error path: every server exception handler passes the result
 * to the abstract onShowErrDialog with a null exception, and onException passes the exception with
 * a null result. The general success handlers, the dialog, config and authorization hooks and both
 * showDefaultErrorMessage overloads are empty, and getCallbackName returns null. A subclass must
 * implement onShowErrDialog and overrides only the hooks it needs.
 */
package ru.tinkoff.telegram.mt.ui;

import android.app.Dialog;

import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IErrorsInterest;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IGeneralResultInterest;

/**
 * With every interface method defined, a subclass can be handed to dispatch code such as Notifier,
 * which calls handlers like handleSignUp or handleConfig without any type check.
 */
public abstract class OrderAndDetailGeneralImplementer implements IErrorsInterest,
        IGeneralResultInterest
{
    @Override
    public void handleNotAuthenticatedException(BaseResult res)
    {
        // Server-reported errors carry the result, so the exception argument is null for this and
        // each sibling handler.
        onShowErrDialog(res, null);
    }


    @Override
    public void handleAuthenticationFailedException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleUserLockedException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleOperationRejectedException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleWaitingConfirmationException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleRoleEscalationException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleInsufficientPrivilegesException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleRequestRateLimitExceededException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleInvalidRequestDataException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleInvalidPasswordException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleInternalErrorException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleNotIdentificatedException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleConfirmationFailedException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleBankServiceDisabledException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleConfirmationExpiredException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleRoleNotGrantedException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleWrongConfirmationCodeException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleWrongOperationTicketException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleResendFailedException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleWrongPinCodeException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handlePinAttemptsExceededException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handlePinIsNotSetException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleDeviceAlreadyLinkedException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleDeviceLinkNeededException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleNoDataFoundException(BaseResult res) {
        onShowErrDialog(res, null);
    }

    @Override
    public void handleTokenExpiredException(BaseResult res)
    {
        onShowErrDialog(res, null);
    }

    /**
     * Both overloads do nothing, so any message routed here is not shown unless a subclass
     * overrides them.
     */
    @Override
    public void showDefaultErrorMessage(String title, String message, String exFrom)
    { }

    @Override
    public void showDefaultErrorMessage(String title, String message, String exFrom, boolean closeOnOk)
    { }

    @Override
    public void onException(Exception ex)
    {
        // A local failure has no server result, so result is null here; onShowErrDialog must cope
        // with either argument being null.
        onShowErrDialog(null, ex);
    }

    @Override
    public String getCallbackName()
    {
        // Requests that take their association from this name, as PinCodeManager's do, carry null
        // unless a subclass overrides it.
        return null;
    }

    @Override
    public void onNetworkDialogRequested()
    { }

    @Override
    public void onNetworkDialogDismissRequested()
    { }

    @Override
    public void showDialog(Dialog dialog)
    { }

    @Override
    public void downloadConfig()
    { }

    @Override
    public void resolveAuthorization(){}

    /**
     * Each call made in this class passes exactly one non-null argument: the result for server
     * errors, or the exception for local failures.
     */
    public abstract void onShowErrDialog(BaseResult result, Exception ex);


    /**
     * Notifier calls these success handlers for the general codes on any callback, so with these
     * empty bodies those results are ignored.
     */
    @Override
    public void handleAccountsFlat(BaseResult res)
    { }

    @Override
    public void handleSession(BaseResult res)
    { }

    @Override
    public void handleSignUp(BaseResult res)
    { }

    @Override
    public void handleMobileAuth(BaseResult res)
    { }

    @Override
    public void handleMobileSavePin(BaseResult res)
    { }

    @Override
    public void handlePing(BaseResult res)
    { }

    @Override
    public void handleConfig(BaseResult res)
    { }
}
