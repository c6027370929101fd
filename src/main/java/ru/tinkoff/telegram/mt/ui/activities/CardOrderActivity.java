/*
 * Collects a card application on a form of two smart fields. Each field is opened in
 * ExpandedActivity and merged back on return, and the form is then posted through the module's
 * shared Async executor. Callbacks go to an inner CardOrderImplementer, registered between onStart
 * and onStop under its own callback name, which the send request also carries. While the request
 * runs, the network dialog callbacks only disable and re-enable Send. Validation errors from the
 * client or from the server appear in a text view under the form, while request failures open one
 * error dialog at a time.
 */
package ru.tinkoff.telegram.mt.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.telegram.ui.ActionBar.AlertDialog;

import ru.tinkoff.core.smartfields.ExpandedSmartFieldsActivity;
import ru.tinkoff.core.smartfields.FieldSupplements;
import ru.tinkoff.core.smartfields.Form;
import ru.tinkoff.core.smartfields.SimpleFormInflater;
import ru.tinkoff.core.smartfields.SmartField;
import ru.tinkoff.core.smartfields.api.ApiSmartFieldFactory;
import ru.tinkoff.core.smartfields.api.fields.ApiFullNameSmartField;
import ru.tinkoff.core.smartfields.fields.PhoneNumberField;
import ru.tinkoff.core.smartfields.utils.ExpandHelper;
import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.entities.AddApplicationResult;
import ru.tinkoff.telegram.mt.entities.AdditionalAddApplicationParams;
import ru.tinkoff.telegram.mt.mtpart.Async;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;
import ru.tinkoff.telegram.mt.network.Network;
import ru.tinkoff.telegram.mt.network.Requests;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.smartfields.ExpandedActivity;
import ru.tinkoff.telegram.mt.ui.ActivityHelper;
import ru.tinkoff.telegram.mt.ui.OrderAndDetailGeneralImplementer;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.ICardOrderCallback;
import ru.tinkoff.telegram.mt.utils.Utils;

/**
 * Card application form: full name and phone as smart fields, each edited in ExpandedActivity.
 * Send posts add-application with the form values and the product's additional parameters; on
 * success the success message is shown and the screen returns RESULT_OK.
 */
public class CardOrderActivity extends Activity implements Form.SmartFieldClickListener, View.OnClickListener {

    private static final int REQ_EXPAND = 1;
    private Async async;
    private Form form;
    private View sendButton;
    private TextView errorsView;
    private Dialog currentDialog;
    /**
     * One instance serves as the network, error and result callback, so registration and removal
     * use the same object.
     */
    private final CardOrderImplementer cardOrderCallback = new CardOrderImplementer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setContentView(R.layout.mt_card_order);
        // The platform bar is hidden and the host's bar is built in the layout's container, as
        // BaseActivity does, because this screen does not extend it.
        ActivityHelper.initTelegramActionBar(this, (FrameLayout) findViewById(R.id.action_bar_container))
                .setTitle(getString(R.string.mt_order_title));
        async = MtAppPart.getMtAppInstance(this).getAsync();
        errorsView = (TextView) findViewById(R.id.order_errors);
        sendButton = findViewById(R.id.order_send);
        sendButton.setOnClickListener(this);

        ApiFullNameSmartField fullName = new ApiFullNameSmartField();
        fullName.setTitle(getString(R.string.mt_order_full_name));
        // Parameter keys become the request parameter names in onClick.
        fullName.setParameterKey("fullName");
        PhoneNumberField phone = new PhoneNumberField();
        phone.setTitle(getString(R.string.mt_order_phone));
        phone.setParameterKey("phone");
        List<SmartField> fields = Arrays.<SmartField>asList(fullName, phone);
        // The form inflates the fields' short views into order_fields, and taps on them call
        // onSmartFieldClick.
        form = new SimpleFormInflater(new ApiSmartFieldFactory(), new FieldSupplements(this))
                .createForm(this, fields, this, (ViewGroup) findViewById(R.id.order_fields));
    }

    @Override
    protected void onStart() {
        super.onStart();
        async.registerNetworkCallback(cardOrderCallback);
        async.registerErrorCallback(cardOrderCallback);
        // The send request's association must match this name for its answer to reach
        // cardOrderCallback.
        async.registerResultCallback(cardOrderCallback.getCallbackName(), cardOrderCallback);
    }

    @Override
    protected void onStop() {
        // Callbacks are removed before super.onStop, mirroring the order in onStart.
        async.unregisterNetworkCallback(cardOrderCallback);
        async.unregisterErrorCallback(cardOrderCallback);
        async.unregisterResultCallback(cardOrderCallback.getCallbackName());
        super.onStop();
    }

    @Override
    public void onSmartFieldClick(Form form, SmartField<?> field) {
        Intent intent = new Intent(this, ExpandedActivity.class);
        // ExpandHelper adds the tapped field to the intent so ExpandedActivity can edit it; the
        // edited form comes back under REQ_EXPAND.
        startActivityForResult(ExpandHelper.upgradeIntentToExpand(intent, field), REQ_EXPAND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_EXPAND && resultCode == RESULT_OK && data != null) {
            Form edited = data.getParcelableExtra(ExpandedSmartFieldsActivity.EXTRA_FORM);
            if (edited != null) {
                // The edited copy is merged into the form already on screen.
                form.mergeWith(edited);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Send: every field must be valid (required ones filled); otherwise their titles are listed and
     * nothing is sent.
     */
    @Override
    public void onClick(View v) {
        List<String> invalid = new ArrayList<>();
        Map<String, String> values = new LinkedHashMap<>();
        for (SmartField<?> field : form.getFieldsList(Form.FieldPresence.BASE)) {
            // Each short view is refreshed with true before validation. Every field is checked, so
            // all invalid titles are listed at once rather than only the first.
            field.updateShortView(true);
            if (!field.validate()) {
                invalid.add(field.getTitle());
            }
            Object value = field.getParameterValue();
            // LinkedHashMap keeps the form's order, and a field with no value is sent under its
            // key as null.
            values.put(field.getParameterKey(), value == null ? null : value.toString());
        }
        if (!invalid.isEmpty()) {
            showErrors(getString(R.string.mt_order_fill_in, TextUtils.join(", ", invalid)));
            return;
        }
        // Clearing the error text before sending hides messages left from an earlier attempt.
        showErrors(null);
        Network.RequestImpl req = Requests.REQUEST_ADD_APPLICATION.prepare().buildOn(this);
        req.addParams(values);
        // Without this extra, only the form values are sent.
        AdditionalAddApplicationParams params = getIntent().getParcelableExtra("additional_params");
        if (params != null) {
            req.addParams(params.getSource());
        }
        req.setShowDialog(true);
        // The association routes the answer to cardOrderCallback's handleAddApplication.
        req.setAssociation(cardOrderCallback.getCallbackName());
        async.executeRequest(req);
    }

    private void showErrors(String text) {
        errorsView.setText(text);
        // A null text hides the view, so it takes no space.
        errorsView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Keeps at most one dialog by closing the earlier one. It only tracks the new dialog and does
     * not show it.
     */
    private void replaceDialog(Dialog dialog) {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        currentDialog = dialog;
    }

    private class CardOrderImplementer extends OrderAndDetailGeneralImplementer implements ICardOrderCallback {

        @Override
        public String getCallbackName() {
            return "card_order_callback";
        }

        @Override
        public void onNetworkDialogRequested() {
            // Send is disabled while a request runs so the application cannot be posted twice; the
            // dismiss callback enables it again.
            sendButton.setEnabled(false);
        }

        @Override
        public void onNetworkDialogDismissRequested() {
            sendButton.setEnabled(true);
        }

        @Override
        public void handleAddApplication(BaseResult res) {
            JSONObject payload = res.getSource().optJSONObject("payload");
            // An answer with no payload object cannot be read, so it goes through the generic
            // error path.
            if (payload == null) {
                onShowErrDialog(res, null);
                return;
            }
            AddApplicationResult result = new AddApplicationResult();
            result.fillByJson(payload);
            // Errors listed in the payload are shown under the form one per line, and the screen
            // stays open for another try.
            if (result.getErrors().length > 0) {
                showErrors(TextUtils.join("\n", result.getErrors()));
                return;
            }
            // A success_msg extra from the caller overrides the default text.
            String message = getIntent().getStringExtra("success_msg");
            AlertDialog dialog = new AlertDialog.Builder(CardOrderActivity.this)
                    .setTitle(getString(R.string.mt_order_title))
                    .setMessage(message != null ? message : getString(R.string.mt_order_success))
                    .setPositiveButton(getString(R.string.mt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .show();
            // The dialog cannot be cancelled, so the user must press OK, which is where RESULT_OK
            // is set and the screen closes.
            dialog.setCancelable(false);
            replaceDialog(dialog);
        }

        /**
         * Errors leave the form open so it can be sent again.
         */
        @Override
        public void onShowErrDialog(BaseResult result, Exception ex) {
            Activity activity = CardOrderActivity.this;
            // A server answer supplies its own title, text and tracking id, and a bare exception
            // gets generic texts. With neither, nothing is shown.
            if (result != null) {
                BaseResult.Error err = result.asError(activity);
                replaceDialog(Utils.showDefaultErrDialog(activity, err.title, err.detail, err.trackingId, false));
            } else if (ex != null) {
                replaceDialog(Utils.showDefaultErrDialog(activity, getString(R.string.mt_app_name),
                        getString(R.string.mt_unknown_error_msg), null, false));
            }
        }
    }
}
