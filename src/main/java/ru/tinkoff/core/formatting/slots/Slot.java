package ru.tinkoff.core.formatting.slots;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * One position of a mask. A hardcoded slot always holds its own character; an editable slot holds
 * the character its validators accepted, or null.
 */
public class Slot {

    public interface SlotValidator {
        boolean validate(char value);
    }

    private Character value;
    private final boolean hardcoded;
    private final SlotValidator[] validators;
    private final Set<Integer> tags = new HashSet<>();

    /**
     * An editable slot; a char is accepted if any of the validators accepts it.
     */
    public Slot(Character value, SlotValidator... validators) {
        this(value, false, validators);
    }

    Slot(Character value, boolean hardcoded, SlotValidator[] validators) {
        this.value = value;
        this.hardcoded = hardcoded;
        this.validators = validators;
    }

    public Slot withTags(Integer... tags) {
        this.tags.addAll(Arrays.asList(tags));
        return this;
    }

    public Slot copy() {
        return new Slot(value, hardcoded, validators).withTags(tags.toArray(new Integer[0]));
    }

    public Character getValue() {
        return value;
    }

    public void setValue(Character value) {
        this.value = value;
    }

    public boolean isHardcoded() {
        return hardcoded;
    }

    /**
     * An untagged hardcoded slot only decorates the text and is left out of the unformatted string.
     */
    public boolean isDecoration() {
        return hardcoded && tags.isEmpty();
    }

    public boolean canAccept(char c) {
        for (SlotValidator validator : validators) {
            if (validator.validate(c)) {
                return true;
            }
        }
        return false;
    }
}
