package uk.co.lanratia.lanratia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part of a start under Robolectric: the media that MediaPlayer may play, then
 * MainActivity as Android starts it; and taps on the screen.
 */
public class Host {

    public static ActivityController<MainActivity> start() {
        // Reports every media source as 2000 ms long with no preparation delay, so the app's music
        // can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs create, start and resume; idle then runs the work they posted.
        idle();
        return controller;
    }

    public static void idle() {
        // Runs all work due now on the paused main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void wait(int millis) {
        // Moves the clock on, running delayed posts such as jump steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Object fragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    // menu > Race > event > Go, and the countdown
    public static GameViewFragment race(MainActivity activity, int eventButton) {
        tap(activity, R.id.button_race);
        tap(activity, eventButton);
        GameViewFragment game = (GameViewFragment) fragment(activity);
        tap(activity, R.id.button_go);
        // Waits 3100 ms so the countdown has ended before the test taps.
        wait(3100);
        return game;
    }

    // a touch on the left or right half of the run button bar
    public static void runTap(MainActivity activity, boolean left) {
        touch(activity, MotionEvent.ACTION_DOWN, left);
    }

    // one finger on each given half of the run button bar; the action is the last finger's
    public static void touch(MainActivity activity, int action, boolean... left) {
        View canvas = activity.findViewById(R.id.game_canvas);
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[left.length];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[left.length];
        for (int finger = 0; finger < left.length; finger++) {
            fingers[finger] = new MotionEvent.PointerProperties();
            fingers[finger].id = finger;
            places[finger] = new MotionEvent.PointerCoords();
            // 20 px either side of the middle and 5 px above the bottom, inside the button bar.
            places[finger].x = canvas.getWidth() / 2f + (left[finger] ? -20 : 20);
            places[finger].y = canvas.getHeight() - 5;
        }
        // Puts the last finger's index in the action. With one finger the shift is 0; with two
        // fingers, POINTER_DOWN refers to finger 1.
        action |= (left.length - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Arguments after the coordinates: meta state 0, button state 0, precision 1 by 1, device
        // 0, edge flags 0, source 0, flags 0.
        MotionEvent touch = MotionEvent.obtain(0, 0, action, left.length, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0);
        canvas.dispatchTouchEvent(touch);
        // The event must not be used after recycling.
        touch.recycle();
        idle();
    }

    // alternate taps until the runner has made that many moves, each tap a little later; a race
    // that stops taking taps ends the tapping and leaves the test to fail
    public static void runTo(MainActivity activity, GameViewFragment game, int moves, int millisPerTap) {
        // The 300-tap cap stops the loop when moves never reach the target.
        for (int taps = 0; runner(game).moves < moves && taps < 300; taps++) {
            runTap(activity, game.gameController.nextButton != 2);
            wait(millisPerTap);
        }
    }

    public static RunnerMan runner(GameViewFragment game) {
        try {
            // Reads the private field by name, so renaming runner1object fails here with an
            // AssertionError.
            Field runner = GameController.class.getDeclaredField("runner1object");
            runner.setAccessible(true);
            return (RunnerMan) runner.get(game.gameController);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // a row of the Extras shop list, bound as the list shows it
    public static View shopRow(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listView_extras);
        // A null convertView binds a fresh row on each call.
        return list.getAdapter().getView(position, null, list);
    }

    public static void buy(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listView_extras);
        // The row's id is passed as its position.
        list.performItemClick(shopRow(activity, position), position, position);
        idle();
    }

    public static View tap(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
        return view;
    }
}
