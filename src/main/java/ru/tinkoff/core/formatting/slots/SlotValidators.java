/*
 * Character validators for slots; a slot accepts a char when any of its validators does.
 */
package ru.tinkoff.core.formatting.slots;

public class SlotValidators {

    public static class DigitValidator implements Slot.SlotValidator {
        @Override
        public boolean validate(char value) {
            // ASCII digits only; other Unicode digits are rejected.
            return value >= '0' && value <= '9';
        }
    }

    /**
     * A digit or the '*' that hides digits of a card number, e.g. "400000******1234".
     */
    public static class MaskedDigitValidator extends DigitValidator {
        @Override
        public boolean validate(char value) {
            return value == '*' || super.validate(value);
        }
    }

    /**
     * Package-private, reached through PredefinedSlots.any(); accepts every char.
     */
    static class AnyValidator implements Slot.SlotValidator {
        @Override
        public boolean validate(char value) {
            return true;
        }
    }
}
