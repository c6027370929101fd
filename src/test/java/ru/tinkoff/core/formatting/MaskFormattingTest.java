/*
 * Robolectric tests of the mask formatting library. They feed raw text to SmartFieldFormatter and
 * Mask and compare the formatted and unformatted results. They also drive real EditText views and
 * form fields to check typing, insertion, deletion and where the cursor ends up. Phone, passport,
 * card, date and raw underscore masks are covered, along with empty, null and non-digit input,
 * slot sets shared between masks, and swapping the mask on a live view.
 */
package ru.tinkoff.core.formatting;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import ru.tinkoff.core.formatting.parser.PhoneNumberUnderscoreSlotsParser;
import ru.tinkoff.core.formatting.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.core.smartfields.FieldSupplements;
import ru.tinkoff.core.smartfields.R;
import ru.tinkoff.core.smartfields.SimpleFormInflater;
import ru.tinkoff.core.smartfields.SmartField;
import ru.tinkoff.core.smartfields.fields.PhoneNumberField;
import ru.tinkoff.core.smartfields.fields.StringSmartField;
import ru.tinkoff.core.smartfields.format.DateSlotsParser;
import ru.tinkoff.core.smartfields.format.Slots;
import ru.tinkoff.core.smartfields.format.SmartFieldFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Robolectric supplies the Android classes, so EditText, Editable and activities run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskFormattingTest {

    /**
     * Expected formatted form of one ten-digit number, reused as the target by several tests.
     */
    private static final String PHONE = "+7 (916) 123-45-67";

    private static String format(SmartFieldFormatter formatter, String text) {
        return formatter.performFormatting(text);
    }

    private static SmartFieldFormatter byRawMask(SmartFieldFormatter formatter, String rawMask) {
        // Parses the raw mask and applies it to the same formatter, which is returned so a test
        // can use it in one expression.
        formatter.changeMask(MaskDescriptor.ofRawMask(rawMask, true));
        return formatter;
    }

    private static EditText editText() {
        return new EditText(RuntimeEnvironment.getApplication());
    }

    @Test
    public void russianPhoneWithOrWithoutCountryCode() {
        // All four inputs must give the same PHONE, so the country code is never doubled or lost.
        final SmartFieldFormatter formatter = new SmartFieldFormatter(Slots.RUS_PHONE_NUMBER, true);
        assertEquals(PHONE, format(formatter, "9161234567"));
        assertEquals(PHONE, format(formatter, "+79161234567"));
        assertEquals(PHONE, format(formatter, "79161234567"));
        assertEquals(PHONE, format(formatter, PHONE));
    }

    @Test
    public void passport() {
        assertEquals("4510 123456", format(new SmartFieldFormatter(Slots.RUS_PASSPORT, true), "4510123456"));
        // typed into a numeric field, whose input filter drops the mask's space: the cursor stays in the text
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final StringSmartField field = new StringSmartField();
        field.getInfo().setFormatterName(FieldSupplements.FORMATTER_NAME_PASSPORT_RUSSIAN);
        field.getInfo().setInputType(InputType.TYPE_CLASS_NUMBER);
        new SimpleFormInflater(new FieldSupplements(host))
                .createForm(host, Collections.<SmartField>singletonList(field), null, new LinearLayout(host));
        // Characters go through the field's own EditText, so the installed formatter and the input
        // filter both act on them.
        final Editable text = ((EditText) field.createFullView(host, null).findViewById(R.id.value)).getText();
        for (char c : "451012345678".toCharArray()) {
            text.append(c);
        }
        // the mask takes ten digits and no more
        assertEquals("4510123456", field.getStringValue());
        // 10 is the end of the ten-digit text, so the two extra digits did not move the cursor
        // further.
        assertEquals(10, Selection.getSelectionEnd(text));
    }

    @Test
    public void cardNumbersBySystem() {
        // The seventeenth digit is dropped, because this mask holds sixteen.
        assertEquals("4000 0012 3456 7890", format(new SmartFieldFormatter(Slots.CARD_NUMBER_USUAL, true), "40000012345678901"));
        final SmartFieldFormatter maestro = new SmartFieldFormatter(Slots.CARD_NUMBER_MAESTRO, false);
        // This slot set groups the first eight digits and then the rest; in the next input the
        // typed space is ignored.
        assertEquals("67621234 5678", format(maestro, "676212345678"));
        assertEquals("67621234 567890123", format(maestro, "6762123456789012 3"));
        // Stars stay in their slots, so a masked number groups like a plain one.
        assertEquals("4000 00** **** 1234", format(new SmartFieldFormatter(Slots.MASKABLE_CARD_NUMBER_USUAL, true), "400000******1234"));
    }

    @Test
    public void dateTypedIntoFormat() {
        final SmartFieldFormatter formatter = byRawMask(new SmartFieldFormatter(new DateSlotsParser()), "dd.MM.yyyy");
        // The slashes are skipped, so both inputs give the same date.
        assertEquals("01.02.2000", format(formatter, "01022000"));
        assertEquals("01.02.2000", format(formatter, "01/02/2000"));
        // Four digits fill only the day and month, and no separator is added after the last filled
        // slot.
        assertEquals("01.02", format(formatter, "0102"));
    }

    @Test
    public void providerMask() {
        final SmartFieldFormatter formatter = byRawMask(new SmartFieldFormatter(new PhoneNumberUnderscoreSlotsParser()), "+7 (___) ___-__-__");
        // The leading 7 of the input is matched by the mask's fixed "+7", so only the ten digits
        // after it fill the underscores.
        assertEquals("+7 (900) 111-22-33", format(formatter, "79001112233"));
        // the default parser keeps the mask's digits as decoration
        final Mask mask = new Mask(new UnderscoreDigitSlotsParser().parseSlots("8 (___)"), true);
        mask.insertAt("916", 0, false);
        // The mask's own "8 (" shows in toString, and the closing parenthesis after the last slot
        // does not.
        assertEquals("8 (916", mask.toString());
        assertEquals("916", mask.getUnformattedString());
    }

    @Test
    public void unformattedStringGivesDataBack() {
        final SmartFieldFormatter card = new SmartFieldFormatter();
        // With no mask and no text, the unformatted string is empty.
        assertEquals("", card.getUnformattedString());
        final MaskDescriptor descriptor = new MaskDescriptor().withTermination(true);
        descriptor.setSlots(Slots.CARD_NUMBER_USUAL);
        // The initial value is parsed into the mask when the mask is applied, so the spaces are
        // gone from the unformatted result.
        descriptor.setInitialValue("4000 0012 3456");
        card.changeMask(descriptor);
        assertEquals("400000123456", card.getUnformattedString());
        final SmartFieldFormatter phone = new SmartFieldFormatter(Slots.RUS_PHONE_NUMBER, true);
        phone.refreshMask(PHONE);
        // For a phone, the unformatted value keeps the "+7" head together with the ten digits.
        assertEquals("+79161234567", phone.getUnformattedString());
        phone.refreshMask("+7");
        // The fixed head alone counts as no data and gives an empty string.
        assertEquals("", phone.getUnformattedString());
    }

    @Test
    public void insertPushesRightAndRemovePullsLeft() {
        final Mask mask = new Mask(Slots.RUS_PHONE_NUMBER, true);
        mask.insertAt("9161234567", 0, false);
        // Index 6 is the '6' of "916"; the digits after it shift left, so "9161234567" becomes
        // "911234567".
        mask.removeRange(6, 7);
        assertEquals("+7 (911) 234-56-7", mask.toString());
        // Inserting at index 6 returns 9, the position after the new digit and the ") " decoration
        // that follows it.
        assertEquals(9, mask.insertAt("6", 6, true));
        assertEquals(PHONE, mask.toString());
        // a reused mask takes the next full number in place of the last one
        mask.insertAt("+79031112233", 0, false);
        assertEquals("+7 (903) 111-22-33", mask.toString());
    }

    @Test
    public void emptyAndNullInputAndSharedSlotsStayClean() {
        final SmartFieldFormatter formatter = new SmartFieldFormatter(Slots.RUS_PHONE_NUMBER, true);
        // Empty input and null input both give just the fixed head "+7 (".
        assertEquals("+7 (", format(formatter, ""));
        assertEquals("+7 (", format(formatter, null));
        // Letters fill no digit slots, so the passport mask gives nothing.
        assertEquals("", format(new SmartFieldFormatter(Slots.RUS_PASSPORT, true), "abc"));
        // A new mask over the same shared slot set starts with no user data, even after the tests
        // above wrote into masks built from it.
        assertFalse(new Mask(Slots.RUS_PHONE_NUMBER, true).hasUserData());
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyRawMaskIsRejected() {
        // An empty raw mask has no slots and must raise IllegalArgumentException.
        new UnderscoreDigitSlotsParser().parseSlots("");
    }

    @Test
    public void watcherFormatsEditTextWhileTyping() {
        final EditText view = editText();
        // Installing the formatter on the view makes it reformat every edit as it happens.
        new SmartFieldFormatter(Slots.RUS_PHONE_NUMBER, true).smartFieldInstall(view);
        final Editable text = view.getText();
        for (char c : "9161234567".toCharArray()) {
            text.append(c);
        }
        assertEquals(PHONE, text.toString());
        // The cursor follows the appended digits to the end.
        assertEquals(PHONE.length(), Selection.getSelectionEnd(text));
        // A 0 inserted before the '1' at index 5 pushes the later digits right, and the final 7 no
        // longer fits the ten slots.
        text.insert(5, "0");
        assertEquals("+7 (901) 612-34-56", text.toString());
        text.delete(10, text.length());
        assertEquals("+7 (901) 6", text.toString());
        // deleting the space deletes the digit before ") " instead
        text.delete(8, 9);
        assertEquals("+7 (906", text.toString());
        // The cursor ends at 6, where the removed '1' stood.
        assertEquals(6, Selection.getSelectionEnd(text));
        // setText also passes through the formatter, so loosely spaced input comes out in the
        // standard layout.
        view.setText("+7 916 1234567");
        assertEquals(PHONE, view.getText().toString());
    }

    @Test
    public void changeOfMaskKeepsDataAndRefreshes() {
        final EditText view = editText();
        view.setText("4000001234567890");
        final SmartFieldFormatter formatter = new SmartFieldFormatter();
        formatter.smartFieldInstall(view);
        // With no mask set yet, the installed formatter leaves the existing text as it is.
        assertEquals("4000001234567890", view.getText().toString());
        final MaskDescriptor descriptor = new MaskDescriptor().withTermination(true);
        descriptor.setSlots(Slots.CARD_NUMBER_USUAL);
        formatter.changeMask(descriptor);
        // Changing the mask reformats the view's current text at once.
        assertEquals("4000 0012 3456 7890", view.getText().toString());
        formatter.removeFromTextView();
        // After removeFromTextView, new text in the view stays unformatted.
        view.setText("12");
        assertEquals("12", view.getText().toString());
        // The formatter keeps the data it last held, not the view's new text.
        assertEquals("4000001234567890", formatter.getUnformattedString());
    }

    @Test
    public void phoneFieldForwardsTypingAndEmptiesWithoutHead() {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final PhoneNumberField phone = new PhoneNumberField();
        new SimpleFormInflater(new FieldSupplements(host))
                .createForm(host, Collections.<SmartField>singletonList(phone), null, new LinearLayout(host));
        final Editable text = ((EditText) phone.createFullView(host, null).findViewById(R.id.value)).getText();
        for (char c : "9161234567".toCharArray()) {
            text.append(c);
        }
        assertEquals(PHONE, text.toString());
        // Deletes one character from the end per pass, for at most PHONE.length() passes, and
        // stops early once the text is empty.
        for (int i = 0; i < PHONE.length() && text.length() > 0; i++) {
            text.delete(text.length() - 1, text.length());
        }
        // Once the digits are gone the "+7 (" head goes too, so the field ends empty.
        assertEquals("", text.toString());
    }
}
