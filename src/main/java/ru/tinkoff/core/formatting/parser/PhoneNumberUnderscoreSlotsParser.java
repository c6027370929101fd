package ru.tinkoff.core.formatting.parser;

import ru.tinkoff.core.formatting.slots.PredefinedSlots;
import ru.tinkoff.core.formatting.slots.Slot;

/**
 * Enhanced {@link UnderscoreDigitSlotsParser} that turns digits and plus
 * written in the mask into hardcoded slots.
 */
public class PhoneNumberUnderscoreSlotsParser extends UnderscoreDigitSlotsParser {

    /**
     * A plus or any digit in the mask becomes a fixed, tagged slot. Every other character is
     * handled by the parent parser.
     */
    @Override
    protected Slot slotFromNonUnderscoredChar(char character) {
        // Character.isDigit accepts any Unicode digit, not just ASCII 0-9.
        if (character == '+' || Character.isDigit(character)) {
            return PredefinedSlots.hardcodedSlot(character)
                    .withTags(14879);
        } else {
            return super.slotFromNonUnderscoredChar(character);
        }
    }
}
