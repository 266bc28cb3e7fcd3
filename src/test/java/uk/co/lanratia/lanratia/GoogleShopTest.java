/*
 * Robolectric tests of the Extras shop on the default Google path. startWithStore advances the
 * main looper by IabHelper.QUERY_TIME_MS, so the inventory query has answered before the shop
 * opens. The tests cover the two priced rows with no ticks, an unpaid purchase that grants
 * nothing, and a paid Remove Adverts that survives a restart. They also cover a paid Performance
 * Enhancer enabling the settings toggle, and the alerts shown before the store has loaded or while
 * offline.
 */
package uk.co.lanratia.lanratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.lanratia.lanratia.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class GoogleShopTest {

    // the app started, with the store's first inventory back
    private MainActivity startWithStore() {
        MainActivity activity = Host.start().get();
        // Without this wait, tapping Extras shows "Store not loaded", as the last test checks.
        Host.wait((int) IabHelper.QUERY_TIME_MS);
        return activity;
    }

    @Test
    public void extrasListsBothProductsAndAnUnpaidPurchaseGrantsNothing() {
        MainActivity activity = startWithStore();
        Host.tap(activity, R.id.button_extras);

        // Exactly two products are listed.
        assertEquals(2, ((ListView) activity.findViewById(R.id.listView_extras)).getAdapter().getCount());
        // Google titles carry the price from the store's inventory.
        String[] titles = {"Remove Adverts (£0.99)", "Performance Enhancer (£0.79)"};
        for (int position = 0; position < 2; position++) {
            View row = Host.shopRow(activity, position);
            assertEquals(titles[position], ((TextView) row.findViewById(R.id.label_categoryTitle)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable());
            // An unpaid row shows no tick.
            assertEquals(View.GONE, row.findViewById(R.id.imageView_tick).getVisibility());
        }

        Host.buy(activity, 0);
        assertTrue(activity.settings.advertsEnabled);
        // An unpaid purchase leaves adverts on and shows no dialog.
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void removeAdvertsTurnsAdvertsOffForGoodAndShowsItsTick() {
        MainActivity activity = startWithStore();
        IabHelper.setPaid(activity, "lanratia_removeadverts");
        Host.tap(activity, R.id.button_extras);
        Host.buy(activity, 0);

        // A new Settings reads the value back from preferences, proving it was saved and not only
        // changed in memory.
        assertFalse(new Settings(activity).advertsEnabled);
        // A paid purchase shows activity.dialog, which must be dismissed before exit can be
        // tapped.
        assertTrue(activity.dialog.isShowing());
        activity.dialog.dismiss();
        Host.tap(activity, R.id.button_exit);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // A second activity started in the same test must still show the tick for Remove Adverts,
        // and none for Performance Enhancer.
        MainActivity restarted = startWithStore();
        Host.tap(restarted, R.id.button_extras);
        assertEquals(View.VISIBLE, Host.shopRow(restarted, 0).findViewById(R.id.imageView_tick).getVisibility());
        assertEquals(View.GONE, Host.shopRow(restarted, 1).findViewById(R.id.imageView_tick).getVisibility());
    }

    @Test
    public void performanceEnablesTheSettingsToggle() {
        MainActivity activity = startWithStore();
        IabHelper.setPaid(activity, "lanratia_performance");
        Host.tap(activity, R.id.button_extras);
        // Position 1 is the Performance Enhancer row.
        Host.buy(activity, 1);
        activity.dialog.dismiss();
        Host.tap(activity, R.id.button_exit);

        Host.tap(activity, R.id.button_settings);
        ToggleButton performance = (ToggleButton) activity.findViewById(R.id.toggle_performance);
        // The toggle, disabled by default, is enabled once the purchase is made.
        assertTrue(performance.isEnabled());
        Host.tap(activity, R.id.toggle_performance);
        // Tapping the toggle turns enhancers on and saves the setting.
        assertTrue(new Settings(activity).performanceEnhancersEnabled);
    }

    @Test
    public void extrasAlertsWhenOfflineOrBeforeTheStoreHasLoaded() {
        // No wait here, so the store's inventory has not arrived when Extras is tapped.
        MainActivity activity = Host.start().get();
        Host.tap(activity, R.id.button_extras);
        assertEquals("Store not loaded", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isNetworkConnected is false, so the next Extras tap gets the
        // offline alert.
        shadowOf(network).setActiveNetworkInfo(null);
        Host.tap(activity, R.id.button_exit);
        Host.tap(activity, R.id.button_extras);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(alert).getTitle().toString());
    }
}
