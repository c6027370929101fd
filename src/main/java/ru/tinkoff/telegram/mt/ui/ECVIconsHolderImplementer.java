/*
 * Gives EditCardView the card system logo for a card number by looking it up in CardLogoCache.
 */
package ru.tinkoff.telegram.mt.ui;

import android.content.Context;
import android.graphics.Bitmap;

import ru.tinkoff.core.widget.cards.EditCardView;
import ru.tinkoff.telegram.mt.utils.CardLogoCache;

public class ECVIconsHolderImplementer implements EditCardView.CardSystemIconsHolder
{
    private Context context;

    public ECVIconsHolderImplementer(Context context)
    {
        this.context = context;
    }

    @Override
    public Bitmap getCardSystemBitmap(Context context, String cardNumber)
    {
        // Uses the context given to this call, not the one stored by the constructor.
        return CardLogoCache.getLogoByNumber(context, cardNumber);
    }
}
