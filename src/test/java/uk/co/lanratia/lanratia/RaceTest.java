/*
 * Robolectric tests that drive MainActivity through whole races by way of the Host helper:
 * choosing an event, the countdown, alternate taps that move the runner, jumps, the finish panel,
 * leaving early and sharing a result. Each test starts its own activity, then checks the runner's
 * move count, which views are visible and the fields of the fragment's gameController. Between
 * steps, Host.wait and Host.idle let timed work on the main looper run, so the countdown, jumps
 * and store answers come due within the test.
 */
package uk.co.lanratia.lanratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RaceTest {

    /**
     * Casts to TextView, so an id whose view is not a TextView throws ClassCastException instead
     * of returning text.
     */
    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    private boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void sprintCountsDownAndFinishesAfterAHundredAlternateTaps() {
        MainActivity activity = Host.start().get();
        Host.tap(activity, R.id.button_race);
        Host.tap(activity, R.id.button_event_sprint);
        GameViewFragment game = (GameViewFragment) Host.fragment(activity);
        Host.tap(activity, R.id.button_go);
        TextView countdown = (TextView) activity.findViewById(R.id.countdownplaceholder);
        // Each value is checked before the wait, so this asserts "3" at once, then "2", "1" and
        // "Race!" one second apart.
        for (String shown : new String[]{"3", "2", "1", "Race!"}) {
            assertEquals(shown, countdown.getText().toString());
            Host.wait(1000);
        }
        RunnerMan runner = Host.runner(game);

        // The boolean picks which side is tapped: only a tap on the side other than the last adds
        // a move, and a MOVE event adds none, so the count stays at 1 until the false tap.
        Host.runTap(activity, true);
        assertEquals(1, runner.moves);
        Host.touch(activity, MotionEvent.ACTION_MOVE, false);
        assertEquals(1, runner.moves);
        Host.runTap(activity, true);
        assertEquals(1, runner.moves);
        // The second child of game_canvas is a bar of images; each counted move turns the next
        // image green, child 0 after move 1 and child 1 after move 2.
        LinearLayout bar = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.game_canvas)).getChildAt(1);
        assertEquals(R.drawable.button_green, shadowOf(((ImageView) bar.getChildAt(0)).getDrawable()).getCreatedFromResId());
        Host.runTap(activity, false);
        assertEquals(2, runner.moves);
        assertEquals(R.drawable.button_green, shadowOf(((ImageView) bar.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // a second finger down while the first still touches
        Host.touch(activity, MotionEvent.ACTION_POINTER_DOWN, false, true);
        assertEquals(3, runner.moves);

        // Taps on until the runner has 100 moves, the distance at which the finish panel appears.
        Host.runTo(activity, game, 100, 20);
        assertEquals(100, runner.moves);
        assertTrue(shown(activity, R.id.finishgame_container));
        double seconds = game.gameController.elapsedtime;
        assertTrue(seconds > 0);
        // The label shows elapsedtime to three decimals in the default locale, e.g. 12.3456 gives
        // "12.346 seconds".
        assertEquals(String.format("%.3f", seconds) + " seconds", text(activity, R.id.label_finishgame_score));
    }

    @Test
    public void hurdlesWaitForJumpAtEachHurdle() {
        MainActivity activity = Host.start().get();
        GameViewFragment game = Host.race(activity, R.id.button_event_hurdles);
        RunnerMan runner = Host.runner(game);

        // The runner stops at moves 18 and 61; there the jump button shows and taps on either side
        // add nothing until the runner has jumped.
        for (int hurdle : new int[]{18, 61}) {
            Host.runTo(activity, game, hurdle, 10);
            assertTrue(shown(activity, R.id.button_jump));
            Host.runTap(activity, true);
            Host.runTap(activity, false);
            assertEquals(hurdle, runner.moves);

            Host.tap(activity, R.id.button_jump);
            assertFalse(shown(activity, R.id.button_jump));
            assertTrue(runner.currentlyJumping);
            Host.runTap(activity, true);
            assertEquals(hurdle, runner.moves);
            // A jump lasts under 600 ms; taps made while currentlyJumping is true add no moves
            // either.
            Host.wait(600);
            assertFalse(runner.currentlyJumping);
        }
        Host.runTo(activity, game, 100, 10);
        assertTrue(shown(activity, R.id.finishgame_container));
    }

    @Test
    public void longJumpScoresTenOverTheRunUpSeconds() {
        MainActivity activity = Host.start().get();
        GameViewFragment game = Host.race(activity, R.id.button_event_longjump);

        // The long jump run-up ends at 56 moves, where the jump button appears.
        Host.runTo(activity, game, 56, 50);
        assertTrue(shown(activity, R.id.button_jump));
        Host.tap(activity, R.id.button_jump);
        // Run-up time is finishtime minus starttime in milliseconds, over 1000.
        double runUpSeconds = (game.gameController.finishtime.getTime() - game.gameController.starttime.getTime()) / 1000.0;
        // The score waits for the landing, so the finish panel is still hidden right after the
        // jump.
        assertFalse(shown(activity, R.id.finishgame_container));
        Host.wait(600);

        assertTrue(shown(activity, R.id.finishgame_container));
        double metres = game.gameController.scoreItem.scoreTime;
        assertEquals(String.format("%.3f", metres) + " metres", text(activity, R.id.label_finishgame_score));
        // Delta 0 needs the same rounding as the game: a 3.0 s run-up gives 10 / 3.0 * 1000 =
        // 3333.33, rounded to 3333, so 3.333 metres.
        assertEquals(Math.round(10 / runUpSeconds * 1000) / 1000.0, metres, 0);
    }

    @Test
    public void leavingStopsTheCountdownAndAJumpInTheAir() {
        MainActivity activity = Host.start().get();
        GameViewFragment game = Host.race(activity, R.id.button_event_longjump);
        Host.runTo(activity, game, 56, 10);
        Host.tap(activity, R.id.button_jump);
        Host.tap(activity, R.id.button_exit);
        Host.wait(600);
        // Exiting mid-jump means the landing records no score.
        assertNull(game.gameController.scoreItem);

        Host.tap(activity, R.id.button_event_sprint);
        game = (GameViewFragment) Host.fragment(activity);
        Host.tap(activity, R.id.button_go);
        Host.wait(1000);
        Host.tap(activity, R.id.button_exit);
        Host.wait(3000);
        // Exiting one second into the countdown stops it, so even after the remaining seconds the
        // race never sets starttime.
        assertNull(game.gameController.starttime);
        assertTrue(Host.fragment(activity) instanceof ChooseGameFragment);
    }

    @Test
    public void performanceEnhancerDoublesEachMove() {
        // Both settings are written before the activity starts, so the race picks them up from the
        // start.
        Settings settings = new Settings(RuntimeEnvironment.getApplication());
        settings.setPerformanceEnhancersPurchased(true);
        settings.setPerformanceEnhancersEnabled(true);
        MainActivity activity = Host.start().get();
        GameViewFragment game = Host.race(activity, R.id.button_event_sprint);

        Host.runTap(activity, true);
        assertEquals(2, Host.runner(game).moves);
        // After the first tap (true), taps 2 to 50 alternate false, true, and so on; 50 counted
        // taps at two moves each reach 100.
        for (int tap = 2; tap <= 50; tap++) {
            Host.runTap(activity, tap % 2 == 1);
        }
        assertTrue(shown(activity, R.id.finishgame_container));
    }

    @Test
    public void raceAgainExitAndResumeMidRace() {
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();
        GameViewFragment game = Host.race(activity, R.id.button_event_sprint);
        Host.runTo(activity, game, 100, 10);

        Host.tap(activity, R.id.button_endgame_raceagain);
        assertFalse(shown(activity, R.id.finishgame_container));
        // Race again resets the runner to 0 moves and restarts the countdown at "3".
        assertEquals(0, Host.runner(game).moves);
        assertEquals("3", text(activity, R.id.countdownplaceholder));
        Host.wait(3000);
        Host.runTap(activity, true);
        assertEquals(1, Host.runner(game).moves);

        Host.tap(activity, R.id.button_exit);
        assertTrue(Host.fragment(activity) instanceof ChooseGameFragment);

        Host.tap(activity, R.id.button_event_hurdles);
        assertTrue(Host.fragment(activity) instanceof GameViewFragment);
        // Pausing and resuming during a race leaves the game and shows MainMenuFragment.
        controller.pause().resume();
        Host.idle();
        assertTrue(Host.fragment(activity) instanceof MainMenuFragment);
    }

    @Test
    public void shareButtonsOpenLinksCarryingTheScore() {
        MainActivity activity = Host.start().get();
        GameViewFragment game = Host.race(activity, R.id.button_event_sprint);
        Host.runTo(activity, game, 100, 10);
        String message = game.composeShareMessage();
        // The message is checked only by prefix, since the time after it varies from run to run.
        assertTrue(message.startsWith("I ran the Sprint event of Lanratia in "));

        Host.tap(activity, R.id.button_endgame_sharefb);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // getQueryParameter decodes the value, so this compares the message with the URL-encoding
        // removed.
        assertEquals(message, facebook.getData().getQueryParameter("caption"));

        Host.tap(activity, R.id.button_endgame_sharetw);
        Uri twitter = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals(message, twitter.getQueryParameter("text"));
    }
}
