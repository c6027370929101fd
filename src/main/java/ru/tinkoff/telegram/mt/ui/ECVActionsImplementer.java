/*
 * Handles EditCardView actions for a screen. Edits are forwarded to the given Runnable. The card
 * button starts a card.io scan for a result. Each constructor sets just one host, an Activity or a
 * Fragment, and the scan is started through that host, so the scanned card comes back to its
 * onActivityResult under requestCardNumber. setRequireExpire returns this, so it can be chained
 * after construction.
 */
package ru.tinkoff.telegram.mt.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import io.card.payment.CardIOActivity;

import ru.tinkoff.core.widget.cards.EditCardView;

public class ECVActionsImplementer implements EditCardView.Actions
{

    private Activity activity;
    private Runnable update;
    /**
     * Defaults to true, so the scanner asks for the expiry date unless setRequireExpire(false) is
     * called.
     */
    private boolean requireExpire = true;
    private Fragment fragment;
    /**
     * Request code passed to startActivityForResult; the host matches it to recognise the scan
     * result.
     */
    private int requestCardNumber;

    public ECVActionsImplementer(final Activity activity, Runnable update, int requestCardNumber)
    {
        this.activity = activity;
        this.update = update;
        this.requestCardNumber = requestCardNumber;
    }

    public ECVActionsImplementer(final Fragment fragment, Runnable update, int requestCardNumber)
    {
        this.fragment = fragment;
        this.update = update;
        this.requestCardNumber = requestCardNumber;
    }

    public ECVActionsImplementer setRequireExpire(boolean requireExpire)
    {
        this.requireExpire = requireExpire;
        return this;
    }

    @Override
    public void onUpdate(EditCardView editCardView)
    {
        // update must be non-null, since it is run on every change without a check.
        update.run();
    }

    @Override
    public void onPressActionCard(EditCardView editCardView)
    {
        // The activity is checked first; when neither host is set, nothing is launched.
        if (activity != null)
        {
            Intent scanIntent = new Intent(activity, CardIOActivity.class);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, requireExpire);
            // CVV and postal code are never requested from the scanner; only the expiry
            // requirement can be changed.
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
            activity.startActivityForResult(scanIntent, requestCardNumber);
        }

        else if (fragment != null){
            Intent scanIntent = new Intent(fragment.getActivity(), CardIOActivity.class);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, requireExpire);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
            scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
            // Started through the fragment rather than its activity, so the result goes to the
            // fragment's onActivityResult.
            fragment.startActivityForResult(scanIntent, requestCardNumber);
        }
    }
}
