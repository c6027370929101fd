package ru.tinkoff.telegram.mt;

import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import org.telegram.messenger.LocaleController;

import ru.tinkoff.telegram.mt.ui.activities.AddNewCardActivity;

/**
 * What the host messenger hands over to the module: switches, the locale, the user's phone and the API base URL.
 */
public class Glue {

    public static boolean DEBUG = false;

    public static boolean CONSTANT_ALWAYS_SHOW_BANNERS = false;

    public static final String API_BASE_URL_PROPERTY = "mt.api.base.url";

    /**
     * The account's own phone number, set by the host.
     */
    public static String myPhone;

    public static Intent getIntentForTransferSettings(Context context) {
        return new Intent(context, AddNewCardActivity.class);
    }

    public static LocaleController.LocaleInfo getCurrentLocaleInfo() {
        LocaleController.LocaleInfo info = new LocaleController.LocaleInfo();
        info.shortName = Locale.getDefault().getLanguage();
        return info;
    }

    /**
     * Base URL of the bank and smart-fields APIs, ending with "/".
     */
    public static String getApiBaseUrl() {
        return System.getProperty(API_BASE_URL_PROPERTY, "https://api.payments.example/v1/");
    }
}
