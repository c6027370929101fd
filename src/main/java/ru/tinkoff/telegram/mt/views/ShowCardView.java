/*
 * Builds one card row in code: a logo image, a vertical text column and a detach label. setCard
 * fills it from a Card. The text column is protected so that subclasses can add lines under the
 * number, as PrimaryShowCardView does with its caption.
 */
package ru.tinkoff.telegram.mt.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.entities.Card;
import ru.tinkoff.telegram.mt.utils.CardLogoCache;

/**
 * One saved card in a row: system logo, masked number with expiry, and a remove (detach) button.
 */
public class ShowCardView extends LinearLayout {

    protected final LinearLayout texts;
    private final ImageView logo;
    private final TextView number;
    private final TextView detach;

    public ShowCardView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // Density is rounded to a whole factor and used as the dp multiplier; 2.625, for example,
        // becomes 3.
        int dp = Math.round(getResources().getDisplayMetrics().density);
        setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);
        logo = new ImageView(context);
        addView(logo, new LayoutParams(40 * dp, 26 * dp));
        texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(12 * dp, 0, 12 * dp, 0);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        number = new TextView(context);
        number.setTextSize(16);
        texts.addView(number);
        detach = new TextView(context);
        detach.setText(R.string.mt_detach);
        detach.setPadding(8 * dp, 8 * dp, 0, 8 * dp);
        addView(detach);
    }

    public void setCard(Card card) {
        String pan = card.getPan();
        Bitmap bitmap = CardLogoCache.getLogoByNumber(getContext(), pan);
        logo.setImageBitmap(bitmap);
        // An unknown system gives a null bitmap; INVISIBLE keeps the logo's space, so the numbers
        // stay aligned across rows.
        logo.setVisibility(bitmap == null ? INVISIBLE : VISIBLE);
        // Stars become dots, and a space follows every four characters except the last group;
        // "4000********1234" shows as "4000 •••• •••• 1234", then three spaces and the expiry.
        number.setText(pan.replace('*', '•').replaceAll("(.{4})(?=.)", "$1 ") + "   " + card.getExpiration());
    }

    public void setOnDetachClickListener(OnClickListener listener) {
        detach.setOnClickListener(listener);
    }

    public void setTextColor(int color) {
        number.setTextColor(color);
        detach.setTextColor(color);
    }
}
