/*
 * Robolectric tests of the main menu after start. After start the menu fragment shows its four
 * buttons and the advert slot, music is playing, the window is fullscreen and mHelper is set. The
 * settings panel must show the saved toggles, and the music toggle must stop playback and save the
 * change. Race must open the event choice, and exit must return to the menu. Adverts turned off in
 * saved settings must hide the advert slot on every screen.
 */
package uk.co.lanratia.lanratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void startShowsTheMenuFullScreenWithMusicAndAdvert() {
        MainActivity activity = Host.start().get();

        assertTrue(Host.fragment(activity) instanceof MainMenuFragment);
        for (int id : new int[]{R.id.button_race, R.id.button_settings, R.id.button_scores, R.id.button_extras}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertTrue(activity.music.isPlaying());
        // Tests the fullscreen bit in the window flags, whatever other flags are set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // No installer is set here, so Settings chooses Google.
        assertNotNull(activity.mHelper);
    }

    @Test
    public void settingsPanelShowsSavedTogglesAndSavesMusic() {
        MainActivity activity = Host.start().get();
        View panel = activity.findViewById(R.id.settings_container);
        // The panel exists in the layout but stays hidden until the settings button is tapped.
        assertFalse(panel.isShown());

        Host.tap(activity, R.id.button_settings);
        assertTrue(panel.isShown());
        ToggleButton music = (ToggleButton) activity.findViewById(R.id.toggle_music);
        ToggleButton performance = (ToggleButton) activity.findViewById(R.id.toggle_performance);
        // Saved defaults: music on, and enhancers off.
        assertTrue(music.isChecked());
        assertFalse(performance.isChecked());
        // The performance toggle stays disabled until the enhancer is purchased.
        assertFalse(performance.isEnabled());

        Host.tap(activity, R.id.toggle_music);
        assertFalse(activity.music.isPlaying());
        // A new Settings reads music off back from preferences.
        assertFalse(new Settings(activity).musicEnabled);

        Host.tap(activity, R.id.button_settings_close);
        assertFalse(panel.isShown());
    }

    @Test
    public void raceOpensTheEventChoiceAndExitReturns() {
        MainActivity activity = Host.start().get();

        Host.tap(activity, R.id.button_race);
        assertTrue(Host.fragment(activity) instanceof ChooseGameFragment);
        assertTrue(activity.findViewById(R.id.button_event_sprint).isShown());
        assertTrue(activity.findViewById(R.id.adView).isShown());

        Host.tap(activity, R.id.button_exit);
        assertTrue(Host.fragment(activity) instanceof MainMenuFragment);
    }

    @Test
    public void advertsOffHideTheAdvertSlot() {
        // Written before Host.start, so the activity's own Settings reads adverts off as it
        // starts.
        new Settings(RuntimeEnvironment.getApplication()).setAdvertsEnabled(false);
        MainActivity activity = Host.start().get();

        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        Host.tap(activity, R.id.button_race);
        // The slot stays hidden after moving to the Race screen.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }
}
