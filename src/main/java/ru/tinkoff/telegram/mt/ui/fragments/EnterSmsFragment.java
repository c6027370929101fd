/*
 * Shows an input for a confirmation code and sends it as a confirm request through the host
 * BaseActivity. The operation ticket comes from the WaitingConfirmationResponse argument. Tapping
 * the get-code link requests a code for the same ticket, and showCode lets the host put a received
 * code into the field. sendConfirm is static and shared with the 3-D Secure fragment, so both
 * kinds of confirmation reach the server the same way and carry the same what-code and additions.
 */
package ru.tinkoff.telegram.mt.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.network.Network;
import ru.tinkoff.telegram.mt.network.Requests;
import ru.tinkoff.telegram.mt.network.responses.WaitingConfirmationResponse;
import ru.tinkoff.telegram.mt.ui.activities.BaseActivity;
import ru.tinkoff.telegram.mt.utils.ThemeUtils;

/**
 * Confirmation by an SMS code: the typed code is sent with confirm; "get the code" asks the server
 * for it (the answer comes back through showCode).
 */
public class EnterSmsFragment extends Fragment {

    /**
     * This field is assigned only in onCreateView, so showCode works only after the view has been
     * created.
     */
    private EditText etCode;

    public static EnterSmsFragment newInstance() {
        return new EnterSmsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enter_sms, container, false);
        ThemeUtils.setBackgroundStyle(view);
        ThemeUtils.setPrimarySettingStyle((TextView) view.findViewById(R.id.tv_sms_hint));
        // The "confirmation_extra" argument has to be present, since it is dereferenced at once;
        // its ticket, code length, what-code and additions feed every request on this screen.
        final WaitingConfirmationResponse response = getArguments().getParcelable("confirmation_extra");
        etCode = (EditText) view.findViewById(R.id.et_sms_code);
        ThemeUtils.setEditTextStyle(getActivity(), etCode);
        // A code length of zero or less leaves input unlimited; a length of 6, for example, caps
        // the field at six characters.
        if (response.getCodeLength() > 0) {
            etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(response.getCodeLength())});
        }
        Button confirm = (Button) view.findViewById(R.id.btn_confirm);
        ThemeUtils.setButtonStyle(confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so whatever is in the field is sent, even if it is
                // empty.
                sendConfirm(EnterSmsFragment.this, response, etCode.getText().toString());
            }
        });
        TextView getCode = (TextView) view.findViewById(R.id.tv_get_code);
        ThemeUtils.setLinkStyle(getCode);
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is cast to BaseActivity, so this fragment needs a BaseActivity
                // host.
                BaseActivity activity = (BaseActivity) getActivity();
                activity.execute(activity.request(
                        Requests.REQUEST_GET_CONFIRMATION_CODE.prepare(response.getOperationTicket())));
            }
        });
        return view;
    }

    public void showCode(String code) {
        etCode.setText(code);
    }

    /**
     * Sends confirm for the operation; its answer comes to the screen with the confirmed
     * operation's what-code as argument.
     */
    static void sendConfirm(Fragment fragment, WaitingConfirmationResponse response, String code) {
        // The argument and the additions are set before execute, so the answer reaches the screen
        // tied to the operation that asked for confirmation.
        BaseActivity activity = (BaseActivity) fragment.getActivity();
        Network.RequestImpl request = activity.request(
                Requests.REQUEST_CONFIRM.prepare(response.getOperationTicket(), code));
        request.setArgument(response.getWhat());
        request.setAdditions(response.getAdditions());
        activity.execute(request);
    }
}
