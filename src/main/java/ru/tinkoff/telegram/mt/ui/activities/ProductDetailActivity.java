/*
 * Shows a product card screen built from the shared MtConfig, and starts the card order flow from
 * it. If the config is not ready yet, it is requested, and handleConfig stores it and builds the
 * screen. ProductDetailImplementer receives network results and errors under
 * "product_detail_callback", but only between onStart and onStop, where it is registered and
 * unregistered. The card image loads on a background thread and is handed to the UI thread. The
 * resumed flag and pendingImage hold it back until onResume when the screen is paused. A
 * successful order returned from CardOrderActivity closes this screen as well.
 */
package ru.tinkoff.telegram.mt.ui.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;
import org.telegram.ui.ActionBar.ActionBar;

import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.entities.AdditionalAddApplicationParams;
import ru.tinkoff.telegram.mt.entities.MtConfig;
import ru.tinkoff.telegram.mt.entities.Product;
import ru.tinkoff.telegram.mt.mtpart.Async;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;
import ru.tinkoff.telegram.mt.network.Network;
import ru.tinkoff.telegram.mt.network.Requests;
import ru.tinkoff.telegram.mt.network.responses.BaseResult;
import ru.tinkoff.telegram.mt.ui.ActivityHelper;
import ru.tinkoff.telegram.mt.ui.OrderAndDetailGeneralImplementer;
import ru.tinkoff.telegram.mt.ui.apiCallbacks.IProductDetailCallback;
import ru.tinkoff.telegram.mt.utils.ThemeUtils;
import ru.tinkoff.telegram.mt.utils.Utils;

public class ProductDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for CardOrderActivity; only RESULT_OK with this code finishes this screen.
     */
    private static final int REQ_CARD_ORDER = 15;
    private View contentView;
    private MtAppPart mtAppPart;
    private Async async;
    private ProductDetailImplementer productDetailCallback = new ProductDetailImplementer();
    /**
     * The error dialog now on screen; onShowErrDialog dismisses it before showing the next, so at
     * most one is tracked.
     */
    private Dialog currentDialog;
    /**
     * Set in onResume and cleared in onPause; the image loader reads it on the UI thread to choose
     * between showing the image and storing it.
     */
    private boolean resumed = false;
    /**
     * An image that arrived while the screen was not resumed; onResume shows it.
     */
    private Bitmap pendingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setContentView(R.layout.mt_card_details);
        mtAppPart = MtAppPart.getMtAppInstance(this);
        async = mtAppPart.getAsync();
        contentView = findViewById(R.id.ll_content);
        // Content starts fully transparent until onConfigReady fades it in over 300 ms, so the
        // screen shows no unstyled content before the config arrives.
        contentView.setAlpha(0);
        if (mtAppPart.isConfigReady()) {
            onConfigReady();
        } else {
            // The config request is tagged with the implementer's name, so handleConfig receives
            // the answer and then calls onConfigReady.
            Network.RequestImpl req = Requests.REQUEST_CONFIG.prepare().buildOn(this);
            req.setShowDialog(true);
            req.setAssociation(productDetailCallback.getCallbackName());
            async.executeRequest(req);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (pendingImage != null) {
            setCardImage(pendingImage);
            pendingImage = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so the callbacks are
        // registered only while the activity is started.
        async.registerNetworkCallback(productDetailCallback);
        async.registerErrorCallback(productDetailCallback);
        async.registerResultCallback(productDetailCallback.getCallbackName(), productDetailCallback);
    }

    @Override
    protected void onStop() {
        async.unregisterNetworkCallback(productDetailCallback);
        async.unregisterErrorCallback(productDetailCallback);
        async.unregisterResultCallback(productDetailCallback.getCallbackName());
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A completed order closes this detail screen too; cancels and other request codes go to
        // the default handling.
        if (resultCode == RESULT_OK && requestCode == REQ_CARD_ORDER) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The config is read again at click time, and a null config makes the click do nothing.
        // The order screen receives the extra parameters extracted from the config and the success
        // text under "mtLabels.newProductSuccess".
        MtConfig config = MtAppPart.getMtAppInstance(v.getContext()).getConfig();
        if (config != null) {
            Intent intent = new Intent(v.getContext(), CardOrderActivity.class);
            AdditionalAddApplicationParams additionalAddApplicationParams = AdditionalAddApplicationParams.extract(config);
            intent.putExtra("additional_params", additionalAddApplicationParams);
            intent.putExtra("success_msg", config.getString("mtLabels.newProductSuccess"));
            startActivityForResult(intent, REQ_CARD_ORDER);
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so the download thread does not
     * keep a finished activity in memory. If the URL is malformed or the read fails, bitmap stays
     * null and null is still delivered.
     */
    private static void loadImage(ProductDetailActivity activity, final String url) {
        final WeakReference<ProductDetailActivity> activityRef = new WeakReference<>(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // Try-with-resources closes the stream whether or not decoding succeeds.
                    try (InputStream in = new URL(url).openConnection().getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the activity has already been collected, the image is dropped.
                final ProductDetailActivity activity = activityRef.get();
                final Bitmap res = bitmap;
                // Checked on the UI thread: a resumed activity shows the image at once, any other
                // keeps it for onResume.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.resumed) {
                                activity.setCardImage(res);
                            } else {
                                activity.pendingImage = res;
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void onConfigReady() {
        MtConfig config = mtAppPart.getConfig();
        final Product product = Product.extract(this, config);
        TextView title = (TextView) findViewById(R.id.title);
        Button details = (Button) findViewById(R.id.details);
        Button apply = (Button) findViewById(R.id.apply);
        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            contentView.setBackgroundDrawable(createBg(product.getColor()));
        } else {
            contentView.setBackground(createBg(product.getColor()));
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "alpha", 0, 1);
        animator.setDuration(300);
        animator.start();
        apply.setOnClickListener(this);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(product.getFullDescriptionUrl())));
            }
        });
        title.setText(product.getName());
        Product.Advantage[] advantages = product.getAdvantages();
        LinearLayout llAdvantages = (LinearLayout) findViewById(R.id.benefits);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each advantage inflates one row, with its title and its circle label, appended in array
        // order.
        for (int i = 0; i < advantages.length; i++) {
            View v = inflater.inflate(R.layout.mt_adventage, llAdvantages, false);
            ((TextView) v.findViewById(R.id.title)).setText(advantages[i].title);
            ((TextView) v.findViewById(R.id.circle_text)).setText(advantages[i].label);
            llAdvantages.addView(v);
        }
        // Started after the views are set up; the image may arrive before or after onResume, and
        // the resumed flag covers both.
        loadImage(this, product.getImageUrl());
        ActionBar actionBar = ActivityHelper.initTelegramActionBar(
                this,
                (FrameLayout) findViewById(R.id.action_bar_container),
                ContextCompat.getColor(this, android.R.color.transparent),
                ThemeUtils.ACTION_BAR_WHITE_SELECTOR_COLOR,
                R.drawable.ic_close_white
        );
        actionBar.setTitle(product.getTitle());
        // The status bar color is derived from the product color by ActivityHelper, so it matches
        // the card background.
        int statusBarColor = ActivityHelper.calculateStatusBarColor(product.getColor());
        ActivityHelper.colorStatusBar(this, statusBarColor);
    }

    private void setCardImage(Bitmap bitmap) {
        ImageView cardImage = (ImageView) findViewById(R.id.image);
        cardImage.setImageBitmap(bitmap);
    }

    // vertical gradient from the product color to a lighter shade of it
    private Drawable createBg(int color) {
        // The color is converted to HSL and its lightness raised by 0.15; for example, a lightness
        // of 0.40 becomes 0.55 for the bottom color.
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] += 0.15f;
        int secondColor = ColorUtils.HSLToColor(hsl);
        // Top to bottom: the product color first, then the lighter shade.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, secondColor});
    }

    /**
     * Inner class, so it holds the activity. It receives the config and errors for this screen
     * under "product_detail_callback".
     */
    private class ProductDetailImplementer extends OrderAndDetailGeneralImplementer implements IProductDetailCallback {

        /**
         * The same name associates the config request and registers the result callback, so the
         * two must match for handleConfig to be called.
         */
        @Override
        public String getCallbackName() {
            return "product_detail_callback";
        }

        @Override
        public void handleConfig(BaseResult res) {
            // The config is the "payload" object of the response. It is stored on the shared
            // MtAppPart before the screen is built from it. A missing payload is shown as an error.
            JSONObject jsonObject = res.getSource().optJSONObject("payload");
            if (jsonObject == null) {
                onShowErrDialog(res, null);
                return;
            }
            // The config is stored before onConfigReady runs, because onConfigReady reads it back
            // from mtAppPart.
            MtConfig config = new MtConfig(jsonObject);
            ProductDetailActivity.this.mtAppPart.setConfig(config);
            ProductDetailActivity.this.onConfigReady();
        }


        @Override
        public void onShowErrDialog(BaseResult result, Exception e) {
            // Any earlier dialog is dismissed first, even when no new one follows.
            if (ProductDetailActivity.this.currentDialog != null) {
                ProductDetailActivity.this.currentDialog.dismiss();
                ProductDetailActivity.this.currentDialog = null;
            }
            Activity activity = ProductDetailActivity.this;
            // A server result takes precedence and shows its own title, detail and tracking id. An
            // exception alone shows a generic message. With both null, no dialog is shown.
            if (result != null) {
                BaseResult.Error err = result.asError(activity);
                ProductDetailActivity.this.currentDialog = Utils.showDefaultErrDialog(
                        activity,
                        err.title,
                        err.detail,
                        err.trackingId,
                        true);
            } else if (e != null) {
                ProductDetailActivity.this.currentDialog = Utils.showDefaultErrDialog(
                        activity,
                        activity.getString(R.string.mt_app_name),
                        activity.getString(R.string.mt_unknown_error_msg),
                        null,
                        true);
            }
        }
    }

}
