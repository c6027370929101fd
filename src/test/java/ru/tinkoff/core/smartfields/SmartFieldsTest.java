/*
 * Runs the smart-fields library end to end under Robolectric. Forms are inflated onto a vertical
 * LinearLayout in a live Activity, and taps open ExpandedSmartFieldsActivity through an Intent
 * sent through a Parcel. Suggest lists are fed by a fake contacts provider and a word provider,
 * and forms are copied through parcels. Editor tests follow one order: tap a field so the listener
 * records it in tapped, open the editor with openEditor, drive it with type and tap, then read
 * result and merge it back into the original form with mergeWith. The static helpers here are also
 * used by SmartFieldRulesTest.
 */
package ru.tinkoff.core.smartfields;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.tinkoff.core.util.CoreUtilsTest;
import ru.tinkoff.core.model.provider.Field;
import ru.tinkoff.core.smartfields.api.ProvidersFormInflater;
import ru.tinkoff.core.smartfields.fields.BooleanSmartField;
import ru.tinkoff.core.smartfields.fields.CardNumberField;
import ru.tinkoff.core.smartfields.fields.CompositeSmartFieldGroup;
import ru.tinkoff.core.smartfields.fields.DateSmartField;
import ru.tinkoff.core.smartfields.fields.FullNameSmartField;
import ru.tinkoff.core.smartfields.fields.PhoneNumberField;
import ru.tinkoff.core.smartfields.fields.SimpleListSmartField;
import ru.tinkoff.core.smartfields.fields.StringSmartField;
import ru.tinkoff.core.smartfields.model.EditReport;
import ru.tinkoff.core.smartfields.suggest.StringSuggestAdapter;
import ru.tinkoff.core.smartfields.suggest.SuggestAdapter;
import ru.tinkoff.core.smartfields.suggest.SuggestProvider;
import ru.tinkoff.core.smartfields.utils.ExpandHelper;
import ru.tinkoff.core.smartfields.view.ProgressView;
import ru.tinkoff.core.smartfields.view.SmartFieldView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.tinkoff.core.smartfields.Form.FieldPresence.BASE;
import static ru.tinkoff.core.smartfields.Form.FieldPresence.EXPANDED_FULL;

/**
 * The jobs of the smart-fields library, run as an app runs them: forms on a screen, the expanded
 * editor started by an Intent, suggests, parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartFieldsTest {

    private Activity host;
    private LinearLayout box;
    private FieldSupplements supplements;
    /**
     * Each field the form's tap listener reports, in tap order. Editor tests read the field to
     * open from here.
     */
    private final List<SmartField<?>> tapped = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        box = new LinearLayout(host);
        box.setOrientation(LinearLayout.VERTICAL);
        host.setContentView(box);
        // Only getVisaLogo is overridden, to return a plain colour drawable; the rest of the
        // supplements behave as for the host activity.
        supplements = new FieldSupplements(host) {
            @Override
            public Drawable getVisaLogo() {
                return new ColorDrawable(Color.BLUE);
            }
        };
    }

    /**
     * Sets title and key and returns the same field, so building, naming and passing a field to
     * form fit in one expression.
     */
    static <T extends SmartField<?>> T titled(T field, String title, String key) {
        field.setTitle(title);
        field.setParameterKey(key);
        return field;
    }

    /**
     * SimpleFormInflater adds the fields in order and lays them out in box. Its listener records
     * each tapped field in tapped.
     */
    Form form(SmartField... fields) {
        return new SimpleFormInflater(supplements).createForm(host, Arrays.asList(fields), (form, field) -> tapped.add(field), box);
    }

    /**
     * Reads the text of the TextView with this id under view. A missing id gives a
     * NullPointerException, not an empty string.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Writes the parcelable, marshalls it to bytes and unmarshalls them into a second Parcel, so
     * the result is rebuilt from bytes alone. setDataPosition(0) is needed because unmarshall
     * leaves the position at the end of the data. The Form class loader lets the library's field
     * classes be found while reading.
     */
    static <T extends Parcelable> T copy(T parcelable) {
        Parcel out = Parcel.obtain();
        out.writeParcelable(parcelable, 0);
        byte[] bytes = out.marshall();
        out.recycle();
        Parcel in = Parcel.obtain();
        in.unmarshall(bytes, 0, bytes.length);
        in.setDataPosition(0);
        T result = in.readParcelable(Form.class.getClassLoader());
        in.recycle();
        return result;
    }

    /**
     * Advances the main looper in 50 ms steps, sleeping 10 ms each time for background work, until
     * done is true or 100 rounds pass. On timeout it simply returns, and the caller's next
     * assertion reports the failure.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Starts the editor on a tapped field the way an app does: ExpandHelper, an Intent through a parcel. */
    static Activity openEditor(Class<? extends ExpandedSmartFieldsActivity> editor, SmartField<?> field) {
        // The expand Intent is copied through a parcel, so the editor gets a form rebuilt from
        // bytes. The extras class loader must be set before the activity reads the form.
        Intent intent = copy(ExpandHelper.upgradeIntentToExpand(new Intent(field.getForm().getContext(), editor), field));
        intent.setExtrasClassLoader(Form.class.getClassLoader());
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    /**
     * The editor must already be finishing. Its result Intent is parcel-copied like the start
     * Intent, then the Form under EXTRA_FORM is read.
     */
    static Form result(Activity editor) {
        assertTrue(editor.isFinishing());
        Intent data = copy(shadowOf(editor).getResultIntent());
        data.setExtrasClassLoader(Form.class.getClassLoader());
        return data.getParcelableExtra(ExpandedSmartFieldsActivity.EXTRA_FORM);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void type(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.value)).setText(text);
    }

    /**
     * Waits until the suggest adapter has rows, then measures and lays the list out at 480 by 800
     * so RecyclerView creates child views for getChildAt.
     */
    static RecyclerView suggests(Activity editor) throws InterruptedException {
        final RecyclerView list = (RecyclerView) editor.findViewById(R.id.recycler);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    // ---- building forms

    @Test
    public void simpleFormInflaterShowsFieldsInOrder() {
        StringSmartField name = titled(new StringSmartField(), "Name", "name");
        DateSmartField born = titled(new DateSmartField(), "Born", "born");
        Form form = form(name, born);
        // The value is set after the form is built, and the short view is expected to show it.
        name.updateValueFromString("Ivan");

        assertEquals(2, box.getChildCount());
        assertSame(name.getView(), box.getChildAt(0));
        assertEquals("Name", text(box.getChildAt(0), R.id.title));
        assertEquals("Ivan", text(box.getChildAt(0), R.id.value));
        assertEquals("Born", text(box.getChildAt(1), R.id.title));
        // The date row, still without a value, is expected to have no value TextView at all, only
        // a title.
        assertNull(box.getChildAt(1).findViewById(R.id.value));
        assertSame(form, born.getForm());
    }

    @Test
    public void setupFormOnViewGroupListensToEditableFieldsOnly() {
        Form form = new FormInflater(supplements).createForm(host);
        StringSmartField open = titled(new StringSmartField(), "Open", "open");
        StringSmartField locked = titled(new StringSmartField(), "Locked", "locked");
        // The locked field still gets a view in box, but no click listener, and it is left out of
        // the expanded list.
        locked.setEditable(false);
        form.addField(open);
        form.addField(locked);
        FormInflater.setupFormOnViewGroup(form, box);

        assertEquals(2, box.getChildCount());
        assertTrue(open.getView().hasOnClickListeners());
        assertFalse(locked.getView().hasOnClickListeners());
        assertEquals(Collections.singletonList(open), form.getFieldsList(EXPANDED_FULL));
    }

    @Test
    public void smartFieldViewPlaceholderIsReplacedByItsField() {
        SmartFieldView stub = new SmartFieldView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fieldType, "phone_number")
                .addAttribute(R.attr.fieldTitle, "Phone")
                .addAttribute(R.attr.fieldKey, "phone")
                .addAttribute(R.attr.fieldFormatter, "phoneByMask")
                .addAttribute(R.attr.fieldFormatterMask, "+7 (___) ___-__-__")
                .addAttribute(R.attr.fieldDefaultValue, "+79161234567")
                .addAttribute(R.attr.fieldUseLayoutParams, "true").build());
        box.addView(new View(host));
        // The stub gets 200 by 100 layout params. With fieldUseLayoutParams true, the field that
        // replaces it must keep the width 200.
        box.addView(stub, new LinearLayout.LayoutParams(200, 100));
        FormInflater inflater = new FormInflater(supplements);
        Form form = inflater.createForm(host);
        // The field is built from the stub's attributes as an app would do it: type, title, key,
        // formatter name and mask. It is added to the form before it replaces the stub.
        SmartField<?> field = inflater.getFactory().createSmartFieldByType(stub.getFieldType());
        field.setTitle(stub.getTitle());
        field.setParameterKey(stub.getFieldParameterKey());
        field.getInfo().setFormatterName(stub.getFormatterName());
        field.getInfo().setFormatterRawMask(stub.getFormatterMask());
        form.addField(field);
        inflater.replaceSmartViewStub(stub, field, host, form);
        // The default +79161234567 is applied after the view exists and is shown through the mask
        // as +7 (916) 123-45-67.
        field.updateValueFromString(stub.getDefaultValue());

        assertSame(field.getView(), box.getChildAt(1));
        assertEquals(200, field.getView().getLayoutParams().width);
        assertEquals("Phone", text(field.getView(), R.id.title));
        assertEquals("+7 (916) 123-45-67", text(field.getView(), R.id.value));
        assertTrue(field.getView().hasOnClickListeners());
    }

    /**
     * Parses lenient JSON with CoreUtilsTest's Gson into provider Field descriptions.
     */
    static List<Field> providerFields(String json) {
        return CoreUtilsTest.GSON.fromJson(json, new TypeToken<List<Field>>() { }.getType());
    }

    @Test
    public void providerFormComposesNamePartsAndShowsDefaults() {
        // Seven provider fields give six rows. firstName and lastName, both named '-', must merge
        // into one composite under PARAM_KEY_COMPOSITE_FIO, in row 1 where firstName stood. It is
        // titled "Last name First name" and shows "Petrov Ivan", although lastName came later in
        // the list.
        List<Field> fields = providerFields("[{id:'phone',name:'Phone',type:'Phone',ifaceMask:'+7 (___) ___-__-__',defaultValue:'9161234567'},"
                + "{id:'firstName',name:'-',type:'Text',defaultValue:'Ivan'},"
                + "{id:'kind',name:'Kind',type:'List',defaultValue:'b',options:[{id:'a',name:'Alpha'},{id:'b',name:'Beta'}]},"
                + "{id:'lastName',name:'-',type:'Text',defaultValue:'Petrov'},"
                + "{id:'agree',name:'Agree',type:'Boolean',defaultValue:'true'},"
                + "{id:'when',name:'When',type:'Time',ifaceMask:'dd.MM.yyyy',defaultValue:'01.02.2000'},"
                + "{id:'note',name:'Note',type:'Text'}]");
        Form form = new ProvidersFormInflater(supplements).createProviderForm(host, fields, null, null, box);

        List<SmartField<?>> base = form.getFieldsList(BASE);
        assertEquals(6, base.size());
        assertEquals(6, box.getChildCount());
        // The phone default 9161234567 has no country prefix and is still shown through the mask.
        assertEquals("+7 (916) 123-45-67", text(box.getChildAt(0), R.id.value));
        assertEquals(ProvidersFormInflater.PARAM_KEY_COMPOSITE_FIO, base.get(1).getParameterKey());
        assertEquals("Last name First name", text(box.getChildAt(1), R.id.title));
        assertEquals("Petrov Ivan", text(box.getChildAt(1), R.id.value));
        // The list row shows the option name Beta for the default id b.
        assertEquals("Beta", text(box.getChildAt(2), R.id.value));
        assertTrue(((CheckBox) box.getChildAt(3).findViewById(R.id.checkbox)).isChecked());
        assertEquals("01.02.2000", text(box.getChildAt(4), R.id.value));
        assertEquals("Note", text(box.getChildAt(5), R.id.title));
    }

    // ---- every field type

    @Test
    public void everyFieldTypeShowsTakesStringValidatesAndMarksInvalid() {
        StringSmartField text = new StringSmartField();
        text.setValidationRegex("[A-Z][a-z]+");
        DateSmartField date = new DateSmartField();
        // new Date(0) is the epoch, 1 January 1970, so the table's invalid date 01.02.1960 falls
        // before the minimum.
        date.setMinDate(new Date(0));
        SimpleListSmartField list = new SimpleListSmartField();
        list.setItems(Collections.singletonList(new SimpleListSmartField.Item("Alpha", "a")));
        PhoneNumberField phone = new PhoneNumberField();
        // The table expects 89161234567 to pass this ten-digit pattern. So the pattern is checked
        // against the number without its leading 8, the same form the rules test gets as the
        // parameter value.
        phone.setValidationRegex("\\d{10}");
        BooleanSmartField bool = new BooleanSmartField();
        // With the correct value set to true, only a checked box validates, and "false" is the
        // invalid row.
        bool.setCorrectValue(true);
        CompositeSmartFieldGroup pair = new SmartFieldFactory().composeFields(Arrays.<SmartField<?>>asList(new StringSmartField(), new StringSmartField()));
        // Each row holds a field, a valid input, the text the short view should then show, and an
        // invalid input. The bool row has null for the text because its check reads the checkbox
        // instead.
        Object[][] table = {
                {text, "Ivan", "Ivan", "ivan"},
                {date, "01.02.2000", "01.02.2000", "01.02.1960"},
                {list, "a", "Alpha", "zzz"},
                {new FullNameSmartField(), "Petrov Ivan Sergeevich", "Petrov Ivan Sergeevich", "Petrov"},
                {phone, "89161234567", "+7 (916) 123-45-67", "123"},
                {bool, "true", null, "false"},
                {new CardNumberField(), "4111111111111111", "4111 1111 1111 1111", "4111111111111112"},
                {pair, "x y", "x y", "x"},
        };
        // Titles T0 to T7 and keys k0 to k7 follow the row index, so a failure names its row.
        SmartField[] fields = new SmartField[table.length];
        for (int i = 0; i < table.length; i++) {
            fields[i] = titled((SmartField<?>) table[i][0], "T" + i, "k" + i);
        }
        form(fields);
        int invalid = ContextCompat.getColor(host, R.color.core_invalid_value_text_color);
        for (int i = 0; i < table.length; i++) {
            SmartField<?> field = fields[i];
            // The card row shows its formatted number in the title view, so both the text check
            // and the invalid-colour check read the title there.
            boolean card = field instanceof CardNumberField;
            assertEquals("T" + i, text(field.getView(), R.id.title));

            field.updateValueFromString((String) table[i][1]);
            field.updateShortView(true);
            assertTrue(field.validate());
            if (field == bool) {
                assertTrue(((CheckBox) field.getView().findViewById(R.id.checkbox)).isChecked());
            } else {
                TextView value = (TextView) field.getView().findViewById(card ? R.id.title : R.id.value);
                assertEquals(table[i][2], value.getText().toString());
                assertNotEquals(invalid, value.getCurrentTextColor());
            }

            // Each invalid input falls short of its field's rule. For example, "x" leaves the
            // pair's second part empty, and "Petrov" fills only one name part.
            field.updateValueFromString((String) table[i][3]);
            field.updateShortView(true);
            assertFalse("row " + i, field.validate());
            TextView marked = (TextView) field.getView().findViewById(R.id.value);
            // Rows without a value TextView, such as the checkbox row, fall back to the title for
            // the invalid colour.
            if (marked == null || card) {
                marked = (TextView) field.getView().findViewById(R.id.title);
            }
            assertEquals("row " + i, invalid, marked.getCurrentTextColor());
        }
        // fields[6] is the card row; its logo view is expected visible after the loop.
        assertEquals(View.VISIBLE, fields[6].getView().findViewById(R.id.card_logo).getVisibility());
    }

    // ---- tap, expanded editor, suggests

    @Test
    public void tapReachesListenerAndPicksTheFieldsFirstPage() {
        StringSmartField city = titled(new StringSmartField(), "City", "city");
        FullNameSmartField name = titled(new FullNameSmartField(), "Name", "fio");
        Form form = form(city, name);
        // Tapping the name group must report the group itself to the listener and set the expanded
        // index to 1. Its first part must also take position 1 of the expanded list, after city at
        // 0.
        name.getView().performClick();

        assertEquals(Collections.singletonList(name), tapped);
        assertEquals(1, form.getExpandedFieldIndex());
        assertSame(name.getField(0), form.getFieldAt(1, EXPANDED_FULL));
    }

    /**
     * Reads ProgressView's private position field by reflection; the editor tests treat it as the
     * current page number.
     */
    static int progress(Activity editor) throws Exception {
        java.lang.reflect.Field position = ProgressView.class.getDeclaredField("position");
        position.setAccessible(true);
        return position.getInt(editor.findViewById(R.id.progress));
    }

    @Test
    public void editorPagesThroughFieldsAndItsResultMergesBack() throws Exception {
        FullNameSmartField name = titled(new FullNameSmartField(), "Name", "fio");
        DateSmartField born = titled(new DateSmartField(), "Born", "born");
        Form form = form(name, born);
        // The tap records born in tapped, and the editor opens on that field.
        born.getView().performClick();
        Activity editor = openEditor(ExpandedSmartFieldsActivity.class, tapped.get(0));

        assertEquals("Born", text(editor, R.id.title));
        assertEquals("Done", ((Button) editor.findViewById(R.id.btn_next)).getText().toString());
        // The three name parts come before born, so born is the fourth page. Its button reads Done
        // because it is the last page.
        assertEquals(4, progress(editor));
        // The date mask adds the dots as digits are typed: 01022000 becomes 01.02.2000.
        type(editor, "01022000");
        assertEquals("01.02.2000", text(editor, R.id.value));
        // One page back is the middle name, the third name part, with a Next button and progress
        // 3.
        tap(editor, R.id.btn_previous);
        assertEquals("Middle name", text(editor, R.id.title));
        assertEquals("Next", ((Button) editor.findViewById(R.id.btn_next)).getText().toString());
        assertEquals(3, progress(editor));
        type(editor, "Sergeevich");
        // Next returns to born with its typed date kept; the second Next on the last page finishes
        // the editor.
        tap(editor, R.id.btn_next);
        assertEquals("01.02.2000", text(editor, R.id.value));
        tap(editor, R.id.btn_next);
        // The merge sets both the date and the middle name on the original fields. The name's
        // short view then shows only Sergeevich, since the other parts are empty.
        form.mergeWith(result(editor));

        assertEquals("01.02.2000", text(born.getView(), R.id.value));
        assertEquals("Sergeevich", text(name.getView(), R.id.value));

        // The second tap is tapped.get(1). A date typed and then cancelled must leave the merged
        // form unchanged.
        born.getView().performClick();
        editor = openEditor(ExpandedSmartFieldsActivity.class, tapped.get(1));
        type(editor, "03032003");
        tap(editor, R.id.btn_cancel);
        form.mergeWith(result(editor));
        assertEquals("01.02.2000", text(born.getView(), R.id.value));
    }

    /**
     * Fake contacts provider whose rows hold three values. The caller's projection becomes the
     * cursor's columns, so it must name exactly three for addRow to fit.
     */
    public static class Contacts extends ContentProvider {
        static final String[][] ROWS = {{"1", "Anna", "+7 916 123-45-67"}, {"2", "Boris", "8 (903) 111-22-33"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // args[0] is taken as the search text with % removed. If nothing else is left, the
            // empty string is contained in every row and both rows are returned.
            String query = args[0].replace("%", "");
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                // The phone match ignores non-digits: +7 916 123-45-67 is compared as 79161234567.
                if (row[1].contains(query) || row[2].replaceAll("\\D", "").contains(query)) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneEditorSuggestsContactsAndThePickedOneComesBack() throws Exception {
        // The fake provider is registered under the contacts authority and READ_CONTACTS is
        // granted, so the phone editor's contact search reaches it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneNumberField phone = titled(new PhoneNumberField(), "Phone", "phone");
        Form form = form(phone);
        phone.getView().performClick();
        Activity editor = openEditor(ExpandedSmartFieldsActivity.class, phone);

        RecyclerView list = suggests(editor);
        assertEquals(2, list.getAdapter().getItemCount());
        // Boris's stored 8 (903) 111-22-33 is expected to be shown as +7 (903) 111-22-33.
        assertEquals("Boris", text(list.getChildAt(1), R.id.title));
        assertEquals("+7 (903) 111-22-33", text(list.getChildAt(1), R.id.value));
        // Picking a row must put the contact's name in the editor title and hide the list. Done
        // then carries the number back.
        list.getChildAt(1).performClick();
        assertEquals("Boris", text(editor, R.id.title));
        assertEquals(View.GONE, list.getVisibility());
        tap(editor, R.id.btn_done);
        form.mergeWith(result(editor));

        assertEquals("+7 (903) 111-22-33", text(phone.getView(), R.id.value));
    }

    /**
     * Suggest provider over three fixed words. A word matches when it contains the query text,
     * case-sensitively, so "msk" matches Omsk and Tomsk but not Moscow.
     */
    public static class Words extends SuggestProvider {
        @Override
        public SuggestAdapter createAdapter(Context context, SuggestAdapterCallback callback) {
            return new StringSuggestAdapter<>(callback);
        }

        @Override
        protected SuggestsResults performQuery(Query query) {
            List<StringSuggestAdapter.StringSuggest> found = new ArrayList<>();
            for (String word : new String[]{"Moscow", "Omsk", "Tomsk"}) {
                if (word.contains(query.query)) {
                    StringSuggestAdapter.StringSuggest suggest = new StringSuggestAdapter.StringSuggest();
                    suggest.setValue(word);
                    found.add(suggest);
                }
            }
            SuggestsResults results = new SuggestsResults();
            results.object = found;
            return results;
        }
    }

    /**
     * Editor subclass whose supplements register Words under the name words, the same name the
     * city field asks for.
     */
    public static class WordsEditor extends ExpandedSmartFieldsActivity {
        @Override
        public FieldSupplements createSupplements() {
            return new FieldSupplements(this) {
                {
                    // An instance initializer registers the provider as soon as the anonymous
                    // supplements are built, before the editor can query them.
                    registerSuggestProvider("words", new Words());
                }
            };
        }
    }

    @Test
    public void textEditorSuggestsWordsAndThePickedOneComesBack() throws Exception {
        StringSmartField city = titled(new StringSmartField(), "City", "city");
        city.getInfo().setSuggestsProviderName("words");
        Form form = form(city);
        city.getView().performClick();
        Activity editor = openEditor(WordsEditor.class, city);

        // Typing "msk" drives the query. Tomsk is the second result because matches keep the word
        // array's order.
        type(editor, "msk");
        RecyclerView list = suggests(editor);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Tomsk", text(list.getChildAt(1), R.id.value));
        list.getChildAt(1).performClick();
        assertEquals("Tomsk", text(editor, R.id.value));
        tap(editor, R.id.btn_done);
        form.mergeWith(result(editor));

        assertEquals("Tomsk", text(city.getView(), R.id.value));
    }

    // ---- parcel, collapse, report

    @Test
    public void formSurvivesParcelWithItsFieldsInOrder() {
        StringSmartField note = titled(new StringSmartField(), "Note", "note");
        note.getInfo().setRequiredField(false);
        note.setEditable(false);
        // Non-default settings on note (optional, locked, a regex) must all survive the parcel.
        note.setValidationRegex("\\w+");
        CompositeSmartFieldGroup pair = titled(new SmartFieldFactory().composeFields(Arrays.<SmartField<?>>asList(
                titled(new StringSmartField(), "A", "a"), titled(new PhoneNumberField(), "P", "p"))), "Pair", "pair");
        SimpleListSmartField list = titled(new SimpleListSmartField(), "List", "list");
        list.setItems(Arrays.asList(new SimpleListSmartField.Item("Alpha", "a"), new SimpleListSmartField.Item("Beta", "b")));
        SmartField[] fields = {note, pair, titled(new FullNameSmartField(), "Name", "fio"), list,
                titled(new BooleanSmartField(), "Yes", "yes"), titled(new DateSmartField(), "Born", "born")};
        Form form = form(fields);
        // One input per field, in field order. "x 89161234567" fills the pair's text part with x
        // and its phone part with the number.
        String[] values = {"hello", "x 89161234567", "Petrov Ivan", "b", "false", "01.02.2000"};
        for (int i = 0; i < fields.length; i++) {
            fields[i].updateValueFromString(values[i]);
        }
        // The expanded index is part of the parcelled state and must come back as 2.
        form.setExpandedFieldIndex(2);

        Form back = copy(form);
        List<SmartField<?>> restored = back.getFieldsList(BASE);
        assertEquals(2, back.getExpandedFieldIndex());
        for (int i = 0; i < fields.length; i++) {
            SmartField<?> field = restored.get(i);
            assertSame(fields[i].getClass(), field.getClass());
            assertEquals(fields[i].getStringValue(), field.getStringValue());
            assertEquals(fields[i].getTitle(), field.getTitle());
            assertEquals(fields[i].getParameterKey(), field.getParameterKey());
            assertTrue(field.shouldDeliverValue());
        }
        SmartFieldsGroup<?> group = (SmartFieldsGroup<?>) restored.get(1);
        assertTrue(group.getField(1) instanceof PhoneNumberField);
        // The phone part must come back showing its formatted value.
        assertEquals("+7 (916) 123-45-67", group.getField(1).getStringValue());
        assertEquals("P", group.getField(1).getTitle());
        assertFalse(restored.get(0).getInfo().isRequiredField());
        assertFalse(restored.get(0).isEditable());
        assertEquals("\\w+", restored.get(0).getValidationPattern().pattern());

        // cancelValueDeliver must clear delivery on groups and on their children, and the parcel
        // must carry that flag.
        form.cancelValueDeliver();
        group = (SmartFieldsGroup<?>) copy(form).getFieldAt(1, BASE);
        assertFalse(group.shouldDeliverValue());
        assertFalse(group.getField(0).shouldDeliverValue());
    }

    @Test
    public void collapseWrapperShowsAlwaysVisibleFieldsAndExpandsBack() {
        StringSmartField a = titled(new StringSmartField(), "A", "a");
        StringSmartField b = titled(new StringSmartField(), "B", "b");
        StringSmartField c = titled(new StringSmartField(), "C", "c");
        Form root = form(a, b, c);
        // Only a and c stay visible while the form is collapsed.
        FormCollapseWrapper wrapper = new FormCollapseWrapper(root, "a", "c");

        // Collapsing drops the existing views, so the form is laid out again. The wrapper then
        // acts as the form, and only a and c get views.
        wrapper.setCollapsed(true);
        assertNull(a.getView());
        FormInflater.setupFormOnViewGroup(wrapper.getForm(), box);
        assertSame(wrapper, wrapper.getForm());
        assertSame(wrapper, a.getForm());
        assertEquals(2, box.getChildCount());
        assertSame(c.getView(), box.getChildAt(1));

        // A parcelled wrapper is its own form and carries only the two visible fields.
        Form parcelled = copy(wrapper);
        assertSame(parcelled, ((FormCollapseWrapper) parcelled).getForm());
        assertEquals(2, parcelled.getFieldsList(BASE).size());

        // Expanding drops the views again and hands back the root form with all three fields.
        wrapper.setCollapsed(false);
        assertNull(c.getView());
        FormInflater.setupFormOnViewGroup(wrapper.getForm(), box);
        assertSame(root, wrapper.getForm());
        assertSame(root, a.getForm());
        assertEquals(3, box.getChildCount());
    }

    @Test
    public void editReportCountsFollowedActionWhenMergedValueChanges() {
        // Only sum carries a required COMMISSION usage. note has none, so its change is not
        // counted.
        List<Field> fields = providerFields("[{id:'sum',name:'Sum',type:'Decimal',defaultValue:'10',usage:[{code:'COMMISSION',required:true}]},"
                + "{id:'note',name:'Note',type:'Text'}]");
        Form form = new ProvidersFormInflater(supplements).createProviderForm(host, fields, null, null, box);
        Form edited = copy(form);
        edited.getFieldAt(0, BASE).updateValueFromString("20");
        edited.getFieldAt(1, BASE).updateValueFromString("text");
        // The same edit is merged twice, the second time from a fresh copy. Only the first merge
        // changes a value, so one VALUE_CHANGED action is expected for COMMISSION.
        form.mergeWith(edited);
        form.mergeWith(copy(edited));

        assertEquals(1, form.getEditReport().getActionCount(EditReport.VALUE_CHANGED, ProvidersFormInflater.COMMISSION));
        assertEquals("20", text(box.getChildAt(0), R.id.value));
        // The action count must survive a parcel of the form.
        assertEquals(1, copy(form).getEditReport().getActionCount(EditReport.VALUE_CHANGED, ProvidersFormInflater.COMMISSION));
    }
}
