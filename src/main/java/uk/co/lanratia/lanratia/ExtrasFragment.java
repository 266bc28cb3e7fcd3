package uk.co.lanratia.lanratia;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shop screen. It lists products from the selected store, but only once the app has loaded and a
 * network connection exists.
 */
public class ExtrasFragment extends Fragment implements View.OnClickListener {
    public static String TAG = "LANRATIA";

    public ListView listview;

    private ImageButton button_exit;
    private  View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prepare the extras layout
        View rootView = inflater.inflate(R.layout.extras_fragment, container, false);

        // add an exit button
        button_exit = new ImageButton(getActivity());
        // Built here and attached in the layout listener below. onClick matches it by the id
        // R.id.button_exit.
        Utilities.exitButtonCreate(button_exit);
        Utilities.setUpButton(button_exit,this);

        // return the view to the main activity so that it can display it
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // when view is loaded set up the views and the shop list
        super.onViewCreated(view, savedInstanceState);

        // apply the custom font to the title
        TextView textview = (TextView) view.findViewById(R.id.label_extras);
        Utilities.setFont(textview,"fonts/courbd.ttf",getActivity().getAssets());

        // draw the exit button from a global layout listener, once the layout exists
        mView = view;
        ViewTreeObserver vto = mView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // this may be called on every layout, so only add the button
                // if it is not already there
                if (mView.findViewById(R.id.button_exit)==null) {

                    // draw the exit button
                    RelativeLayout canvas = (RelativeLayout) mView.findViewById(R.id.extras_container);
                    Utilities.exitButtonDraw(button_exit,canvas,mView);
                    // Removed after the first draw so later layout passes do not add the button
                    // again.
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // load and process the extras screen
        listview = (ListView) view.findViewById(R.id.listView_extras);

        // whether alerts may be shown
        Boolean showAlerts = true;
        Log.i(TAG,"Checking to see if the app has loaded");
        // State comes from the activity instance. If loading has not finished, nothing is listed
        // and no message is shown.
        Boolean hasLoaded = MainActivity.getInstance().loaded;

        // only go ahead if the app has loaded and can display messages
        if (hasLoaded && showAlerts) {

            // see if the network is connected
            Log.i(TAG,"App loaded, seeing if network is connected");
            // Without a connection only an alert is shown, and the list stays empty.
            if (MainActivity.getInstance().settings.isNetworkConnected()) {
                Log.i(TAG,"Network connection available...");
                // Google is checked first. If both store flags are set, the Amazon branch is never
                // reached.
                if (MainActivity.getInstance().settings.useGoogle) {
                    // While the Google store is still loading, the user is asked to retry later
                    // rather than being shown a list.
                    if (MainActivity.getInstance().waitingforInitialLoading == true) {
                        if (showAlerts) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Store not loaded")
                                    .setMessage("The store details have not yet finished loading. Please try again later.")
                                    .setPositiveButton("OK", null)
                                    .show();
                        }
                    } else {
                        // Any asynchronous operation still flagged on the helper is ended first,
                        // so a purchase started from the list does not find an earlier one marked
                        // as running.
                        if (MainActivity.getInstance().mHelper != null) {
                            // flag the end of any asynchronous operation in progress
                            MainActivity.getInstance().mHelper.flagEndAsync();
                        }
                        // prepare the purchase list
                        new PurchaseList(getActivity(), MainActivity.getInstance().products, listview, MainActivity.getInstance().settings);     // displays the products
                    }
                }
                else if (MainActivity.getInstance().settings.useAmazon) {
                    // load the products
                    MainActivity.getInstance().Amazon_loadProducts();
                    // prepare the purchase list
                    new PurchaseList(getActivity(), MainActivity.getInstance().products, listview, MainActivity.getInstance().settings);     // displays the products
                }
            }
            else {
                if (showAlerts) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("No Internet Connection")
                            .setMessage("You must be connected to the Internet to access the Shop")
                            .setPositiveButton("OK", null)
                            .show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // check it the button clicked was the exit button
        switch (v.getId()) {
            // The same id check as in the layout listener, which depends on the exit button
            // created in onCreateView.
            case R.id.button_exit: {
                // return to the previous screen
                getFragmentManager().popBackStack();
                break;
            }

        }
    }

}
