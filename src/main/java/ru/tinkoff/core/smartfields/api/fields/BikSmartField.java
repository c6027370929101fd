package ru.tinkoff.core.smartfields.api.fields;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.tinkoff.core.log.Logger;
import ru.tinkoff.core.smartfields.SmartField;
import ru.tinkoff.core.smartfields.api.ApiFieldSupplements;
import ru.tinkoff.core.smartfields.api.R;
import ru.tinkoff.core.smartfields.api.api.SmartFieldsApiConfigurator;
import ru.tinkoff.core.smartfields.api.model.FullBankInfo;

/**
 * Smart Field for input bank identification number (BIK). Loads full bank info from the API
 * when a code consisting of digits only is entered.
 */
public class BikSmartField extends SmartField<FullBankInfo> {

    private static final String TAG = BikSmartField.class.getSimpleName();
    private static final String REQUEST_BANK_INFO = "bank_info";
    private static final String REQUEST_PARAM_BIK = "bik";
    /**
     * Message code that the download thread uses for a received bank info.
     */
    private static final int BANK_INFO_RECEIVED = 0;

    private FullBankInfo bankInfo;
    private String searchString;


    @Override
    @Nullable
    public FullBankInfo getValue() {
        // Loaded or picked bank info wins. Otherwise a digits-only search string is wrapped as a
        // bare info: "0123" gives an info that holds only that code.
        return bankInfo != null ? bankInfo :
                (isDigitsOnly(searchString) ? new FullBankInfo(searchString) : null);
    }

    @Override
    public Object getParameterValue() {
        FullBankInfo value = getValue();
        return value == null ? null : value.getBankIdentificationCode();
    }

    @Override
    public String getStringValue() {
        // Same rules as getValue: the bank's code, else the raw search text if it is all digits.
        return bankInfo != null ? bankInfo.getBankIdentificationCode() :
                (isDigitsOnly(searchString) ? searchString : null);
    }

    @Override
    public FullBankInfo stringToValueInstance(String string) {
        return !isDigitsOnly(string) ? null : new FullBankInfo(string);
    }

    @Override
    protected void writeValueToParcel(Parcel parcel) {
        // Write order must match readValueFromParcel: search string first, then bank info.
        parcel.writeString(searchString);
        parcel.writeParcelable(bankInfo, 0);
    }

    @Override
    protected FullBankInfo readValueFromParcel(Parcel parcel) {
        searchString = parcel.readString();
        bankInfo = parcel.readParcelable(FullBankInfo.class.getClassLoader());
        // The value is rebuilt from both restored fields, by the same rules as getValue.
        return getValue();
    }

    @Override
    protected boolean onValidate() {
        // A typed code alone never satisfies a required field; a bank info must have been picked
        // or loaded.
        return bankInfo != null || !getInfo().isRequiredField();
    }

    @Override
    protected boolean shouldRecreateShortView(FullBankInfo newValue) {
        FullBankInfo value = getValue();
        // Returns false only when the new value is a bare code equal to a bank already held in
        // full, so a full short view is not replaced by a code-only one.
        return newValue == null || value == null ||
                !value.equals(newValue) ||
                !value.isFull() || newValue.isFull();
    }

    /**
     * Called when the text is edited by user. Drops picked bank info if its code
     * differs from the entered text and filters suggests.
     *
     * @param currentValue current text of the edit field
     */
    @Override
    protected void onValueEdited(CharSequence currentValue) {
        searchString = currentValue.toString();
        // Edited text that no longer matches the held bank's code drops the bank info, so
        // validation and the short view do not use stale data.
        if (searchString == null || bankInfo == null || !searchString.equals(bankInfo.getBankIdentificationCode())) {
            bankInfo = null;
        }
        // Suggest filtering is keyed by this field's uuid.
        getSuggestProvider().filter(searchString, getUuid());
    }

    /**
     * Callback function. Called when some suggest was picked by user on banks list.
     * Inner bankInfo and searchString values are updated according to picked result.
     *
     * @param result user-picked suggest
     */
    @Override
    public void onSuggestPicked(Object result) {
        // Only FullBankInfo suggests are accepted; anything else, including null, throws.
        if(!(result instanceof FullBankInfo)) {
            throw new IllegalArgumentException("Unknown suggest type: " + result);
        }
        // The value is stored before the superclass is notified of the pick.
        onNewValue((FullBankInfo) result);
        super.onSuggestPicked(result);
    }

    /**
     * Callback function. Calls in {@link SmartField#updateValue(Object, boolean)} in order to
     * notify field about new value.
     * Inner bankInfo and searchString fields and the edit field text are updated
     * according to new value.
     *
     * @param newValue new field value to be stored
     */
    @Override
    protected void onNewValue(FullBankInfo newValue) {
        if (newValue != null) {
            // A full info is kept whole. A partial one keeps only its code as search text, so
            // onLoadAdditionalInfo can still fetch the rest.
            if(newValue.isFull()) {
                this.bankInfo = newValue;
            } else {
                this.bankInfo = null;
                this.searchString = newValue.getBankIdentificationCode();
            }
        } else {
            searchString = null;
            bankInfo = null;
        }

        // The edit view exists only while the full view is created; the caret goes to the end of
        // the new text.
        if (valueView != null) {
            String text = bankInfo != null ? bankInfo.getBankIdentificationCode() : searchString;
            valueView.setText(text);
            if (text != null) {
                valueView.setSelection(text.length());
            }
        }
    }

    /**
     * Edit field of the full view, in which the value is edited by user.
     */
    private EditText valueView;

    @Override
    public void onLoadAdditionalInfo() {
        super.onLoadAdditionalInfo();
        // Requests only for an all-digit code with no full info for that same code: "0123" with a
        // named bank for "0123" already held sends nothing.
        if (isDigitsOnly(searchString) && (bankInfo == null || !bankInfo.isFull() || !searchString.equals(bankInfo.getBankIdentificationCode()))) {
            // Resolved on the calling thread, so a form without a configurator throws here, not on
            // the worker.
            final SmartFieldsApiConfigurator apiConfigurator = ApiFieldsHelper.getApiConfigurator(getForm());
            // The code is taken here, so later edits do not change the request.
            final String code = searchString;
            // The request runs off the calling thread. Its result returns through handler, which
            // is bound to the looper of the thread that constructed the field.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri.Builder requestUri = apiConfigurator.getApiBaseUrl().buildUpon()
                            .appendPath(REQUEST_BANK_INFO)
                            .appendQueryParameter(REQUEST_PARAM_BIK, code);
                    Map<String, String> additionalParams = apiConfigurator.getRequestParameters(REQUEST_BANK_INFO);
                    // A null map means no extra parameters.
                    if(additionalParams != null) {
                        for(String key : additionalParams.keySet()) {
                            requestUri.appendQueryParameter(key, additionalParams.get(key));
                        }
                    }
                    Request request = new Request.Builder().url(requestUri.toString()).build();
                    try {
                        Response response = client.newCall(request).execute();
                        JsonElement jel = gson.fromJson(response.body().string(), JsonObject.class);
                        // Bank data is expected under "payload" of the top-level JSON object.
                        JsonElement jPayload = ((JsonObject)jel).get("payload");
                        FullBankInfo result = gson.fromJson(jPayload, FullBankInfo.class);
                        // With no payload, no message is sent and the field keeps its current
                        // value.
                        if(result != null) {
                            handler.obtainMessage(BANK_INFO_RECEIVED, result).sendToTarget();
                        }
                    } catch (IOException | RuntimeException e) {
                        // An unreachable server, an error page or a body that is not the expected
                        // JSON leaves the field as it is.
                        Logger.e(TAG, "Cannot download bank info", e);
                    }
                }
            }).start();
        }
    }

    /**
     * Returns layout for short display of field value.
     *
     * @return id of layout for short view to be created
     */
    @Override
    protected int getShortViewLayoutResource() {
        // The bank layout is used only for full info; onDisplayShortValue and onGetClickableView
        // look up its views.
        return bankInfo != null && bankInfo.isFull() ? R.layout.core_field_bik : super.getShortViewLayoutResource();
    }

    /**
     * Shows bank name and correspondent account in the short view when full bank info is known.
     */
    @Override
    protected void onDisplayShortValue(boolean performValidation) {
        super.onDisplayShortValue(performValidation);

        if (bankInfo != null && bankInfo.isFull()) {
            TextView bankName = (TextView) getView().findViewById(R.id.valueBankTitle);
            bankName.setText(bankInfo.getName());
            TextView correspondentAccountNumber = (TextView) getView().findViewById(R.id.valueCorrespondentAccount);
            correspondentAccountNumber.setText(bankInfo.getCorrespondentAccount());
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected View onCreateFullView(Context context, ViewParent parent) {
        View view = super.onCreateFullView(context, parent);
        valueView = (EditText) view.findViewById(R.id.value);
        return view;
    }

    @Override
    protected void onReleaseView() {
        // Cleared before the superclass releases the view, so onNewValue no longer writes into it.
        valueView = null;
        super.onReleaseView();
    }

    /**
     * Null and empty input give false. Character.isDigit accepts any Unicode digit, not only 0-9.
     */
    private static boolean isDigitsOnly(CharSequence str) {
        boolean result = false;
        if(str != null && str.length() != 0) {
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    public BikSmartField() {
        getInfo().setInputType(InputType.TYPE_CLASS_TEXT);
        getInfo().setSuggestsProviderName(ApiFieldSupplements.SUGGEST_PROVIDER_BANKS);
    }

    @Override
    protected boolean hasEditField() {
        return true;
    }

    /**
     * Holds the field weakly, so a pending message does not keep it reachable; a result for a
     * collected field is dropped.
     */
    private static class BankInfoHandler extends Handler {
        private final WeakReference<BikSmartField> weakSmartField;
        private BankInfoHandler(BikSmartField smartField) {
            weakSmartField = new WeakReference<>(smartField);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BikSmartField bikSmartField = weakSmartField.get();
            // Info for a code other than the field's current one is stale and dropped.
            if (bikSmartField != null && msg.obj != null
                    && TextUtils.equals(((FullBankInfo) msg.obj).getBankIdentificationCode(), bikSmartField.getStringValue())) {
                bikSmartField.updateValue((FullBankInfo) msg.obj, !bikSmartField.getForm().isExpanded());
            }
        }
    }

    private Handler handler = new BankInfoHandler(this);
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();

    @Override
    protected View onGetClickableView() {
        // Prefers layoutBik from the full bank short view and falls back when that view is absent.
        if (getView() != null) {
            View clickableView = getView().findViewById(R.id.layoutBik);
            if (clickableView != null) {
                return clickableView;
            }
        }
        return super.onGetClickableView();
    }
}
