/*
 * Shows a full-screen promo whose close button and add-card button both call
 * startTransferSettings. That method finishes the promo, sets the "need_show_promo" preference to
 * false and starts the transfer-settings intent from Glue. Styling swaps the platform action bar
 * for a Telegram action bar with a transparent background, tints the status bar and hides the logo
 * in landscape.
 */
package ru.tinkoff.telegram.mt.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.telegram.ui.ActionBar.ActionBar;

import ru.tinkoff.telegram.mt.Glue;
import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.ui.ActivityHelper;
import ru.tinkoff.telegram.mt.ui.TgR;
import ru.tinkoff.telegram.mt.utils.ThemeUtils;

public class ActivityMoneyTransfersPromo extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_money_transfers_promo);

        // The platform bar is hidden because the Telegram action bar built into
        // action_bar_container takes its place.
        getActionBar().hide();

        ActionBar actionBar = ActivityHelper.initTelegramActionBar(this,
                (FrameLayout) findViewById(R.id.action_bar_container),
                ContextCompat.getColor(this, android.R.color.transparent),
                ThemeUtils.ACTION_BAR_WHITE_SELECTOR_COLOR,
                R.drawable.ic_close_white);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick(){
            @Override
            public void onItemClick(int id){
                // The back button shows a close icon, yet it leads on to transfer settings instead
                // of just leaving.
                if (id == ActivityHelper.ACTION_BAR_BACK_BUTTON_ID){
                    startTransferSettings();
                }
            }
        });
        int statusBarColor = ContextCompat.getColor(this, R.color.mt_light_blue);
        // The base colour goes through calculateStatusBarColor before it is applied.
        statusBarColor = ActivityHelper.calculateStatusBarColor(statusBarColor);
        ActivityHelper.colorStatusBar(this, statusBarColor);

        final Button button = (Button) findViewById(R.id.btn_add_card);
        ThemeUtils.setButtonStyle(button,
                                  TgR.color.mt_bright_blue,
                                  TgR.color.mt_blue,
                                  TgR.color.mt_grey_color);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                startTransferSettings();
            }
        });
        Configuration config = getResources().getConfiguration();
        // Orientation is checked only here in onCreate, so the logo is hidden on a landscape
        // start.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            findViewById(R.id.promo_logo).setVisibility(View.GONE);
        }
    }



    private void startTransferSettings(){
        // finish only marks the activity for closing, so the preference write and startActivity
        // below still run.
        finish();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                         .putBoolean("need_show_promo", false)
                         .apply();
        Intent intent = Glue.getIntentForTransferSettings(this);
        startActivity(intent);
    }
}
