/*
 * Robolectric tests of the high-scores screen: scores of finished races, or ones saved straight
 * through ScoreList, are listed per event with a rank and a unit. One test shows that times list
 * shortest first and distances longest first, and that the list is read back from storage by a
 * later activity.
 */
package uk.co.lanratia.lanratia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    /**
     * Builds the row's view from the adapter with no view to reuse, then reads its topLine text.
     */
    private String topLine(MainActivity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.listView_scores);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.topLine)).getText().toString();
    }

    private int rows(MainActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listView_scores)).getAdapter();
        return adapter.getCount();
    }

    @Test
    public void aFinishedSprintIsListedInHighScores() {
        MainActivity activity = Host.start().get();
        GameViewFragment game = Host.race(activity, R.id.button_event_sprint);
        Host.runTo(activity, game, 100, 10);
        // scoreTime is read before the finish panel is closed, to compare with the listed row.
        double seconds = game.gameController.scoreItem.scoreTime;

        Host.tap(activity, R.id.button_finishgame_close);
        Host.tap(activity, R.id.button_exit);
        Host.tap(activity, R.id.button_scores);
        assertTrue(Host.fragment(activity) instanceof HighScoresFragment);
        assertEquals(1, rows(activity));
        // A row reads rank, a dot, the time to three decimals, then "s", e.g. "1. 10.250s".
        assertEquals("1. " + String.format("%.3f", seconds) + "s", topLine(activity, 0));

        Host.tap(activity, R.id.button_event_hurdles);
        assertEquals("Hurdles", ((TextView) activity.findViewById(R.id.label_high_scores_event)).getText().toString());
        // Scores are kept per event, so the sprint's time does not show under Hurdles.
        assertEquals(0, rows(activity));
    }

    @Test
    public void timesListShortestFirstAndJumpsLongestFirstAcrossRestarts() {
        Settings settings = new Settings(RuntimeEnvironment.getApplication());
        ScoreList scores = new ScoreList(settings, RuntimeEnvironment.getApplication());
        // The last argument is the event number; event 1 is the list the scores screen opens on,
        // and event 3 is the Long Jump list.
        scores.addScore(new ScoreItem(12.5, new Date(), 1));
        scores.addScore(new ScoreItem(10.25, new Date(), 1));
        scores.addScore(new ScoreItem(3.2, new Date(), 3));
        scores.addScore(new ScoreItem(4.125, new Date(), 3));
        // The scores were added through a separate ScoreList, and an activity is taken through a
        // full start-to-destroy cycle first, so the next activity can show them only if it reads
        // them back from storage.
        Host.start().pause().stop().destroy();

        MainActivity activity = Host.start().get();
        Host.tap(activity, R.id.button_scores);
        // Times sort ascending: 10.25 ranks above 12.5 though it was added second.
        assertEquals("1. 10.250s", topLine(activity, 0));
        assertEquals("2. 12.500s", topLine(activity, 1));

        Host.tap(activity, R.id.button_event_longjump);
        assertEquals("Long Jump", ((TextView) activity.findViewById(R.id.label_high_scores_event)).getText().toString());
        // Distances sort descending and show "m": 4.125 ranks above 3.2, which shows padded to
        // "3.200m".
        assertEquals("1. 4.125m", topLine(activity, 0));
        assertEquals("2. 3.200m", topLine(activity, 1));
    }
}
