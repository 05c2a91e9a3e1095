package app.model;

import app.util.QuitData;

/**
 * A day range from startDay to endDay in steps of stepDays for one screen mode.
 */
public class Goal {
    public QuitData.Screen mode;
    public int startDay;
    public int endDay;
    public int stepDays;


    public Goal(QuitData.Screen mode, int from, int to, int step) {
        this.mode = mode;
        this.startDay = from;
        this.endDay = to;
        this.stepDays = step;
    }

}
