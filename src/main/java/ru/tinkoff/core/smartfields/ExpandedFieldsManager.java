/*
 * Shows a form's EXPANDED_FULL fields as pages, one at a time, in a container. The page list is
 * fetched once in the constructor. The start position is the form's saved index clamped into
 * range, and it is written back to the form on every page change. installOn must come before any
 * page move, since showPage uses the container. The started flag, set by onStart and onStop,
 * decides whether page switches also stop the old page and start the new one.
 */
package ru.tinkoff.core.smartfields;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Shows the form's editor pages (EXPANDED_FULL fields) one at a time in a container.
 */
public class ExpandedFieldsManager {

    public interface OnItemChange {
        void onBeforePageChanged(ExpandedFieldsManager pagesManager, Form form, int newPosition);
    }

    private final Context context;
    private final Form form;
    private final List<SmartField<?>> pages;
    private int position;
    private FrameLayout container;
    private OnItemChange listener;
    private boolean started;

    public ExpandedFieldsManager(Context context, Form form) {
        this.context = context;
        this.form = form;
        form.setContext(context);
        pages = form.getFieldsList(Form.FieldPresence.EXPANDED_FULL);
        // Clamps the saved index, e.g. 5 with 3 pages becomes 2 and a negative index becomes 0.
        position = Math.max(0, Math.min(form.getExpandedFieldIndex(), pages.size() - 1));
    }

    public void setOnItemChangeListener(OnItemChange listener) {
        this.listener = listener;
    }

    public void installOn(FrameLayout container) {
        this.container = container;
        showPage(position);
    }

    public int getPagesCount() {
        return pages.size();
    }

    public boolean isLastPage() {
        return position == pages.size() - 1;
    }

    public void scrollToNext() {
        if (position < pages.size() - 1) {
            showPage(position + 1);
        }
    }

    public void scrollToPrevious() {
        if (position > 0) {
            showPage(position - 1);
        }
    }

    public void onStart() {
        started = true;
        pages.get(position).onStart();
    }

    public void onStop() {
        started = false;
        stop(pages.get(position), null);
    }

    /**
     * The old page's view is released before the new one is made: fields share formatters.
     */
    private void showPage(int newPosition) {
        if (listener != null) {
            // Called before anything changes, while position still holds the old page.
            listener.onBeforePageChanged(this, form, newPosition);
        }
        SmartField<?> next = pages.get(newPosition);
        // On the first showPage from installOn the container is empty, so there is no old page to
        // stop or release.
        if (container.getChildCount() > 0) {
            SmartField<?> old = pages.get(position);
            // A manager that is not started has already stopped its page, so it is not stopped
            // twice.
            if (started) {
                stop(old, next);
            }
            old.releaseView();
            container.removeAllViews();
        }
        position = newPosition;
        // The form keeps the index, so a new manager for the same form opens on this page.
        form.setExpandedFieldIndex(position);
        container.addView(next.createFullView(context, container));
        if (started) {
            next.onStart();
        }
    }

    /**
     * Stops the page and the groups around it that the next page (null: none) is not in.
     */
    private static void stop(SmartField<?> page, SmartField<?> next) {
        page.onStop();
        // Climbs the parents while they are SmartFields. A group that also contains the next page
        // stays started, e.g. moving between two pages of one group stops only the old page, while
        // onStop, with next null, stops the page and every enclosing group.
        for (FieldsParent p = page.getParent(); p instanceof SmartField; p = ((SmartField<?>) p).getParent()) {
            if (next == null || !Form.isInside(next, (SmartField<?>) p)) {
                ((SmartField<?>) p).onStop();
            }
        }
    }
}
