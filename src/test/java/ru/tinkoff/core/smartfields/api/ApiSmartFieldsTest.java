/*
 * Tests the API full-name group and BIK field end to end against a StandInServer started for each
 * test. setUp points the API base-URL system property at that server and builds a host form
 * holding both fields. Each UI test opens a field in ExpandedActivity through a parcelled intent,
 * types into the page's edit text and reads the suggest rows from its RecyclerView. It then
 * presses done and merges the parcelled result form back into the host form. The base-URL property
 * is global state, so tearDown clears it and the failure tests overwrite it after setUp. Suggest
 * results arrive off the main thread, so every wait goes through await, which pumps the main
 * looper.
 */
package ru.tinkoff.core.smartfields.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import ru.tinkoff.core.util.CoreUtilsTest;
import ru.tinkoff.core.model.provider.Field;
import ru.tinkoff.core.smartfields.ExpandedSmartFieldsActivity;
import ru.tinkoff.core.smartfields.Form;
import ru.tinkoff.core.smartfields.SimpleFormInflater;
import ru.tinkoff.core.smartfields.SmartField;
import ru.tinkoff.core.smartfields.api.fields.ApiCompositeSmartFieldGroup;
import ru.tinkoff.core.smartfields.api.fields.ApiFullNameSmartField;
import ru.tinkoff.core.smartfields.api.fields.BikSmartField;
import ru.tinkoff.core.smartfields.api.suggest.BankInfoSuggestProvider;
import ru.tinkoff.core.smartfields.api.suggest.PopularNamesSuggestProvider;
import ru.tinkoff.core.smartfields.api.suggest.PopularNamesSuggestProvider.NamePart;
import ru.tinkoff.core.smartfields.api.suggest.PopularNamesSuggestProvider.NameSuggest;
import ru.tinkoff.core.smartfields.suggest.SuggestProvider;
import ru.tinkoff.core.smartfields.utils.ExpandHelper;
import ru.tinkoff.telegram.mt.Glue;
import ru.tinkoff.telegram.mt.smartfields.ExpandedActivity;
import stubs.server.StandInServer;

/**
 * Issue 5: bank and popular-name suggests of the smart-fields API against the stand-in server. The
 * host's part is played as CardOrderActivity does it: a form of short views, ExpandedActivity on a
 * tapped field, its result merged back.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiSmartFieldsTest {

    /**
     * Robolectric's application context, used for the form, the supplements and every intent.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * Host form that done merges each editor result into; fullName and bik are the instances
     * placed in it, so the assertions read merged state from them after done.
     */
    private Form form;
    private ApiFullNameSmartField fullName;
    private BikSmartField bik;

    @Before
    public void setUp() throws Exception {
        // start(0) returns the base URL that is published below; the failure tests replace that
        // property after the form exists and still see the effect, so the value is read when
        // requests run.
        server = new StandInServer();
        System.setProperty(Glue.API_BASE_URL_PROPERTY, server.start(0));
        ApiSmartFieldFactory factory = new ApiSmartFieldFactory();
        // The casts hold because the factory builds the class named by its canonical name, which
        // factoryCreatesApiFieldsByNameAfterParcel also checks.
        fullName = (ApiFullNameSmartField) factory.createSmartField(ApiFullNameSmartField.class.getCanonicalName());
        bik = (BikSmartField) factory.createSmartField(BikSmartField.class.getCanonicalName());
        // The no-op lambda is the form's field listener, and the detached LinearLayout is the
        // parent for the short views.
        form = new SimpleFormInflater(factory, supplements()).createForm(app, Arrays.<SmartField>asList(fullName, bik),
                (f, field) -> { }, new LinearLayout(app));
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property keeps a failure test's base URL from
        // reaching the next test's setUp.
        server.stop();
        System.clearProperty(Glue.API_BASE_URL_PROPERTY);
    }

    @Test
    public void banksForTypedTextAndPickedBankFillsBikField() {
        Activity editor = expand(bik);
        // The upper-case query "БАНК" still matches the lower-case "банк" in bank titles, and
        // "Северный банк" comes first.
        assertEquals("Северный банк", type(editor, "БАНК", R.id.title).get(0));
        // Every bank but "Южный кредит" has "банк" in its name.
        assertEquals(7, rows(editor).getAdapter().getItemCount());
        // Clicking row 0 picks "Северный банк", and after the merge the short view switches to
        // layoutBik with that bank's BIK, title and correspondent account.
        rows(editor).getChildAt(0).performClick();
        done(editor);
        View view = bik.getView();
        assertEquals(R.id.layoutBik, view.getId());
        assertEquals("044525101", text(view, R.id.value));
        assertEquals("Северный банк", text(view, R.id.valueBankTitle));
        assertEquals("30101810100000000101", text(view, R.id.valueCorrespondentAccount));
    }

    @Test
    public void typedBikLoadsItsBank() {
        Activity editor = expand(bik);
        // A full nine-digit BIK gives exactly one suggest row, the bank that owns it.
        assertEquals(asList("Южный кредит"), type(editor, "046015202", R.id.title));
        done(editor);
        // The bank for a typed BIK loads only after the merge and off the main thread, so the test
        // waits for the short view to turn into layoutBik.
        await(() -> bik.getView().getId() == R.id.layoutBik);
        assertEquals("Южный кредит", text(bik.getView(), R.id.valueBankTitle));
        assertEquals("046015202", bik.getParameterValue());
    }

    @Test
    public void pickedNameGenderNarrowsTheOtherPartsSuggests() {
        Activity editor = expand(fullName);
        // "смир" yields the two last-name rows, and row 1, "Смирнова", is picked before btn_next
        // moves to the first-name page.
        assertEquals(asList("Смирнов", "Смирнова"), type(editor, "смир", R.id.value));
        rows(editor).getChildAt(1).performClick();
        editor.findViewById(R.id.btn_next).performClick();
        // With the last name picked, "Ал" returns only "Александра" and "Алёна", which shows the
        // picked gender narrowing this part's suggests.
        assertEquals(asList("Александра", "Алёна"), type(editor, "Ал", R.id.value));
        done(editor);
        // Inner field 0 is the last name, as supplementsGiveEachFieldItsProvider confirms with the
        // order LAST, FIRST, MIDDLE.
        assertEquals("Смирнова", fullName.getInnerFields().get(0).getValue());
    }

    @Test
    public void composedNamePartsShareThePickedGender() {
        // The JSON lists the parts as middle, first, last, yet below index 1 answers first names
        // and index 2 answers middle names, so the group orders its parts itself.
        List<Field> fields = CoreUtilsTest.GSON.fromJson("[{id: middleName, type: Text}, {id: firstName, type: Text}, {id: lastName, type: Text}]",
                new TypeToken<List<Field>>() {}.getType());
        // With no listener and no extra arguments, the provider inflater composes the three name
        // fields into one group at base position 0.
        Form names = new ProvidersFormInflater(supplements()).createProviderForm(app, fields, null, null, new LinearLayout(app));
        ApiCompositeSmartFieldGroup group = (ApiCompositeSmartFieldGroup) names.getFieldAt(0, Form.FieldPresence.BASE);
        SmartField<?> first = group.getInnerFields().get(1);
        // query calls the provider synchronously, so no activity or waiting is needed here.
        List<NameSuggest> an = query(first, "Ан");
        assertEquals("female", an.get(1).getGender());
        // Picking the female "Анна" passes its gender to the group, and the middle-name query
        // "андре" then gives the single "Андреевна".
        first.onSuggestPicked(an.get(1));
        assertEquals("Анна", first.getValue());
        List<NameSuggest> middle = query(group.getInnerFields().get(2), "андре");
        assertEquals(1, middle.size());
        assertEquals("Андреевна", middle.get(0).getValue());
    }

    @Test
    public void supplementsGiveEachFieldItsProvider() {
        List<NamePart> parts = new ArrayList<>();
        for (SmartField<?> part : fullName.getInnerFields()) {
            // The cast holds for every inner part, and the collected parts must come out as LAST,
            // FIRST, MIDDLE.
            parts.add(((PopularNamesSuggestProvider) part.getSuggestProvider()).getDesiredNamePart());
        }
        assertEquals(asList(NamePart.LAST, NamePart.FIRST, NamePart.MIDDLE), parts);
        assertTrue(bik.getSuggestProvider() instanceof BankInfoSuggestProvider);
    }

    @Test
    public void factoryCreatesApiFieldsByNameAfterParcel() {
        // The factory must still build both field classes by name after a parcel round trip, and
        // must compose even an empty list into an ApiCompositeSmartFieldGroup.
        ApiSmartFieldFactory factory = parcelled(new ApiSmartFieldFactory());
        assertTrue(factory.createSmartField(ApiFullNameSmartField.class.getCanonicalName()) instanceof ApiFullNameSmartField);
        assertTrue(factory.createSmartField(BikSmartField.class.getCanonicalName()) instanceof BikSmartField);
        assertTrue(factory.composeFields(Collections.<SmartField<?>>emptyList()) instanceof ApiCompositeSmartFieldGroup);
    }

    @Test
    public void unreachableServerGivesNoSuggestsAndNoCrash() {
        // Port 1 on loopback is an address where no answer is expected, so each request fails to
        // connect.
        noSuggestsAndNoBankFrom("http://127.0.0.1:1/");
    }

    @Test
    public void errorPageGivesNoSuggestsNoNamesAndNoCrash() {
        // The stand-in answers an unknown request with a plain-text 404 page.
        noSuggestsAndNoBankFrom(System.getProperty(Glue.API_BASE_URL_PROPERTY) + "missing/");
        // The same 404 base URL must also give no name suggests for "смир".
        assertEquals(Collections.emptyList(), type(expand(fullName), "смир", R.id.value));
    }

    private void noSuggestsAndNoBankFrom(String base) {
        // The property change takes effect for the editor opened next.
        System.setProperty(Glue.API_BASE_URL_PROPERTY, base);
        Activity editor = expand(bik);
        // A failed request must give an empty row list rather than an exception.
        assertEquals(Collections.emptyList(), type(editor, "044525101", R.id.title));
        done(editor);
        // The BikSmartField log entry shows the bank lookup after the merge has finished and
        // failed, so the assertions below see its final state.
        await(() -> ShadowLog.getLogsForTag("BikSmartField").size() > 0);
        // On failure the short view must keep its plain layout and still show the typed BIK.
        assertNotEquals(R.id.layoutBik, bik.getView().getId());
        assertEquals("044525101", text(bik.getView(), R.id.value));
    }

    private ApiFieldSupplements supplements() {
        // The ExpandedActivity is only constructed, not launched, to borrow its API configurator.
        return new ApiFieldSupplements(app, new ExpandedActivity().createApiConfigurator());
    }

    /**
     * The host's tap on a short view: ExpandedActivity on the form, which crosses a parcel.
     */
    private Activity expand(SmartField<?> field) {
        // The click on the short view comes first, as the host's tap would, before the field is
        // packed into the expand intent.
        field.getView().performClick();
        Intent intent = ExpandHelper.upgradeIntentToExpand(new Intent(app, ExpandedActivity.class), field);
        // The intent crosses a parcel as a real launch would, and setup() drives the activity
        // through create, start and resume.
        return Robolectric.buildActivity(ExpandedActivity.class, parcelled(intent)).setup().get();
    }

    /**
     * Done in the editor, and the host merges the edited form back.
     */
    private void done(Activity editor) {
        editor.findViewById(R.id.btn_done).performClick();
        // The result intent is parcelled too, so the merged form is the one read back from
        // EXTRA_FORM and not the editor's own instance.
        Form edited = parcelled(shadowOf(editor).getResultIntent()).getParcelableExtra(ExpandedSmartFieldsActivity.EXTRA_FORM);
        form.mergeWith(edited);
    }

    /**
     * Types into the current page and returns the texts of the suggest rows once they come.
     */
    private List<String> type(Activity editor, String text, int rowTextId) {
        RecyclerView rows = rows(editor);
        // A one-element array lets the anonymous observer set a flag that the lambda passed to
        // await can read.
        boolean[] changed = {false};
        // The observer is registered before setText so the change caused by the new query cannot
        // be missed.
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        ((EditText) editor.findViewById(R.id.container).findViewById(R.id.value)).setText(text);
        // Waiting for the data change alone is not enough, because rows exist only after the
        // RecyclerView finishes its layout pass.
        await(() -> changed[0]);
        await(() -> !rows.isLayoutRequested());
        List<String> texts = new ArrayList<>();
        // Only laid-out child views are read, so the result is the visible rows; the seven-bank
        // check uses the adapter's item count instead.
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(text(rows.getChildAt(i), rowTextId));
        }
        return texts;
    }

    private static RecyclerView rows(Activity editor) {
        return (RecyclerView) editor.findViewById(R.id.container).findViewById(R.id.recycler);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<NameSuggest> query(SmartField<?> part, String text) {
        SuggestProvider.Query query = new SuggestProvider.Query();
        query.query = text;
        // The query result's object field is cast unchecked to a list of name suggests.
        return (List<NameSuggest>) ((PopularNamesSuggestProvider) part.getSuggestProvider()).performQuery(query).object;
    }

    private static <T extends Parcelable> T parcelled(T object) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(object, 0);
        // Rewinding to position 0 is required, or the read would start at the end of the written
        // data.
        parcel.setDataPosition(0);
        // The test class loader lets the parcel find the app's Parcelable classes.
        T copy = parcel.readParcelable(ApiSmartFieldsTest.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    /**
     * Runs the main looper and moves the clock on (suggest queries wait REQUEST_DELAY on their
     * thread) until the condition holds; fails after five seconds.
     */
    private static void await(BooleanSupplier condition) {
        // The deadline is five seconds of wall time, and a condition that already holds returns at
        // once.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            // Idling the main looper for 100 ms also moves Robolectric's clock, so delayed suggest
            // work becomes due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                // The short real sleep gives the background request threads time to run between
                // looper passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
