/*
 * Reads four flags from the LanratiaSettings preferences when constructed, defaulting to music on,
 * enhancers off and not purchased, and adverts on. Each setter updates its field at once and
 * writes the key with apply, so a Settings built later reads the new value back. An existing
 * instance does not see writes made through another one. The store choice is worked out from the
 * installer package on each construction and is never saved.
 */
package uk.co.lanratia.lanratia;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The app's saved settings, kept in SharedPreferences so that a new Settings reads them back.
 */
public class Settings {

    public static final String SETTINGS_FILE = "LanratiaSettings";

    public boolean musicEnabled;
    public boolean performanceEnhancersEnabled;
    public boolean performanceEnhancersPurchased;
    public boolean advertsEnabled;
    /**
     * Not saved to preferences, so it is false again in every new Settings.
     */
    public boolean manuallyDisableAdverts = false;

    // which store the app was installed from
    public boolean useGoogle;
    /**
     * Exactly one of useGoogle and useAmazon is true.
     */
    public boolean useAmazon;

    // the Google Play console's licence key for this app; the project has none
    public String base64EncodedPublicKey = "";

    private Context context;
    private SharedPreferences prefs;

    public Settings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);

        musicEnabled = prefs.getBoolean("musicEnabled", true);
        performanceEnhancersEnabled = prefs.getBoolean("performanceEnhancersEnabled", false);
        performanceEnhancersPurchased = prefs.getBoolean("performanceEnhancersPurchased", false);
        advertsEnabled = prefs.getBoolean("advertsEnabled", true);

        // the Amazon Appstore installs as com.amazon.venezia; anything else uses Google Play
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // Calling equals on the constant keeps a null installer safe; it gives false, and such an
        // install uses Google.
        useAmazon = "com.amazon.venezia".equals(installer);
        useGoogle = !useAmazon;
    }

    public void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        // apply writes in the background, but the field already holds the new value, so this
        // object reads it at once.
        prefs.edit().putBoolean("musicEnabled", enabled).apply();
    }

    public void setPerformanceEnhancersEnabled(boolean enabled) {
        performanceEnhancersEnabled = enabled;
        prefs.edit().putBoolean("performanceEnhancersEnabled", enabled).apply();
    }

    public void setPerformanceEnhancersPurchased(boolean purchased) {
        performanceEnhancersPurchased = purchased;
        prefs.edit().putBoolean("performanceEnhancersPurchased", purchased).apply();
    }

    public void setAdvertsEnabled(boolean enabled) {
        advertsEnabled = enabled;
        prefs.edit().putBoolean("advertsEnabled", enabled).apply();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // False when there is no active network at all, or when the active one is not connected.
        return network != null && network.isConnected();
    }
}
