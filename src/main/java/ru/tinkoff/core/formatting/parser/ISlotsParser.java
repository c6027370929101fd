package ru.tinkoff.core.formatting.parser;

import ru.tinkoff.core.formatting.slots.Slot;

/**
 * Implementations turn a mask into slots; the phone parser below changes only how non-underscore
 * characters map.
 */
public interface ISlotsParser {
    /**
     * Returns array of {@link Slot} parsed from a mask followed by the given pattern.
     */
    Slot[] parseSlots(CharSequence pattern);
}
