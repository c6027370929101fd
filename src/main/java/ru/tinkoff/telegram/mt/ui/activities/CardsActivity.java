/*
 * Lists the linked cards from the accounts-flat answer and lets the user change them. Every answer
 * for this screen carries the full card list, so the three handlers just redraw from it. The list
 * is requested once in onCreate, and each user action sends a request whose answer replaces the
 * list.
 */
package ru.tinkoff.telegram.mt.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;

import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.entities.Card;
import ru.tinkoff.telegram.mt.network.Requests;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.ICardsCallback;
import ru.tinkoff.telegram.mt.utils.ThemeUtils;
import ru.tinkoff.telegram.mt.views.PrimaryShowCardView;
import ru.tinkoff.telegram.mt.views.ShowCardView;

/**
 * The saved cards, the primary one marked. A tap on another card makes it primary; each can be
 * removed. Every answer carries the whole list, which also sets the pref "has_any_card".
 */
public class CardsActivity extends BaseActivity implements ICardsCallback {

    private LinearLayout llCards;
    private View tvNoCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
        setTitle(R.string.mt_cards);
        ThemeUtils.setBackgroundStyle(findViewById(R.id.sv_cards));
        llCards = (LinearLayout) findViewById(R.id.ll_cards);
        tvNoCards = findViewById(R.id.tv_no_cards);
        // The screen starts empty, and the list arrives in handleAccountsFlat.
        execute(request(Requests.REQUEST_ACCOUNTS_FLAT.prepare()));
    }

    @Override
    public String getCallbackName() {
        return "cards_callback";
    }

    @Override
    public void handleAccountsFlat(BaseResult res) {
        showCards(res.getSource().optJSONArray("payload"));
    }

    @Override
    public void handleDetachCard(BaseResult res) {
        showCards(res.getSource().optJSONArray("payload"));
    }

    @Override
    public void handleSetLinkedCardPrimary(BaseResult res) {
        showCards(res.getSource().optJSONArray("payload"));
    }

    private void showCards(JSONArray cards) {
        // The list is rebuilt from scratch on each answer, so the previous views and their
        // listeners are dropped.
        llCards.removeAllViews();
        // A missing payload, or one that is not an array, counts as zero cards: the empty text is
        // shown and the pref is set to false.
        int count = cards == null ? 0 : cards.length();
        for (int i = 0; i < count; i++) {
            final Card card = new Card();
            card.fillByJson(cards.optJSONObject(i));
            ShowCardView view;
            // The primary card gets no tap listener, so tapping it sends nothing.
            if (card.isPrimary()) {
                PrimaryShowCardView primary = new PrimaryShowCardView(this);
                ThemeUtils.setPrimaryShowCardViewStyle(primary);
                view = primary;
            } else {
                view = new ShowCardView(this);
                ThemeUtils.setShowCardViewStyle(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // card is final in each iteration, so each listener sends its own card's
                        // id.
                        execute(request(Requests.REQUEST_SET_LINKED_CARD_PRIMARY.prepare(card.getId())));
                    }
                });
            }
            view.setCard(card);
            view.setOnDetachClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    execute(request(Requests.REQUEST_DETACH_CARD.prepare(card.getId())));
                }
            });
            llCards.addView(view);
        }
        tvNoCards.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        // The pref follows the latest list this screen received, written with apply.
        sPrefs.edit().putBoolean("has_any_card", count > 0).apply();
    }
}
