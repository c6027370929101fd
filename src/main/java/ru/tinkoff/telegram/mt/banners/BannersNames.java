/*
 * Name prefixes for the three banners. ConditionPreferencesManager appends a tag to each, giving
 * keys such as banner_send_money_last_show.
 */
package ru.tinkoff.telegram.mt.banners;

public class BannersNames {
    public static final String SEND_MONEY_BANNER_NAME = "banner_send_money_";
    public static final String TINKOFF_BLACK_ORIGINAL_BANNER_NAME = "banner_tinkoff_black_";
    public static final String TINKOFF_BLACK_AFTER_PAYMENT_BANNER_NAME = "banner_tinkoff_black_after_payment_";
}
