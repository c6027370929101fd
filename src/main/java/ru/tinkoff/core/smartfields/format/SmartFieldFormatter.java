package ru.tinkoff.core.smartfields.format;

import android.widget.TextView;

import ru.tinkoff.core.formatting.Mask;
import ru.tinkoff.core.formatting.formatters.CustomMaskFormatWatcher;
import ru.tinkoff.core.formatting.parser.ISlotsParser;
import ru.tinkoff.core.formatting.slots.Slot;

/**
 * The main difference among the common CustomMaskFormatWatcher is that the smart field allows to skip it's full filling
 */
public class SmartFieldFormatter extends CustomMaskFormatWatcher {

    /**
     * smartFieldInstall reads this to choose whether the target is filled with the mask on
     * install.
     */
    private boolean fillWithMask;

    /**
     * Check CustomMaskFormatWatcher()
     */
    public SmartFieldFormatter() {

    }

    /**
     * Check CustomMaskFormatWatcher(Slot[] slots, boolean terminatedMask)
     */
    public SmartFieldFormatter(Slot[] slots, boolean terminated) {
        super(slots, terminated);
    }

    /**
     * Check CustomMaskFormatWatcher(ISlotsParser slotsParser)
     */
    public SmartFieldFormatter(ISlotsParser slotsParser) {
        super(slotsParser);
    }

    /**
     * Initializes formatter on target
     */
    public void smartFieldInstall(TextView target) {
        if (fillWithMask) {
            super.installOnAndFill(target);
        } else {
            super.installOn(target);
        }
    }

    /**
     * Formats a string without touching any installed field. A new mask is made on each call, and
     * the input is inserted from position 0.
     */
    public String performFormatting(String unformatted) {
        Mask tmpMask = createMask();
        tmpMask.insertAt(unformatted, 0, true);
        return tmpMask.toString();
    }

}
