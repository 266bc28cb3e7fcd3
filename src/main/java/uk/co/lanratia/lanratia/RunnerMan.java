package uk.co.lanratia.lanratia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The runner on the track: its image, its position in moves along the track, and its run,
 * crouch and jump animations. Frames are drawables named after the skin: skin_01 .. skin_08 to
 * run, skin_jump01 to crouch and skin_jump02 .. skin_jump04 in the air.
 */
public class RunnerMan {

    /**
     * Six steps 80 ms apart, so every jump lasts 480 ms.
     */
    private static final int JUMP_STEPS = 6;
    private static final int JUMP_STEP_MS = 80;

    public int moves;
    /**
     * Starts at 0, so the runner stays on the start line until its owner sets it.
     */
    public int pixelsPerMove;
    public int runnerWidth;
    public int runnerHeight;
    public int startypos;
    public boolean currentlyJumping;

    private int startXpos;
    private String skin;
    private boolean performanceEnhancersEnabled;
    private Context context;
    private ImageView runnerImage;
    private RelativeLayout.LayoutParams params;
    private int frame;
    private JumpListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public RunnerMan(int startXpos, RelativeLayout gameCanvas, String skin, int screenHeight,
                     boolean performanceEnhancersEnabled, Context context) {
        this.startXpos = startXpos;
        this.skin = skin;
        this.performanceEnhancersEnabled = performanceEnhancersEnabled;
        this.context = context;

        // The runner is 30% of the screen high and stands on the button bar, which fills the
        // bottom quarter of the screen
        runnerHeight = (int) Math.floor(screenHeight * 0.3);
        runnerWidth = Utilities.calculateScaledWidth(runnerHeight, context.getResources(), frameId("_01"));
        // For a screen 800 high: runnerHeight 240, bar 200, so the runner's top is at 800 - 200 -
        // 240 = 360.
        startypos = screenHeight - (int) Math.floor(screenHeight / 4) - runnerHeight;

        runnerImage = new ImageView(context);
        runnerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new RelativeLayout.LayoutParams(runnerWidth, runnerHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = startypos;
        runnerImage.setLayoutParams(params);
        gameCanvas.addView(runnerImage);

        resetRunner();
    }

    public void setListener(JumpListener listener) {
        this.listener = listener;
    }

    // back to the start line, standing
    public void resetRunner() {
        // Cancels jump steps still waiting, so a jump under way cannot move the runner after the
        // reset.
        handler.removeCallbacksAndMessages(null);
        moves = 0;
        frame = 1;
        currentlyJumping = false;
        runnerImage.setTranslationX(0);
        runnerImage.setTranslationY(0);
        placeRunner();
        showFrame("_01");
    }

    // one move along the track; the performance enhancer doubles the runner's speed
    public void runRunner() {
        moves += performanceEnhancersEnabled ? 2 : 1;
        // Cycles 1 to 8 and back to 1, giving frames _01 to _08.
        frame = frame % 8 + 1;
        placeRunner();
        showFrame("_0" + frame);
    }

    public void crouch() {
        showFrame("_jump01");
    }

    // hop clear of a hurdle and land where the jump started
    public void shortJump() {
        jump(runnerHeight, 0, false);
    }

    // leap forward into the sandpit; the listener hears when the runner lands
    public void longJump() {
        jump(runnerHeight / 2, runnerWidth * 2, true);
    }

    private void jump(final int height, final int distance, final boolean longJump) {
        currentlyJumping = true;
        // Steps are posted for 80, 160 ... 480 ms from now and all run on the main thread.
        for (int step = 1; step <= JUMP_STEPS; step++) {
            final int thisStep = step;
            handler.postDelayed(new Runnable() {
                public void run() {
                    jumpStep(thisStep, height, distance, longJump);
                }
            }, step * JUMP_STEP_MS);
        }
    }

    private void jumpStep(int step, int height, int distance, boolean longJump) {
        // Progress runs 1/6 to 6/6. The sine peaks at 3/6 and is 0 at 6/6, so the runner lands at
        // take-off height. Negative Y is up. Each air frame shows for two steps.
        double progress = (double) step / JUMP_STEPS;
        runnerImage.setTranslationX((float) (distance * progress));
        runnerImage.setTranslationY((float) (-height * Math.sin(Math.PI * progress)));
        showFrame(progress < 0.34 ? "_jump02" : progress < 0.67 ? "_jump03" : "_jump04");

        if (step == JUMP_STEPS) {
            // A long jump leaves the X shift and currentlyJumping set; only resetRunner clears
            // them.
            if (longJump) {
                // the runner stays in the sandpit
                if (listener != null) {
                    listener.finishedLongJump();
                }
            } else {
                currentlyJumping = false;
                showFrame("_0" + frame);
            }
        }
    }

    private void placeRunner() {
        // The translation from a jump is added on top of this margin.
        params.leftMargin = startXpos + moves * pixelsPerMove;
        runnerImage.setLayoutParams(params);
    }

    private void showFrame(String frameName) {
        runnerImage.setImageResource(frameId(frameName));
    }

    private int frameId(String frameName) {
        // Gives 0 when the skin has no drawable of that name.
        return context.getResources().getIdentifier(skin + frameName, "drawable", context.getPackageName());
    }
}
