/*
 * Shows one game's top ten in a ListView. loadScores reads the scores from a new ScoreList and
 * hands them to a ScoreAdapter. The adapter inflates a scorelist_top10 row, or reuses a recycled
 * one, and binds the rank, the score with its unit, and the race's date and time in the device's
 * formats.
 */
package uk.co.lanratia.lanratia;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fills the high scores list with one game's top ten.
 */
public class ScoreListHelper {

    private Context context;
    private ListView listview;
    private Settings settings;

    public ScoreListHelper(Context context, ListView listview, Settings settings) {
        this.context = context;
        this.listview = listview;
        this.settings = settings;
    }

    public void loadScores(int gameId) {
        // A new ScoreList is built on each load; the list is read once, so later races appear only
        // after loadScores is called again.
        ArrayList<ScoreItem> scores = new ScoreList(settings, context).getTopScores(gameId);
        listview.setAdapter(new ScoreAdapter(scores));
    }

    private class ScoreAdapter extends ArrayAdapter<ScoreItem> {

        public ScoreAdapter(ArrayList<ScoreItem> scores) {
            super(context, R.layout.scorelist_top10, scores);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // convertView is null only when the list has no recycled row to offer, so
                // inflating happens just for new rows.
                v = LayoutInflater.from(context).inflate(R.layout.scorelist_top10, parent, false);
            }
            ScoreItem score = getItem(position);

            // rank and score on the top line, the date of the race below
            TextView topLine = (TextView) v.findViewById(R.id.topLine);
            // Rank is position plus one, so a first place of 10.5 seconds shows as "1. 10.500s";
            // the decimal separator follows the default locale.
            topLine.setText((position + 1) + ". " + String.format("%.3f", score.scoreTime) + score.score_unit);
            TextView bottomLine = (TextView) v.findViewById(R.id.bottomLine);
            // The date and time follow the device's locale and its 12- or 24-hour setting.
            bottomLine.setText(DateFormat.getDateFormat(context).format(score.date) + " "
                    + DateFormat.getTimeFormat(context).format(score.date));
            return v;
        }
    }
}
