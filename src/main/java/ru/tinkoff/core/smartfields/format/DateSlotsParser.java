/*
 * Turns a date mask into a slot array of the same length, one slot per character: each letter
 * listed in NUMBER_STUB becomes a digit slot and any other character becomes a hardcoded slot of
 * itself, all tagged 14879.
 */
package ru.tinkoff.core.smartfields.format;

import android.text.TextUtils;

import ru.tinkoff.core.formatting.parser.ISlotsParser;
import ru.tinkoff.core.formatting.slots.PredefinedSlots;
import ru.tinkoff.core.formatting.slots.Slot;

/**
 * Builds slots from a date mask: date/time placeholder letters become digit slots,
 * every other character becomes a hardcoded slot.
 */
public class DateSlotsParser implements ISlotsParser {
    /**
     * Matching is exact per character, so upper and lower case are both listed; for example
     * "dd.MM.yyyy" yields 8 digit slots and 2 hardcoded '.' slots, 10 in all.
     */
    private final char[] NUMBER_STUB = { 'd', 'D', 'm', 'M', 'y', 'Y', 'h', 'H', 's', 'S' };

    @Override
    public Slot[] parseSlots(CharSequence rawMask) {
        // TextUtils.isEmpty is true for both null and zero-length masks, so both are rejected
        // here.
        if (TextUtils.isEmpty(rawMask)) {
            throw new IllegalArgumentException("Trying to create slots from empty string");
        }

        final Slot[] resultSlots = new Slot[rawMask.length()];
        for (int index = 0; index < rawMask.length(); index++) {
            final char currentChar = rawMask.charAt(index);
            Slot currentSlot = null;
            for (char stub : NUMBER_STUB) {
                if (stub == currentChar) {
                    currentSlot = PredefinedSlots.digit()
                            .withTags(14879);
                    break;
                }
            }
            // No stub matched, so the character is kept as fixed text in the result.
            if (currentSlot == null) {
                currentSlot = PredefinedSlots.hardcodedSlot(currentChar)
                        .withTags(14879);
            }
            resultSlots[index] = currentSlot;
        }
        return resultSlots;
    }

}
