/*
 * Registry of named formatters and suggest providers that fields look up by name, plus a button
 * click listener and hooks for card logos and a time zone. The constructor registers five
 * formatters and one contacts-based suggest provider. Subclasses can add or replace entries by
 * name through the protected register methods. Logo getters return null here and the time zone is
 * the device default.
 */
package ru.tinkoff.core.smartfields;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import ru.tinkoff.core.formatting.parser.PhoneNumberUnderscoreSlotsParser;
import ru.tinkoff.core.smartfields.format.DateSlotsParser;
import ru.tinkoff.core.smartfields.format.Slots;
import ru.tinkoff.core.smartfields.format.SmartFieldFormatter;
import ru.tinkoff.core.smartfields.suggest.PhoneNumberSuggestProvider;
import ru.tinkoff.core.smartfields.suggest.SuggestProvider;

public class FieldSupplements {

    public static final String FORMATTER_NAME_PHONE_RUSSIAN = "phoneRussian";
    public static final String FORMATTER_NAME_PASSPORT_RUSSIAN = "passportRussian";
    public static final String FORMATTER_NAME_PHONE_BY_MASK = "phoneByMask";
    public static final String FORMATTER_NAME_CUSTOM = "custom";
    public static final String FORMATTER_NAME_DATE = "date";

    public static final String SUGGEST_PROVIDER_NAME_CONTACTS = "contacts";

    /**
     * Keyed by name; putting an existing name replaces the earlier instance.
     */
    private final Map<String, SmartFieldFormatter> formatterInstances = new HashMap<>();

    private final Map<String, SuggestProvider> suggestProviderInstances = new HashMap<>();

    private OnSmartFieldButtonClickListener buttonClickListener;

    public FieldSupplements(Context context) {
        registerDefaults(context);
    }

    private void registerDefaults(Context context) {
        // These run in the constructor, so a subclass that later registers one of the same keys
        // overrides the default.
        formatterInstances.put(FORMATTER_NAME_DATE, new SmartFieldFormatter(new DateSlotsParser()));
        formatterInstances.put(FORMATTER_NAME_CUSTOM, new SmartFieldFormatter());
        formatterInstances.put(FORMATTER_NAME_PHONE_RUSSIAN, new SmartFieldFormatter(Slots.RUS_PHONE_NUMBER, true));
        formatterInstances.put(FORMATTER_NAME_PHONE_BY_MASK, new SmartFieldFormatter(new PhoneNumberUnderscoreSlotsParser()));
        formatterInstances.put(FORMATTER_NAME_PASSPORT_RUSSIAN, new SmartFieldFormatter(Slots.RUS_PASSPORT, true));
        suggestProviderInstances.put(SUGGEST_PROVIDER_NAME_CONTACTS, new PhoneNumberSuggestProvider(context));
    }

    /**
     * Only the name is checked; a null formatter is stored as is, and getFormatter then returns
     * null just as for an unknown name.
     */
    protected void registerFormatter(String name, SmartFieldFormatter formatter) {
        if (name == null) {
            throw new NullPointerException("Name cannot be null");
        }
        formatterInstances.put(name, formatter);
    }

    protected void registerSuggestProvider(String name, SuggestProvider provider) {
        if (name == null) {
            throw new NullPointerException("Name cannot be null");
        }
        suggestProviderInstances.put(name, provider);
    }

    /**
     * Returns null for a name that was never registered.
     */
    public SmartFieldFormatter getFormatter(String formatterName) {
        return formatterInstances.get(formatterName);
    }

    public SuggestProvider getSuggestProvider(String suggestName) {
        return suggestProviderInstances.get(suggestName);
    }

    public OnSmartFieldButtonClickListener getButtonClickListener() {
        return buttonClickListener;
    }

    public void setButtonClickListener(OnSmartFieldButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    @Nullable
    public Drawable getSmartFieldButtonLogo(String identity) {
        // No logo by default, so callers must handle null.
        return null;
    }

    public Drawable getMasterCardLogo() {
        return null;
    }

    public Drawable getMaestroLogo() {
        return null;
    }

    public Drawable getVisaLogo() {
        return null;
    }

    public TimeZone getTimeZone() {
        // Read on each call, so it follows the current JVM default zone.
        return TimeZone.getDefault();
    }
}
