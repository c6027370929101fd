/*
 * Makes one slot for each character of the raw mask: '_' becomes a tagged digit slot, and every
 * other character goes through an overridable hook that makes a hardcoded slot by default.
 */
package ru.tinkoff.core.formatting.parser;

import android.text.TextUtils;

import ru.tinkoff.core.formatting.slots.PredefinedSlots;
import ru.tinkoff.core.formatting.slots.Slot;

/**
 * Turns a mask such as "+7 (___) ___-__-__" into slots: each '_' is a digit slot, every other
 * character a hardcoded one.
 */
public class UnderscoreDigitSlotsParser implements ISlotsParser {

    @Override
    public Slot[] parseSlots(CharSequence rawMask) {
        // Throws for null as well as empty input.
        if (TextUtils.isEmpty(rawMask)) {
            throw new IllegalArgumentException("Trying to create slots from empty string");
        }
        final Slot[] slots = new Slot[rawMask.length()];
        for (int i = 0; i < slots.length; i++) {
            final char c = rawMask.charAt(i);
            // The tag survives Slot.copy into every mask and its grown slots; for an editable slot
            // it does not change isDecoration.
            slots[i] = c == '_' ? PredefinedSlots.digit().withTags(14879) : slotFromNonUnderscoredChar(c);
        }
        return slots;
    }

    protected Slot slotFromNonUnderscoredChar(char character) {
        return PredefinedSlots.hardcodedSlot(character);
    }
}
