/*
 * Static helpers for an Android app, shared by its screens and network code. They convert dp and
 * sp sizes to pixels, derive shades from one base colour, draw small bitmaps, and format numbers,
 * plurals and dates. They also turn the quit date and smoking habits kept in App.preferences into
 * counters and health-milestone progress, and save or clear account and server data in those
 * preferences. The network helpers send requests to one configurable backend and deliver OkHttp
 * replies on the main thread. Nothing here keeps state of its own except serverUrl, which BACKEND
 * reads on every request.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.model.Achievement;
import app.model.CounterSet;
import app.model.SmokingStats;
import drarono.nekuru.R;
import drarono.nekuru.app.App;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AppUtils {
    /**
     * Written instead of a real date when none is set. formatDateOrDefault and formatDateTime
     * return it, and isSmokeDateSet applies the same unset rule to the stored fields.
     */
    private static final String ZERO_DATE = "0000-00-00 00:00:00";
    /**
     * Preference keys for the saved rates, by currency index; loadRates never reads index 0, so
     * only the order of entries 1..5 matters and it must match QuitData.conversionRates.
     */
    private static final String[] RATE_KEYS = {"", "rate_grn", "rate_bel_rub", "rate_tng", "rate_dollar", "rate_euro"};

    private AppUtils() {
    }

    // Sizes

    public static int dpToPx(Context c, float dp) {
        // Scales by the screen density and rounds to the nearest pixel: 16 dp at density 2.75 is
        // 44 px.
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    private static float sp(Context c, float sp) {
        // Unlike dpToPx, this goes through applyDimension with COMPLEX_UNIT_SP, so the result also
        // follows the user's font-size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, c.getResources().getDisplayMetrics());
    }

    public static int getToolbarHeight() {
        // Reads the system metrics, so it needs no Context: 56 dp at density 3 gives 168 px.
        return Math.round(56 * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getTextScaleOffset(Context c, int sp) {
        // The sp value as whole pixels, so it grows with the font-size setting.
        return Math.round(sp(c, sp));
    }

    public static int getEmojiSize(Context c) {
        return Math.round(sp(c, 20));
    }

    /**
     * The getters below differ only in the sp value; every one follows the font-size setting, and
     * several share a value.
     */
    public static float getTopTextSize(Context c) { return sp(c, 36); }
    public static float getTitleTextSize(Context c) { return sp(c, 20); }
    public static float getBottomTextSize(Context c) { return sp(c, 18); }
    public static float getBigTextSize(Context c) { return sp(c, 18); }
    public static float getHeaderTextSize(Context c) { return sp(c, 18); }
    public static float getCellCounterTopSize(Context c) { return sp(c, 20); }
    public static float getCellCounterTitleSize(Context c) { return sp(c, 12); }
    public static float getCellCounterBottomSize(Context c) { return sp(c, 12); }
    public static float getTextSize(Context c) { return sp(c, 16); }
    public static float getMessageTextSize(Context c) { return sp(c, 16); }
    public static float getMiddleTextSize(Context c) { return sp(c, 16); }
    public static float getMiddleTextSizeA(Context c) { return sp(c, 15); }
    public static float getMiddleTextSizeB(Context c) { return sp(c, 14); }
    public static float getMiddleTextSizeC(Context c) { return sp(c, 15); }
    public static float getMiddleTextSizeD(Context c) { return sp(c, 14); }
    public static float getMiddle1TextSize(Context c) { return sp(c, 15); }
    public static float getMiddle1TextSizeB(Context c) { return sp(c, 14); }
    public static float getMiddle1TextSizeC(Context c) { return sp(c, 15); }
    public static float getMiddle1TextSizeD(Context c) { return sp(c, 14); }
    public static float getBodyTextSize(Context c) { return sp(c, 15); }
    public static float getDescriptionTextSize(Context c) { return sp(c, 14); }
    public static float getSmallTextSize(Context c) { return sp(c, 13); }
    public static float getSmallTextSizeB(Context c) { return sp(c, 13); }
    public static float getSmallTextSizeC(Context c) { return sp(c, 12); }
    public static float getExtraSmallTextSize(Context c) { return sp(c, 11); }
    public static float getExtraSmallTextSizeB(Context c) { return sp(c, 11); }
    public static float getExtraSmallTextSizeForList(Context c) { return sp(c, 11); }
    public static float getExtraExtraSmallTextSize(Context c) { return sp(c, 10); }

    // Colours, all derived from the stored average skin colour

    public static int blendColors(int from, int to, float ratio) {
        // ratio 0 gives from and 1 gives to; each ARGB channel, alpha included, moves linearly
        // between them.
        return ColorUtils.blendARGB(from, to, ratio);
    }

    public static int mixWithWhite(int color, float white) {
        return blendColors(color, Color.WHITE, white);
    }

    /**
     * The shades below blend the base colour toward black or white. darkenColor keeps 70% of the
     * colour and 30% black, and getTitleColor is 80% white.
     */
    public static int darkenColor(int color) { return blendColors(color, Color.BLACK, 0.3f); }
    public static int getTabBarColor(int color) { return blendColors(color, Color.BLACK, 0.2f); }
    public static int getBackColor(int color) { return blendColors(color, Color.BLACK, 0.15f); }
    public static int getBackgroundColor(int color) { return blendColors(color, Color.BLACK, 0.1f); }
    public static int getHeaderColor(int color) { return mixWithWhite(color, 0.1f); }
    public static int getLightColor(int color) { return mixWithWhite(color, 0.15f); }
    public static int getTileColor(int color) { return mixWithWhite(color, 0.15f); }
    public static int getCardColor(int color) { return mixWithWhite(color, 0.2f); }
    public static int getShadedColor(int color) { return mixWithWhite(color, 0.25f); }
    public static int getAppCardColor(int color) { return mixWithWhite(color, 0.25f); }
    public static int getMutedColor(int color) { return mixWithWhite(color, 0.3f); }
    public static int getAccentColor(int color) { return mixWithWhite(color, 0.5f); }
    public static int getTitleColor(int color) { return mixWithWhite(color, 0.8f); }

    public static Drawable tintDrawable(Context c, int res, int color) {
        // mutate() gives this drawable its own state, so setting the tint does not also recolour
        // other drawables loaded from the same resource.
        Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(c, res).mutate());
        DrawableCompat.setTint(d, color);
        return d;
    }

    /** A fresh copy of d tinted with color, and with pressedColor while pressed. */
    public static Drawable tintDrawableState(Drawable d, int color, int pressedColor) {
        Drawable.ConstantState state = d.getConstantState();
        // newDrawable() makes an independent copy when the drawable has a constant state. Without
        // one, d itself is mutated and tinted, so the caller's object changes too.
        Drawable copy = DrawableCompat.wrap((state != null ? state.newDrawable() : d).mutate());
        // Clears any colour filter set earlier, because a filter would hide the tint list.
        copy.clearColorFilter();
        // The pressed state comes first because the empty state set matches every state and must
        // be the fallback.
        DrawableCompat.setTintList(copy, new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressedColor, color}));
        return copy;
    }

    public static Drawable tintDrawableWithState(Context c, int res, int color, int pressedColor) {
        return tintDrawableState(ContextCompat.getDrawable(c, res), color, pressedColor);
    }

    public static void animateTranslationX(View view, float factor, int distance) {
        // Sets the offset directly, with no animation: factor 0.5 and distance 200 put the view
        // 100 px to the right.
        view.setTranslationX(factor * distance);
    }

    // Bitmaps

    /** Shrinks b so its longer side is at most maxSide; null stays null. */
    public static Bitmap scaleBitmap(Bitmap b, int maxSide) {
        if (b == null) return null;
        // s is how much the longer side must shrink: a 4000x3000 image with maxSide 1000 gives
        // 0.25, and the result is 1000x750.
        float s = (float) maxSide / Math.max(b.getWidth(), b.getHeight());
        // When s is at least 1 the same instance comes back, so images are never enlarged and the
        // caller may get b itself.
        return s >= 1 ? b : Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * s), Math.round(b.getHeight() * s), true);
    }

    /** Scales b to cover width x height and crops the centre. */
    public static Bitmap scaleToSize(Bitmap b, int width, int height, boolean filter) {
        // A non-positive target size leaves b unchanged.
        if (width <= 0 || height <= 0) return b;
        // Taking the larger factor makes the scaled image cover both sides, so one side overflows
        // and is cropped.
        float s = Math.max((float) width / b.getWidth(), (float) height / b.getHeight());
        // w and h are the source region that maps onto the target. For a 400x200 source and a
        // 100x100 target, s is 0.5 and the region is 200x200.
        int w = Math.min(b.getWidth(), Math.round(width / s)), h = Math.min(b.getHeight(), Math.round(height / s));
        Matrix m = new Matrix();
        m.setScale(s, s);
        // The region is centred, at x 100 and y 0 in that example, and the matrix scales it to
        // 100x100.
        return Bitmap.createBitmap(b, (b.getWidth() - w) / 2, (b.getHeight() - h) / 2, w, h, m, filter);
    }

    public static Bitmap createThumbnail(Bitmap b, int size) {
        return scaleToSize(b, size, size, true);
    }

    public static byte[] bitmapToBytes(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 keeps no alpha channel, so transparent pixels do not survive.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The icon faded, filled from the bottom up to percent, with the percentage on top below 100. */
    public static Bitmap buildPercentIcon(Context c, int iconRes, float percent) {
        int s = dpToPx(c, 64);
        // percent is clamped to 0..100, so progress past the goal still draws a full icon.
        float p = Math.max(0, Math.min(100, percent));
        Bitmap b = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Drawable d = ContextCompat.getDrawable(c, iconRes).mutate();
        d.setBounds(0, 0, s, s);
        // Draws the whole icon faint first, with alpha 80 of 255, as the empty part.
        d.setAlpha(80);
        d.draw(canvas);
        canvas.save();
        // The clip keeps the bottom p percent of the height: at s 192 and p 25 it starts at y 144.
        // save and restore stop the clip from cutting the text drawn next.
        canvas.clipRect(0, s - s * p / 100, s, s);
        // The same drawable is drawn again at full opacity inside the clip, so alpha must be reset
        // before the draw.
        d.setAlpha(255);
        d.draw(canvas);
        canvas.restore();
        if (p < 100) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(s / 4f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setShadowLayer(2, 0, 0, Color.BLACK);
            // The percentage is truncated, so 99.9 shows "99%". A baseline s/12 below the middle
            // roughly centres text a quarter of s high.
            canvas.drawText((int) p + "%", s / 2f, s / 2f + s / 12f, paint);
        }
        return b;
    }

    /** Loading frame: a row of ten cigarettes, the first lit ones white. */
    public static Bitmap buildCigaretteRow(Context c, int lit) {
        // Each of the ten slots is w wide; the bar fills the middle half of its slot, from w/4 to
        // 3w/4, and the full height.
        int w = dpToPx(c, 12), h = dpToPx(c, 40);
        Bitmap b = Bitmap.createBitmap(w * 10, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < 10; i++) {
            // lit counts from the left: 0 or less leaves all ten grey, 10 or more makes all white.
            paint.setColor(i < lit ? Color.WHITE : Color.DKGRAY);
            canvas.drawRect(i * w + w / 4f, 0, i * w + w * 3 / 4f, h, paint);
        }
        return b;
    }

    /** Splash frame 1..10: the logo fading in. */
    public static Bitmap getSplashFrame(Context c, int frame) {
        int s = dpToPx(c, 120);
        Bitmap b = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
        Drawable d = ContextCompat.getDrawable(c, R.drawable.logo).mutate();
        d.setBounds(0, 0, s, s);
        // Opacity grows by a tenth per frame: frame 3 gives 76, and frame 10 or more is fully
        // opaque.
        d.setAlpha(Math.min(255, frame * 255 / 10));
        d.draw(new Canvas(b));
        return b;
    }

    public static Bitmap buildTitleBitmap(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Uses the system metrics and not a Context, so the size ignores any per-context
        // configuration.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, Resources.getSystem().getDisplayMetrics()));
        // Leaves 1 px of padding on each side. Math.max keeps the width at least 1 for empty text,
        // because a bitmap cannot be 0 wide.
        Bitmap b = Bitmap.createBitmap(Math.max(1, (int) paint.measureText(text) + 2), (int) paint.getFontSpacing() + 2, Bitmap.Config.ARGB_8888);
        // ascent() is negative, so a baseline at 1 - ascent puts the tops of the tallest glyphs at
        // y 1.
        new Canvas(b).drawText(text, 1, 1 - paint.ascent(), paint);
        return b;
    }

    // Text

    public static String capitalizeFirst(String s) {
        // Upper-cases only the first char using the default locale; empty strings come back as
        // they are.
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /** Messages go to the server as typed, without surrounding blanks. */
    public static String encodeText(String text) {
        return text.trim();
    }

    public static boolean matchesRegex(String s, String regex) {
        // String.matches requires the whole string to match, not just part of it.
        return s.matches(regex);
    }

    /** Number with grouping and at most the given count of decimals. */
    public static String formatNumber(double value, int decimals) {
        // The default locale chooses the grouping and decimal signs.
        NumberFormat f = NumberFormat.getInstance(Locale.getDefault());
        // Only the maximum is set, so trailing zeros are dropped: 2.0 shows as "2" and 1234.5678
        // with 2 decimals as "1,234.57" in English.
        f.setMaximumFractionDigits(decimals);
        return f.format(value);
    }

    /** The word for count from arrayRes: ru holds {1, 2-4, 5+} forms, en {1, other}. */
    public static String pluralize(Context c, int count, int arrayRes, String lang) {
        String[] forms = c.getResources().getStringArray(arrayRes);
        // n is the last two digits and k the last digit, taken from the absolute value.
        int n = Math.abs(count) % 100, k = n % 10;
        // Russian rule: 21 gives n 21 and k 1, so form 0; 103 gives k 3, so form 1; 12 and 111
        // fall in 11..19, so form 2. For English, only exactly 1 takes the first form and
        // everything else the last.
        int i = lang.equals("en") ? (count == 1 ? 0 : forms.length - 1)
                : (n > 10 && n < 20) || k == 0 || k > 4 ? 2 : k == 1 ? 0 : 1;
        // Clamping stops arrays with fewer forms than the chosen index from throwing.
        return forms[Math.min(i, forms.length - 1)];
    }

    public static String formatCountWithUnit(Context c, int count, int arrayRes, String lang) {
        // The count itself is not locale-formatted, so there is no grouping.
        return count + " " + pluralize(c, count, arrayRes, lang);
    }

    public static String getCurrencyName(Context c, int currency) {
        return c.getString(QuitData.currencyNames[currency]);
    }

    public static String getStringByName(Context c, String name) {
        // getIdentifier returns 0 for an unknown name, so a missing resource gives an empty result
        // here rather than an exception.
        int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
        return id == 0 ? "" : c.getString(id);
    }

    public static String[] getStringArrayByName(Context c, String name) {
        int id = c.getResources().getIdentifier(name, "array", c.getPackageName());
        return id == 0 ? new String[0] : c.getResources().getStringArray(id);
    }

    /** Empty-list rows: array empty_list_messages is indexed by viewType / 10 (6 -> 0, 91 -> 9, 171 -> 17). */
    public static String getEmptyListMessage(Context c, int viewType) {
        String[] texts = c.getResources().getStringArray(R.array.empty_list_messages);
        return viewType / 10 < texts.length ? texts[viewType / 10] : "";
    }

    /** Notification line after the sender's name, by action type 0..13 and gender (2 = female). */
    public static String getNotificationText(Context c, int type, int gender) {
        String[] texts = c.getResources().getStringArray(gender == 2 ? R.array.notif_texts_female : R.array.notif_texts_male);
        // Types outside the array's range give an empty line. Any gender other than 2 uses the
        // male texts.
        return type >= 0 && type < texts.length ? texts[type] : "";
    }

    /** Replaces Russian genitive month names ("марта") by the nominative ("март"). */
    public static String fixRussianEndings(String s) {
        String[] from = {"января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября", "октября", "ноября", "декабря"};
        String[] to = {"январь", "февраль", "март", "апрель", "май", "июнь", "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь"};
        // replace substitutes every occurrence and is case-sensitive, so a capitalised month name
        // stays unchanged.
        for (int i = 0; i < from.length; i++) s = s.replace(from[i], to[i]);
        return s;
    }

    public static SmokingStats formatMass(Context c, float mg) {
        // The thresholds are strict: exactly 1,000,000 mg stays in grams, while 1,500 mg shows as
        // 1.5 g. The first argument always keeps the raw milligrams.
        if (mg > 1e6f) return new SmokingStats(mg, formatNumber(mg / 1e6f, 3), c.getString(R.string.kg_short));
        if (mg > 1e3f) return new SmokingStats(mg, formatNumber(mg / 1e3f, 3), c.getString(R.string.gr_short));
        return new SmokingStats(mg, formatNumber(mg, 3), c.getString(R.string.mg_short));
    }

    public static SmokingStats formatDistance(Context c, float mm) {
        // At 1,000,000 mm or more the distance is in km; anything shorter is in metres, so 500 mm
        // shows as 0.5.
        if (mm >= 1e6f) return new SmokingStats(mm, formatNumber(mm / 1e6f, 3), c.getString(R.string.km_short));
        return new SmokingStats(mm, formatNumber(mm / 1e3f, 3), c.getString(R.string.m_short));
    }

    // Dates

    public static String formatDate(long millis, String pattern) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDateOrDefault(Date date, String pattern) {
        // A null date always gives ZERO_DATE, whatever the pattern.
        return date == null ? ZERO_DATE : formatDate(date.getTime(), pattern);
    }

    /** "yyyy-MM-dd HH:mm:00" from prefs-style fields (month 0-based); all zeros when unset. */
    public static String formatDateTime(int year, int month, int day, int hour, int minute) {
        // year <= 0 or a negative hour means unset; these are the sentinels isSmokeDateSet checks.
        if (year <= 0 || hour < 0) return ZERO_DATE;
        // Locale.US keeps the digits ASCII. Month 0 is written as 01, and seconds are always 00.
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", year, month + 1, day, hour, minute);
    }

    /** A server time written in a zone offsetHours from UTC, as an absolute date; null if unreadable. */
    public static Date parseDateWithOffset(String date, float offsetHours) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The text is read as UTC and then moved back by the offset: "12:00:00" with offset 3
        // becomes 09:00 UTC.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // A fractional offset works: 5.5 hours is 19,800,000 ms.
            return new Date(f.parse(date).getTime() - (long) (offsetHours * 3600000));
        } catch (ParseException e) {
            return null;
        }
    }

    public static float getTimeZoneOffsetHours() {
        // The offset includes daylight saving at this moment; for example, a zone at UTC+5:30
        // gives 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    /** time is a Unix time in seconds. */
    public static String formatRelativeTime(Context c, long time) {
        long ms = time * 1000, now = System.currentTimeMillis();
        // Times within the last day get a relative phrase rounded to minutes. Future times also
        // take this branch, because their difference is negative.
        return (now - ms < DateUtils.DAY_IN_MILLIS
                ? DateUtils.getRelativeTimeSpanString(ms, now, DateUtils.MINUTE_IN_MILLIS)
                : DateUtils.formatDateTime(c, ms, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME)).toString();
    }

    /** seconds since last seen; up to 60 is online. Array last_seen: {male, female} "... %s". */
    public static String formatLastSeen(Context c, long seconds, int gender) {
        // Exactly 60 seconds still counts as online, matching getOnlineStatusIcon.
        if (seconds <= 60) return c.getString(R.string.online);
        long now = System.currentTimeMillis();
        return String.format(c.getResources().getStringArray(R.array.last_seen)[gender == 2 ? 1 : 0],
                DateUtils.getRelativeTimeSpanString(now - seconds * 1000, now, DateUtils.MINUTE_IN_MILLIS));
    }

    public static int getOnlineStatusIcon(long secondsSinceSeen) {
        // 0 means no icon.
        return secondsSinceSeen <= 60 ? R.drawable.ic_user_online : 0;
    }

    // Quit date and counters

    public static boolean isSmokeDateSet() {
        // The -1 defaults make missing keys count as unset.
        return App.preferences.getInt("year", -1) > 0 && App.preferences.getInt("hour", -1) >= 0;
    }

    /** The quit date from prefs, or null when unset. */
    public static Date loadLastSmokeDate() {
        if (!isSmokeDateSet()) return null;
        // The stored month is 0-based like GregorianCalendar's, so it is passed through unchanged.
        // The date is built in the default time zone.
        return new GregorianCalendar(App.preferences.getInt("year", -1), App.preferences.getInt("month", 0),
                App.preferences.getInt("day", 1), App.preferences.getInt("hour", 0), App.preferences.getInt("minute", 0)).getTime();
    }

    /** Start of the relapse calendar: the first quit date before any reset, else the quit date. */
    public static long getFirstSmokeTimeAdjusted() {
        long first = App.preferences.getLong("first_time_last_smoke", 0);
        Date date = loadLastSmokeDate();
        // Fallback order: the stored first time, then the quit date, then now when neither exists.
        return first != 0 ? first : date != null ? date.getTime() : System.currentTimeMillis();
    }

    /** Called after all resets were deleted: the calendar starts again at the quit date. */
    public static void resetStoredData() {
        // commit writes synchronously, so the next getFirstSmokeTimeAdjusted call already falls
        // back to the quit date.
        App.prefsEditor.remove("first_time_last_smoke").commit();
    }

    private static long elapsed(Date since) {
        // A future quit date counts as 0 elapsed rather than a negative value, and a null date
        // also gives 0.
        return since == null ? 0 : Math.max(0, System.currentTimeMillis() - since.getTime());
    }

    /** Targets of kinds 1 (time), 5 (time saved) and 6 (life prolonged) are a years/months/days triplet. */
    public static boolean isTimeTarget(int kind) {
        return kind == 1 || kind == 5 || kind == 6;
    }

    /** "y:m:d" (any non-digit separator) to {years, months, days}. */
    public static int[] parseTriplet(String value) {
        int[] r = new int[3];
        // Splitting on runs of non-digits means "1y 6m" gives {1, 6, 0}. A leading non-digit, as
        // in "-5", gives an empty first part, which counts as 0, so the result is {0, 5, 0}.
        String[] parts = value.trim().split("\\D+");
        // Missing parts stay 0. A part too large for an int makes parseInt throw
        // NumberFormatException.
        for (int i = 0; i < 3 && i < parts.length; i++) r[i] = parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i]);
        return r;
    }

    private static SmokingStats timeStats(Context c, long ms, int mode) {
        // Example: 90,061,000 ms is 90061 s, 1 day, and the clock "01:01:01". Hours are taken
        // modulo 24 because whole days are shown separately.
        long s = ms / 1000, days = s / 86400;
        String clock = mode == 0 ? String.format(Locale.US, "%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 3600 % 24, s / 60 % 60);
        // The first argument is whole days and the second fractional days, 1.042 in that example.
        // The title uses the Russian or English plural chosen by R.string.lang.
        return new SmokingStats(days, ms / 86400000f,
                formatCountWithUnit(c, (int) days, R.array.amount_days, c.getString(R.string.lang)), clock);
    }

    /**
     * Time since date: title "N days", unit the clock part (mode 0 with seconds, else without);
     * amount whole days, limit fractional days.
     */
    public static SmokingStats buildTimeCounter(Context c, Date since, int mode) {
        return timeStats(c, elapsed(since), mode);
    }

    /**
     * The seven counters: 0 cigarettes, 1 time, 2 money (currency units), 3 tar and 4 nicotine
     * (amount in mg), 5 time saved (5 min a cigarette) and 6 life prolonged (11 min a cigarette),
     * limit in days for 1, 5 and 6.
     */
    private static SmokingStats[] counters(Context c, Date quit, int perDay, float packPrice, int currency,
                                           float nicotine, int tar, int mode) {
        // Cigarettes not smoked are elapsed days times the daily count: 2.5 days at 20 a day gives
        // 50.
        double smoked = elapsed(quit) / 86400000d * perDay;
        // A pack is 20 cigarettes, so 50 cigarettes cost 2.5 times packPrice.
        float cigarettes = (float) smoked, money = cigarettes / 20 * packPrice;
        // The array order is the counter index that getResetData and CounterSet depend on, so
        // entries must not be reordered.
        return new SmokingStats[]{
                new SmokingStats(cigarettes, formatNumber((int) cigarettes, 0),
                        pluralize(c, (int) cigarettes, R.array.amount_cigarettes, c.getString(R.string.lang))),
                buildTimeCounter(c, quit, mode),
                new SmokingStats(money, formatNumber(money, 2), getCurrencyName(c, currency)),
                formatMass(c, cigarettes * tar),
                formatMass(c, cigarettes * nicotine),
                timeStats(c, (long) (smoked * 5 * 60000), mode),
                timeStats(c, (long) (smoked * 11 * 60000), mode)};
    }

    public static CounterSet buildCounterSet(Context c, Date quit, int perDay, float packPrice, int currency,
                                             float nicotine, int tar, boolean spendMoney, int mode) {
        return new CounterSet(counters(c, quit, perDay, packPrice, currency, nicotine, tar, mode));
    }

    /** The seven counter labels at this moment, for a relapse record (TableReset column order). */
    public static String[] getResetData(Context c) {
        // The settings are read with fallbacks when unset: nicotine 0.5, the tar key 5, and 0 for
        // the rest. With no quit date, elapsed is 0, so every counter is zero.
        SmokingStats[] stats = counters(c, loadLastSmokeDate(), App.preferences.getInt("kolsigsutki", 0),
                App.preferences.getFloat("cenapachki", 0), App.preferences.getInt("valuta", 0),
                App.preferences.getFloat("nicotin", 0.5f), App.preferences.getInt("smola", 5),
                App.preferences.getInt("counter_mode", 0));
        String[] data = new String[stats.length];
        // Only the labels are kept, one string per counter in the order counters() builds them.
        for (int i = 0; i < stats.length; i++) data[i] = stats[i].getLabel();
        return data;
    }

    // Health milestones: amount units of the Calendar field unit after the quit date

    public static float getProgressPercent(Date quit, Achievement a) {
        if (quit == null) return 0;
        Calendar end = Calendar.getInstance();
        end.setTime(quit);
        // Calendar arithmetic accounts for months of different lengths and daylight-saving shifts.
        end.add(a.calendarField, a.amount);
        // For a one-month goal with 15 of 30 days passed, the result is 50. It is not capped, so
        // it exceeds 100 after the milestone.
        return elapsed(quit) * 100f / (end.getTimeInMillis() - quit.getTime());
    }

    /** Index of the last milestone reached, or -1. */
    public static int findPeriodIndex(Date quit) {
        int index = -1;
        // The loop never breaks, so it returns the highest index whose milestone is reached. With
        // a null quit date every percentage is 0 and the result is -1.
        for (int i = 0; i < QuitData.achievements.size(); i++) {
            if (getProgressPercent(quit, QuitData.achievements.get(i)) >= 100) index = i;
        }
        return index;
    }

    public static int getPeriodIconRes(Date quit) {
        int i = findPeriodIndex(quit);
        return i < 0 ? R.drawable.logo_small : QuitData.achievements.get(i).iconRes;
    }

    public static String formatPeriod(Context c, Achievement a) {
        // HOUR, DATE, WEEK_OF_MONTH and MONTH map to their unit arrays; any other field is shown
        // in years.
        int unit = a.calendarField == Calendar.HOUR ? R.array.amount_hours : a.calendarField == Calendar.DATE ? R.array.amount_days
                : a.calendarField == Calendar.WEEK_OF_MONTH ? R.array.amount_weeks : a.calendarField == Calendar.MONTH ? R.array.amount_months
                : R.array.amount_years;
        return formatCountWithUnit(c, a.amount, unit, c.getString(R.string.lang));
    }

    public static String getAchievementText(Context c, Achievement a) {
        return formatPeriod(c, a) + "\n" + c.getString(a.descriptionResId);
    }

    // Account

    public static boolean hasCredentials() {
        // Both fields must be non-empty; a missing key counts as empty.
        return !App.preferences.getString("username", "").isEmpty() && !App.preferences.getString("password", "").isEmpty();
    }

    public static boolean isAdFree() {
        // Either flag removes ads. clearUserData keeps both, so the answer survives a logout.
        return App.preferences.getBoolean("adremove", false) || App.preferences.getBoolean("premium", false);
    }

    public static boolean isSoundEnabled() {
        return App.preferences.getBoolean("sound", true);
    }

    public static void saveUserProfile(String email, String username, String password, String nickname, String avatar,
                                       int gender, int role, boolean premium, boolean adremove) {
        // Everything is written in one batch and committed synchronously.
        App.prefsEditor.putString("email", email).putString("username", username).putString("password", password)
                .putString("nickname", nickname).putString("avatar", avatar).putInt("gender", gender)
                .putInt("role", role).putBoolean("premium", premium).putBoolean("adremove", adremove).commit();
    }

    /** Rates (roubles per unit) and the server's counts. */
    public static void saveServerState(float grn, float belRub, float tng, float euro, float dollar,
                                       int subscribers, int newPosts, int newNotifs, int newComplains) {
        // The rates go to the keys that RATE_KEYS lists, whatever the parameter order, so
        // loadRates reads them back by currency index.
        App.prefsEditor.putFloat("rate_grn", grn).putFloat("rate_bel_rub", belRub).putFloat("rate_tng", tng)
                .putFloat("rate_euro", euro).putFloat("rate_dollar", dollar)
                .putInt("subscribers_count", subscribers).putInt("new_post_count", newPosts)
                .putInt("new_notif_count", newNotifs).putInt("new_complain_count", newComplains).commit();
    }

    /** Roubles per unit of each currency, in QuitData.currencyNames order. */
    public static float[] loadRates() {
        // The clone leaves the shared defaults untouched. Each default stays in place until a
        // saved rate exists, and index 0 never changes.
        float[] rates = QuitData.conversionRates.clone();
        for (int i = 1; i < rates.length; i++) rates[i] = App.preferences.getFloat(RATE_KEYS[i], rates[i]);
        return rates;
    }

    public static float getRate(int currency) {
        // Rates are reloaded from preferences on each call. The currency index must be within the
        // defaults array.
        return loadRates()[currency];
    }

    /** Logs out: drops the account and the server's counts. */
    public static void clearUserData() {
        for (String key : new String[]{"username", "password", "email", "nickname", "avatar", "gender", "role",
                "subscribers_count", "new_post_count", "new_notif_count", "new_complain_count"}) {
            // premium, adremove, the rates and the quit-date fields stay, so the counters and the
            // ad setting survive a logout.
            App.prefsEditor.remove(key);
        }
        App.prefsEditor.commit();
    }

    /** Must equal the server's request_hash for a promo code: MD5 of code + type, upper-case hex. */
    public static String hashPassword(String code, String type) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((code + type).getBytes(StandardCharsets.UTF_8))) {
            // Each byte becomes two upper-case hex digits, so the result is always 32 characters.
            // NoSuchAlgorithmException passes to the caller.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static String getCheckNotifUrl() {
        return "https://community.example/notsmoke/community/account/check_notif.php";
    }

    private static boolean check(Context c, EditText field, int error) {
        // An error of 0 clears the field's message; any other resource id shows it. The return
        // value says whether the input passed.
        field.setError(error == 0 ? null : c.getString(error));
        return error == 0;
    }

    public static boolean validateEmail(Context c, String s, EditText field) {
        // The last label must be two or more letters. The regex allows + and - in the local part
        // and hyphens in the domain labels.
        return check(c, field, matchesRegex(s, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                ? 0 : R.string.email_not_valid);
    }

    public static boolean validateLogin(Context c, String s, EditText field) {
        return check(c, field, matchesRegex(s, "^[a-zA-Z0-9_-]+$") ? 0 : R.string.only_latyn);
    }

    public static boolean validatePassword(Context c, String s, EditText field) {
        // Checks run in order: empty, then a length of 8 to 16, then allowed characters. "abc"
        // gets the length message and "abcdefgh!" the character one.
        return check(c, field, s.isEmpty() ? R.string.enter_password : s.length() < 8 || s.length() > 16
                ? R.string.lenght_from_8_to_16 : matchesRegex(s, "^[a-zA-Z0-9_-]+$") ? 0 : R.string.only_latyn);
    }

    public static boolean validateName(Context c, String s, EditText field) {
        // Accepts Latin and Russian Cyrillic letters, including ё and Ё, plus whitespace and
        // hyphens. An empty name fails, because + needs at least one character.
        return check(c, field, matchesRegex(s, "^[a-zA-Z\u0430-\u044f\u0410-\u042f\u0451\u0401\\s-]+$") ? 0 : R.string.incorrect_nickname);
    }

    // System services

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The backend's base URL (R.string.server_url, set by App). */
    public static String serverUrl = "";

    /** Sends each request to serverUrl, keeping its path and query: the hosts in the code name one backend. */
    public static final Interceptor BACKEND = chain -> {
        // serverUrl must be a valid URL before the first request passes through; HttpUrl.get
        // throws IllegalArgumentException otherwise.
        HttpUrl base = HttpUrl.get(serverUrl);
        // Only the scheme, host and port come from serverUrl. The request keeps its own path and
        // query, so any path in serverUrl is ignored.
        return chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build());
    };

    /**
     * Reads each reply whole and closes it on the network thread, then hands it to callback on the
     * main thread, where the lists that adapters show may change.
     */
    public static Callback onMainThread(Callback callback) {
        // The Handler is bound to the main looper, so the wrapper can be built on any thread.
        Handler main = new Handler(Looper.getMainLooper());
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // The body is read fully on the network thread and the original is closed by
                    // the try block. The rebuilt response carries those bytes, so the callback can
                    // still read its body after the connection is released.
                    Response read = response.newBuilder().body(ResponseBody.create(body.bytes(), body.contentType())).build();
                    main.post(() -> {
                        try {
                            // The callback runs on the main thread. An IOException it throws is
                            // routed to its own onFailure, on the same thread.
                            callback.onResponse(call, read);
                        } catch (IOException e) {
                            callback.onFailure(call, e);
                        }
                    });
                } catch (IOException e) {
                    // This calls the wrapper's onFailure, so a read error also reaches the
                    // callback on the main thread.
                    onFailure(call, e);
                }
            }
        };
    }

    public static void cancelCallsByTag(OkHttpClient client, Object tag) {
        Dispatcher d = client.dispatcher();
        // Queued and running calls are merged into one list first, then each is cancelled. The tag
        // must be non-null, because equals is called on it.
        List<Call> calls = new ArrayList<>(d.queuedCalls());
        calls.addAll(d.runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public static boolean copyToClipboard(Context c, String text) {
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        // False when the clipboard service is missing; otherwise the text replaces the primary
        // clip.
        if (cm == null) return false;
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    public static void hideKeyboard(Activity a) {
        // Without a focused view, the decor view still supplies a window token, so the keyboard
        // can be hidden.
        View v = a.getCurrentFocus() != null ? a.getCurrentFocus() : a.getWindow().getDecorView();
        ((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity a) {
        // Without a focused view there is nothing to type into, so nothing happens.
        if (a.getCurrentFocus() != null) {
            ((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(a.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void vibrate(Vibrator v) {
        // Vibrates for 100 ms, or 40 ms in vibrateShort below; a null Vibrator is ignored.
        if (v != null) v.vibrate(100);
    }

    public static void vibrateShort(Vibrator v) {
        if (v != null) v.vibrate(40);
    }

    public static void openMarketPage(Activity a, String packageName) {
        try {
            // Tries the store app's scheme first.
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // If no app handles that scheme, the web page opens instead. If that also fails, the
            // exception reaches the caller.
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openApp(Activity a, String packageName) {
        // A null launch intent means the package is not installed or has no launcher activity, so
        // its store page opens instead.
        Intent intent = a.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) a.startActivity(intent);
        else openMarketPage(a, packageName);
    }
}
