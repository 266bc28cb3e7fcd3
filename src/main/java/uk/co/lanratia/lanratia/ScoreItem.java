package uk.co.lanratia.lanratia;

import java.util.Date;

/**
 * One finished race: the time in seconds (sprint, hurdles) or the distance in metres (long jump).
 */
public class ScoreItem {
    /**
     * Seconds, or metres when gameType is 3, matching the sort in ScoreList.
     */
    public double scoreTime;
    public Date date;
    public int gameType;
    /**
     * Not set by the constructor; getTopScores fills score_unit only.
     */
    public String score_unit;
    public String score_unit_full;

    public ScoreItem(double scoreTime, Date date, int gameType) {
        this.scoreTime = scoreTime;
        this.date = date;
        this.gameType = gameType;
    }
}
