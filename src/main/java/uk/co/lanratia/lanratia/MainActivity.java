/*
 * Single activity that hosts every fragment in the container view and holds the state they share:
 * Settings, the looping theme music, the gameInProgress flag and the in-app purchase state.
 * onCreate builds the settings, goes fullscreen, adds the main menu on a fresh launch and sets up
 * purchasing for whichever store the settings select. On the Google Play path, helper setup runs
 * asynchronously and then queries the inventory; the query listener builds the product list and
 * saves a purchased flag for each SKU in shared preferences. Purchases start in purchaseItem and
 * are recorded and applied through handlePurchase. The music starts in onResume and stops in
 * onPause, finish and onDestroy.
 */
package uk.co.lanratia.lanratia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.lanratia.lanratia.util.IabHelper;
import uk.co.lanratia.lanratia.util.IabResult;
import uk.co.lanratia.lanratia.util.Inventory;
import uk.co.lanratia.lanratia.util.Purchase;

public class MainActivity extends FragmentActivity {

    /**
     * Set in onCreate and returned by getInstance, so it refers to the most recently created
     * activity and is null before the first onCreate.
     */
    private static MainActivity instance;
    public static String TAG="LANRATIA";
    public MediaPlayer music;
    public Settings settings;
    /**
     * Guards stopMusic so that stop and release run only on a player that was created and started;
     * because playMusic calls stopMusic first, at most one player exists at a time.
     */
    private Boolean musicisplaying=false;
    /**
     * When this is true at onResume, the back stack is cleared back to the main menu; at least one
     * back-stack entry must exist then, because getBackStackEntryAt(0) is read.
     */
    public Boolean gameInProgress=false;
    public Boolean loaded=false;

    //This Activity takes care of all of the fragments
    //so Add fragments to the container

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Created before anything else, because playMusic, setUpIAP, onStart and onDestroy all
        // read it.
        settings=new Settings(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_main);

        // savedInstanceState is null only on a fresh launch; on re-creation the fragment manager
        // restores the fragments itself, and adding the menu again would duplicate it.
        if (savedInstanceState == null) {
            //Load main menu fragment for first run
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new MainMenuFragment())
                    .commit();
        }

        //Setup in-app purchasing
        setUpIAP();
        loaded=true;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Looks up a raw resource by name; for example, "lanratia_theme" becomes its raw resource id
     * through getIdentifier. Because stopMusic runs first, musicisplaying is already false at the
     * check, so only settings.musicEnabled decides whether playback starts.
     */
    public void playMusic(String musicfilename) {
        stopMusic();
        Log.i(TAG, "Start Music: "+musicfilename);
        if (!musicisplaying && settings.musicEnabled) {
            Resources res = getResources();
            int musicid = res.getIdentifier(musicfilename, "raw", getPackageName());
            music = MediaPlayer.create(this, musicid);
            music.setLooping(true);
            music.start();
            musicisplaying=true;
        }
    }

    public void stopMusic() {
        Log.i(TAG, "Stop Music");

        if (musicisplaying) {
            music.stop();
            music.release();
            musicisplaying=false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause stops and releases the player, so the theme is created afresh and restarted on
        // every resume.
        playMusic("lanratia_theme");
        if (gameInProgress) {
            FragmentManager manager = getSupportFragmentManager();
            int rootFragment = manager.getBackStackEntryAt(0).getId();
            // Popping the first entry inclusively removes every back-stack entry; the menu was
            // added without addToBackStack, so it is what remains.
            manager.popBackStack(rootFragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            gameInProgress = false;
        }

    }

    @Override
    public void finish() {
        stopMusic();
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopMusic();
    }

    @Override
    public void onDestroy() {
        // Exceptions during billing teardown are swallowed, so super.onDestroy is still reached.
        try
        {

            // Destroy the Google Objects
            if (settings.useGoogle) {
                if (mHelper != null) {
                    Log.i(TAG, "Destroying mHelper");
                    mHelper.dispose();
                }
                mHelper = null;

                if (mServiceConn != null) {
                    Log.i(TAG, "Destroying mServiceConn");

                    if (getApplicationContext()
                            .bindService(
                                    new Intent(getApplicationContext(),
                                            MainActivity.class),
                                    mServiceConn, Context.BIND_AUTO_CREATE))
                        getApplicationContext().unbindService(mServiceConn);
                }
            }

        }
        catch (Exception e)
        {

        }

        super.onDestroy();
        stopMusic();
    }

    /**
     * The purchase flow started in purchaseItem with request code 10001 reports back here; the
     * helper consumes its own results, and anything else goes to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void share_facebook(String message) {
        String uri="https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup";
        String fb_redirect=Uri.encode("http://www.game-site.example");
        String fb_link="";
        if (settings.useAmazon) {
            fb_link=Uri.encode("http://www.amazon.com/gp/mas/dl/android?p=uk.co.lanratia.lanratia");
        }
        else {
            fb_link=Uri.encode("http://www.game-site.example");
        }
        String fb_picture=Uri.encode("http://www.media-host.example/sharing_image.jpg");
        String fb_caption=Uri.encode(message);
        uri=uri+"&redirect_uri="+fb_redirect+"&link="+fb_link+"&picture="+fb_picture+"&caption="+fb_caption;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(browserIntent);
    }

    public void share_twitter(String message) {
        // The message is encoded the same way as in share_facebook, then opened as a tweet intent
        // in the browser.
        String uri="http://twitter.com/intent/tweet?text="+Uri.encode(message);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(browserIntent);
    }

    //############################
    //# General in-app purchasing Functionality
    //############################
    public ProgressDialog dialog;
    /**
     * Name of the shared-preferences file read by getSharedPreferencesForCurrentUser; it is set
     * only through setCurrentUser.
     */
    private String currentUser;

    /**
     * The progress dialog is created for both stores. Only one store is set up, and Google takes
     * precedence when both flags are set.
     */
    public void setUpIAP() {

        dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait...");

        // Setup in-app purchasing for Google Play or Amazon
        if (settings.useGoogle) {
            setUpGoogleIAB();
        }
        else if (settings.useAmazon) {
            // requestIds exists only on the Amazon path, so storeRequestId must not be used
            // otherwise.
            requestIds = new HashMap<String, String>();
            amazonIapManager = new AmazonIapManager(this);
            AmazonPurchasingListener purchasingListener = new AmazonPurchasingListener(amazonIapManager);
            Log.d(TAG, "onCreate: registering PurchasingListener");
            PurchasingService.registerListener(this.getApplicationContext(), purchasingListener);
        }
    }

    /**
     * Maps a SKU to a settings change and ignores unknown SKUs. It runs both for a new purchase
     * and for every owned product on each inventory load, re-applying the same setting.
     */
    public void handlePurchase(String sku) {

        if (sku.equals("lanratia_removeadverts")) {
            settings.setAdvertsEnabled(false);
        }
        else if (sku.equals("lanratia_performance")) {
            settings.setPerformanceEnhancersPurchased(true);
        }
    }
    ////#############################
    ////# Google Play IAP
    ////#############################
    public IInAppBillingService mService;

    public IabHelper mHelper;

    public List<String> productskus;
    public ArrayList<Product> products;

    /**
     * Holds the billing service binder while connected on the Google path, and clears it on
     * disconnect.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            if (settings.useGoogle) {
                mService = IInAppBillingService.Stub
                        .asInterface(service);
            }
        }
    };
    /**
     * Rebuilt from the saved purchase flags on each call to Google_setUpProductSKUs.
     */
    private ArrayList<String> purchasedProducts;
    public final String SettingsFile = "Kenbats_IABSettings";
    /**
     * Purchase flags are stored under this prefix plus the SKU, for example
     * "Kenbats_lanratia_performance", in the SettingsFile preferences.
     */
    public final String IAB_PREFIX = "Kenbats_";
    public Boolean InAppProductsLoaded = false;
    public Boolean areProductsLoading = false;
    private SharedPreferences pref;
    public Boolean BillingServiceReady = false;
    public Boolean checkingConsumables = false;
    public Boolean openShop = false;
    public Product productToPurchase;
    /**
     * The first inventory result always takes the loading branch, which clears this flag even if
     * the query failed; later failures show an alert instead.
     */
    public boolean waitingforInitialLoading = true;
    public final Context thisContext = this;

    /**
     * The SKUs are set up first, because pref and productskus are read by the inventory and
     * purchase listeners. Products are queried only after asynchronous setup succeeds.
     */
    public void setUpGoogleIAB() {



        //get my product skus
        Google_setUpProductSKUs();

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, settings.base64EncodedPublicKey);


        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                } else {
                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    BillingServiceReady = true;
                    Google_loadProducts();
                }
            }
        });
    }

    /**
     * Recreates both lists from scratch on each call, and assigns pref, which every listener's
     * pref.edit() depends on. It is called again after each inventory load and purchase, to
     * re-read the flags just written.
     */
    public void Google_setUpProductSKUs() {

        productskus=new ArrayList<String>();
        productskus.add("lanratia_removeadverts");
        productskus.add("lanratia_performance");


        //################################
        //# Work out what we own from Shared Prefs
        //#################################

        // Loop through my products and find out what I own
        purchasedProducts=new ArrayList<String>();
        pref = getSharedPreferences(SettingsFile, Context.MODE_PRIVATE);
        for(String productSKU : productskus)
        {
            if (pref.getBoolean(IAB_PREFIX+productSKU, false)) {
                purchasedProducts.add(productSKU);
            }
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                    // Cleared first, so that loading ends on both the failure and the success
                    // branch.
                    areProductsLoading=false;

                    // A failure is only reported once the initial load is over
                    if (result.isFailure() && (waitingforInitialLoading==false)) {
                        Log.i(TAG, "Failed to get IAP Inventory");

                        AlertDialog.Builder builder = new AlertDialog.Builder(thisContext);
                        builder.setTitle("In App Purchase Error")
                                .setMessage("The products have not yet loaded. Please wait a few seconds and try again.")
                                .setPositiveButton("OK", null).show();
                    }
                    else {
                        waitingforInitialLoading=false;

                        Log.i(TAG, "Products found, finding details");

                        // The list is replaced on each load; SKUs whose details come back null are
                        // skipped, so products can be shorter than productskus.
                        products=new ArrayList<Product>();
                        Product tempProduct;

                        //Store for each SKU whether it is purchased or not.
                        Editor prefEditor = pref.edit();

                        for(String aSku : productskus)
                        {
                            tempProduct=getProductDetails(inventory, aSku);
                            if (!(tempProduct==null)) {
                                products.add(tempProduct);
                                prefEditor.putBoolean(IAB_PREFIX+ aSku, tempProduct.isPurchased);
                                // commit writes synchronously, once per SKU, so each flag is saved
                                // before Google_setUpProductSKUs reads it at the end of the loop.
                                prefEditor.commit();
                            }
                            else {
                                Log.i(TAG, "Product " + aSku + " returned null");

                            }
                        }
                        InAppProductsLoaded=true;
                        Google_setUpProductSKUs();
                    }
                }
            };
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // if the purchase failed, quit.
            if (result.isFailure()) {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                dialog.dismiss();
                return;
            }
            Log.i(TAG, "Purchase finished OK: " + result + ", purchase: " + purchase.getSku());

            // Marks the loaded product list as out of date, because isPurchased for this SKU has
            // just changed.
            areProductsLoading=false;
            InAppProductsLoaded=false;

            Log.d(TAG, "Purchase successful.");
            Editor prefEditor = pref.edit();
            Log.i(TAG, "Saving purchase of sku: " + purchase.getSku());
            //indicate purchase in Prefs
            prefEditor.putBoolean(IAB_PREFIX+purchase.getSku(), true);
            prefEditor.commit();

            handlePurchase(purchase.getSku());

            Log.i(TAG, "About to set up product SKUs");
            Google_setUpProductSKUs();
            Log.i(TAG, "Returned from setting up product SKUs");

            dialog.show();
            Log.i(TAG, "About to check for consumables");
            Log.i(TAG, "Returned from checking for consumables");

        }
    };
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Dismisses the dialog and clears checkingConsumables, then reloads the inventory
                // whatever the result was.
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.d(TAG, "Consumption finished. Purchase: " + purchase.getSku() + ", result: " + result);

                    dialog.dismiss();
                    checkingConsumables=false;
                    if (result.isSuccess()) {
                    }
                    Log.d(TAG, "End consumption flow.");
                    //Reload products now that consumption complete
                    Google_loadProducts();

                }
            };

    /**
     * Sets the loading flag, which mQueryFinishedListener clears; passing true asks for SKU
     * details, so prices and titles are returned for productskus.
     */
    public void Google_loadProducts() {

        areProductsLoading=true;
        //get purchased items from google play
        mHelper.queryInventoryAsync(true, productskus, mQueryFinishedListener);
    }

    @SuppressWarnings("deprecation")
    public void showMessage(String aMessage) {
        new AlertDialog.Builder(this)
                .setTitle("DEBUG")
                .setMessage(aMessage)
                .setPositiveButton("OK", null).show();
    }

    /**
     * Any exception while reading the SKU details, such as details missing for the SKU, is caught,
     * and null is returned. As a side effect, an owned product is applied through handlePurchase.
     */
    public Product getProductDetails(Inventory inventory, String sku) {
        Product product;
        Log.i(TAG, "Product found: " + sku);
        try {
            product=new Product();
            product.product_price=inventory.getSkuDetails(sku).getPrice();
            product.product_description = inventory.getSkuDetails(sku).getDescription();
            product.product_sku = inventory.getSkuDetails(sku).getSku();
            product.product_title = inventory.getSkuDetails(sku).getTitle();

        if (inventory.hasPurchase(sku)) {

            Log.i(TAG, "Product "+product.product_sku+" has been purchased");
            product.isPurchased=true;
            handlePurchase(product.product_sku);
        }
        else {
            Log.i(TAG, "Product "+product.product_sku+" has not been purchased");
            product.isPurchased=false;
        }
        }
        catch (Exception e) {
            Log.i(TAG, "Error getting product details: " + sku);
            product=null;
        }
        return product;
    }

    /**
     * Products already marked purchased are ignored. On the Google path, flagEndAsync clears the
     * helper's in-progress state so that the new flow can start, and the result returns through
     * onActivityResult. On the Amazon path, the product is kept in the productToPurchase field
     * before the purchase request is sent.
     */
    public void purchaseItem(Product productToPurchase) {
        // launch the purchase UI flow.
        // We will be notified of completion via mPurchaseFinishedListener
        Log.i(TAG, "Lauching purchase process for: "+productToPurchase.product_sku);


        if (productToPurchase.isPurchased == false) {
            if (settings.useGoogle) {

                // clear any unfinished async operation before starting a new purchase
                if (mHelper != null) mHelper.flagEndAsync();
                mHelper.launchPurchaseFlow(this, productToPurchase.product_sku,
                        10001, mPurchaseFinishedListener);
            }
            else if (settings.useAmazon) {
                Log.i(TAG, "Amazon: Lauching purchase process for: "+productToPurchase.product_sku);
                this.productToPurchase = productToPurchase;

                    PurchasingService.purchase(productToPurchase.product_sku);

            }
        }
    }

    //#############################
    //# Amazon IAP
    //#############################

    private AmazonIapManager amazonIapManager;
    public Map<String, String> requestIds;

    /**
     * Builds a fixed two-item list. The remove-adverts state is read from the current user's
     * preferences under the bare SKU, with no IAB_PREFIX, while the performance product always
     * starts as not purchased.
     */
    public void Amazon_loadProducts() {

        products=new ArrayList<Product>();
        Product tempProduct;
        SharedPreferences AmazonSettings = getSharedPreferencesForCurrentUser();

        tempProduct=new Product();
        tempProduct.consumable=false;
        tempProduct.product_sku="lanratia_removeadverts";
        tempProduct.isPurchased=AmazonSettings.getBoolean(tempProduct.product_sku, false);
        tempProduct.product_title="Remove Adverts";
        tempProduct.product_description="Remove all advertising from the app";
        products.add(tempProduct);

        tempProduct=new Product();
        tempProduct.consumable=false;
        tempProduct.product_sku="lanratia_performance";
        tempProduct.isPurchased=false;
        tempProduct.product_title="Performance Enhancer";
        tempProduct.product_description="A natural herbal Lanratia approved performance enhancer which doubles your speed.";
        products.add(tempProduct);

        return;
    }

    private SharedPreferences getSharedPreferencesForCurrentUser() {
        return getSharedPreferences(currentUser, Context.MODE_PRIVATE);
    }

    String getCurrentUser() {
        return currentUser;
    }

    void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * requestIds is created only in setUpIAP on the Amazon path.
     */
    public final void storeRequestId(String requestId, String key) {
        requestIds.put(requestId, key);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Amazon products are rebuilt on every start, and only when Google is not in use.
        if (!settings.useGoogle) {
            if (settings.useAmazon) {
                Amazon_loadProducts();
            }
        }
    }
}
