/*
 * Robolectric tests of the Extras shop when the app counts as installed by the Amazon Appstore.
 * The first test checks both product rows and that buying an unpaid product fails with an alert
 * while adverts stay on. The second marks Remove Adverts as paid, buys it and checks the whole
 * path: adverts off, the purchase saved under the buyer's user, the purchase fulfilled, the advert
 * slot gone on the menu and the tick shown in the shop.
 */
package uk.co.lanratia.lanratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AmazonShopTest {

    @Before
    public void installedByAmazon() {
        // Runs before each test's Host.start, because Settings reads the installer in its
        // constructor; set later, useAmazon would stay false.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("uk.co.lanratia.lanratia", "com.amazon.venezia");
    }

    @Test
    public void extrasListsTheProductsAndAnUnpaidPurchaseFails() {
        MainActivity activity = Host.start().get();
        assertTrue(activity.settings.useAmazon);
        Host.tap(activity, R.id.button_extras);

        // Amazon rows carry plain titles with no price.
        String[] titles = {"Remove Adverts", "Performance Enhancer"};
        for (int position = 0; position < 2; position++) {
            View row = Host.shopRow(activity, position);
            assertEquals(titles[position], ((TextView) row.findViewById(R.id.label_categoryTitle)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable());
        }

        Host.buy(activity, 0);
        // An unpaid purchase ends in the "Purchase failed!" alert and changes no setting.
        assertEquals("Purchase failed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(activity.settings.advertsEnabled);
    }

    @Test
    public void aPaidRemoveAdvertsIsSavedForTheUserAndFulfilled() {
        MainActivity activity = Host.start().get();
        // The SKU is marked as paid before the shop opens, so the purchase that follows succeeds.
        PurchasingService.setPaid(activity, "lanratia_removeadverts");
        Host.tap(activity, R.id.button_extras);
        Host.buy(activity, 0);

        assertFalse(activity.settings.advertsEnabled);
        // The purchase is kept in a preferences file named for the buying user, under the
        // product's SKU.
        assertTrue(activity.getSharedPreferences("standin-user", 0).getBoolean("lanratia_removeadverts", false));
        assertTrue(PurchasingService.isFulfilled(activity, "lanratia_removeadverts"));

        // The advert slot is checked on the screen reached by exit, and the tick after reopening
        // Extras.
        Host.tap(activity, R.id.button_exit);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        Host.tap(activity, R.id.button_extras);
        assertEquals(View.VISIBLE, Host.shopRow(activity, 0).findViewById(R.id.imageView_tick).getVisibility());
    }
}
