/*
 * Serves as the base for the module's screens. Each layout is wrapped under the host's action bar.
 * Between onStart and onStop the screen is registered with the shared Async executor for network,
 * error and result callbacks under getCallbackName(). Requests built with request() carry that
 * name, so their answers come back to the handle methods here, which store config and session, run
 * authorization and show errors. A NOT_AUTHENTICATED answer with a pending action starts the PIN
 * or sign-up flow, which ends in completeAction(). A WAITING_CONFIRMATION answer opens
 * ConfirmationActivity, and the answer it returns is dispatched again as the original request's
 * answer.
 */
package ru.tinkoff.telegram.mt.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.telegram.ui.ActionBar.ActionBar;

import ru.tinkoff.telegram.mt.Glue;
import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.entities.MtConfig;
import ru.tinkoff.telegram.mt.mtpart.Async;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;
import ru.tinkoff.telegram.mt.network.Network;
import ru.tinkoff.telegram.mt.network.Requests;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.network.responses.WaitingConfirmationResponse;
import ru.tinkoff.telegram.mt.ui.ActivityHelper;
import ru.tinkoff.telegram.mt.ui.Notifier;
import ru.tinkoff.telegram.mt.ui.PinCodeManager;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IErrorsInterest;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IGeneralResultInterest;
import ru.tinkoff.telegram.mt.utils.Utils;

/**
 * A module screen: the host's action bar above the content, results of its requests while it is
 * started (under getCallbackName()), one progress dialog, errors in one dialog, authorization and
 * confirmation of operations through the PIN and confirmation screens.
 */
public abstract class BaseActivity extends Activity implements IGeneralResultInterest, IErrorsInterest,
        Async.IRequestExecutor {

    /**
     * Request code of a ConfirmationActivity started for a WAITING_CONFIRMATION answer.
     */
    private static final int REQUEST_CONFIRMATION = 0x30F;

    /**
     * Shared module state: it holds the Async executor, the config, the session id and the
     * authorized flag used below.
     */
    protected MtAppPart mtAppPart;
    protected SharedPreferences sPrefs;
    /**
     * Pending action, run again by completeAction() once authorized.
     */
    protected String action;
    protected String myPhone;

    private ActionBar actionBar;
    private ProgressDialog progressDialog;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mtAppPart = MtAppPart.getMtAppInstance(this);
        sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // myPhone is copied once, at creation; the sign-up request in handleSession uses this
        // copy.
        myPhone = Glue.myPhone;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The bar container is added before the content so it sits on top in the vertical layout.
        // Inflating with root as the parent attaches the layout to it.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout barContainer = new FrameLayout(this);
        root.addView(barContainer);
        getLayoutInflater().inflate(layoutResID, root);
        super.setContentView(root);
        // The platform action bar is hidden because the host's bar, placed in barContainer, takes
        // its place and shows the screen title.
        getActionBar().hide();
        actionBar = ActivityHelper.initTelegramActionBar(this, barContainer);
        actionBar.setTitle(getTitle());
        ActivityHelper.colorStatusBar(this);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // actionBar is null until setContentView runs, so a title set earlier is picked up there
        // through getTitle().
        super.onTitleChanged(title, color);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Async async = mtAppPart.getAsync();
        // Registering in onStart and removing in onStop ties delivery to the started state. Both
        // calls must use the same callback name.
        async.registerNetworkCallback(this);
        async.registerErrorCallback(this);
        async.registerResultCallback(getCallbackName(), this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Async async = mtAppPart.getAsync();
        async.unregisterNetworkCallback(this);
        async.unregisterErrorCallback(this);
        async.unregisterResultCallback(getCallbackName());
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the window goes away so they do not outlive the
        // activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the confirmation started by handleWaitingConfirmationException is handled here. A
        // cancelled confirmation, or request code 0 from resolveAuthorization, falls through.
        if (requestCode == REQUEST_CONFIRMATION && resultCode == RESULT_OK && data != null) {
            // the confirmed operation's own answer, handled as if it had come directly
            BaseResult res = data.getParcelableExtra("extra_result");
            if (res != null) {
                // The confirm request carries the original request's code as its argument. Moving
                // it back into what routes the answer to the same handler the original request
                // would reach, and the association points it at this screen.
                res.setWhat(res.getArgument());
                res.setAssociation(getCallbackName());
                Notifier.notify(this, res);
            }
        }
    }

    @Override
    public void execute(Network.RequestImpl request) {
        mtAppPart.getAsync().executeRequest(request);
    }

    /**
     * The request with this screen's callback name and the progress dialog.
     */
    public Network.RequestImpl request(Network.RequestBuilder builder) {
        // Tagging the request with getCallbackName() routes its answer to the result callback
        // registered in onStart.
        Network.RequestImpl request = builder.buildOn(this);
        request.setAssociation(getCallbackName());
        request.setShowDialog(true);
        return request;
    }

    @Override
    public void resolveAuthorization() {
        Intent intent;
        // If a PIN is due, the PIN screen is enough. Otherwise the user first signs up through
        // ConfirmationActivity, which is handed the PIN screen intent with the create-PIN goal to
        // open next.
        if (new PinCodeManager(this, this).shouldEnterPin(this)) {
            intent = new Intent(this, PinActivity.class);
        } else {
            intent = new Intent(this, ConfirmationActivity.class);
            intent.setAction(ConfirmationActivity.ACTION_SIGN_UP);
            intent.putExtra(ConfirmationActivity.EXTRA_STARTING_NEEDED_ACTIVITY_INTENT,
                    new Intent(this, PinActivity.class).putExtra(PinCodeManager.GOAL, PinActivity.GOAL_CREATE_PIN));
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Runs once authorization is done.
     */
    protected void completeAction() {
        // Clearing action stops a later NOT_AUTHENTICATED answer from starting authorization
        // again. An override that skips this call leaves the action pending.
        action = null;
    }

    @Override
    public void downloadConfig() {
        execute(request(Requests.REQUEST_CONFIG.prepare()));
    }

    @Override
    public void handleConfig(BaseResult res) {
        // A missing payload leaves the current config in place.
        JSONObject payload = res.getSource().optJSONObject("payload");
        if (payload != null) {
            mtAppPart.setConfig(new MtConfig(payload));
        }
    }

    /**
     * Keeps the new session; in sign-up, goes on to sign up with it.
     */
    @Override
    public void handleSession(BaseResult res) {
        // The payload string is the session id; if the answer has no payload, optString stores an
        // empty string.
        mtAppPart.setSessionId(res.getSource().optString("payload"));
        // Only a screen started with ACTION_SIGN_UP goes on to sign up; on other screens the new
        // session is just stored.
        if (ConfirmationActivity.ACTION_SIGN_UP.equals(getIntent().getAction())) {
            execute(request(Requests.REQUEST_SIGN_UP.prepare(myPhone)));
        }
    }

    @Override
    public void handleSignUp(BaseResult res) {
        onAuthorized();
    }

    /**
     * The answer carries the new session.
     */
    @Override
    public void handleMobileAuth(BaseResult res) {
        mtAppPart.setSessionId(res.getSource().optString("payload"));
        onAuthorized();
    }

    @Override
    public void handleMobileSavePin(BaseResult res) {
        completeAction();
    }

    private void onAuthorized() {
        // The authorized flag is set before completeAction, so the action it runs again sees the
        // new state.
        mtAppPart.setAuthorized(true);
        completeAction();
    }

    @Override
    public void handleAccountsFlat(BaseResult res) {
    }

    @Override
    public void handlePing(BaseResult res) {
    }

    @Override
    public void handleWaitingConfirmationException(BaseResult res) {
        // The base result carries only the JSON. The new response keeps the request's what and
        // additions so the confirmation can name the operation it confirms. fillByJson then reads
        // the ticket, the type and the 3-D Secure data from the same JSON.
        WaitingConfirmationResponse response = new WaitingConfirmationResponse(res.getWhat(), res.getAdditions());
        response.fillByJson(res.getSource());
        Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.WAITING_CONFIRMATION_RESPONSE, response);
        startActivityForResult(intent, REQUEST_CONFIRMATION);
    }

    @Override
    public void onNetworkDialogRequested() {
        // Only one progress dialog exists at a time, and further requests reuse it while it is up.
        // Dismissal resets the field, so the next request shows a new one.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.mt_wait));
        }
    }

    @Override
    public void onNetworkDialogDismissRequested() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onException(Exception e) {
        // An exception has no server text, so the generic title and message are shown with no
        // tracking id.
        showDefaultErrorMessage(getString(R.string.mt_app_name), getString(R.string.mt_unknown_error_msg), null);
    }

    private void showError(BaseResult res) {
        BaseResult.Error error = res.asError(this);
        // Passing false keeps this screen open after the dialog is closed.
        showDialog(Utils.showDefaultErrDialog(this, error.title, error.detail, error.trackingId, false));
    }

    @Override
    public void showDefaultErrorMessage(String title, String message, String exFrom) {
        showDefaultErrorMessage(title, message, exFrom, false);
    }

    /**
     * @param closeOnOk also close this screen with the dialog's button
     */
    @Override
    public void showDefaultErrorMessage(String title, String message, String exFrom, boolean closeOnOk) {
        showDialog(Utils.showDefaultErrDialog(this, title, message, null, closeOnOk));
    }

    /**
     * Keeps one error dialog: the one shown before is closed.
     */
    @Override
    public void showDialog(Dialog newDialog) {
        // Passing the same dialog again does not dismiss it; a different one replaces the previous
        // one. show is skipped when the dialog is already showing.
        if (dialog != null && dialog != newDialog) {
            dialog.dismiss();
        }
        dialog = newDialog;
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * A pending action waits for authorization; otherwise the error is shown.
     */
    @Override
    public void handleNotAuthenticatedException(BaseResult res) {
        if (action != null) {
            resolveAuthorization();
        } else {
            showError(res);
        }
    }

    @Override
    public void handleAuthenticationFailedException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleUserLockedException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleOperationRejectedException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleRoleEscalationException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleInsufficientPrivilegesException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleRequestRateLimitExceededException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleInvalidRequestDataException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleInvalidPasswordException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleInternalErrorException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleNotIdentificatedException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleConfirmationFailedException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleBankServiceDisabledException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleConfirmationExpiredException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleRoleNotGrantedException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleWrongConfirmationCodeException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleWrongOperationTicketException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleResendFailedException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleWrongPinCodeException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handlePinAttemptsExceededException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handlePinIsNotSetException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleDeviceAlreadyLinkedException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleDeviceLinkNeededException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleNoDataFoundException(BaseResult res) {
        showError(res);
    }

    @Override
    public void handleTokenExpiredException(BaseResult res) {
        showError(res);
    }
}
