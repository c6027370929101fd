/*
 * Shows a Form's fields one page at a time on a full screen, with done, cancel, next and previous
 * buttons. onCreate reads the Form from the EXTRA_FORM extra and marks it expanded. It then runs
 * the onPrepareForm hook, attaches supplements and hands the form to an ExpandedFieldsManager
 * installed into the container. Each exit (done, cancel, next on the last page, back) puts the
 * form into the result with RESULT_OK. Cancel first calls cancelValueDeliver on the form.
 */
package ru.tinkoff.core.smartfields;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.tinkoff.core.smartfields.utils.ExpandHelper;
import ru.tinkoff.core.smartfields.view.ProgressView;

public class ExpandedSmartFieldsActivity extends Activity implements ExpandedFieldsManager.OnItemChange, View.OnClickListener {

    private ExpandedFieldsManager pagesManager;
    private Form form;
    private ImageButton buttonDone;
    private ImageButton buttonCancel;
    private Button buttonNext;
    private ImageButton buttonPrevious;
    private ProgressView progressView;

    /**
     * One key serves both the incoming Form and the Form sent back in the result intent.
     */
    public static final String EXTRA_FORM = "arg_extractor";

    public ExpandedSmartFieldsActivity() {
    }

    /**
     * Called once in onCreate, after onPrepareForm; a subclass may override it to return other
     * supplements.
     */
    public FieldSupplements createSupplements() {
        return new FieldSupplements(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_activity_expanded_fields);
        Intent intent = getIntent();
        form = intent.getParcelableExtra(EXTRA_FORM);
        // Without the extra the activity fails at once instead of showing an empty screen.
        if (form == null) {
            throw new IllegalStateException("No Form specified. Pass it using ExpandedSmartFieldsActivity#EXTRA_FORM extra");
        }
        form.setExpanded(true);

        progressView = (ProgressView) findViewById(R.id.progress);
        buttonDone = (ImageButton) findViewById(R.id.btn_done);
        buttonDone.setOnClickListener(this);
        buttonCancel = (ImageButton) findViewById(R.id.btn_cancel);
        buttonCancel.setOnClickListener(this);
        buttonNext = (Button) findViewById(R.id.btn_next);
        buttonNext.setOnClickListener(this);
        buttonPrevious = (ImageButton) findViewById(R.id.btn_previous);
        buttonPrevious.setOnClickListener(this);

        // Runs before supplements are set and before the pages manager is built, so a subclass can
        // still change the form.
        onPrepareForm();

        form.setFieldSupplements(createSupplements());

        pagesManager = new ExpandedFieldsManager(this, form);
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        pagesManager.setOnItemChangeListener(this);
        pagesManager.installOn(container);
        // With a single page there is nowhere to go back to; INVISIBLE hides the previous button
        // and the progress view while keeping their space in the layout.
        if (pagesManager.getPagesCount() == 1) {
            buttonPrevious.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        }
        // The title and value views are found inside the container only after installOn has filled
        // it, then animated with the field at the form's expanded index.
        TextView title = (TextView) container.findViewById(R.id.title);
        TextView value = (TextView) container.findViewById(R.id.value);
        SmartField field = form.getFieldAt(form.getExpandedFieldIndex(), Form.FieldPresence.EXPANDED_FULL);
        ExpandHelper.takeAnimation(this,
                field,
                title,
                value,
                findViewById(R.id.core_expanded_container));
    }

    @Override
    public void onClick(View v) {
        if (v == buttonDone) {
            populateResults();
            finish();
        } else if (v == buttonCancel) {
            // Cancel still returns RESULT_OK with the form; only cancelValueDeliver marks the
            // difference.
            form.cancelValueDeliver();
            populateResults();
            finish();
        } else if (v == buttonNext) {
            // On the last page next acts like done.
            if (pagesManager.isLastPage()) {
                populateResults();
                finish();
            } else {
                pagesManager.scrollToNext();
            }
        } else if (v == buttonPrevious) {
            pagesManager.scrollToPrevious();
        }
    }

    protected void onPrepareForm() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // pagesManager is created in onCreate, which runs before onStart, so it is set here.
        pagesManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pagesManager.onStop();
    }

    @Override
    public void onBackPressed() {
        populateResults();
        super.onBackPressed();
    }

    private void populateResults() {
        Intent data = new Intent();
        data.putExtra(EXTRA_FORM, form);
        setResult(Activity.RESULT_OK, data);
    }

    protected Form getForm() {
        return form;
    }

    @Override
    public void onBeforePageChanged(ExpandedFieldsManager pagesManager, Form form, int newPosition) {
        // With 4 pages, moving to position 3 is last: the button reads done with no arrow and
        // progress shows 4 of 4; position 0 disables previous.
        boolean isLast = pagesManager.getPagesCount() - 1 == newPosition;
        String text = isLast ? getString(R.string.core_action_done) : getString(R.string.core_action_next);
        // Zero means no drawable on that side of the button.
        int drawable = isLast ? 0 : R.drawable.core_arrow_down;
        buttonNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        buttonNext.setText(text);
        progressView.setPosition(newPosition + 1, pagesManager.getPagesCount());
        buttonPrevious.setEnabled(newPosition > 0);
    }
}
