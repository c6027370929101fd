/*
 * Each of the three fields sends its edits through one text watcher, which keeps only the digits,
 * writes back the formatted text under a guard flag and then, depending on the field, updates the
 * logo, changes mode or moves focus before repainting and notifying the listener. Number validity
 * is taken from CardNumberValidationUtils on the digits alone, and the expiry is checked against
 * the device calendar. refresh() rebuilds the button and all field colors from the current state,
 * so every setter that changes a color or an icon ends by calling it.
 */
package ru.tinkoff.core.widget.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import ru.tinkoff.core.util.CardNumberValidationUtils;
import ru.tinkoff.core.util.CardNumberValidationUtils.CardValidationState;
import ru.tinkoff.telegram.mt.R;

/**
 * Card entry in one row: system logo, number (grouped by 4), then expiry (MM/YY) and CVC. The
 * expiry and CVC appear once the number is done ("details" mode); focusing the number goes back.
 * The button scans a card while the number is not valid, else it moves on to the details.
 */
public class EditCardView extends LinearLayout {

    /**
     * onUpdate fires after each edit the watcher handles in any field; onPressActionCard fires
     * only when the button is pressed while the number is not valid.
     */
    public interface Actions {
        void onUpdate(EditCardView editCardView);

        void onPressActionCard(EditCardView editCardView);
    }

    /**
     * Receives the digits-only number; returning null hides the logo.
     */
    public interface CardSystemIconsHolder {
        Bitmap getCardSystemBitmap(Context context, String cardNumber);
    }

    /**
     * The number field's length limit is this plus 4, because 19 digits grouped as 4+4+4+4+3 need
     * four separating spaces, 23 characters in all.
     */
    private static final int MAX_NUMBER_DIGITS = 19;

    private EditText numberField;
    private EditText dateField;
    private EditText cvcField;
    private ImageView logoView;
    private TextView actionButton;

    private Actions actions;
    private CardSystemIconsHolder iconsHolder;
    private int actionIcon;
    private int changeModeIcon;
    private int textColor = Color.BLACK;
    private int errorColor = Color.RED;
    /**
     * True while the date and CVC are shown and the action button is hidden.
     */
    private boolean detailsMode;
    /**
     * Set while formatted text is being written back, so that the watcher ignores the change its
     * own replace causes.
     */
    private boolean formatting;
    /**
     * Logo and mode checks run only when the digits differ from this; deleting a space changes
     * nothing here, and the space is put back by the formatting.
     */
    private String lastNumber = "";

    public EditCardView(Context context) {
        this(context, null);
    }

    public EditCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Density is rounded to a whole factor, e.g. 1.5 becomes 2, and all sizes below are
        // multiples of it.
        int dp = Math.round(getResources().getDisplayMetrics().density);
        logoView = new ImageView(context);
        logoView.setVisibility(GONE);
        addView(logoView, new LayoutParams(40 * dp, 26 * dp));
        // Weight 1 lets the number field take whatever width the logo, date, CVC and button leave.
        numberField = addField(context, 0, 1, MAX_NUMBER_DIGITS + 4);
        dateField = addField(context, 3, 0, 5);
        cvcField = addField(context, 3, 0, 3);
        actionButton = new TextView(context);
        actionButton.setGravity(Gravity.CENTER_VERTICAL);
        actionButton.setCompoundDrawablePadding(4 * dp);
        actionButton.setPadding(8 * dp, 0, 0, 0);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does one of two things depending on the number: a valid number opens
                // the details, otherwise the listener is asked to scan.
                if (isNumberValid()) {
                    setDetailsMode(true);
                } else if (actions != null) {
                    actions.onPressActionCard(EditCardView.this);
                }
            }
        });
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Going back to the number hides the date and CVC again.
        numberField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && detailsMode) {
                    setDetailsMode(false);
                }
            }
        });
        applyBehaviour(numberField, dateField, cvcField);
        // Starts with the date and CVC hidden; refresh() here needs every field and the button to
        // exist already.
        setDetailsMode(false);
    }

    private EditText addField(Context context, int ems, float weight, int maxLength) {
        final EditText field = new EditText(context);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (ems > 0) {
            field.setEms(ems);
        }
        int dp = Math.round(getResources().getDisplayMetrics().density);
        // A weighted field gets width 0 so that the weight decides its size; the other fields wrap
        // their content.
        LayoutParams lp = new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight);
        lp.leftMargin = 8 * dp;
        addView(field, lp);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    onFieldChanged(field, s);
                }
            }
        });
        return field;
    }

    /**
     * Hook applied to the three fields once they exist (from the constructor).
     */
    protected void applyBehaviour(EditText... fields) {
        for (EditText et : fields) {
            et.setSingleLine(true);
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Example: number digits "12345678" become "1234 5678", and "1234" stays without a trailing
     * space because the lookahead needs a following digit; date digits "1225" become "12/25",
     * while "12" gets no slash until a third digit arrives.
     */
    private void onFieldChanged(EditText field, Editable s) {
        String digits = digitsOf(s.toString());
        String formatted = digits;
        if (field == numberField) {
            formatted = digits.replaceAll("(\\d{4})(?=\\d)", "$1 ");
        } else if (field == dateField && digits.length() > 2) {
            formatted = digits.substring(0, 2) + "/" + digits.substring(2);
        }
        if (!formatted.equals(s.toString())) {
            formatting = true;
            // The replace runs the watcher again; with the flag set, that nested call does
            // nothing.
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
        if (field == numberField && !digits.equals(lastNumber)) {
            lastNumber = digits;
            updateLogo();
            // A valid number shorter than 16 digits does not switch modes on its own; the user has
            // to press the button.
            if (isNumberValid() && digits.length() >= 16) {
                setDetailsMode(true);
            }
        } else if (field == dateField && isDateValid()) {
            cvcField.requestFocus();
        }
        refresh();
        if (actions != null) {
            actions.onUpdate(this);
        }
    }

    private void updateLogo() {
        Bitmap logo = iconsHolder == null ? null : iconsHolder.getCardSystemBitmap(getContext(), getCardNumber());
        logoView.setImageBitmap(logo);
        logoView.setVisibility(logo == null ? GONE : VISIBLE);
    }

    private void setDetailsMode(boolean details) {
        detailsMode = details;
        dateField.setVisibility(details ? VISIBLE : GONE);
        cvcField.setVisibility(details ? VISIBLE : GONE);
        if (details) {
            // Cursor goes to the end of the number; focus then moves to the date, or to the CVC if
            // the date is already valid, so the number field loses focus and its focus listener
            // does not undo the mode.
            numberField.setSelection(numberField.length());
            (isDateValid() ? cvcField : dateField).requestFocus();
        }
        refresh();
    }

    private void refresh() {
        boolean numberValid = isNumberValid();
        actionButton.setVisibility(detailsMode ? GONE : VISIBLE);
        // Label and icon follow validity: mt_next with changeModeIcon, otherwise mt_scan with
        // actionIcon.
        actionButton.setText(numberValid ? R.string.mt_next : R.string.mt_scan);
        int icon = numberValid ? changeModeIcon : actionIcon;
        actionButton.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        CardValidationState state = CardNumberValidationUtils.validateDirtyCardNumber(getCardNumber());
        // A number still being typed (TOO_SHORT) keeps the normal color; only a number that is
        // neither valid nor merely short turns to the error color.
        numberField.setTextColor(numberValid || state == CardValidationState.TOO_SHORT ? textColor : errorColor);
        dateField.setTextColor(isDateWrong() ? errorColor : textColor);
        cvcField.setTextColor(textColor);
    }

    private static String digitsOf(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private boolean isNumberValid() {
        return CardNumberValidationUtils.validateDirtyCardNumber(getCardNumber()) == CardValidationState.VALID;
    }

    /**
     * A month outside 1..12, or a complete date in the past.
     */
    private boolean isDateWrong() {
        // With one digit, only '0' or '1' can begin a month, so "2" is already wrong.
        String digits = digitsOf(dateField.getText().toString());
        if (digits.length() < 2) {
            return digits.length() == 1 && digits.charAt(0) > '1';
        }
        // Two digits are enough to check the month: "00" and "13" are wrong.
        int month = Integer.parseInt(digits.substring(0, 2));
        if (month < 1 || month > 12) {
            return true;
        }
        // Three digits, e.g. "123", give month 12 with the year unfinished, so nothing more can be
        // judged.
        if (digits.length() < 4) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; with the current date in March 2025, "0225"
        // is wrong and "0325" is accepted.
        int year = 2000 + Integer.parseInt(digits.substring(2, 4));
        return year < now.get(Calendar.YEAR)
                || year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1;
    }

    private boolean isDateValid() {
        return digitsOf(dateField.getText().toString()).length() == 4 && !isDateWrong();
    }

    public boolean isFilledAndCorrect() {
        // The CVC must have exactly three digits.
        return isNumberValid() && isDateValid() && getCvc().length() == 3;
    }

    public String getCardNumber() {
        return digitsOf(numberField.getText().toString());
    }

    public void setCardNumber(String cardNumber) {
        // setText runs the watcher, which formats the number, may open the details and calls
        // onUpdate.
        numberField.setText(digitsOf(cardNumber));
    }

    /**
     * @return the expiry as "MM/YY"
     */
    public String getExpireDate() {
        // Returns the text as shown, so fewer than three digits come back without the slash.
        return dateField.getText().toString();
    }

    /**
     * @param expireDate "MMYY" (a "MM/YY" works as well)
     */
    public void setExpireDate(String expireDate) {
        // The watcher adds the slash after the first two digits.
        dateField.setText(digitsOf(expireDate));
    }

    public String getCvc() {
        return digitsOf(cvcField.getText().toString());
    }

    public void setActionButtonIcon(@DrawableRes int icon) {
        actionIcon = icon;
        refresh();
    }

    public void setChangeModeIcon(@DrawableRes int icon) {
        changeModeIcon = icon;
        refresh();
    }

    public void setActions(Actions actions) {
        this.actions = actions;
    }

    public void setCardSystemIconsHolder(CardSystemIconsHolder holder) {
        iconsHolder = holder;
        // Refreshes the logo at once for the number already entered.
        updateLogo();
    }

    public void setHints(String number, String date, String cvc) {
        numberField.setHint(number);
        dateField.setHint(date);
        cvcField.setHint(cvc);
    }

    /**
     * Focuses the first field that is not complete and shows the keyboard.
     */
    public void dispatchFocus() {
        EditText target = numberField;
        if (isNumberValid()) {
            // setDetailsMode already moves focus; requesting it again on the same target ensures
            // the keyboard is shown for the right field.
            setDetailsMode(true);
            target = isDateValid() ? cvcField : dateField;
        }
        target.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setTextColor(int color) {
        // The button text takes the color directly; refresh() recolors the fields that are not in
        // error.
        textColor = color;
        actionButton.setTextColor(color);
        refresh();
    }

    public void setHintColor(int color) {
        // Hint colors do not depend on state, so no refresh is needed.
        numberField.setHintTextColor(color);
        dateField.setHintTextColor(color);
        cvcField.setHintTextColor(color);
    }

    public void setErrorTextColor(int color) {
        errorColor = color;
        refresh();
    }
}
