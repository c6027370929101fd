/*
 * Drives the PIN keypad through up to three steps: entering the current PIN, entering a new one
 * and repeating it. Each full entry of PinView.PIN_LENGTH digits either goes to PinCodeManager
 * (mobile auth, save or change) or moves the screen to the next step. completeAction then either
 * moves a change flow from the current PIN to the new one, or stores the auth-once info and
 * finishes with RESULT_OK. The typed digits live in one StringBuilder, and PinView mirrors them as
 * dots.
 */
package ru.tinkoff.telegram.mt.ui.activities;

import android.os.Bundle;

import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.ui.PinCodeManager;
import ru.tinkoff.telegram.mt.utils.ThemeUtils;
import ru.tinkoff.telegram.mt.views.CustomDigitKeyBoard;
import ru.tinkoff.telegram.mt.views.PinView;

/**
 * The PIN screen. Without the PinCodeManager.GOAL extra it signs in with the PIN (mobile auth);
 * with GOAL_CREATE_PIN it saves a new PIN, typed twice; with PinCodeManager.GOAL_CHANGE_PIN it
 * signs in with the current PIN, then saves a new one. RESULT_OK once the server accepts.
 */
public class PinActivity extends BaseActivity implements CustomDigitKeyBoard.OnKeyListener {

    /**
     * Goal value that starts the screen at the new-PIN step, so the current PIN is never asked
     * for.
     */
    public static final String GOAL_CREATE_PIN = "create_pin";

    private static final int STEP_ENTER = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_REPEAT = 2;

    private PinCodeManager pinCodeManager;
    private PinView pinView;
    private String goal;
    private int step;
    /**
     * First entry of the new PIN, kept so the repeat can be compared with it.
     */
    private String newPin;
    /**
     * Digits of the current step only; every step change and every wrong-PIN answer empties it.
     */
    private final StringBuilder pin = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        setTitle(R.string.mt_pin_title);
        ThemeUtils.setBackgroundStyle(findViewById(R.id.ll_pin_root));
        pinView = (PinView) findViewById(R.id.pin_view);
        ThemeUtils.setPinViewStyle(pinView);
        CustomDigitKeyBoard keyBoard = (CustomDigitKeyBoard) findViewById(R.id.pin_keyboard);
        ThemeUtils.setKeyboardStyle(keyBoard);
        keyBoard.setOnKeyListener(this);
        pinCodeManager = new PinCodeManager(this, this);
        goal = getIntent().getStringExtra(PinCodeManager.GOAL);
        // The create goal starts at STEP_NEW; any other goal, or none, starts at STEP_ENTER.
        setStep(GOAL_CREATE_PIN.equals(goal) ? STEP_NEW : STEP_ENTER);
    }

    private void setStep(int step) {
        this.step = step;
        pin.setLength(0);
        // At STEP_NEW the create goal gets the create prompt and every other goal gets the new-PIN
        // prompt.
        pinView.setPrompt(getString(step == STEP_ENTER ? R.string.mt_pin_enter
                : step == STEP_REPEAT ? R.string.mt_pin_repeat
                : GOAL_CREATE_PIN.equals(goal) ? R.string.mt_pin_create : R.string.mt_pin_new));
    }

    @Override
    public void onDigit(char digit) {
        // Once four digits are in, further taps are dropped, for example while the request for
        // that PIN is still pending.
        if (pin.length() == PinView.PIN_LENGTH) {
            return;
        }
        pin.append(digit);
        pinView.setFilledCount(pin.length());
        if (pin.length() < PinView.PIN_LENGTH) {
            return;
        }
        String entered = pin.toString();
        if (step == STEP_ENTER) {
            pinCodeManager.doMobileAuth(entered, this);
        } else if (step == STEP_NEW) {
            newPin = entered;
            setStep(STEP_REPEAT);
        } else if (!entered.equals(newPin)) {
            setStep(STEP_NEW);
            pinView.setError(getString(R.string.mt_pin_mismatch));
        } else if (PinCodeManager.GOAL_CHANGE_PIN.equals(goal)) {
            pinCodeManager.changePinCode(entered, this);
        } else {
            pinCodeManager.savePinCode(entered, this);
        }
    }

    @Override
    public void onDelete() {
        if (pin.length() > 0) {
            pin.setLength(pin.length() - 1);
            pinView.setFilledCount(pin.length());
        }
    }

    @Override
    protected void completeAction() {
        super.completeAction();
        boolean change = PinCodeManager.GOAL_CHANGE_PIN.equals(goal);
        // In a change flow, success at STEP_ENTER means the current PIN was accepted, so the
        // screen stays open for the new one.
        if (step == STEP_ENTER && change) {
            setStep(STEP_NEW);
            return;
        }
        // Auth-once info is saved after a plain sign-in or a finished change, but not after
        // creating a PIN.
        if (step == STEP_ENTER || change) {
            pinCodeManager.saveAuthOnceInfo(this);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void handleWrongPinCodeException(BaseResult res) {
        // Emptying the buffer lets the user retry the same step; setError also resets the dots to
        // zero.
        pin.setLength(0);
        pinView.setError(res.asError(this).detail);
    }

    @Override
    public String getCallbackName() {
        return "pin_callback";
    }
}
