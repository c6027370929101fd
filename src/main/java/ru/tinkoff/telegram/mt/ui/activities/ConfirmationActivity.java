/*
 * Runs a confirmation step, either a sign-up or a confirmation passed in by the caller, and
 * returns the outcome to the activity that started it. The intent action picks the path: the
 * sign-up action sends a session or sign-up request, and any other action shows at once the
 * WaitingConfirmationResponse carried in the intent. showConfirmation places an SMS or 3-D Secure
 * fragment under one tag, so only the first confirmation shown stays. Requests carry the name
 * "confirmation_callback", and their results return through the handle methods. A sign-up ends by
 * starting the intent passed in EXTRA_STARTING_NEEDED_ACTIVITY_INTENT, and that activity's result
 * is passed on as this one's.
 */
package ru.tinkoff.telegram.mt.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import ru.tinkoff.telegram.mt.NotImplementedYetException;
import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.network.Network;
import ru.tinkoff.telegram.mt.network.Requests;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.network.responses.ConfirmationType;
import ru.tinkoff.telegram.mt.network.responses.WaitingConfirmationResponse;
import ru.tinkoff.telegram.mt.ui.Notifier;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IConfirmationCallback;
import ru.tinkoff.telegram.mt.ui.fragments.EnterSmsFragment;
import ru.tinkoff.telegram.mt.ui.fragments.ThreeDsFragment;
import ru.tinkoff.telegram.mt.utils.Analytics;

public class ConfirmationActivity extends BaseActivity implements IConfirmationCallback {

    public final static String ACTION_SIGN_UP = "sign_up";
    public final static String WAITING_CONFIRMATION_RESPONSE = "waiting_confirmation_response";
    public final static String CONFIRMATION_FRAGMENT_TAG = "confirmation_fragment_tag";
    public final static String EXTRA_STARTING_NEEDED_ACTIVITY_INTENT = "need_activity_intent";
    private static final int NEEDED_ACTIVITY_REQUEST_CODE = 1678;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_activity);


        // For a sign-up with no session yet, a session is requested first; with a session, the
        // sign-up is requested with the phone number. Both requests show a progress dialog and are
        // tagged with getCallbackName so their results reach this activity's handle methods.
        if (ACTION_SIGN_UP.equals(getIntent().getAction())) {
            String sessionId = mtAppPart.getSessionId();
            if (sessionId == null) {
                Network.RequestImpl request = Requests.REQUEST_SESSION
                        .prepare()
                        .buildOn(this);
                request.setAssociation(getCallbackName());
                request.setShowDialog(true);
                execute(request);
            } else {
                Network.RequestImpl request = Requests.REQUEST_SIGN_UP
                        .prepare(myPhone)
                        .buildOn(this);
                request.setAssociation(getCallbackName());
                request.setShowDialog(true);
                execute(request);
            }
        } else {
            // For any other action the caller must put a WaitingConfirmationResponse under
            // WAITING_CONFIRMATION_RESPONSE, because showConfirmation reads its confirmation type
            // at once.
            WaitingConfirmationResponse waitingConfirmationResponse = getIntent().getParcelableExtra(WAITING_CONFIRMATION_RESPONSE);
            showConfirmation(waitingConfirmationResponse);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sign-up only: once authorized while its SMS screen is shown, nothing is left to confirm.
        // Other confirmations (3-D Secure, an SMS for an operation) stay open.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (ACTION_SIGN_UP.equals(getIntent().getAction()) && mtAppPart.isAuthorized()
                && fragment instanceof EnterSmsFragment) {
            setResult(RESULT_OK);
            finish();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the activity started from completeAction uses this request code. Its OK result is
        // forwarded with its data and a cancel is forwarded as a cancel. Any other result code
        // leaves this screen open.
        if (requestCode == NEEDED_ACTIVITY_REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_OK:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case RESULT_CANCELED:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void showConfirmation(WaitingConfirmationResponse waitingConfirmationResponse) {
        FragmentManager manager = getFragmentManager();

        // The tag check makes the first confirmation fragment stick. A later call, such as one
        // from handleWaitingConfirmationException, does nothing while a fragment with this tag
        // exists.
        if (manager.findFragmentByTag(CONFIRMATION_FRAGMENT_TAG) == null) {
            ConfirmationType type = waitingConfirmationResponse.getConfirmationType();
            Bundle args = new Bundle();
            args.putParcelable("confirmation_extra", waitingConfirmationResponse);
            Fragment fragment = null;
            // The three SMS types share one fragment. 3-D Secure also receives the redirect URL
            // read from the config key "mt3dsUrl".
            switch (type) {
                case SMS:
                case SMSBYID:
                case SMSBYREGISTRATIONID:
                    setTitle(R.string.mt_abt_sms);
                    fragment = EnterSmsFragment.newInstance();
                    break;
                case THREE_DS:
                    setTitle(R.string.mt_abt_3ds);
                    fragment = ThreeDsFragment.newInstance();
                    args.putString(ThreeDsFragment.EXTRA_REDIRECT_URL, mtAppPart.getConfig().getString("mt3dsUrl"));
                    break;
                default:
                    setTitle(R.string.mt_abt_default);

            }


            // An unsupported type sets the default title but adds no fragment. It is reported as a
            // fatal exception and leaves the content frame empty.
            if (fragment == null) {
                Analytics.getInstance(this).trackFatalException(new NotImplementedYetException("confirmation type " + type));
            } else {
                fragment.setArguments(args);
                manager
                        .beginTransaction()
                        .replace(R.id.content_frame, fragment, CONFIRMATION_FRAGMENT_TAG)
                        .commit();
            }
        }
    }

    @Override
    public void onGetConfirmationCode(String code) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        // A code is shown only when the SMS fragment is on screen; otherwise it is dropped.
        if (fragment != null && fragment instanceof EnterSmsFragment) {
            ((EnterSmsFragment) fragment).showCode(code);
        }
    }

    @Override
    public void downloadConfig() {
        Network.RequestImpl request = Requests.REQUEST_CONFIG
                .prepare()
                .buildOn(this);
        request.setShowDialog(true);
        request.setAssociation(getCallbackName());
        execute(request);
    }

    @Override
    public void handleGetConfirmationCode(BaseResult res) {
        onGetConfirmationCode(res.getSource().optString("payload"));
    }

    @Override
    public void handleConfirm(BaseResult res) {
        onNetworkDialogDismissRequested();
        // On a sign-up with a result, the result's "what" is replaced by its argument and handed
        // to Notifier, and the activity stays open. Every other case, a null result included,
        // returns the result under "extra_result" with RESULT_OK and finishes.
        if (res != null && ACTION_SIGN_UP.equals(getIntent().getAction())) {
            res.setWhat(res.getArgument());
            Notifier.notify(this, res);
        } else {
            Intent i = new Intent();
            i.putExtra("extra_result", res);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void handleResendCode(BaseResult res) {
    }

    @Override
    public String getCallbackName() {
        return "confirmation_callback";
    }

    @Override
    public void handleWaitingConfirmationException(BaseResult res) {
        onNetworkDialogDismissRequested();
        // The response is built from the result's what and additions and then filled from its JSON
        // source. It is shown only if no confirmation fragment is present yet.
        WaitingConfirmationResponse waitingConfirmationResponse = new WaitingConfirmationResponse(res.getWhat(), res.getAdditions());
        waitingConfirmationResponse.fillByJson(res.getSource());
        showConfirmation(waitingConfirmationResponse);
    }


    @Override
    protected void completeAction() {
        // The sign-up path needs the caller to have supplied an intent in
        // EXTRA_STARTING_NEEDED_ACTIVITY_INTENT. Its outcome comes back through onActivityResult.
        if (ACTION_SIGN_UP.equals(getIntent().getAction())) {
            Intent needActionIntent = getIntent().getParcelableExtra(EXTRA_STARTING_NEEDED_ACTIVITY_INTENT);
            startActivityForResult(needActionIntent, NEEDED_ACTIVITY_REQUEST_CODE);
        } else {
            super.completeAction();
        }
    }


}
