/*
 * Holds fixed slot arrays for masked input, built once when the class loads and shared by every
 * caller. Each array is a sequence of digit, any-character or hardcoded slots, and its length and
 * the positions of the hardcoded characters define the formatted layout. Most slots carry tag
 * 14879, but several hardcoded separator slots are left untagged. The two maskable card arrays
 * repeat the plain card layouts, with every digit position after the first built by
 * maskableCardNumberSlot.
 */
package ru.tinkoff.core.smartfields.format;

import ru.tinkoff.core.formatting.slots.PredefinedSlots;
import ru.tinkoff.core.formatting.slots.Slot;
import ru.tinkoff.core.formatting.slots.SlotValidators;

public final class Slots {
    /**
     * A single slot that takes any character, built with PredefinedSlots.any().
     */
    public static final Slot[] SINGLE_SLOT = new Slot[] {
            PredefinedSlots.any()
                    .withTags(14879)
            
    };

    /**
     * 18 slots: the literal "+7 (", 3 digits, ") ", 3 digits, '-', 2 digits, '-', 2 digits, for 10
     * digit positions. So ten digits such as 9161234567 would fill it as "+7 (916) 123-45-67".
     * Only the '+', '7' and digit slots are tagged; the space, bracket and dash slots are not.
     */
    public static final Slot[] RUS_PHONE_NUMBER = new Slot[] {
            PredefinedSlots.hardcodedSlot('+')
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot('7')
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot(' '),
            PredefinedSlots.hardcodedSlot('('),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot(')'),
            PredefinedSlots.hardcodedSlot(' '),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot('-'),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot('-'),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
    };

    /**
     * 11 slots: 4 digits, an untagged space, then 6 digits, for 10 digit positions in all.
     */
    public static final Slot[] RUS_PASSPORT = new Slot[] {
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot(' '),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            
    };

    /**
     * 19 slots: four groups of 4 digits with an untagged space between groups, for 16 digit
     * positions.
     */
    public static final Slot[] CARD_NUMBER_USUAL = new Slot[] {
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot(' '),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot(' '),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot(' '),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            
    };
    
    /**
     * 13 slots: 8 digits, an untagged space, then 4 digits, for 12 digit positions.
     */
    public static final Slot[] CARD_NUMBER_MAESTRO = new Slot[] {
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot(' '),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            PredefinedSlots.digit()
                    .withTags(14879),
            
    };
    
    /**
     * Creates a new Slot on each call with no value and two validators, DigitValidator and
     * MaskedDigitValidator, so no two array positions share one instance.
     */
    private static Slot maskableCardNumberSlot() {
        return new Slot(null, new SlotValidators.DigitValidator(), new SlotValidators.MaskedDigitValidator());
    }
    
    /**
     * Same 19-slot layout as CARD_NUMBER_USUAL, but only the first position is a plain digit slot;
     * the other 15 digit positions use maskableCardNumberSlot.
     */
    public static final Slot[] MASKABLE_CARD_NUMBER_USUAL = new Slot[] {
            PredefinedSlots.digit()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot(' '),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot(' '),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot(' '),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            
    };

    /**
     * Same 13-slot layout as CARD_NUMBER_MAESTRO, with a plain digit slot first and
     * maskableCardNumberSlot at the other 11 digit positions.
     */
    public static final Slot[] MASKABLE_CARD_NUMBER_MAESTRO = new Slot[] {
            PredefinedSlots.digit()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            PredefinedSlots.hardcodedSlot(' '),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            maskableCardNumberSlot()
                    .withTags(14879),
            
    };
    
    /**
     * The private constructor prevents instances, so the arrays are only reached through the
     * static fields.
     */
    private Slots() {
    }

}
