package ru.tinkoff.core.formatting;

import java.util.ArrayList;
import java.util.List;

import ru.tinkoff.core.formatting.slots.Slot;

/**
 * Formatted text built from slots. Input walks the slots from a position: a hardcoded slot is
 * passed over (and consumes an equal input char), an editable slot takes a char its validators
 * accept and drops any other. Values already behind the position are pushed right. An unterminated
 * mask grows by copies of its last editable slot; a terminated one drops the overflow.
 */
public class Mask {

    private final List<Slot> slots = new ArrayList<>();
    private final boolean terminated;

    public Mask(Slot[] slots, boolean terminated) {
        for (Slot slot : slots) {
            this.slots.add(slot.copy());
        }
        this.terminated = terminated;
    }

    /**
     * @param skipHardcoded whether the returned cursor also passes the hardcoded slots that follow
     * @return the position right after the inserted text
     */
    public int insertAt(CharSequence text, int position, boolean skipHardcoded) {
        position = Math.max(0, Math.min(position, toString().length()));
        final List<Character> tail = takeValues(position, slots.size());
        int cursor = walk(text, position, true);
        walk(tail, cursor, false);
        while (skipHardcoded && cursor < slots.size() && slots.get(cursor).isHardcoded()) {
            cursor++;
        }
        return cursor;
    }

    /**
     * Removes the values in [from, to) and pulls the values behind them left.
     */
    public void removeRange(int from, int to) {
        to = Math.min(to, slots.size());
        if (from >= to) {
            return;
        }
        final List<Character> tail = takeValues(to, slots.size());
        takeValues(from, to);
        walk(tail, from, false);
    }

    /**
     * @return true if every slot in [from, to) is hardcoded
     */
    public boolean isHardcodedRange(int from, int to) {
        if (from < 0 || to > slots.size() || from >= to) {
            return false;
        }
        for (int i = from; i < to; i++) {
            if (!slots.get(i).isHardcoded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the index of the last filled editable slot before position, or -1
     */
    public int lastValueBefore(int position) {
        for (int i = Math.min(position, slots.size()) - 1; i >= 0; i--) {
            if (!slots.get(i).isHardcoded() && slots.get(i).getValue() != null) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasUserData() {
        return lastValueBefore(slots.size()) >= 0;
    }

    /**
     * Values of the slots that carry data (all but the untagged hardcoded ones); "" without user data.
     */
    public String getUnformattedString() {
        final StringBuilder builder = new StringBuilder();
        final int end = lastValueBefore(slots.size()) + 1;
        for (int i = 0; i < end; i++) {
            final Slot slot = slots.get(i);
            if (!slot.isDecoration() && slot.getValue() != null) {
                builder.append(slot.getValue());
            }
        }
        return builder.toString();
    }

    /**
     * Slot values up to the last filled editable slot; without user data, the hardcoded head.
     */
    @Override
    public String toString() {
        int end = lastValueBefore(slots.size()) + 1;
        if (end == 0) {
            while (end < slots.size() && slots.get(end).isHardcoded()) {
                end++;
            }
        }
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < end; i++) {
            if (slots.get(i).getValue() != null) {
                builder.append(slots.get(i).getValue());
            }
        }
        return builder.toString();
    }

    private List<Character> takeValues(int from, int to) {
        final List<Character> values = new ArrayList<>();
        for (int i = from; i < to; i++) {
            final Slot slot = slots.get(i);
            if (!slot.isHardcoded() && slot.getValue() != null) {
                values.add(slot.getValue());
                slot.setValue(null);
            }
        }
        return values;
    }

    private int walk(CharSequence text, int position, boolean absorb) {
        final List<Character> chars = new ArrayList<>();
        for (int i = 0; text != null && i < text.length(); i++) {
            chars.add(text.charAt(i));
        }
        return walk(chars, position, absorb);
    }

    private int walk(List<Character> chars, int position, boolean absorb) {
        for (char c : chars) {
            while (true) {
                if (position == slots.size() && (terminated || !grow())) {
                    return position;
                }
                final Slot slot = slots.get(position);
                if (slot.isHardcoded()) {
                    position++;
                    if (absorb && slot.getValue() == c) {
                        break;
                    }
                } else {
                    if (slot.canAccept(c)) {
                        slot.setValue(c);
                        position++;
                    }
                    break;
                }
            }
        }
        return position;
    }

    private boolean grow() {
        for (int i = slots.size() - 1; i >= 0; i--) {
            if (!slots.get(i).isHardcoded()) {
                final Slot slot = slots.get(i).copy();
                slot.setValue(null);
                slots.add(slot);
                return true;
            }
        }
        return false;
    }
}
