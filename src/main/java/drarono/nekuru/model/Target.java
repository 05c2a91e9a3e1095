/*
 * A Parcelable target record with an id, a type code, a string value, a unit and a compact flag.
 * formatValue turns the value into localized text. Date-type values become years, months and days.
 * Other values are parsed as an integer and sent to the cigarette, price, tar or nicotine
 * formatter by type. Tar and nicotine go through formatWeight, which scales milligrams to grams or
 * kilograms. The Parcel constructor and writeToParcel must keep the same field order.
 */
package drarono.nekuru.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import util.AppConstants;
import util.Utils;

public class Target implements Parcelable {
    private int        id;
    private int        type;
    private String     value;
    private String     unit;
    private boolean    compact;


    public static final Parcelable.Creator<Target> CREATOR = new Parcelable.Creator<Target>() {
        @Override
        public Target createFromParcel(Parcel source) {
            return new Target(source);
        }
 
        @Override
        public Target[] newArray(int size) {
            return new Target[size];
        }
    };


    public Target(int id, int type, String value, String unit, boolean compact) {
        this.id = id;
        this.type = type;
        this.value = value;
        this.unit = unit;
        this.compact = compact;
    }

    private Target(Parcel in) {
        id=in.readInt();
        type=in.readInt();
        value=in.readString();
        unit=in.readString();
        compact=(in.readInt()==1);
    }

    private static String formatPrice(Context ctx, float value) {
        // The currency comes from the stored "valuta" preference and is 0 when that preference is
        // unset.
        return Utils.formatNumber(value, 0) + " " + Utils.getCurrencyName(ctx, App.preferences.getInt("valuta", 0));
    }

    private static String formatPriceWithoutCurrency(Context ctx, float value) {
        String cur=Utils.getCurrencyName(ctx, App.preferences.getInt("valuta", 0));
        // keep only the part of the currency name after these prefixes
        final String cur_msg[]={"рос", "бел"};
        // Each prefix found cuts the name down to the text after its first occurrence. For
        // example, a prefix found at index 3 keeps the text from index 6 on. The second prefix is
        // then searched in the already-shortened name.
        for (int i=0; i<cur_msg.length; i++) {
            if (cur.contains(cur_msg[i]))
                cur=cur.substring(cur.indexOf(cur_msg[i])+cur_msg[i].length());
        }

        return Utils.formatNumber(value, 0) + " " + cur;
    }

    // nicotine
    private static String formatNicotine(Context ctx, float value) {
        return formatWeight(ctx, value)+" "+ctx.getString(R.string.nicotines);
    }

    // cigarettes count
    private static String formatCigarettes(Context ctx, int value){
        return Utils.getAmountString(ctx, value, R.array.amount_cigarettes,
            ctx.getString(R.string.lang));
    }

    private static String formatCigarettesShort(Context ctx, int value){
        return Utils.formatNumber(value, 0)+" "+ctx.getString(R.string.cig_short);
    }

    // tar
    private static String formatTar(Context ctx, float value) {
        return formatWeight(ctx, value)+" "+ctx.getString(R.string.tars);
    }

    // age
    private static String formatAge(Context ctx, int years, int months, int days) {
        // Parts equal to zero are left out. A count of 1 to 4 years uses year_short and any other
        // count uses years_short. For example, 2 years, 0 months and 5 days gives "2 <year_short>
        // 5 <day_short>".
        return (years==0 ? "" : years+" "+
            (years==1 || years==2 || years==3 || years==4 ?
                ctx.getString(R.string.year_short) : ctx.getString(R.string.years_short))+" ")+
            (months==0 ? "" : months+" "+ctx.getString(R.string.month_short)+" ")+
            (days==0 ? "" : days+" "+ctx.getString(R.string.day_short));
    }


    // weights
    private static String formatWeight(Context ctx, float value) {
        // The limits are strict, so 1000 stays in milligrams. 1500 becomes 1.5 in grams, and
        // 2,500,000 becomes 2.5 in kilograms.
        if (value>1000*1000)
            return Utils.formatNumber(value/1000000, 3)+" "+ctx.getString(R.string.kg_short);
        else if (value>1000)
            return Utils.formatNumber(value/1000, 3)+" "+ctx.getString(R.string.gr_short);
        return Utils.formatNumber(value, 3)+" "+ctx.getString(R.string.mg_short);
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String formatValue(Context ctx, boolean short_) {
        // type must be a valid index into targetNames.
        String ret=Utils.formatTitle(ctx.getString(AppConstants.targetNames[type]))+" ";
        // Date values are returned here and never reach the integer parsing below.
        if (Utils.isDateTarget(type)) { // date format
            int age[]= Utils.parseAge(value);
            return ret+formatAge(ctx, age[0], age[1], age[2]);
        }
        // Any type other than a date target needs an integer string here, or parseInt throws
        // NumberFormatException.
        int val=Integer.parseInt(value);
        // In short mode, tar and nicotine leave out the title, because the unit word after the
        // weight already names them.
        ret=((type==3 || type==4) & short_ ? "" : ret);
        // Type 0 gives a cigarette count and type 2 a price, and both have short forms. Types 3
        // and 4 give weights. Any other type adds nothing, so only the title is left.
        ret+=type==0 ? // count
            (short_ ? formatCigarettesShort(ctx, val) :
                formatCigarettes(ctx, val)) : type==2 ? // price
            (short_ ? formatPriceWithoutCurrency(ctx, val) :
                formatPrice(ctx, val)) : type==3 ? // tar
            formatTar(ctx, val) : type==4 ?
            formatNicotine(ctx, val) : "";
        // Removes a single leading space, such as the one left when the title part is empty.
        return ret.substring(0, 1).
            equals(" ") ? ret.substring(1) : ret;
    }

    public String getUnit() {
        return unit;
    }
    
    /**
     * Only value, unit and compact can change after construction, while id and type stay fixed.
     */
    public void update(String value, String unit, boolean compact) {
        this.value = value;
        this.unit = unit;
        this.compact = compact;
    }
    
    public boolean isCompact() {
        return compact;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(value);
        dest.writeString(unit);
        // The boolean is stored as 1 or 0, and the Parcel constructor reads it back as true only
        // for 1.
        dest.writeInt((compact ? 1 : 0));
    }    
}
