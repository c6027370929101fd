// Stand-in for the host messenger's org.telegram.messenger.LocaleController (UI language and direction).
package org.telegram.messenger;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LocaleController {
    public static boolean isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

    public static class LocaleInfo {
        public String shortName;
    }
}
