package ru.tinkoff.core.formatting.slots;

/**
 * Factories of common slots; every call gives a new slot.
 */
public final class PredefinedSlots {

    private PredefinedSlots() {
    }

    public static Slot digit() {
        return new Slot(null, new SlotValidators.DigitValidator());
    }

    public static Slot any() {
        return new Slot(null, new SlotValidators.AnyValidator());
    }

    public static Slot hardcodedSlot(char value) {
        return new Slot(value, true, new Slot.SlotValidator[0]);
    }
}
