package uk.co.lanratia.lanratia;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

/**
 * Hosts one game: builds the GameController once the layout has a size, runs the countdown, and
 * routes the screen's clicks.
 */
public class GameViewFragment extends Fragment implements View.OnClickListener {

    public GameController gameController;
    private ImageButton button_exit;
    private int gameType;
    public AdHelper adHelper;
    public TextView countdownText;

    /**
     * Argument key the game type is read from in onViewCreated.
     */
    public static String GAME_TYPE = "gameType";

    // Use this view to keep track of what's been displayed and that we're not doing it again
    private boolean viewSetup = false;
    private View mView;
    // Posts the countdown steps, so that leaving the screen can cancel them
    private Handler countdownHandler = new Handler();

    public GameViewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.game_view_fragment, container, false);

        ((MainActivity) getActivity()).gameInProgress = true;

        ImageView buttonGo = (ImageView) rootView.findViewById(R.id.button_go);
        Utilities.setUpButton(buttonGo, this);

        // Set up startgame_close button
        ImageView buttonStartClose = (ImageView) rootView.findViewById(R.id.button_startgame_close);
        Utilities.setUpButton(buttonStartClose, this);

        // Set up finishgame_close button
        ImageView buttonFinishClose = (ImageView) rootView.findViewById(R.id.button_finishgame_close);
        Utilities.setUpButton(buttonFinishClose, this);

        // Set up the Race Again button
        ImageView buttonRaceAgain = (ImageView) rootView.findViewById(R.id.button_endgame_raceagain);
        Utilities.setUpButton(buttonRaceAgain, this);

        // Set up the Facebook and Twitter buttons
        ImageView buttonShareFacebook = (ImageView) rootView.findViewById(R.id.button_endgame_sharefb);
        Utilities.setUpButton(buttonShareFacebook, this);
        ImageView buttonShareTwitter = (ImageView) rootView.findViewById(R.id.button_endgame_sharetw);
        Utilities.setUpButton(buttonShareTwitter, this);

        // Set up the Jump button
        ImageView buttonJump = (ImageView) rootView.findViewById(R.id.button_jump);
        Utilities.setUpButton(buttonJump, this);

        // Create the exit button
        this.button_exit = new ImageButton(getActivity());
        // Created here but only added to the canvas inside onGlobalLayout.
        Utilities.exitButtonCreate(this.button_exit);
        Utilities.setUpButton(this.button_exit, this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i("LANRATIA", "Started onViewCreated");

        ((MainActivity) getActivity()).playMusic("lanratia_ingame");

        // Which game type has been selected?
        gameType = getArguments().getInt(GameViewFragment.GAME_TYPE);

        // Make sure all fonts are correct
        Utilities.setFont((TextView) view.findViewById(R.id.label_startgame_title), "fonts/courbd.ttf", getActivity().getAssets());
        Utilities.setFont((TextView) view.findViewById(R.id.label_startgame_info), "fonts/courbd.ttf", getActivity().getAssets());
        Utilities.setFont((TextView) view.findViewById(R.id.label_finishgame_title), "fonts/courbd.ttf", getActivity().getAssets());
        Utilities.setFont((TextView) view.findViewById(R.id.label_timer), "fonts/courbd.ttf", getActivity().getAssets());
        Utilities.setFont((TextView) view.findViewById(R.id.label_finishgame_info), "fonts/courbd.ttf", getActivity().getAssets());
        Utilities.setFont((TextView) view.findViewById(R.id.label_finishgame_score), "fonts/courbd.ttf", getActivity().getAssets());

        // Take a reference to the current view
        mView = view;

        // Set up the game once the layout has a width and height;
        // the exit button being present means it's already been done
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Global layout fires many times; the exit button, added on the first pass, stops
                // setup running again.
                if (mView.findViewById(R.id.button_exit) == null) {

                    viewSetup = true;

                    // Exit button not added yet
                    // Get the game canvas and keep a reference to it
                    RelativeLayout canvas = (RelativeLayout) mView.findViewById(R.id.game_canvas);

                    // Calling exitButtonDraw() will add the button to the view
                    Utilities.exitButtonDraw(button_exit, canvas, mView);

                    // Create and draw the game itself
                    // Skin is hard-coded for now
                    Settings settings = ((MainActivity) getActivity()).settings;

                    gameController = new GameController(canvas, gameType, "fatrunner", mView.getMeasuredWidth(), mView.getMeasuredHeight(), settings, getActivity());

                    // Add a label which I can write a number into
                    countdownText = new TextView(gameController.context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    countdownText.setLayoutParams(params);
                    countdownText.setId(R.id.countdownplaceholder);
                    countdownText.setGravity(Gravity.CENTER);
                    countdownText.setTextColor(Color.BLACK);
                    countdownText.setTypeface(null, Typeface.BOLD);
                    // Text size given in dp, so the countdown digits are the same physical size on
                    // any screen density.
                    countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 100);
                    countdownText.setPadding(0, 0, 0, 0);
                    // Hidden until a countdown starts.
                    countdownText.setVisibility(View.GONE);

                    gameController.gameCanvas.addView(countdownText);

                    // Make the start dialogue visible
                    LinearLayout startgame_layout = (LinearLayout) mView.findViewById(R.id.startgame_container);
                    startgame_layout.setVisibility(View.VISIBLE);
                    startgame_layout.bringToFront();

                    // Play animation
                    AlphaAnimation anim = new AlphaAnimation(0, 1);
                    anim.setDuration(500); //You can manage the time of the blink with this parameter
                    startgame_layout.startAnimation(anim);

                    mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });


        // Create the ad!
        AdView adView = (AdView) view.findViewById(R.id.adView);

        Settings settings = ((MainActivity) getActivity()).settings;

        adHelper = new AdHelper(adView, settings);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the screen cancels the countdown, the race timer and a jump in the air, so
        // nothing runs on in the abandoned game
        countdownHandler.removeCallbacksAndMessages(null);
        if (gameController != null) {
            gameController.resetGame();
            if (gameController.timerHandler != null) {
                gameController.timerHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    public void onClick(View view) {

        switch (view.getId()) {
            // All three close buttons leave the game screen by popping the back stack.
            case R.id.button_exit:
            case R.id.button_startgame_close:
            case R.id.button_finishgame_close:
                getFragmentManager().popBackStack();
                break;
            case R.id.button_go:
                startRace();
                break;
            case R.id.button_endgame_raceagain:
                // Just call startRace again!
                Log.i("LANRATIA", "Click on raceagain");
                // The same controller and layout are reused; startRace resets the runner before
                // counting down again.
                LinearLayout finishgame_layout = (LinearLayout) getActivity().findViewById(R.id.finishgame_container);
                finishgame_layout.setVisibility(View.GONE);
                startRace();
                break;
            case R.id.button_endgame_sharefb:
                shareScore(1);
                break;
            case R.id.button_endgame_sharetw:
                shareScore(2);
                break;
            case R.id.button_jump:
                // Only reachable after the controller exists, since the jump button is shown only
                // by prepareForJump.
                gameController.pressedJumpButton();
                break;
        }

    }

    public void startRace() {

        // Resets the runner before the countdown so it stands at the start line while the numbers
        // show.
        gameController.resetGame();
        LinearLayout startgame_layout = (LinearLayout) getActivity().findViewById(R.id.startgame_container);
        startgame_layout.setVisibility(View.GONE);
        countdownText.setVisibility(View.VISIBLE);
        countdownText.setText("3");

        // Count down 3, 2, 1 one second apart, then start the race
        countdownHandler.postDelayed(new Runnable() {

            public void run() {
                // Looked up by id on every step rather than captured, so each step finds the label
                // that is on the canvas at that moment.
                TextView t = (TextView) gameController.gameCanvas.findViewById(R.id.countdownplaceholder);
                t.setText("2");
                countdownHandler.postDelayed(new Runnable() {
                    public void run() {
                        TextView t = (TextView) gameController.gameCanvas.findViewById(R.id.countdownplaceholder);
                        t.setText("1");
                        countdownHandler.postDelayed(new Runnable() {
                            public void run() {
                                TextView t = (TextView) gameController.gameCanvas.findViewById(R.id.countdownplaceholder);
                                t.setText("Race!");
                                // Start the race
                                gameController.startRace();

                                countdownHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        TextView t = (TextView) gameController.gameCanvas.findViewById(R.id.countdownplaceholder);
                                        t.setText("");
                                        t.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            }
                        }, 1000);
                    }
                }, 1000);
            }
        }, 1000);

    }

    public void shareScore(int service) {

        // 1 means Facebook and 2 means Twitter; any other value does nothing.
        switch (service) {

            case 1:
                // Facebook
                ((MainActivity)getActivity()).share_facebook(composeShareMessage());
                break;
            case 2:
                // Twitter
                ((MainActivity)getActivity()).share_twitter(composeShareMessage());
                break;
        }

    }

    public String composeShareMessage() {

        // Only valid after finishRace has set scoreItem; an unknown game type yields just the
        // trailing invitation.
        String returnMessage = "";

        // Generate a message based on Game Type

        switch (this.gameType) {

            case 1:
                // Sprint
                returnMessage = "I ran the Sprint event of Lanratia in " + String.format("%.3f", gameController.scoreItem.scoreTime) + " " +
                        gameController.scoreItem.score_unit_full + ".";
                break;
            case 2:
                // Hurdles
                returnMessage = "I ran the Hurdles event of Lanratia in " + String.format("%.3f", gameController.scoreItem.scoreTime) + " " +
                        gameController.scoreItem.score_unit_full + ".";
                break;
            case 3:
                // Long Jump
                returnMessage = "I jumped " + String.format("%.3f", gameController.scoreItem.scoreTime) + " " +
                        gameController.scoreItem.score_unit_full + " in the Long Jump event of Lanratia.";
                break;

        }

        // Add a weblink to the app
        returnMessage = returnMessage + " Can you beat me? Get Lanratia for FREE " + "http://www.game-site.example";

        return returnMessage;


    }

    }
