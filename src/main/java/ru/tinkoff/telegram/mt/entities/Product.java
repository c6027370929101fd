/*
 * Builds a Product display model from an MtConfig by reading keys under mtNewProducts.Current. It
 * chooses Russian or English advantage texts from the current locale and turns the configured
 * image path template into a full URL for the screen density. extract is the only method that
 * fills the fields, createUrl and getDensityName only serve it, and Advantage is a plain holder
 * for one label and title pair.
 */
package ru.tinkoff.telegram.mt.entities;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.LocaleController;

import ru.tinkoff.telegram.mt.Glue;
import ru.tinkoff.telegram.mt.R;

public class Product {
    private String name;
    private String imageUrl;
    private String title;
    private int color;
    private String fullDescriptionUrl;
    private Advantage[] advantages;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getFullDescriptionUrl() {
        return fullDescriptionUrl;
    }

    public int getColor() {
        return color;
    }

    public Advantage[] getAdvantages() {
        return advantages;
    }

    public static Product extract(Context context, MtConfig config) {
        Product p = new Product();
        LocaleController.LocaleInfo locInfo = Glue.getCurrentLocaleInfo();
        // isRu is true only for a locale short name beginning with lowercase or uppercase ru; a
        // null locale or null name counts as not Russian, so the English texts are used.
        boolean isRu = (locInfo != null
                && locInfo.shortName != null
                && (locInfo.shortName.startsWith("ru") || locInfo.shortName.startsWith("RU")));

        String productType = "Current";

        // Any exception while reading the title, not only a missing key, falls back to the
        // resource string.
        try {
            p.name = config.getString("mtNewProducts.Current.title");
        } catch (Exception ex) {
            p.name = context.getString(R.string.mt_tinkoff_black_fallback);
        }

        String imageName = config.getString("mtNewProducts.Current.programId");

        // create valid full url

        p.imageUrl = createUrl(
                config.getString("mtImagePaths.productsIconsPath"),
                context,
                productType,
                imageName);

        p.title = context.getString(R.string.mt_debet);
        String colorString = config.getString("mtNewProducts.Current.bgColor");

        // An unparseable colour string is logged and replaced by a fixed fallback colour instead
        // of failing the whole extraction.
        try {
            p.color = Color.parseColor(colorString);
        } catch (IllegalArgumentException ex) {
            Log.e("ParseErr", "unknown color " + colorString);
            p.color = 0xFF262E43;
        }
        p.fullDescriptionUrl = config.getString("mtNewProducts.Current.hrefTariff");

        JSONArray jAdvanteges = (JSONArray) config.get("mtNewProducts.Current.features");

        if (jAdvanteges != null) {
            // The advantages array has one slot per JSON entry, and a missing features value gives
            // an empty array, never null.
            p.advantages = new Advantage[jAdvanteges.length()];
            for (int i = 0; i < p.advantages.length; i++) {
                JSONObject jAdv = jAdvanteges.optJSONObject(i);
                Advantage advantage = new Advantage();
                if (isRu) {
                    advantage.label = jAdv.optString("iconText");
                    advantage.title = jAdv.optString("text");
                } else {
                    advantage.label = jAdv.optString("iconTextEn");
                    advantage.title = jAdv.optString("textEn");
                }

                p.advantages[i] = advantage;
            }
        } else
            p.advantages = new Advantage[]{};
        return p;
    }

    /**
     * Replaces each placeholder in turn; for example, on a screen of density 2.625 a template
     * ending in %{resolution}/%{imageName} ends in xhdpi/ followed by the configured programId.
     */
    private static String createUrl(String baseUrlTemplate, Context context, String productType, String imageName) {
        return baseUrlTemplate.replace(
                "%{os}",
                "android"
        ).replace(
                "%{product_type}",
                productType
        ).replace(
                "%{resolution}",
                getDensityName(context)
        ).replace(
                "%{imageName}",
                imageName
        );
    }

    /**
     * Thresholds are checked from the highest down, so the first match wins: density 2.625 fails
     * 4.0 and 3.0 and passes 2.0, giving xhdpi, and anything below 1.0 gives ldpi.
     */
    private static String getDensityName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }

    public static class Advantage {
        public String title;
        public String label;
    }
}
