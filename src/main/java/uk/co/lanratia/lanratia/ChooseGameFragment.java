package uk.co.lanratia.lanratia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

/**
 * Event menu. The three event buttons open GameViewFragment with an event number, and the exit
 * button returns to the previous screen.
 */
public class ChooseGameFragment extends Fragment implements View.OnClickListener {
    private boolean viewSetup = false; // set to true when view setup complete
    private ImageButton button_exit;
    public AdHelper adHelper;           // to determine if adverts can be shown
    private  View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prepare the choose event layout
        View rootView = inflater.inflate(R.layout.choose_game_fragment, container, false);

        // set up the event buttons
        ImageView chooseSprint = (ImageView) rootView.findViewById(R.id.button_event_sprint);
        Utilities.setUpButton(chooseSprint,this);

        ImageView chooseHurdle = (ImageView) rootView.findViewById(R.id.button_event_hurdles);
        Utilities.setUpButton(chooseHurdle,this);

        ImageView chooseLongJump = (ImageView) rootView.findViewById(R.id.button_event_longjump);
        Utilities.setUpButton(chooseLongJump,this);

        // add an exit button
        button_exit = new ImageButton(getActivity());
        // The exit button is built in code here but only attached in the layout listener below,
        // once the view has been laid out.
        Utilities.exitButtonCreate(button_exit);
        Utilities.setUpButton(button_exit,this);

        // return the view to the main activity so that it can display it
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // when view is loaded do stuff with views and load adverts
        super.onViewCreated(view, savedInstanceState);

        // apply the custom font to the title
        TextView textview = (TextView) view.findViewById(R.id.label_choose_event);
        Utilities.setFont(textview,"fonts/courbd.ttf",getActivity().getAssets());

        // check to see if music was being played on the game over screen
        if (((MainActivity)getActivity()).gameInProgress==true) {
            // set this to false
            ((MainActivity) getActivity()).gameInProgress = false;
            // restart the event theme music
            ((MainActivity) getActivity()).playMusic("lanratia_theme");
        }

        // draw the exit button from a global layout listener, once the layout exists
        mView = view;
        ViewTreeObserver vto = mView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // this may be called on every layout, so only add the button
                // if it is not already there
                if (mView.findViewById(R.id.button_exit)==null) {
                    // This runs only on the first layout that finds no exit button. Later layouts
                    // skip it because the button's id is then present.
                    viewSetup = true;   // record that have created the view

                    // draw the exit button
                    RelativeLayout canvas = (RelativeLayout) mView.findViewById(R.id.choose_event_container);
                    Utilities.exitButtonDraw(button_exit,canvas,mView);
                    // Removing the listener after the first draw stops it from running on every
                    // later layout pass.
                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // load and process the advert if needed
        AdView adView = (AdView) view.findViewById(R.id.adView);
        Settings settings = ((MainActivity) getActivity()).settings;
        // AdHelper sets the advert's visibility and starts loading in its constructor. Each
        // recreated view therefore gets a fresh helper bound to its own AdView.
        adHelper = new AdHelper(adView, settings);        // shows the advert only if adverts are enabled and not manually disabled

    }

    @Override
    public void onClick(View v) {
        // check which button was clicked
        switch (v.getId()) {
            // This case and the listener's findViewById check both rely on the created exit button
            // having the id R.id.button_exit.
            case R.id.button_exit: {
                // return to the previous screen
                getFragmentManager().popBackStack();
                break;
            }
            case R.id.button_event_sprint: {
                // Events are passed as GAME_TYPE numbers: 1 sprint, 2 hurdles, 3 long jump.
                loadGame(1);
                break;
            }
            case R.id.button_event_hurdles: {
                loadGame(2);
                break;
            }
            case R.id.button_event_longjump: {
                loadGame(3);
                break;
            }
        }
    }

    private void loadGame(int gameType) {
        Fragment newFragment = new GameViewFragment();
        Bundle args = new Bundle();
        args.putInt(GameViewFragment.GAME_TYPE, gameType);
        newFragment.setArguments(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container,newFragment);
        // Adding the transaction to the back stack lets back navigation from the game return to
        // this menu.
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
