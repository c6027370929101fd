/*
 * Holds a date that is edited as text through a mask taken from the date pattern, with optional
 * inclusive bounds. An edit only stores the raw text. That text is parsed on the next read, which
 * replaces the stored date and clears the pending text. Parsing accepts either epoch milliseconds
 * or text in the current pattern. It uses a SimpleDateFormat that follows the field's time zone,
 * which comes from the form's supplements on attach. The pattern, time zone, bounds and value are
 * parcelled in a fixed order that reading mirrors.
 */
package ru.tinkoff.core.smartfields.fields;

import android.content.Context;
import android.os.Parcel;
import android.text.InputType;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.tinkoff.core.formatting.MaskDescriptor;
import ru.tinkoff.core.log.Logger;
import ru.tinkoff.core.smartfields.FieldSupplements;
import ru.tinkoff.core.smartfields.Form;
import ru.tinkoff.core.smartfields.SmartField;
import ru.tinkoff.core.smartfields.format.SmartFieldFormatter;

public class DateSmartField extends SmartField<Date> {

	private static final String DATE_FORMAT_DEFAULT = "dd.MM.yyyy";

	private static final String TAG = DateSmartField.class.getSimpleName();

	private String dateFormat = DATE_FORMAT_DEFAULT;
	private Date minDate;
	private Date maxDate;
	private Date date;
	private TimeZone timeZone;

	/**
	 * Rebuilt by setDateFormat and updated by setTimeZone; it is used for both parsing and
	 * formatting.
	 */
	private SimpleDateFormat dateParser;
	/**
	 * When this is non-null, the stored date is stale and will be replaced on the next read.
	 */
	private String stringDate;

	public DateSmartField() {
		// Builds the parser; the formatter does not exist yet and receives its mask in
		// setFormatter.
		setDateFormat(DATE_FORMAT_DEFAULT);
		getInfo().setFormatterName(FieldSupplements.FORMATTER_NAME_DATE);
		getInfo().setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
	}

	@Override
	public void onAttachToForm(Context context) {
		super.onAttachToForm(context);
		Form form = getForm();
		// Without supplements the time zone is left as it was.
		if (form.getFieldSupplements() != null) {
			setTimeZone(form.getFieldSupplements().getTimeZone());
		}
	}

	private void checkTimezone() {
		if (timeZone == null) {
			throw new IllegalStateException("Timezone is not specified");
		}
	}

	@Override
	protected boolean hasEditField() {
		return true;
	}

	public void setLeastAge(int age) {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		// Moves the current moment back by age years; a later date, meaning someone younger than
		// age, then fails validation.
		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - age);
		maxDate = cal.getTime();
	}

	public Date getMinDate() {
		return minDate;
	}

	public void setMinDate(Date minDate) {
		this.minDate = minDate;
	}

	public Date getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(Date maxDate) {
		this.maxDate = maxDate;
	}

	@Override
	public Date getValue() {
		// Returns null when the field should not deliver, but the stored date is kept.
		return shouldDeliverValue() ? getValueInner() : null;
	}

	private Date getValueInner() {
		if (stringDate != null) {
			// A failed parse returns null, which replaces the previous date.
			date = stringToValueInstance(stringDate);
			stringDate = null;
		}
		return date;
	}

	@Override
	public Object getParameterValue() {
		final Date v = getValueInner();
		// Sent as epoch milliseconds, for example "0" for the epoch itself; unlike getValue, this
		// ignores shouldDeliverValue.
		return v == null ? null : String.valueOf(v.getTime());
	}

	@Override
	public Date stringToValueInstance(String s) {
		Date result = null;
		try {
			if (!TextUtils.isEmpty(s)) {
				// either milliseconds since epoch or a date in the current format
				try {
					// Long.parseLong runs first, so an all-digit string such as "01012000" is read
					// as milliseconds, not as a date.
					result = new Date(Long.parseLong(s));
				} catch (NumberFormatException e) {
					result = dateParser.parse(s);
				}
			}
		} catch (ParseException e) {
			// The error is logged and the result stays null.
			Logger.e(TAG, "", e);
		}
		return result;
	}

	@Override
	public String getStringValue() {
		// Gives an empty string when there is no date; otherwise the date is formatted with the
		// current pattern.
		return getValueInner() == null ? "" : dateParser.format(getValueInner());
	}

	@Override
	protected void onNewValue(Date date) {
		this.date = date;
	}

	@Override
	protected void onValueEdited(CharSequence s) {
		// Only keeps the text; parsing waits for the next read.
		stringDate = s.toString();
	}

	@Override
	protected void writeValueToParcel(Parcel dest) {
		dest.writeString(dateFormat);
		dest.writeSerializable(timeZone);
		dest.writeSerializable(minDate);
		dest.writeSerializable(maxDate);
		// Any pending text is parsed first, so the parcel always carries a Date or null.
		dest.writeSerializable(getValueInner());
	}

	@Override
	protected Date readValueFromParcel(Parcel source) {
		// The format goes first because setDateFormat rebuilds the parser, which setTimeZone then
		// updates; a null parcelled zone throws there.
		setDateFormat(source.readString());
		setTimeZone((TimeZone) source.readSerializable());
		minDate = ((Date) source.readSerializable());
		maxDate = ((Date) source.readSerializable());
		return (Date) source.readSerializable();
	}

	@Override
	protected boolean onValidate() {
		final Date value = getValueInner();
		if(value == null){
			// A missing or unparseable value is valid unless the field is required.
			return !getInfo().isRequiredField();
		}
		// Both bounds are inclusive: a value equal to minDate or maxDate passes.
		if (minDate != null && value.before(minDate)) {
			return false;
		}
		if (maxDate != null && value.after(maxDate)) {
			return false;
		}
		return true;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
		// A null zone throws IllegalStateException.
		checkTimezone();
		if (dateParser != null) {
			dateParser.setTimeZone(timeZone);
		}
	}

	@Override
	public void setFormatter(SmartFieldFormatter formatter) {
		super.setFormatter(formatter);
		if(formatter != null){
			// The date pattern itself is passed as the raw mask.
			formatter.changeMask(MaskDescriptor.ofRawMask(dateFormat, true));
		}
	}

	public void setDateFormat(String format) {
		if (TextUtils.isEmpty(format)) {
			dateFormat = DATE_FORMAT_DEFAULT;
		} else {
			// Turns 'h' into 'H' and lowercases 'Y', 'D' and 'S', so "DD.MM.YYYY" becomes
			// "dd.MM.yyyy".
			dateFormat = normalizeDateFormat(format);
		}
		if(getFormatter() != null){
			getFormatter().changeMask(MaskDescriptor.ofRawMask(dateFormat, true));
		}
		dateParser = new SimpleDateFormat(dateFormat, Locale.getDefault());
		// Applies whatever zone is current, which is still unset when this runs from the
		// constructor.
		dateParser.setTimeZone(timeZone);
	}

	private String normalizeDateFormat(String format){
		return format.replace('h', 'H').replace('Y', 'y').replace('D', 'd').replace('S', 's');
	}
}
