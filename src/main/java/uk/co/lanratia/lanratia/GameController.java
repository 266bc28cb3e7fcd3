package uk.co.lanratia.lanratia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

/**
 * Builds one race on a supplied canvas: lays out the track, buttons and game-type props, turns
 * taps into runner moves and keeps the timer and score.
 */
public class GameController {

    private static String TAG = "LANRATIA";
    // Needs to know about the screen
    private int screenWidth, screenHeight;
    private Settings settings;
    private String skin;
    private int gameType;
    // Reference to the canvas where all the game sprites are
    public RelativeLayout gameCanvas;
    public Context context;
    private RunnerMan runner1object;
    private LinearLayout buttonBar;
    private ImageView button1, button2, buttonJump;
    private Activity activity;

    // Hurdles
    public int hurdle1_trigger;
    public int hurdle2_trigger;


    // Finish line
    private int finishXpos;

    private int movesToFinish;
    /**
     * Button state: 0 means either run button may start the race, 1 and 2 mean that button is
     * expected next, 3 means no run input is accepted and 4 means waiting for the jump button.
     */
    public int nextButton; // Which button to press next

    // Timekeeping
    public Handler timerHandler;
    public Date starttime;
    public Date finishtime;
    public ScoreItem scoreItem;
    public double elapsedtime;
    private int startXpos;
    public TextView timerLabel;

    private int pixelsPerMove; // Changes depending on the size of the device so the
    private int positionsToMove; // finish line is ALWAYS at the end of the track
    private int runnerHeight;

    /**
     * Redraws the elapsed seconds every 100 ms until removed.
     */
    private Runnable mUpdateTimerTask = new Runnable() {
        public void run() {
            // Reads starttime, so this task must only be posted after startRace has set it.
            takeTime();
            timerLabel.setText(String.format("%.3f", elapsedtime) + "s");
            timerHandler.postDelayed(this, 100);
        }
    };

    // Takes finishtime as now and elapsedtime as the seconds since starttime
    private void takeTime() {
        finishtime = new Date();
        elapsedtime = (double) (finishtime.getTime() - starttime.getTime()) / 1000;
    }

    // I need to know the Game type, screen size, and the skin
    public GameController(RelativeLayout gameCanvas, int gameType, String skin, int screenWidth, int screenHeight, Settings settings, Activity activity) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.settings = settings;
        this.skin = skin;
        this.gameType = gameType;
        this.gameCanvas = gameCanvas;
        this.context = activity.getApplicationContext();
        this.activity = activity;
        // Starts at 3 so taps on the run buttons are ignored until startRace sets 0.
        this.nextButton = 3;

        timerLabel = (TextView)activity.findViewById(R.id.label_timer);

        // Initialise stuff
        setUpView();

    }

    private void setUpView() {
        // Work out how big the whole Track is going to be
        double trackLength = screenWidth * 0.9;
        Log.i(TAG, "Track length = " + trackLength);
        // The start line should be in the middle of the device and the whole
        // track should be 90% of the screen width
        this.startXpos = (int) Math.ceil((screenWidth - trackLength) / 2);
        Log.i(TAG, "Starting position = " + startXpos);

        // Number of moves that it will take to complete the race
        this.movesToFinish = 100;

        // Draw the runners
        // The runner needs the starting x pos and the adjustment for the bottom of the device
        this.runner1object = new RunnerMan(startXpos, gameCanvas, skin, screenHeight,
                settings.performanceEnhancersEnabled, context);

        // Work out the number of pixels per move now
        this.pixelsPerMove = (int) Math.floor((trackLength - runner1object.runnerWidth) / this.movesToFinish);
        this.finishXpos = (this.pixelsPerMove * this.movesToFinish) + startXpos;
        runner1object.pixelsPerMove = this.pixelsPerMove;

        // Blue and red buttons sit at the bottom, centred
        createButtons();

        switch (gameType) {
            case 1:
                // Sprint
                drawFinishLine();
                break;
            case 2:
                // Hurdles
                hurdles_setup();
                break;
            case 3:
                // Long Jump
                longjump_setup();
                break;
        }

        // Register to know about button presses and run the appropriate code
        this.gameCanvas.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

            // While the runner is in the air every tap is swallowed, so it cannot move mid-jump.
            // Only a finger going down is a press; moving or lifting one is not.
            int action = event.getActionMasked();
            int finger = event.getActionIndex();
            if (!runner1object.currentlyJumping &&
                    (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)) {

                // Hit test is done against the bar's bounds on the canvas rather than on the
                // button views: the left half is button 1 and the right half is button 2. There is
                // no lower bound on y because the bar sits against the bottom edge.
                if ((int) event.getX(finger) > buttonBar.getLeft() &&
                        (int) event.getX(finger) < buttonBar.getLeft() + (buttonBar.getWidth() / 2) &&
                        (int) event.getY(finger) > buttonBar.getTop() &&
                        (nextButton == 1 || nextButton == 0)) {
                    // is Button 1 and next button is 1 or 0 (0 for the start of the race)
                    moveRunner(1, 2);
                } else if ((int) event.getX(finger) > buttonBar.getLeft() + (buttonBar.getWidth() / 2) &&
                        (int) event.getX(finger) < buttonBar.getLeft() + buttonBar.getWidth() &&
                        (int) event.getY(finger) > buttonBar.getTop() &&
                        (nextButton == 2 || nextButton == 0)) {
                    // is Button 2 and next button is 2 or 0 (0 for the start of the race)
                    moveRunner(2, 1);
                }

            }
            // Returning true for every touch, including taps that miss, keeps this listener
            // receiving the whole gesture.
            return true; // indicate event was handled

            }

        });

        this.resetGame();

    }

    public void resetGame() {
        this.runner1object.resetRunner();
    }

    private void createButtons() {

        // Figure out how tall the button should be...
        int buttonHeight = (int) Math.floor(screenHeight / 4);
        // ... figure out the width based on the above
        int buttonWidth = Utilities.calculateScaledWidth(buttonHeight, this.context.getResources(), R.drawable.button_blue);

        this.buttonBar = new LinearLayout(this.context);
        this.buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth * 2, buttonHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The bar is two buttons wide, so subtracting one button width centres it.
        params.leftMargin = (int) Math.floor(screenWidth / 2) - buttonWidth; // centre it
        // Stick the bar down the bottom edge, margin set from the top...
        params.topMargin = screenHeight - buttonHeight;
        this.buttonBar.setLayoutParams(params);
        // Add it to the gameCanvas
        this.gameCanvas.addView(this.buttonBar, 1);

        this.button1 = new ImageView(this.context);
        this.button1.setImageResource(R.drawable.button_blue);
        this.button1.setAdjustViewBounds(true);
        this.button1.setScaleType(ImageView.ScaleType.FIT_START);
        this.buttonBar.addView(this.button1);

        this.button2 = new ImageView(this.context);
        this.button2.setImageResource(R.drawable.button_red);
        this.button2.setScaleType(ImageView.ScaleType.FIT_START);
        this.buttonBar.addView(this.button2);

        // Position the Jump button
        RelativeLayout.LayoutParams jumpButtonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        jumpButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        jumpButtonParams.leftMargin = (int) Math.ceil(screenWidth / 2 - (buttonWidth / 2));
        // screenHeight / 2 and buttonHeight / 2 are integer divisions, so ceil has nothing to
        // round; the jump button ends up centred to within a pixel.
        jumpButtonParams.topMargin = (int) Math.ceil(screenHeight / 2 - buttonHeight / 2);

        this.buttonJump = (ImageView) this.activity.findViewById(R.id.button_jump);
        this.buttonJump.setLayoutParams(jumpButtonParams);
        this.buttonJump.setScaleType(ImageView.ScaleType.FIT_START);
    }

    private void drawFinishLine() {
        // First off put the finish line at the end of the visible drawn line
        ImageView flagImage = new ImageView(this.context);
        flagImage.setImageResource(R.drawable.finish_flag_large);

        // Want the flag to be a quarter of the height of the device
        int flagHeight = (int) Math.floor(screenHeight * 0.25);
        // Figure out the actual width
        int flagWidth = Utilities.calculateScaledWidth(flagHeight, this.context.getResources(), R.drawable.finish_flag_large);

        // Want the bottom of the flag to be level with the bottom of the runner
        int flagYPos = this.runner1object.startypos + this.runner1object.runnerHeight - flagHeight;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(flagWidth, flagHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The flag's right edge lines up with the runner's right edge at the finish position.
        params.leftMargin = this.finishXpos - flagWidth + this.runner1object.runnerWidth;
        params.topMargin = flagYPos;
        flagImage.setLayoutParams(params);
        flagImage.setScaleType(ImageView.ScaleType.FIT_START);
        // Resize the bitmap to the calculated flag size
        Bitmap bm = Utilities.resizeBitmap(R.drawable.finish_flag_large, flagHeight, flagWidth, this.context.getResources());
        flagImage.setImageBitmap(bm);
        this.gameCanvas.addView(flagImage);


    }

    /**
     *
     * @param thisButton Which button was pressed
     * @param nextButton Which button is expected to be pressed next to continue the run
     */
    private void moveRunner(int thisButton, int nextButton) {
        // The runner moves before the finish check, so the move that reaches movesToFinish ends
        // the race and no trigger is checked for it.
        runner1object.runRunner();
        changeButtonColours(thisButton);

        // Next button has been pressed...
        this.nextButton = nextButton;

        // See if the race is finished yet or not...
        if (isRaceOver()) {

            finishRace();

        } else {

            // Check to see if there are any triggers...
            checkForTriggers();

        }
    }

    private boolean isRaceOver() {
        // Uses >= so a move count past the finish still ends the race.
        return runner1object.moves >= movesToFinish;
    }

    private void changeButtonColours(int button) {

        if (button == 1) {
            this.button1.setImageResource(R.drawable.button_green);
            this.button2.setImageResource(R.drawable.button_red);
        }

        if (button == 2) {
            this.button1.setImageResource(R.drawable.button_blue);
            this.button2.setImageResource(R.drawable.button_green);
        }

        if (button == 0) {
            this.button1.setImageResource(R.drawable.button_blue);
            this.button2.setImageResource(R.drawable.button_red);
        }

    }

    public void finishRace() {
        // Finish the game
        // Record the score and save to the local db
        // Set nextButton to something not relevant
        nextButton = 3;

        // Change the button colours
        changeButtonColours(0);

        try {
            // timerHandler is only created in startRace, so removing callbacks can fail if the
            // race was never started; the failure is swallowed.
            timerHandler.removeCallbacks(mUpdateTimerTask);
        } catch (Exception e) {

        }

        if (gameType == 1 || gameType == 2) {
            // The time at the finish, not at the last timer tick
            takeTime();
            this.scoreItem = new ScoreItem(elapsedtime, new Date(), gameType);
            this.scoreItem.score_unit = "s";
            this.scoreItem.score_unit_full = "seconds";

        } else if (gameType == 3) {
            // Long Jump -- the score is a distance
            this.scoreItem = new ScoreItem(elapsedtime, new Date(), gameType);
            this.scoreItem.score_unit = "m";
            this.scoreItem.score_unit_full = "metres";

        }

        // Populate the final screen
        TextView label_finishscore = (TextView)activity.findViewById(R.id.label_finishgame_score);
        label_finishscore.setText(String.format("%.3f", this.scoreItem.scoreTime) + " " +
                this.scoreItem.score_unit_full);

        // Saves the score before the finish panel is shown.
        ScoreList scorelist = new ScoreList(settings, this.context);
        scorelist.addScore(this.scoreItem);

        LinearLayout finishgame_layout = (LinearLayout) activity.findViewById(R.id.finishgame_container);
        finishgame_layout.setVisibility(View.VISIBLE);
        finishgame_layout.bringToFront();

        // Play animation
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(500); //You can manage the time of the blink with this parameter
        finishgame_layout.startAnimation(anim);

    }

    public void startRace() {

        // Set the start time to now
        this.starttime = new Date();

        // Set the button to start the race
        nextButton = 0;

        // A new Handler per race. The previous one is not kept, so any timer task still posted on
        // it keeps running.
        timerHandler = new Handler();
        timerHandler.post(mUpdateTimerTask);

    }

    private void hurdles_setup() {

        // Hurdle triggers at:
        //  - 1st hurdle
        //  - 2nd hurdle
        // If this method's being called we know the runners and buttons are present
        drawFinishLine();

        // Draw the hurdles
        ImageView hurdle1image = new ImageView(this.context);
        hurdle1image.setImageResource(R.drawable.hurdle);
        ImageView hurdle2image = new ImageView(this.context);
        hurdle2image.setImageResource(R.drawable.hurdle);

        // Figure out how tall and wide the hurdles should be
        // Hurdles are 66% of the runner height
        int hurdleHeight = (int) Math.ceil(runner1object.runnerHeight * 0.66);
        // Figure out the width based on the height
        int hurdleWidth = Utilities.calculateScaledWidth(hurdleHeight, this.context.getResources(), R.drawable.hurdle);

        // Figure out the start x position of the hurdles
        // Should go 40% and 80% of the way down the track
        int tracklength = this.finishXpos - this.startXpos;
        // Set hurdle 1's trigger to when the runner has moved past hurdle 1
        this.hurdle1_trigger = 18;
        // Set hurdle 2's trigger to when the runner has moved past hurdle 2
        this.hurdle2_trigger = 61;

        // Centre of the hurdle at 40% and 80% of the distance from start to finish; with an 800 px
        // span, start 50 and a 40 px hurdle, hurdle 1 sits at x = 350.
        int hurdle1position = ((int) Math.ceil((tracklength * 0.4) - (hurdleWidth / 2))) + this.startXpos;
        int hurdle2position = ((int) Math.ceil((tracklength * 0.8) - (hurdleWidth / 2))) + this.startXpos;

        // Hurdle y position just like the finish line
        int hurdleYPos = this.runner1object.startypos + this.runner1object.runnerHeight - hurdleHeight;

        // Position the hurdle correctly
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(hurdleWidth, hurdleHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.leftMargin = hurdle1position;
        params.topMargin = hurdleYPos;
        hurdle1image.setLayoutParams(params);
        hurdle1image.setScaleType(ImageView.ScaleType.FIT_START);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(hurdleWidth, hurdleHeight);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params2.leftMargin = hurdle2position;
        params2.topMargin = hurdleYPos;
        hurdle2image.setLayoutParams(params2);
        hurdle2image.setScaleType(ImageView.ScaleType.FIT_START);

        // Add 'em to the canvas
        this.gameCanvas.addView(hurdle1image, 1);
        // Both hurdles use index 1, so hurdle 2 ends up below hurdle 1 in draw order and both stay
        // below later additions.
        this.gameCanvas.addView(hurdle2image, 1);

    }

    // Public method that gets called from moveRunner() that check for triggers
    public void checkForTriggers() {

        switch (this.gameType) {

            case 2:
                // Check if the moves made match the hurdle trigger points
                if (runner1object.moves == hurdle1_trigger || runner1object.moves == hurdle2_trigger) {
                    // Prepare the runner to jump and change the next button to jump
                    prepareForJump();
                }
                break;
            case 3:
                // The take-off point for the long jump run-up.
                if (runner1object.moves == 56) {
                    prepareForJump();
                }

                break;
        }

        Log.i(TAG, "Finished checking triggers");
    }

    public void prepareForJump() {
        // Set the next button to 4 which = waiting to jump
        nextButton = 4;

        // Show the crouch image
        runner1object.crouch();

        // Display the jump button
        showJumpButton(true);
    }

    public void showJumpButton(boolean toggle) {

        if (toggle) {
            this.buttonJump.setVisibility(View.VISIBLE);
        } else {
            this.buttonJump.setVisibility(View.GONE);
        }

    }

    public void pressedJumpButton() {

        // Remove the button
        showJumpButton(false);

        // Set next button to 0
        nextButton = 0;

        switch (this.gameType) {

            case 2:
                // Short Jump
                this.runner1object.shortJump();
                break;
            case 3:
                // Finish the race once the jump animation ends
                JumpListener lst = new JumpListener() {
                    @Override
                    public void finishedLongJump() {
                        Log.i(TAG, "Long jump finished");
                        finishRace();
                    }
                };

                // The listener is set before longJump starts so the end of the animation can
                // trigger finishRace.
                runner1object.setListener(lst);

                // Calculate score: the faster the run-up, the longer the jump
                takeTime();
                this.timerHandler.removeCallbacks(mUpdateTimerTask);
                // The distance is 10 divided by the run-up seconds; a 5 s run-up gives 2.000 m. If
                // the run-up time is 0 the result is infinite.
                this.elapsedtime = 1 / elapsedtime;
                this.elapsedtime = this.elapsedtime * 10;
                // 3 dp
                this.elapsedtime = (int) Math.round(this.elapsedtime * 1000);
                this.elapsedtime = this.elapsedtime / 1000;


                // Start jump animation
                runner1object.longJump();

                break;
        }



    }



    public void longjump_setup() {
        // Need to place a sandpit...
        Log.i(TAG, "Setting up long jump");

        ImageView sandpitimage = new ImageView(this.context);
        sandpitimage.setImageResource(R.drawable.sandpit);

        // 40% of the device size
        int sandpit_width = (int) Math.ceil(this.screenWidth * 0.4);
        // Find the height
        int sandpit_height = Utilities.calculateScaledHeight(sandpit_width, this.context.getResources(), R.drawable.sandpit);
        Log.i(TAG, "Sandpit height = " + sandpit_height + ", sandpit width = " + sandpit_width);

        // Y pos based on the bottom of the runner
        int sandpitYPos = (int) Math.ceil(this.runner1object.startypos +
                this.runner1object.runnerHeight - (sandpit_height * 0.7));
        Log.i(TAG, "Sandpit ypos = " + sandpitYPos);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sandpit_width, sandpit_height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Sits from 60% of the screen width, so the pit and its 40% width reach the right edge.
        params.leftMargin = (int) Math.ceil(this.screenWidth * 0.6);
        params.topMargin = sandpitYPos;
        sandpitimage.setLayoutParams(params);
        // FIT_END pins the image to the bottom right of its bounds.
        sandpitimage.setScaleType(ImageView.ScaleType.FIT_END);
        this.gameCanvas.addView(sandpitimage, 1);

        // Don't show the timer label...
        this.timerLabel.setVisibility(View.GONE);
    }


}
