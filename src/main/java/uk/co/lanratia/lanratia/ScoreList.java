/*
 * Stores each finished race as one SQLite row of game type, score and date (in milliseconds) in
 * the scores table. addScore writes a row and getTopScores reads back up to ten rows for one game,
 * best first. Each call opens the database itself and closes it before returning.
 */
package uk.co.lanratia.lanratia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * The local database of finished races, one table of scores by game type.
 */
public class ScoreList extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lanratia_scores.db";
    private static final int DATABASE_VERSION = 1;

    // the scores do not depend on the settings
    public ScoreList(Settings settings, Context context) {
        // The Settings argument is not used; only the context, file name and version reach the
        // helper.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not yet exist, so changing this schema
        // leaves existing installs with the old table.
        db.execSQL("CREATE TABLE scores (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "gametype INTEGER NOT NULL, score REAL NOT NULL, date INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addScore(ScoreItem scoreItem) {
        ContentValues values = new ContentValues();
        values.put("gametype", scoreItem.gameType);
        values.put("score", scoreItem.scoreTime);
        // The date is stored as epoch milliseconds, and getTopScores turns it back into a Date
        // with getLong.
        values.put("date", scoreItem.date.getTime());
        SQLiteDatabase db = getWritableDatabase();
        db.insert("scores", null, values);
        db.close();
    }

    // the ten best scores of one game: the shortest times, or the longest jumps
    public ArrayList<ScoreItem> getTopScores(int gameType) {
        // Game type 3 is the only one scored as a distance, so it sorts largest first; every other
        // type sorts smallest time first.
        boolean isDistance = (gameType == 3);
        String order = isDistance ? "score DESC" : "score ASC";

        ArrayList<ScoreItem> scores = new ArrayList<ScoreItem>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("scores", new String[]{"score", "date"}, "gametype = ?",
                new String[]{String.valueOf(gameType)}, null, null, order, "10");
        while (cursor.moveToNext()) {
            ScoreItem item = new ScoreItem(cursor.getDouble(0), new Date(cursor.getLong(1)), gameType);
            // Only score_unit is filled here; score_unit_full stays null.
            item.score_unit = isDistance ? "m" : "s";
            scores.add(item);
        }
        cursor.close();
        db.close();
        return scores;
    }
}
