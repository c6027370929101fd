/*
 * Edits a bank card number whose first character picks the input mask, the colour of the typed
 * text and the logo in the collapsed view. That character is kept in currentFirstChar, which both
 * new values and edits update. When an edit changes it, the formatter's mask is rebuilt from the
 * text typed so far. Creating the full view records the normal and error colours used while
 * typing. Creating the short view records the sizes and colours of the collapsed line, which masks
 * all-digit values again before showing them. The first character is parcelled ahead of the value,
 * so a restored field gets the same mask and logo.
 */
package ru.tinkoff.core.smartfields.fields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import ru.tinkoff.core.formatting.Mask;
import ru.tinkoff.core.formatting.MaskDescriptor;
import ru.tinkoff.core.formatting.slots.Slot;
import ru.tinkoff.core.formatting.slots.SlotValidators;
import ru.tinkoff.core.smartfields.FieldSupplements;
import ru.tinkoff.core.smartfields.R;
import ru.tinkoff.core.smartfields.format.Slots;
import ru.tinkoff.core.smartfields.format.SmartFieldFormatter;
import ru.tinkoff.core.util.CardNumberValidationUtils;

public class CardNumberField extends StringSmartField {

	/**
	 * Leading characters that choose a mask and a logo; 2 and 5 both map to the MasterCard logo,
	 * and they share the usual mask with 4.
	 */
	private static final char CARD_PREFIX_VISA = '4';
	private static final char CARD_PREFIX_MASTER_CARD_1 = '2';
	private static final char CARD_PREFIX_MASTER_CARD_2 = '5';
	private static final char CARD_PREFIX_MAESTRO = '6';

	private int shortTitleColor;
	private int shortValueColor;
	private int errorValueColor;
	private int initialValueColor;

	private float shortTitleTextSize;
	private float shortValueTextSize;

	/**
	 * Stays '\0' until a non-empty value or edit arrives; that default selects the single-slot
	 * mask and no logo.
	 */
	private char currentFirstChar = '\0';

	public CardNumberField() {
		getInfo().setFormatterName(FieldSupplements.FORMATTER_NAME_CUSTOM);
		getInfo().setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	protected int getValueMaxLines() {
		return 1;
	}

	@Override
	public Object getParameterValue() {
		final String value = getValue();
		// Drops every non-digit, so "4276 1234" is sent as "42761234".
		return value == null ? null : value.replaceAll("\\D", "");
	}

	@Override
	protected void onNewValue(String s) {
		super.onNewValue(s);
		// A null or empty value keeps the previous first character, so clearing the value does not
		// reset the mask or logo.
		if (s != null && s.length() > 0) {
			currentFirstChar = s.charAt(0);
		}
	}

	@Override
	protected void onValueEdited(CharSequence s) {
		super.onValueEdited(s);
		// the first digit defines the card type and therefore the mask
		if (s.length() > 0 && s.charAt(0) != currentFirstChar) {
			currentFirstChar = s.charAt(0);
			refreshFormat();
		}

		final CardNumberValidationUtils.CardValidationState validationState = CardNumberValidationUtils.validateDirtyCardNumber(getFormatter().getUnformattedString());

		// TOO_SHORT and VALID both keep the normal colour, so an unfinished number is not flagged
		// while typing; any other state switches to the error colour.
		final int newValueColor = validationState == CardNumberValidationUtils.CardValidationState.TOO_SHORT || validationState == CardNumberValidationUtils.CardValidationState.VALID ? initialValueColor : errorValueColor;
		// The value view may not exist yet, and the colour is only set when it actually changes.
		if (getValueView() != null && getValueView().getCurrentTextColor() != newValueColor) {
			getValueView().setTextColor(newValueColor);
		}
	}

	private void refreshFormat() {
		final SmartFieldFormatter formatter = getFormatter();
		if (formatter != null) {
			// Prefers the formatter's unformatted text, then the stored value; if both are empty,
			// the mask is seeded with the first character alone.
			final MaskDescriptor maskDescriptor = prepareMaskDescriptor(false);
			String valueToFormat = formatter.getUnformattedString();
			if (TextUtils.isEmpty(valueToFormat)) {
				valueToFormat = getValue();
			}
			maskDescriptor.setInitialValue(TextUtils.isEmpty(valueToFormat) ? String.valueOf(currentFirstChar) : valueToFormat);
			formatter.changeMask(maskDescriptor);
		}
	}

	@NonNull
	private MaskDescriptor prepareMaskDescriptor(boolean maskable) {
		// Termination starts off and is switched on only for prefixes 2, 4 and 5.
		final MaskDescriptor maskDescriptor = new MaskDescriptor().withTermination(false);
		switch (currentFirstChar) {
			case CARD_PREFIX_MAESTRO:
				maskDescriptor.setSlots(maskable ? Slots.MASKABLE_CARD_NUMBER_MAESTRO : Slots.CARD_NUMBER_MAESTRO);
				break;
			case CARD_PREFIX_MASTER_CARD_1:
			case CARD_PREFIX_MASTER_CARD_2:
			case CARD_PREFIX_VISA:
				maskDescriptor.setSlots(maskable ? Slots.MASKABLE_CARD_NUMBER_USUAL : Slots.CARD_NUMBER_USUAL);
				maskDescriptor.setTerminated(true);
				break;
			default:
				// An unknown or unset first character gets a single slot whatever the maskable
				// flag says.
				maskDescriptor.setSlots(Slots.SINGLE_SLOT);
				break;
		}
		return maskDescriptor;
	}

	@Override
	public void setFormatter(SmartFieldFormatter formatter) {
		super.setFormatter(formatter);
		// Applies the mask for the current first character to the new formatter; refreshFormat
		// does nothing for a null formatter.
		refreshFormat();
	}

	@Override
	protected int getShortViewLayoutResource() {
		return R.layout.core_smart_field_short_card_number;
	}

	@Override
	protected View onCreateShortView(Context context, ViewParent parent) {
		final View v = super.onCreateShortView(context, parent);

		// onDisplayShortValue uses these colours and sizes, so the short view must be created
		// before it runs.
		shortTitleColor = ContextCompat.getColor(context, R.color.core_short_title_text_color);
		shortValueColor = ContextCompat.getColor(context, R.color.core_action_text_color);

		shortTitleTextSize = context.getResources().getDimension(R.dimen.core_empty_title_text_size);
		shortValueTextSize = context.getResources().getDimension(R.dimen.core_value_text_size);
		return v;
	}

	@Override
	protected void onDisplayShortValue(boolean performValidation) {
		final TextView value = (TextView) getView().findViewById(R.id.title);
		String stringValue = getValue();
		if (!TextUtils.isEmpty(stringValue)) {
			// Only values whose every character passes the masked-digit check are re-masked for
			// display; anything else is shown exactly as stored.
			if (formattingRequired(stringValue)) {
				MaskDescriptor maskDescriptor = prepareMaskDescriptor(true);
				Mask mask = new Mask(maskDescriptor.getSlots(), maskDescriptor.isTerminated());
				mask.insertAt(stringValue, 0, false);
				stringValue = mask.toString();
			}
			value.setText(stringValue);

			value.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortValueTextSize);
			// The invalid title colour is used only when validation is requested and fails.
			value.setTextColor(!performValidation || validate() ? shortValueColor : getInvalidTitleColor());
		} else {
			value.setText(getTitle());

			value.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortTitleTextSize);
			value.setTextColor(shortTitleColor);
		}
		refreshLogo();
	}

	private void refreshLogo() {
		final ImageView logo = ((ImageView) getView().findViewById(R.id.card_logo));
		Drawable logo2show = null;
		FieldSupplements supplements = getForm().getFieldSupplements();
		if (supplements != null) {
			switch (currentFirstChar) {
				case CARD_PREFIX_VISA:
					logo2show = supplements.getVisaLogo();
					break;
				case CARD_PREFIX_MASTER_CARD_1:
				case CARD_PREFIX_MASTER_CARD_2:
					logo2show = supplements.getMasterCardLogo();
					break;
				case CARD_PREFIX_MAESTRO:
					logo2show = supplements.getMaestroLogo();
					break;
				default:
					break;
			}
		}
		// When there are no supplements or the prefix is unknown, the logo is hidden instead of
		// left empty.
		logo.setVisibility(logo2show == null ? View.GONE : View.VISIBLE);
		logo.setImageDrawable(logo2show);
	}

	/**
	 * Returns true only for a non-empty string whose every character passes MaskedDigitValidator,
	 * and returns false at the first character that fails.
	 */
	private boolean formattingRequired(String stringValue) {
		boolean result = false;
		if(!TextUtils.isEmpty(stringValue)) {
			Slot.SlotValidator maskedDigitValidator = new SlotValidators.MaskedDigitValidator();
			for (int i = 0; i < stringValue.length(); i++) {
				if(!maskedDigitValidator.validate(stringValue.charAt(i))) {
					return result;
				}
			}
			result = true;
		}

		return result;
	}

	@Override
	protected View onCreateFullView(Context context, ViewParent parent) {
		final View v = super.onCreateFullView(context, parent);

		// The colour the value view starts with becomes the normal colour that edits restore after
		// an error.
		initialValueColor = getValueView().getCurrentTextColor();
		errorValueColor = ContextCompat.getColor(context, R.color.core_invalid_value_text_color);
		return v;
	}

	@Override
	protected boolean onValidate() {
		// An empty value passes here, so whether it is required is left to the base check.
		// Otherwise only VALID passes, so TOO_SHORT fails on validation even though it is not
		// coloured as an error while typing.
		return super.onValidate() && (TextUtils.isEmpty(getValue()) || CardNumberValidationUtils.validateDirtyCardNumber(getValue()) == CardNumberValidationUtils.CardValidationState.VALID);
	}

	@Override
	protected void writeValueToParcel(Parcel dest) {
		// Written as an int before the value; readValueFromParcel reads it back in the same order.
		dest.writeInt(currentFirstChar);
		super.writeValueToParcel(dest);
	}

	@Override
	protected String readValueFromParcel(Parcel source) {
		currentFirstChar = (char) source.readInt();
		return super.readValueFromParcel(source);
	}

}
