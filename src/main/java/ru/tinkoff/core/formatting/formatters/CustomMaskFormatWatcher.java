/*
 * Keeps a TextView's text equal to the text of a slot mask while the user types. beforeTextChanged
 * notes whether the view still shows exactly the mask's text, onTextChanged records where the edit
 * happened, and afterTextChanged applies it. When in sync, the edit is replayed on the mask by
 * position; otherwise the mask is rebuilt from the whole text. Either way the formatted text and
 * the cursor are written back. The mask's slots come directly from a constructor or from
 * changeMask, which can parse a raw mask.
 */
package ru.tinkoff.core.formatting.formatters;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import ru.tinkoff.core.formatting.Mask;
import ru.tinkoff.core.formatting.MaskDescriptor;
import ru.tinkoff.core.formatting.parser.ISlotsParser;
import ru.tinkoff.core.formatting.slots.PredefinedSlots;
import ru.tinkoff.core.formatting.slots.Slot;

/**
 * Keeps the text of a view formatted by a mask while the user edits it. Each change seen in
 * before/onTextChanged is applied to the live mask in afterTextChanged, which then writes the
 * mask's text back. Deleting only hardcoded chars deletes the value before them instead.
 */
public class CustomMaskFormatWatcher implements TextWatcher {

    /**
     * Used only by changeMask when the descriptor carries no slots.
     */
    private ISlotsParser slotsParser;
    private Slot[] slots;
    private boolean terminated = true;
    /**
     * Stays null with the parser-only constructor until changeMask or install builds it.
     */
    private Mask mask;
    private TextView textView;
    private boolean hideHardcodedHead;
    /**
     * True while write replaces the text, so the callbacks that replacement fires are ignored.
     */
    private boolean selfEdit;

    /**
     * Only when the view showed the mask's own text do the recorded offsets map to slot indexes;
     * otherwise afterTextChanged rebuilds from scratch.
     */
    private boolean inSync;
    private boolean changePending;
    private int changeStart;
    private int removedCount;
    private CharSequence insertedText;

    public CustomMaskFormatWatcher() {
    }

    public CustomMaskFormatWatcher(Slot[] slots, boolean terminatedMask) {
        this.slots = slots;
        this.terminated = terminatedMask;
        mask = createMask();
    }

    /**
     * With slots still null, afterTextChanged does nothing until changeMask supplies a mask.
     */
    public CustomMaskFormatWatcher(ISlotsParser slotsParser) {
        this.slotsParser = slotsParser;
    }

    public void installOn(TextView target) {
        install(target, false);
    }

    public void installOnAndFill(TextView target) {
        install(target, true);
    }

    private void install(TextView target, boolean fill) {
        // One view at a time: the listener is taken off any previous view first.
        removeFromTextView();
        textView = target;
        target.addTextChangedListener(this);
        if (slots != null) {
            refreshMask(target.getText());
            // An empty view stays empty unless fill is set; fill then shows the hardcoded head,
            // e.g. "+7 (" for "+7 (___) ___-__-__".
            if (fill || target.length() > 0) {
                writeToView();
            }
        }
    }

    public void removeFromTextView() {
        if (textView != null) {
            textView.removeTextChangedListener(this);
            textView = null;
        }
    }

    /**
     * A new empty mask from the current slots; with no slots set, a mask that keeps any text as is.
     */
    public Mask createMask() {
        // The any-slot mask is unterminated, so it grows by one slot per character.
        return slots == null ? new Mask(new Slot[]{PredefinedSlots.any()}, false) : new Mask(slots, terminated);
    }

    public void changeMask(MaskDescriptor descriptor) {
        if (descriptor.getSlots() != null) {
            slots = descriptor.getSlots();
        } else if (slotsParser != null) {
            // The parser may throw for an empty raw mask.
            slots = slotsParser.parseSlots(descriptor.getRawMask());
        } else {
            throw new IllegalStateException("No slots parser for a raw mask");
        }
        terminated = descriptor.isTerminated();
        // An explicit initial value wins over the view's current text.
        final CharSequence text = descriptor.getInitialValue() != null ? descriptor.getInitialValue()
                : textView != null ? textView.getText() : null;
        refreshMask(text);
        if (textView != null) {
            writeToView();
        }
    }

    /**
     * Builds the mask anew from text; the next afterTextChanged writes it into the Editable.
     */
    public void refreshMask(CharSequence text) {
        // Dropping the pending change keeps the next afterTextChanged from replaying stale offsets
        // on the new mask.
        changePending = false;
        mask = createMask();
        mask.insertAt(text, 0, true);
    }

    public void setShouldHideHardcodedHead(boolean shouldHideHardcodedHead) {
        hideHardcodedHead = shouldHideHardcodedHead;
    }

    public String getUnformattedString() {
        return mask == null ? "" : mask.getUnformattedString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!selfEdit) {
            // Compares with formattedText, so a hidden empty head counts as in sync with an empty
            // view.
            inSync = mask != null && TextUtils.equals(s, formattedText());
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!selfEdit) {
            changeStart = start;
            removedCount = before;
            // Copied to a String now, because s changes again before afterTextChanged.
            insertedText = s.subSequence(start, start + count).toString();
            changePending = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (selfEdit || slots == null) {
            return;
        }
        // Integer.MAX_VALUE is clamped in write, putting the cursor at the end of the text.
        int cursor = Integer.MAX_VALUE;
        if (changePending && inSync) {
            final int previous = mask.lastValueBefore(changeStart);
            // Backspace over hardcoded chars only removes the value before them. In "+7 (123) 4",
            // deleting the space at 8 gives previous 6, clears '3', and pulls '4' left to show "+7
            // (124" with cursor 6.
            if (insertedText.length() == 0 && previous >= 0 && mask.isHardcodedRange(changeStart, changeStart + removedCount)) {
                mask.removeRange(previous, previous + 1);
                cursor = previous;
            } else {
                // A plain edit or replacement: removed values close the gap, then the inserted
                // chars fill from the same start.
                mask.removeRange(changeStart, changeStart + removedCount);
                cursor = mask.insertAt(insertedText, changeStart, false);
            }
        } else if (changePending || mask == null) {
            // A mask that was out of sync is rebuilt from the whole Editable, and the cursor goes
            // to the end.
            refreshMask(s);
        }
        changePending = false;
        inSync = false;
        write(s, cursor);
    }

    private String formattedText() {
        // With hideHardcodedHead set, a mask without user data shows "" instead of its hardcoded
        // head.
        return hideHardcodedHead && !mask.hasUserData() ? "" : mask.toString();
    }

    private void writeToView() {
        write(textView.getEditableText(), Integer.MAX_VALUE);
    }

    private void write(Editable editable, int cursor) {
        final String text = formattedText();
        final boolean wasSelfEdit = selfEdit;
        selfEdit = true;
        try {
            if (editable == null) {
                textView.setText(text);
            } else {
                // Replacing only when the text differs leaves the Editable untouched when nothing
                // changed, so only the selection is set.
                if (!TextUtils.equals(editable, text)) {
                    editable.replace(0, editable.length(), text);
                }
                Selection.setSelection(editable, Math.min(cursor, editable.length()));
            }
        } finally {
            // Restores the previous flag rather than clearing it, so a nested write cannot
            // re-enable the callbacks too early.
            selfEdit = wasSelfEdit;
        }
    }
}
