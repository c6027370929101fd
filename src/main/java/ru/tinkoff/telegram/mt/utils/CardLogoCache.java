/*
 * Maps the leading digits of a card number to a system name string and returns a small logo bitmap
 * for it. Each system's bitmap is drawn on its first request and then reused from a static map
 * shared across all calls. Non-digits are stripped first, so formatted or masked numbers work, and
 * a prefix that matches no range gives null instead of a logo.
 */
package ru.tinkoff.telegram.mt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

/**
 * Card-system logos (a coloured plate with the system's name), drawn once per system and kept.
 */
public class CardLogoCache {

    /**
     * Static, so the logos live as long as the class; every access is synchronized on the map
     * itself.
     */
    private static final Map<String, Bitmap> cache = new HashMap<>();

    /**
     * @return the logo of the card system the (partial) number belongs to, or null when unknown
     */
    public static Bitmap getLogoByNumber(Context context, String cardNumber) {
        // Null is handled as an empty number; for example "4000 00** **** 1234" becomes
        // "4000001234".
        String system = systemOf(cardNumber == null ? "" : cardNumber.replaceAll("\\D", ""));
        if (system == null) {
            return null;
        }
        synchronized (cache) {
            Bitmap logo = cache.get(system);
            if (logo == null) {
                logo = draw(context, system);
                cache.put(system, logo);
            }
            return logo;
        }
    }

    private static String systemOf(String digits) {
        if (digits.startsWith("4")) {
            return "VISA";
        }
        if (Utils.isMirCard(digits)) {
            return "MIR";
        }
        // -1 stands for too few digits, so the range tests below fail; for "2221…", two is 22 and
        // four is 2221, which falls in the second range.
        int two = digits.length() >= 2 ? Integer.parseInt(digits.substring(0, 2)) : -1;
        int four = digits.length() >= 4 ? Integer.parseInt(digits.substring(0, 4)) : -1;
        if (two >= 51 && two <= 55 || four >= 2221 && four <= 2720) {
            return "MC";
        }
        // Reached only when none of the earlier checks matched, so the order of the checks decides
        // overlaps.
        if (two == 50 || two >= 56 && two <= 69) {
            return "Maestro";
        }
        return null;
    }

    private static Bitmap draw(Context context, String system) {
        float density = context.getResources().getDisplayMetrics().density;
        // 40 by 26 dp, matching the size of ShowCardView's logo slot; at density 2 that is 80 by
        // 52 pixels.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(40 * density), Math.round(26 * density), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(system.equals("VISA") ? 0xFF1A1F71 : system.equals("MIR") ? 0xFF0F754E
                : system.equals("MC") ? 0xFFEB001B : 0xFF0099DF);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 3 * density, 3 * density, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(9 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline is 3 dp below the centre, so the 9 dp text sits roughly in the middle.
        canvas.drawText(system, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f + 3 * density, paint);
        return bitmap;
    }
}
