package uk.co.lanratia.lanratia;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Decides from the settings whether the layout's advert is shown. It is also its own ad listener,
 * so a load result can change the view's visibility.
 */
public class AdHelper extends AdListener {
    private String TAG = "Lanratia";

    public AdView adView;                   // the layout's adview - set it visible if adverts needed
    public Settings settings;               // the app settings - general, including advert details

    // constructor
    public AdHelper (AdView adView, Settings mSettings) {
        // record the adview and settings
        this.adView = adView;
        this.settings = mSettings;

        // set its visibility
        checkAdvert();

        // if the app should contain adverts
        if (canWeShowAdverts()) {
            // set an ad listener to detect any loading failure
            Log.i(TAG, "Adverts are enabled. Loading them...");
            // Registered before loadAd so the load callbacks reach this helper.
            adView.setAdListener(this);

            // create the actual request, tagging the emulator as a test device
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();
            // load the ad
            adView.loadAd(adRequest);
        }
    }

    // check to see if carrying an adverts
    public void checkAdvert() {
        if (canWeShowAdverts()) {
            adView.setVisibility(View.VISIBLE);
        }
        else {
            adView.setVisibility(View.GONE);
        }
    }

    // check to see if an adview can be used
    public Boolean canWeShowAdverts() {
        Boolean answer;
        // The manual switch takes precedence: when it is set, adverts stay off whatever
        // advertsEnabled says.
        if (settings.manuallyDisableAdverts) {
            Log.i(TAG, "We can't show adverts");
            answer= false;
        }
        else {
            if (settings.advertsEnabled) {
                // adverts enabled - no reason not to use them
                Log.i(TAG, "We can show adverts");
                answer = true;
            }
            else {
                Log.i(TAG, "We can't show adverts");
                answer = false;
            }
        }
        return(answer);
    }

    @Override
    public void onAdLoaded() {
        // we have loaded successfully
        Log.i(TAG, "onAdLoaded");
        // Settings are read again on load, so an advert that finishes loading after adverts were
        // switched off is not made visible.
        if (canWeShowAdverts()) {
            adView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onAdFailedToLoad(int errorCode) {
        // we have failed to load the advert
        Log.i(TAG, "onAdFailedToLoad");
        // A failed load always hides the view, even when adverts are allowed.
        adView.setVisibility(View.GONE);
    }
}
