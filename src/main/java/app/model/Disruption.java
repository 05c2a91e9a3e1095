/*
 * Built from a full stored reset row: the constructor takes every column but assigns only the
 * display fields.
 */
package app.model;

/**
 * One stored reset: the progress lost, as the stored strings, its reason and its day of month.
 * Only the fields the calendar shows are kept.
 */
public class Disruption {
    public String notSmokeCigarettes;
    public String notSmokeTime;
    public String econMoney;
    public String notUseTar;
    public String notUseNicotine;
    public String econTime;
    public String prolongLife;
    public String reason;
    /**
     * Day of month only, for example 5; month and year are not kept here.
     */
    public int day;


    /**
     * id, year, month and time are accepted but dropped, so an instance can't be traced back to
     * its row or sorted by date.
     */
    public Disruption(int id, String notSmokeCigarettes, String notSmokeTime, String econMoney, String notUseTar,
                      String notUseNicotine, String econTime, String prolongLife, String reason, int year,
                      int month, int day, long time) {
        this.notSmokeCigarettes = notSmokeCigarettes;
        this.notSmokeTime = notSmokeTime;
        this.econMoney = econMoney;
        this.notUseTar = notUseTar;
        this.notUseNicotine = notUseNicotine;
        this.econTime = econTime;
        this.prolongLife = prolongLife;
        this.reason = reason;
        this.day = day;
    }

}
