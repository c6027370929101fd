package ru.tinkoff.core.formatting;

import ru.tinkoff.core.formatting.slots.Slot;

/**
 * What a watcher builds its mask from: slots, or a raw mask that the watcher's parser turns into
 * slots; plus the termination and the text to put into the new mask.
 */
public class MaskDescriptor {

    private Slot[] slots;
    private String rawMask;
    private boolean terminated = true;
    private String initialValue;

    public static MaskDescriptor ofRawMask(String rawMask, boolean terminated) {
        final MaskDescriptor descriptor = new MaskDescriptor().withTermination(terminated);
        descriptor.rawMask = rawMask;
        return descriptor;
    }

    public MaskDescriptor withTermination(boolean terminated) {
        this.terminated = terminated;
        return this;
    }

    public Slot[] getSlots() {
        return slots;
    }

    public void setSlots(Slot[] slots) {
        this.slots = slots;
    }

    public String getRawMask() {
        return rawMask;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public void setTerminated(boolean terminated) {
        this.terminated = terminated;
    }

    public String getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(String initialValue) {
        this.initialValue = initialValue;
    }
}
