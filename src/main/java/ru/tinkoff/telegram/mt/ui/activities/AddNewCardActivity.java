/*
 * Lets the user type or scan a card with card.io and attach it, or open the saved-cards list. The
 * add button sends REQUEST_ATTACH_CARD tagged "add_card_callback", which Notifier routes to
 * handleAttachCard; a payload there sets "has_any_card" and opens CardsActivity, and returning
 * from that list finishes this screen. The action field records the user's request so
 * completeAction can run it after a result with request code 0 and RESULT_OK. The update runnable
 * re-checks the button and banner on resume, on dialog dismissal and through the card view's
 * actions.
 */
package ru.tinkoff.telegram.mt.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONObject;

import ru.tinkoff.core.widget.cards.EditCardView;
import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.banners.BannersHelper;
import ru.tinkoff.telegram.mt.entities.Card;
import ru.tinkoff.telegram.mt.network.Network;
import ru.tinkoff.telegram.mt.network.Requests;
import ru.tinkoff.telegram.mt.network.params.SrcCardParams;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.ui.ECVActionsImplementer;
import ru.tinkoff.telegram.mt.ui.ECVIconsHolderImplementer;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IAddCardCallback;
import ru.tinkoff.telegram.mt.utils.ThemeUtils;
import ru.tinkoff.telegram.mt.utils.Utils;

public class AddNewCardActivity extends BaseActivity implements IAddCardCallback
{
    /**
     * Request codes for the card.io scan and the cards list; onActivityResult treats request code
     * 0 separately.
     */
    public static final int REQUEST_CARD_NUMBER = 0x20C;

    public static final int REQUEST_SHOW_CARDS = 0x20D;

    /**
     * activity's action to attach a card to the app
     */
    public static final String ACTION_ATTACH_CARD = "attach_card";

    /**
     * Pending action meaning: open the cards list once authorization finishes.
     */
    public static final String ACTION_SHOW_CARDS = "show_cards";

    private EditCardView ecvCard;

    private TextView skipTextView;

    private Button addButton;

    private View.OnClickListener generalButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            switch(v.getId()){
                case R.id.add_button:
                    // Recorded so completeAction can repeat the attach after a later result with
                    // request code 0 and RESULT_OK.
                    action = ACTION_ATTACH_CARD;
                    executeAttachCardRequest();
                    break;
                case R.id.tv_already_saved_card:
                    // An unauthorized user authorizes first; completeAction then opens the list or
                    // hides the link.
                    if(!mtAppPart.isAuthorized()){
                        action = ACTION_SHOW_CARDS;
                        resolveAuthorization();
                    } else {
                        showCards();
                    }
                    break;
                default: break;
            }
        }
    };

    private FrameLayout flForBanner;

    private Runnable update = new Runnable()
    {
        @Override
        public void run()
        {
            // The add button is enabled only when the card view reports complete, valid input.
            boolean filled = ecvCard != null && ecvCard.isFilledAndCorrect();

            addButton.setEnabled(filled);

            boolean isTbank = Utils.isTinkoffCard(ecvCard.getCardNumber(), AddNewCardActivity.this);

            // The banner is removed when Utils.isTinkoffCard accepts the number; this runnable
            // never puts it back.
            if (isTbank) {
                flForBanner.removeAllViews();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_card);

        View rootScroll = findViewById(R.id.root_scroll);
        ThemeUtils.setBackgroundStyle(rootScroll);
        TextView tvSubtitle = (TextView) findViewById(R.id.tv_subtitle);
        ThemeUtils.setPrimarySettingStyle(tvSubtitle);
        TextView tvExtCardAbout = (TextView) findViewById(R.id.ext_card_about);
        ThemeUtils.setHintStyle(tvExtCardAbout);
        initSourceCardView();
        skipTextView = (TextView) findViewById(R.id.tv_already_saved_card);
        ThemeUtils.setLinkStyle(skipTextView);
        skipTextView.setOnClickListener(generalButtonClickListener);

        addButton = (Button) findViewById(R.id.add_button);
        addButton.setOnClickListener(generalButtonClickListener);
        ThemeUtils.setButtonStyle(addButton);

        // Defaults to true, so the saved-card link shows until "has_any_card" is explicitly false.
        boolean hasCards = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("has_any_card", true);
        if(!hasCards){
            skipTextView.setVisibility(View.GONE);
        }

        flForBanner = (FrameLayout) findViewById(R.id.fl_container_for_banner);
        // The helper may return null, in which case no banner is added.
        View bannerView = BannersHelper.createTinkoffBannerViewForever(this, flForBanner);
        if(bannerView != null){
        	flForBanner.addView(bannerView);
        }

        setTitle(R.string.mt_add_new_card);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Re-evaluates button and banner state each time the screen returns to the foreground.
        update.run();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CARD_NUMBER) {
            // Scan results arrive as MMYY; for example month 3 and year 2027 give "03" plus 2027 %
            // 100 = 27, that is "0327".
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))
            {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                ecvCard.setCardNumber(scanResult.getFormattedCardNumber());
                ecvCard.setExpireDate(String.format("%02d%02d",
                        scanResult.expiryMonth,
                        scanResult.expiryYear % 100));
            }
        } else if(requestCode == REQUEST_SHOW_CARDS){
            finish();
        } else if(requestCode == 0 && resultCode == RESULT_OK){
            completeAction();
        }
    }

    @Override
    public String getCallbackName()
    {
        // Matched by Notifier's code 907 branch to call this activity's handleAttachCard.
        return "add_card_callback";
    }

    @Override
    public void handleAttachCard(BaseResult res)
    {

        Card linkedCard = new Card();

        // Without a payload no card is stored and the list is not opened, but the dialog is still
        // dismissed and action cleared.
        JSONObject source = res.getSource();
        JSONObject payload = source.optJSONObject("payload");

        if(payload != null){
            JSONObject card = payload.optJSONObject("card");

            linkedCard.fillByJson(card);
            // sPrefs is marked as having a card, so the saved-card link stays visible.
            sPrefs.edit().putBoolean("has_any_card", true).apply();
            showCards();
        }

        onNetworkDialogDismissRequested();
        action = null;
    }

    @Override
    public void downloadConfig()
    {
        Network.RequestImpl r = Requests.REQUEST_CONFIG.prepare()
                .buildOn(AddNewCardActivity.this);
        r.setShowDialog(true);
        // Uses the same association name as this screen's attach requests.
        r.setAssociation("add_card_callback");
        execute(r);
    }

    @Override
    public void onNetworkDialogDismissRequested()
    {
        super.onNetworkDialogDismissRequested();
        // Refreshes the button after the network dialog closes.
        update.run();
    }

    @Override
    public void handleInternalErrorException(BaseResult res)
    {
        super.handleInternalErrorException(res);
        // After the base handling, an internal error still leads on to the cards list.
        showCards();
    }

    @Override
    protected void completeAction(){
        if(action != null){
            if(action.equals(ACTION_ATTACH_CARD)){
                executeAttachCardRequest();
            } else if(action.equals(ACTION_SHOW_CARDS)){
                // Defaults to true; an explicit false hides the link, since there is no list to
                // show.
                boolean hasCards = sPrefs.getBoolean("has_any_card", true);
                if(hasCards){
                    showCards();
                } else {
                    skipTextView.setVisibility(View.GONE);
                }
            }
            // Cleared so a later result cannot rerun the same action.
            action = null;
        }
    }

    private void initSourceCardView(){

        ecvCard = (EditCardView) findViewById(R.id.ecv_source_card);
        ThemeUtils.setEditCardViewStyle(this, ecvCard);
        ecvCard.setActionButtonIcon(R.drawable.scan_grey);
        // The actions receive update and REQUEST_CARD_NUMBER, the code onActivityResult checks for
        // scan results.
        ecvCard.setActions(new ECVActionsImplementer(AddNewCardActivity.this, update,
                REQUEST_CARD_NUMBER));
        ecvCard.setChangeModeIcon(R.drawable.next_grey);
        ecvCard.setCardSystemIconsHolder(new ECVIconsHolderImplementer(AddNewCardActivity.this));

        ecvCard.setActions(new ECVActionsImplementer(AddNewCardActivity.this, update,
                REQUEST_CARD_NUMBER));

        ecvCard.setHints(getString(R.string.mt_add_card_your_number), getString(R.string.mt_edit_card_date),
                getString(R.string.mt_edit_card_cvc));

        ecvCard.dispatchFocus();
    }

    private void executeAttachCardRequest(){
        // Number, expiry and CVC are read straight from the view; the only check is the button's
        // enabled state set by update.
        SrcCardParams srcCard = new SrcCardParams(ecvCard.getCardNumber(),
                ecvCard.getExpireDate(),
                ecvCard.getCvc());
        Network.RequestImpl r = Requests.REQUEST_ATTACH_CARD
                .prepare(srcCard.cardNumber, srcCard.expiryDate, srcCard.securityCode)
                .buildOn(this);
        r.setAssociation(getCallbackName());
        r.setShowDialog(true);
        execute(r);
    }

    private void showCards(){
        Intent intent = new Intent(this, CardsActivity.class);
        // Started for a result so that returning hits the REQUEST_SHOW_CARDS branch, which
        // finishes this activity.
        startActivityForResult(intent, REQUEST_SHOW_CARDS);
    }
}
