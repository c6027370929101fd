/*
 * Checks the finer rules of smart fields under Robolectric. These cover how validate answers to
 * the required flag, a regex, date bounds and a group's own flag, and how groups merge or refuse
 * to. They also check that a parcelled form keeps field order and empty group values, and how a
 * group without a short view of its own lays out its children instead. Forms are built through one
 * FormInflater onto a LinearLayout inside a freshly set-up Activity, reusing the copy, text and
 * titled helpers of SmartFieldsTest. The closing tests cover SmartFieldView attribute checks,
 * SimpleListSmartField item replacement and release, PhoneNumberField after its view is released,
 * and ContactsSuggestAdapter rows.
 */
package ru.tinkoff.core.smartfields;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ru.tinkoff.core.smartfields.fields.CompositeSmartFieldGroup;
import ru.tinkoff.core.smartfields.fields.DateSmartField;
import ru.tinkoff.core.smartfields.fields.FullNameSmartField;
import ru.tinkoff.core.smartfields.fields.PhoneNumberField;
import ru.tinkoff.core.smartfields.fields.SimpleListSmartField;
import ru.tinkoff.core.smartfields.fields.StringSmartField;
import ru.tinkoff.core.smartfields.model.ContactInfo;
import ru.tinkoff.core.smartfields.suggest.ContactsSuggestAdapter;
import ru.tinkoff.core.smartfields.suggest.SuggestAdapter;
import ru.tinkoff.core.smartfields.suggest.SuggestViewHolder;
import ru.tinkoff.core.smartfields.view.SmartFieldView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static ru.tinkoff.core.smartfields.Form.FieldPresence.BASE;
import static ru.tinkoff.core.smartfields.Form.FieldPresence.EXPANDED_FULL;
import static ru.tinkoff.core.smartfields.Form.FieldPresence.EXPANDED_SHORT;
import static ru.tinkoff.core.smartfields.SmartFieldsTest.copy;
import static ru.tinkoff.core.smartfields.SmartFieldsTest.text;
import static ru.tinkoff.core.smartfields.SmartFieldsTest.titled;

/**
 * The rules the jobs rest on: validation, merging, parcel order, unwrapping groups, and the mended
 * slips.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartFieldRulesTest {

    /**
     * Rebuilt before each test, so no form, view or inflater carries over from one test to the
     * next.
     */
    private Activity host;
    private LinearLayout box;
    private FormInflater inflater;

    @Before
    public void setUp() {
        // setup() takes the activity through creation to a resumed state, so views added to box
        // belong to a live window.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        box = new LinearLayout(host);
        host.setContentView(box);
        inflater = new FormInflater(new FieldSupplements(host));
    }

    /**
     * Fields are added in argument order before setupFormOnViewGroup lays the form out in box.
     * Tests then read each field's getView() and the children of box, which exist only after this
     * call.
     */
    private Form form(SmartField<?>... fields) {
        Form form = inflater.createForm(host);
        for (SmartField<?> field : fields) {
            form.addField(field);
        }
        FormInflater.setupFormOnViewGroup(form, box);
        return form;
    }

    /**
     * Composes count plain text fields into one group through SmartFieldFactory. strings(2) and
     * strings(3) give groups that differ only in size, which the merge test needs.
     */
    private static CompositeSmartFieldGroup strings(int count) {
        SmartField<?>[] fields = new SmartField<?>[count];
        for (int i = 0; i < count; i++) {
            fields[i] = new StringSmartField();
        }
        return new SmartFieldFactory().composeFields(Arrays.asList(fields));
    }

    @Test
    public void validationFollowsRequiredFlagPatternBoundsAndGroupFlag() {
        StringSmartField text = new StringSmartField();
        // A fresh StringSmartField is expected to be required, and so invalid while empty.
        // Clearing the flag makes the empty value valid.
        assertFalse(text.validate());
        text.getInfo().setRequiredField(false);
        assertTrue(text.validate());
        // With the pattern \d+, "12a" is expected to fail although it starts with digits, so the
        // whole value must match, not just a part of it.
        text.setValidationRegex("\\d+");
        text.updateValueFromString("12a");
        assertFalse(text.validate());
        text.updateValueFromString("12");
        assertTrue(text.validate());

        DateSmartField date = new DateSmartField();
        // The bound is 1 January 2000 at the current time of day. 01.01.2001 lies a year past it
        // and must fail; 31.12.1999 lies before it and must pass.
        Calendar max = Calendar.getInstance();
        max.set(2000, Calendar.JANUARY, 1);
        date.setMaxDate(max.getTime());
        FullNameSmartField name = new FullNameSmartField();
        name.getInfo().setRequiredField(false);
        // Only the first name part is made required, while the group itself is optional. After
        // attaching, the empty group still validates.
        name.getField(0).getInfo().setRequiredField(true);
        form(date, name);
        date.updateValueFromString("01.01.2001");
        assertFalse(date.validate());
        date.updateValueFromString("31.12.1999");
        assertTrue(date.validate());

        // attaching gives every name part the group's flag
        assertTrue(name.validate());
        // Changing the group flag alone does not reach the parts; onAttachToForm is called again
        // to pass the required flag down before the values are checked.
        name.getInfo().setRequiredField(true);
        name.onAttachToForm(host);
        // With every part required, two words leave the third part empty and fail. Three words
        // fill all three parts, as the parcel test shows with Petrov in part 0 and Sergeevich in
        // part 2.
        name.updateValueFromString("Petrov Ivan");
        assertFalse(name.validate());
        name.updateValueFromString("Petrov Ivan Sergeevich");
        assertTrue(name.validate());
    }

    @Test
    public void groupsMergeOnlyWithGroupsOfTheSameSizeAndKeepUndeliveredChildren() {
        CompositeSmartFieldGroup two = strings(2);
        // A 3-field group merged into a 2-field one must throw IllegalStateException. A null
        // argument must throw IllegalArgumentException instead.
        try {
            two.mergeWith(strings(3));
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            two.mergeWith(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        Form form = form(two);
        // The space-separated text is split across the two children: a to the first, b to the
        // second.
        two.updateValueFromString("a b");
        // The parcel copy is an independent form, so editing its group leaves the original
        // untouched until the merge.
        Form edited = copy(form);
        CompositeSmartFieldGroup copy = (CompositeSmartFieldGroup) edited.getFieldAt(0, BASE);
        copy.updateValueFromString("c d");
        // The second child is marked not to deliver, so the merge takes only the first child's c
        // and keeps the original b: the short view reads "c b".
        copy.getField(1).setDeliverValue(false);
        form.mergeWith(edited);
        assertEquals("c b", text(two.getView(), R.id.value));

        try {
            // A new empty form does not match this form's fields, and merging it must throw
            // IllegalArgumentException.
            form.mergeWith(inflater.createForm(host));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void parcelKeepsFieldOrderAndGroupsWithoutValuesStayEmpty() {
        // Left without any value, this group must come back from the parcel as a list of two
        // nulls, one per child.
        CompositeSmartFieldGroup empty = strings(2);
        FullNameSmartField name = new FullNameSmartField();
        // Plain fields on both sides of the two groups show whether the group children are read
        // back in line. The field keyed b must still be at index 3 after the round trip.
        Form form = form(titled(new StringSmartField(), "A", "a"), empty, name, titled(new StringSmartField(), "B", "b"));
        name.updateValueFromString("Petrov Ivan Sergeevich");

        List<SmartField<?>> back = copy(form).getFieldsList(BASE);
        assertEquals("a", back.get(0).getParameterKey());
        assertEquals(Arrays.asList(null, null), back.get(1).getValue());
        assertEquals("Petrov", ((SmartFieldsGroup<?>) back.get(2)).getField(0).getStringValue());
        assertEquals("Sergeevich", ((SmartFieldsGroup<?>) back.get(2)).getField(2).getStringValue());
        assertEquals("b", back.get(3).getParameterKey());
    }

    /** A group with no short view of its own: each child shows its own. */
    static class Unwrapping extends SmartFieldsGroup<String> {
        /**
         * Two titled text children keyed a and b. The test below expects them to stand in the
         * group's place in field lists and in the layout.
         */
        Unwrapping() {
            super(true);
            addField(titled(new StringSmartField(), "A", "a"));
            addField(titled(new StringSmartField(), "B", "b"));
        }

        /**
         * Value, parcel and validation hooks are stubs. The test looks only at listing and layout,
         * and the children keep their own values.
         */
        @Override
        public String getValue() {
            return null;
        }

        @Override
        public Object getParameterValue() {
            return null;
        }

        @Override
        public String getStringValue() {
            return null;
        }

        @Override
        public String stringToValueInstance(String value) {
            return null;
        }

        @Override
        protected void onNewValue(String value) {
        }

        @Override
        protected boolean onValidate() {
            return true;
        }

        @Override
        protected void onWriteChildrenToParcel(Parcel dest) {
        }

        @Override
        protected void onReadChildrenFromParcel(Parcel source) {
        }
    }

    @Test
    public void unwrappingGroupPutsItsChildrenInItsPlace() {
        Unwrapping group = new Unwrapping();
        StringSmartField last = titled(new StringSmartField(), "C", "c");
        Form form = form(group, last);
        // The group itself is absent from both expanded lists; its two children take its slot,
        // followed by last.
        List<SmartField<?>> shown = Arrays.asList(group.getField(0), group.getField(1), last);
        assertEquals(shown, form.getFieldsList(EXPANDED_SHORT));
        assertEquals(shown, form.getFieldsList(EXPANDED_FULL));
        // Three views land in box, two children and last, and none for the group.
        assertEquals(3, box.getChildCount());
        assertSame(group.getField(1).getView(), box.getChildAt(1));
        // The group has no short view of its own, so asking for one must throw
        // UnsupportedOperationException.
        try {
            group.createShortView(host, box);
            fail();
        } catch (UnsupportedOperationException expected) {
        }

        ((StringSmartField) group.getField(1)).updateValue("x", false);
        // The child was updated without refreshing its view. The group's updateShortView is then
        // expected to bring the child's view in box up to date.
        group.updateShortView();
        assertEquals("x", text(box.getChildAt(1), R.id.value));

        // The stub sits at index 1 between two plain views. Replacing it with the group inserts
        // both children there, so box grows from 3 to 4 views with the children at 1 and 2.
        box.removeAllViews();
        View stub = new View(host);
        box.addView(new View(host));
        box.addView(stub);
        box.addView(new View(host));
        inflater.replaceSmartViewStub(stub, group, host, form);
        assertEquals(4, box.getChildCount());
        assertSame(group.getField(0).getView(), box.getChildAt(1));
        assertSame(group.getField(1).getView(), box.getChildAt(2));
    }

    // ---- mended slips

    @Test
    public void smartFieldViewRejectsMaskWithoutFormatterAndPhoneByMaskWithoutMask() {
        // A formatter mask with no formatter named must be refused when the view is built.
        try {
            new SmartFieldView(host, Robolectric.buildAttributeSet().addAttribute(R.attr.fieldType, "text")
                    .addAttribute(R.attr.fieldFormatterMask, "___").build());
            fail();
        } catch (IllegalStateException expected) {
        }
        // The phoneByMask formatter without a mask is refused as well. The placeholder test in
        // SmartFieldsTest supplies both and succeeds.
        try {
            new SmartFieldView(host, Robolectric.buildAttributeSet().addAttribute(R.attr.fieldType, "phone_number")
                    .addAttribute(R.attr.fieldFormatter, "phoneByMask").build());
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void simpleListTakesNewItemsInPlaceOfOldAndLetsGoOfItsList() {
        SimpleListSmartField list = new SimpleListSmartField();
        list.setItems(Arrays.asList(new SimpleListSmartField.Item("Alpha", "a"), new SimpleListSmartField.Item("Beta", "b")));
        // The form is expanded before createFullView, which returns a ListView whose adapter the
        // test inspects after the items change.
        form(list).setExpanded(true);
        ListView view = (ListView) list.createFullView(host, box);
        // The chosen b is not among the new items, so setItems must clear the value to null.
        list.updateValueFromString("b");
        List<SimpleListSmartField.Item> next = Collections.singletonList(new SimpleListSmartField.Item("Gamma", "g"));
        list.setItems(next);
        assertNull(list.getValue());
        // Setting the same list again must still leave one row, not two: new items take the place
        // of the old ones instead of being appended.
        list.setItems(next);
        assertEquals(1, view.getAdapter().getCount());

        // A click on row 0 selects Gamma, whose parameter value is g.
        view.performItemClick(null, 0, 0);
        assertEquals("g", list.getParameterValue());
        // After releaseView the ListView must no longer hold the field's click listener.
        list.releaseView();
        assertNull(view.getOnItemClickListener());
    }

    @Test
    public void phoneFieldValidatesATypedNumberAndTakesValuesAfterItsViewIsReleased() {
        PhoneNumberField phone = new PhoneNumberField();
        form(phone).setExpanded(true);
        View view = phone.createFullView(host, box);
        ((TextView) view.findViewById(R.id.value)).setText("89161234567");
        // Text typed straight into the view's value TextView is what validate is expected to check
        // here.
        assertTrue(phone.validate());
        phone.releaseView();
        // Once the view is released, the value still updates. The parameter value drops the
        // leading 8 and keeps ten digits: 89031112233 gives 9031112233.
        phone.updateValueFromString("89031112233");
        assertEquals("9031112233", phone.getParameterValue());
    }

    @Test
    public void contactsAdapterTakesNoResultAndFormatsEachNumberAlone() {
        // A one-slot array lets the anonymous callback record the count it receives; -1 shows
        // whether it was called at all.
        final int[] found = {-1};
        ContactsSuggestAdapter adapter = new ContactsSuggestAdapter(new ContactsSuggestAdapter.PhoneSuggestAdapterCallback() {
            @Override
            public void onSearchCompleted(int count) {
                found[0] = count;
            }

            @Override
            public SuggestAdapter getSuggestAdapter() {
                return null;
            }

            @Override
            public void onSuggestPicked(Object suggest) {
            }
        });
        // A null result list is treated as empty: the callback hears 0 and the adapter has no
        // rows.
        adapter.setSuggestResults(null);
        assertEquals(0, found[0]);
        assertEquals(0, adapter.getItemCount());

        // One number starts with +7 and the other with 8, yet both rows are expected in the same
        // +7 (xxx) xxx-xx-xx layout.
        adapter.setSuggestResults(Arrays.asList(new ContactInfo(1, "A", "+79161234567"), new ContactInfo(2, "B", "89031112233")));
        SuggestAdapter base = adapter;
        String[] expected = {"+7 (916) 123-45-67", "+7 (903) 111-22-33"};
        for (int i = 0; i < expected.length; i++) {
            // A new holder for each position, bound once through the SuggestAdapter type, so each
            // row's text comes from its own number only.
            SuggestViewHolder holder = base.onCreateViewHolder(box, 0);
            base.onBindViewHolder(holder, i);
            assertEquals(expected[i], text(holder.itemView, R.id.value));
        }
    }
}
