/*
 * Holds one consumption target (count, kind, value text, note and a compact flag), turns it into a
 * localized display string and can travel as a Parcel. For kinds that AppUtils.isTimeTarget
 * accepts, the value is split by parseTriplet into years, months and days for formatDuration. For
 * other kinds it is an integer routed by kind to the cigarette, money, tar or nicotine formatter.
 * The money formatters read the "valuta" preference from App.preferences, so those preferences
 * must be available before format runs for that kind.
 */
package app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppUtils;
import app.util.QuitData;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

public class Consumption implements Parcelable {
    private String value;
    private String note;
    private int kind;
    private boolean compact;
    private int count;


    public Consumption(int count, int kind, String value, String note, boolean compact) {
        this.count = count;
        this.kind = kind;
        this.value = value;
        this.note = note;
        this.compact = compact;
    }


    private Consumption(Parcel in) {
        count = in.readInt();
        kind = in.readInt();
        value = in.readString();
        note = in.readString();
        // compact travels as an int, 1 for true, matching writeToParcel.
        compact = in.readInt() == 1;
    }


    public boolean isCompact() {
        return compact;
    }


    public void update(String value, String note, boolean compact) {
        this.value = value;
        this.note = note;
        this.compact = compact;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public int getKind() {
        return kind;
    }


    public String getNote() {
        return note;
    }


    public int getCount() {
        return count;
    }


    public String getValue() {
        return value;
    }


    /**
     * The compact argument, not the stored compact field, chooses the short formats. kind must be
     * a valid index into QuitData.targetTitleIds, and the capitalized title always gets a trailing
     * space.
     */
    public String format(Context context, boolean compact) {
        String stats = AppUtils.capitalizeFirst(context.getString(QuitData.targetTitleIds[kind])) + " ";

        if (AppUtils.isTimeTarget(kind)) {
            int[] cnt = AppUtils.parseTriplet(value);
            stats += formatDuration(context, cnt[0], cnt[1], cnt[2]);
        } else {
            // value must parse as an integer here; text such as "1.5" throws
            // NumberFormatException.
            int val = Integer.parseInt(value);
            String text = "";

            // kinds: 0 = cigarettes, 2 = money, 3 = tar, 4 = nicotine
            if ((kind == 3 || kind == 4) & compact) {
                text = "";
            } else {
                text = stats;
            }

            // A kind other than 0, 2, 3 or 4 appends nothing, leaving only the title and its
            // trailing space.
            stats =
                    text
                            + (kind == 0 ?
                            (compact ? formatCigarettesShort(context, val)
                                    : formatCigarettes(context, val)) :
                            kind == 2 ?
                                    (compact ? formatCurrencyCompact(context, val)
                                            : formatCurrency(context, val)) :
                                    kind == 3 ? formatTar(context, val) :
                                            kind == 4 ? formatNicotine(context, val)
                                                    : "");

            // Removes one leading space if present. stats is never empty at this point, because it
            // holds either the title with its space or a formatter result that contains a unit, so
            // substring(0, 1) does not fail.
            if (stats.substring(0, 1).equals(" ")) stats = stats.substring(1);
        }

        return stats;
    }


    private static String formatDuration(Context context, int year, int month, int day) {
        String duration = "";
        // Year counts 1 to 4 use year_short, while any other count, such as 5 or 11, uses
        // years_short. Zero parts are skipped, so 0 years, 2 months and 5 days gives "2
        // <month_short> 5 <day_short>". When days are zero a trailing space remains, and all zeros
        // give an empty string.
        duration += year == 0 ? "" : year + " " + (year == 1 || year == 2 || year == 3 || year == 4 ?
                context.getString(R.string.year_short) + " " : context.getString(R.string.years_short) + " ");
        duration += month == 0 ? "" : month + " " + context.getString(R.string.month_short) + " ";
        duration += day == 0 ? "" : day + " " + context.getString(R.string.day_short);
        return duration;
    }


    private static String formatCigarettesShort(Context context, int number) {
        return AppUtils.formatNumber(number, 0) + " " + context.getString(R.string.cig_short);
    }


    private static String formatCigarettes(Context context, int number) {
        return AppUtils.formatCountWithUnit(context, number,
                R.array.amount_cigarettes,
                context.getString(R.string.lang));
    }


    private static String formatCurrency(Context context, float amount) {
        // The currency index comes from the "valuta" preference, defaulting to 0 when unset.
        String currency = AppUtils.getCurrencyName(context, App.preferences.getInt("valuta", 0));
        return AppUtils.formatNumber(amount, 0) + " " + currency;
    }


    private static String formatCurrencyCompact(Context context, float amount) {
        int id = App.preferences.getInt("valuta", 0);
        String name = AppUtils.getCurrencyName(context, id);
        // For each suffix found, everything up to and including its first occurrence is dropped,
        // so a name "abcросxyz" becomes "xyz".
        String[] suffixes = {"рос", "бел"};

        for (String suffix : suffixes) {
            if (name.contains(suffix)) {
                name = name.substring(name.indexOf(suffix) + suffix.length());
            }
        }

        return AppUtils.formatNumber(amount, 0) + " " + name;
    }


    private static String formatTar(Context context, float amount) {
        return formatWeight(context, amount) + " " + context.getString(R.string.tars);
    }


    private static String formatNicotine(Context context, float amount) {
        return formatWeight(context, amount) + " " + context.getString(R.string.nicotines);
    }


    private static String formatWeight(Context context, float weight) {
        // Picks the unit by size: above 1,000,000 divides for kg, above 1,000 divides for g,
        // otherwise mg. For example 2500 gives 2500 / 1000 = 2.5 with gr_short, while exactly 1000
        // stays in mg.
        if (weight > 1e6f) {
            return AppUtils.formatNumber(weight / 1e6f, 3) + " " + context.getString(R.string.kg_short);
        } else if (weight > 1e3f) {
            return AppUtils.formatNumber(weight / 1e3f, 3) + " " + context.getString(R.string.gr_short);
        } else {
            return AppUtils.formatNumber(weight, 3) + " " + context.getString(R.string.mg_short);
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order count, kind, value, note, compact must match the Parcel constructor's reads one
        // for one.
        dest.writeInt(count);
        dest.writeInt(kind);
        dest.writeString(value);
        dest.writeString(note);
        dest.writeInt(compact ? 1 : 0);
    }


    /**
     * Android uses this CREATOR to rebuild Consumption objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Consumption> CREATOR = new Parcelable.Creator<Consumption>() {

        public Consumption createFromParcel(Parcel in) {
            return new Consumption(in);
        }


        public Consumption[] newArray(int size) {
            return new Consumption[size];
        }

    };

}
