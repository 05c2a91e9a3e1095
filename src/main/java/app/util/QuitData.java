/*
 * Static lookup tables for an Android app: index-aligned resource arrays, preset lists of model
 * objects, and enums for screens, actions, sounds and ad types. Two switch methods pick a test's
 * question list or an answer-option list by an integer type. The question entries use first
 * arguments from 0 to 9, the same range getAnswers covers. getDrawerItems builds a new list on
 * every call and reads the stored role from App.preferences at that moment. Every other list is
 * one shared mutable instance, built once when the class loads and returned directly, so a change
 * made by any caller is seen by all callers.
 */
package app.util;

import android.graphics.Color;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.model.AnswerOption;
import app.model.Achievement;
import app.model.DrawerItem;
import app.model.Goal;
import app.model.Question;
import app.model.TestQuestion;

/**
 * The class is abstract and every member is static, so code uses it only through the class name
 * and never creates an instance.
 */
public abstract class QuitData {
    /**
     * Types 0 to 8 each return their own list. Any other value, including a negative one or
     * anything above 9, falls into the default branch and gets type 9's list, so a bad type never
     * throws here. The same list instance is returned on each call, so adding to it or removing
     * from it changes later results for everyone.
     */
    public static List getAnswers(int typeQuestions){
        switch (typeQuestions){
            case 0: return answersOfType0;
            case 1: return answersOfType1;
            case 2: return answersOfType2;
            case 3: return answersOfType3;
            case 4: return answersOfType4;
            case 5: return answersOfType5;
            case 6: return answersOfType6;
            case 7: return answersOfType7;
            case 8: return answersOfType8;
            default: return answersOfType9;
        }
    }
    /**
     * Uses an anonymous ArrayList subclass whose initializer runs on each call, so the caller gets
     * a new list it can change freely. Seven entries are always added. An eighth is added
     * depending on the role, and because the role is read on each call, a role change shows up the
     * next time the method runs.
     */
    public static List getDrawerItems(){
        return new ArrayList<DrawerItem>() {{
            add(new DrawerItem(Screen.FRAGMENT_STATS_COMMUNITY, R.string.stats_community, R.drawable.ic_stats));
            add(new DrawerItem(Screen.FRAGMENT_RATING, R.string.rating, R.drawable.ic_rating));
            add(new DrawerItem(Screen.FRAGMENT_MEMBERS, R.string.members, R.drawable.ic_members));
            add(new DrawerItem(Screen.FRAGMENT_MY_PROFILE, R.string.my_profile, R.drawable.ic_home));
            add(new DrawerItem(Screen.FRAGMENT_CHAT, R.string.chat, R.drawable.ic_chat));
            add(new DrawerItem(Screen.FRAGMENT_NEWS, R.string.news, R.drawable.ic_news));
            add(new DrawerItem(Screen.FRAGMENT_NOTIFICATIONS, R.string.notifications, R.drawable.ic_notif));
            // Complaints screen is only shown for roles 1 and 2
            if (App.preferences.getInt("role", 0) == 2 || App.preferences.getInt("role", 0) == 1)
                add(new DrawerItem(Screen.FRAGMENT_TROLLS, R.string.complains, R.drawable.ic_hammer));
        }};
    }
    /**
     * Cases 0, 1 and 2 return lists of 18, 6 and 30 questions. Any other value, including a
     * negative one, returns the 15-question fourth list.
     */
    public static List getTestQuestions(int typeQuestions) {
        switch (typeQuestions) {
            case 0:
                return firstTestQuestions;
            case 1:
                return secondTestQuestions;
            case 2:
                return thirdTestQuestions;
            default:
                return fourthTestQuestions;
        }
    }
    /**
     * Same RGB as blue below, but with alpha 80 out of 255, which is about 31% opacity. Color.argb
     * packs the channels into one ARGB int that can be used directly as a color.
     */
    public static final int translucentBlue = Color.argb(80, 100, 198, 235);
    /**
     * Opaque light gray: alpha 255 with red, green and blue all equal to 195.
     */
    public static final int grayBorder = Color.argb(255, 195, 195, 195);
    public static final int blue = Color.argb(255, 100, 198, 235);
    public static final String[] checkHashes = {
            "B3EEABB8EE11C2BE770B684D95219ECB",
            "7F77B8EAFD5EE8B100A7E3E205A85F4C",
            "1B2D14496E97D365F9FF413F68826269",
            "621804A43954482FC8323E0E738CEC40"};

    /**
     * Seven keys. Each key's position in the array equals the number at the end of its text, so
     * checkCounterKeys[4] is "check_counter_4".
     */
    public static final String[] checkCounterKeys = {
            "check_counter_0",
            "check_counter_1",
            "check_counter_2",
            "check_counter_3",
            "check_counter_4",
            "check_counter_5",
            "check_counter_6"};
    /**
     * Six entries, the same count as conversionRates, currencyNames and currencyIcons, so one
     * index in the range 0 to 5 works for all four arrays.
     */
    public static final int[] defaultValues = { 3000, 1300, 100, 15000, 100, 100};
    /**
     * No access modifier, so only code in the app.util package can read it. Index 0 holds 1f; the
     * other five entries are fixed multipliers stored at the same positions as the currency
     * arrays.
     */
    static final float[] conversionRates = { 1f, 2.4f, 32f, 0.19f, 65f, 75f};
    /**
     * These are string resource ids, not text; they must be resolved through resources before they
     * are shown. Position i lines up with currencyIcons[i].
     */
    public static final int[] currencyNames = { R.string.ros_rub, R.string.grn, R.string.bel_rub, R.string.tng, R.string.dollar, R.string.euro };
    public static final int[] currencyIcons = { R.drawable.ic_ros_rub, R.drawable.ic_grn, R.drawable.ic_bel_rub, R.drawable.ic_tng, R.drawable.ic_dollar, R.drawable.ic_euro };
    /**
     * Seven drawable ids. benefitTitles, targetTitles, targetTitleIds and sortOrder also have
     * seven entries, so one index in the range 0 to 6 works across all of them.
     */
    public static final int[] benefitIcons = {
            R.drawable.ic_cigarette_break,
            R.drawable.ic_hourglass,
            R.drawable.ic_coins,
            R.drawable.ic_smola,
            R.drawable.ic_nicotine,
            R.drawable.ic_economy_time,
            R.drawable.ic_prolong_life };
    public static final int[] benefitTitles = {
            R.string.title_not_smoke_cigarettes,
            R.string.title_not_smoke_time,
            R.string.title_econom_money,
            R.string.title_not_use_tar,
            R.string.title_not_use_nicotin,
            R.string.title_econom_time,
            R.string.title_prolong_life };
    /**
     * A permutation of 0 to 6 that swaps only the first two positions. Reading positions through
     * it in order visits 1, 0, 2, 3, 4, 5, 6. Each value appears once, so every benefit position
     * is visited exactly once.
     */
    public static final int[] sortOrder = { 1, 0, 2, 3, 4, 5, 6 };
    public static final int[] targetTitles = {
            R.string.title_target_not_smoke_cigarettes,
            R.string.title_target_not_smoke_time,
            R.string.title_target_econom_money,
            R.string.title_target_not_use_tar,
            R.string.title_target_not_use_nicotin,
            R.string.title_target_econom_time,
            R.string.title_target_prolong_life };
    /**
     * Unlike the arrays around it, positions 3 and 4 share one string, and positions 2 and 5 share
     * another. The seven positions therefore map to only five distinct titles.
     */
    public static final int[] targetTitleIds = {
            R.string.target_cigaretts_not_smoke_title,
            R.string.target_time_not_smoke_title,
            R.string.target_econom_title,
            R.string.target_not_use_title,
            R.string.target_not_use_title,
            R.string.target_econom_title,
            R.string.target_prolong_life_title };
    /**
     * Nine Goal entries, built once when the class loads. The last entry uses a platform drawable,
     * android.R.drawable, rather than one of the app's own drawables. The field is public and not
     * final, so any code can replace or change the list.
     */
    public static List menuItems = new ArrayList<Goal>() {{
        add(new Goal(Screen.FRAGMENT_WAY_QUIT, R.string.assistance, R.string.way_quit_smoking, R.drawable.ic_way_quit));
        add(new Goal(Screen.FRAGMENT_HEALTH, R.string.health, R.string.recovery_organism, R.drawable.ic_health));
        add(new Goal(Screen.FRAGMENT_STATISTICS, R.string.statistics, R.string.yours_achievements, R.drawable.ic_statistics));
        add(new Goal(Screen.FRAGMENT_SICKS, R.string.sicks, R.string.sicks_of_tabaco, R.drawable.ic_hospital));
        add(new Goal(Screen.FRAGMENT_MOTIVATIONS, R.string.motivation, R.string.profit_of_life_without_tobacco, R.drawable.ic_motivation));
        add(new Goal(Screen.FRAGMENT_CALCS, R.string.calcs, R.string.calcs_and_tables, R.drawable.ic_calc));
        add(new Goal(Screen.FRAGMENT_TESTS, R.string.tests, R.string.check_for_dependence, R.drawable.ic_test));
        add(new Goal(Screen.FRAGMENT_COMMUNITY, R.string.community, R.string.community_info, R.drawable.ic_community));
        add(new Goal(Screen.FRAGMENT_GALLERY, R.string.gallery, R.string.gallery_info, android.R.drawable.ic_menu_gallery));
    }};
    /**
     * The first argument runs 0 to 34 and always equals the entry's position in the list. Entries
     * are ordered by increasing duration. The third argument is the Calendar field of each unit
     * group of the string names: HOUR, DATE, WEEK_OF_MONTH, MONTH and YEAR.
     */
    public static List<Achievement> achievements = new ArrayList<Achievement>() {{
        // There are 35 entries in all. The amount in the second argument starts over within each
        // unit group, so the amount alone does not order the list; the index in the first argument
        // does.
        add(new Achievement(0, 1, Calendar.HOUR, R.drawable.ic_achiev_1, R.string.achievment_1_hour));
        add(new Achievement(1, 2, Calendar.HOUR, R.drawable.ic_achiev_2, R.string.achievment_2_hour));
        add(new Achievement(2, 4, Calendar.HOUR, R.drawable.ic_achiev_3, R.string.achievment_4_hour));
        add(new Achievement(3, 6, Calendar.HOUR, R.drawable.ic_achiev_4, R.string.achievment_6_hour));
        add(new Achievement(4, 8, Calendar.HOUR, R.drawable.ic_achiev_5, R.string.achievment_8_hour));
        add(new Achievement(5, 10, Calendar.HOUR, R.drawable.ic_achiev_6, R.string.achievment_10_hour));
        add(new Achievement(6, 12, Calendar.HOUR, R.drawable.ic_achiev_7, R.string.achievment_12_hour));
        // The hour group goes past a whole day here, with 24 and 36 hours. That is why the day
        // group below starts at 2 rather than 1.
        add(new Achievement(7, 24, Calendar.HOUR, R.drawable.ic_achiev_8, R.string.achievment_24_hour));
        add(new Achievement(8, 36, Calendar.HOUR, R.drawable.ic_achiev_9, R.string.achievment_36_hour));
        // Calendar.DATE is the day-of-month field. The day group runs from 2 to 6 days and hands
        // over to one week, which equals seven days.
        add(new Achievement(9, 2, Calendar.DATE, R.drawable.ic_achiev_10, R.string.achievment_2_day));
        add(new Achievement(10, 3, Calendar.DATE, R.drawable.ic_achiev_11, R.string.achievment_3_day));
        add(new Achievement(11, 4, Calendar.DATE, R.drawable.ic_achiev_12, R.string.achievment_4_day));
        add(new Achievement(12, 5, Calendar.DATE, R.drawable.ic_achiev_13, R.string.achievment_5_day));
        add(new Achievement(13, 6, Calendar.DATE, R.drawable.ic_achiev_14, R.string.achievment_6_day));
        // Weeks use Calendar.WEEK_OF_MONTH and stop at 3. The next entry is one month.
        add(new Achievement(14, 1, Calendar.WEEK_OF_MONTH, R.drawable.ic_achiev_15, R.string.achievment_1_week));
        add(new Achievement(15, 2, Calendar.WEEK_OF_MONTH, R.drawable.ic_achiev_16, R.string.achievment_2_week));
        add(new Achievement(16, 3, Calendar.WEEK_OF_MONTH, R.drawable.ic_achiev_17, R.string.achievment_3_week));
        // The month group runs from 1 to 11 months, one step at a time, up to the first year
        // entry.
        add(new Achievement(17, 1, Calendar.MONTH, R.drawable.ic_achiev_18, R.string.achievment_1_month));
        add(new Achievement(18, 2, Calendar.MONTH, R.drawable.ic_achiev_19, R.string.achievment_2_month));
        add(new Achievement(19, 3, Calendar.MONTH, R.drawable.ic_achiev_20, R.string.achievment_3_month));
        add(new Achievement(20, 4, Calendar.MONTH, R.drawable.ic_achiev_21, R.string.achievment_4_month));
        add(new Achievement(21, 5, Calendar.MONTH, R.drawable.ic_achiev_22, R.string.achievment_5_month));
        add(new Achievement(22, 6, Calendar.MONTH, R.drawable.ic_achiev_23, R.string.achievment_6_month));
        add(new Achievement(23, 7, Calendar.MONTH, R.drawable.ic_achiev_24, R.string.achievment_7_month));
        add(new Achievement(24, 8, Calendar.MONTH, R.drawable.ic_achiev_25, R.string.achievment_8_month));
        add(new Achievement(25, 9, Calendar.MONTH, R.drawable.ic_achiev_26, R.string.achievment_9_month));
        add(new Achievement(26, 10, Calendar.MONTH, R.drawable.ic_achiev_27, R.string.achievment_10_month));
        add(new Achievement(27, 11, Calendar.MONTH, R.drawable.ic_achiev_28, R.string.achievment_11_month));
        // The year group goes up one year at a time up to 5. It then jumps to 10 and 15, which is
        // the longest entry in the list.
        add(new Achievement(28, 1, Calendar.YEAR, R.drawable.ic_achiev_29, R.string.achievment_1_year));
        add(new Achievement(29, 2, Calendar.YEAR, R.drawable.ic_achiev_30, R.string.achievment_2_year));
        add(new Achievement(30, 3, Calendar.YEAR, R.drawable.ic_achiev_31, R.string.achievment_3_year));
        add(new Achievement(31, 4, Calendar.YEAR, R.drawable.ic_achiev_32, R.string.achievment_4_year));
        add(new Achievement(32, 5, Calendar.YEAR, R.drawable.ic_achiev_33, R.string.achievment_5_year));
        add(new Achievement(33, 10, Calendar.YEAR, R.drawable.ic_achiev_34, R.string.achievment_10_year));
        add(new Achievement(34, 15, Calendar.YEAR, R.drawable.ic_achiev_35, R.string.achievment_15_year));
    }};
    /**
     * Unlike the other lists, these entries hold string keys rather than resource ids. The first
     * argument equals the entry's position, 0 to 3.
     */
    public static List questions = new ArrayList<Question>() {{
        add(new Question(0, "why_do_you_smoke"));
        add(new Question(1, "do_you_have_addiction"));
        add(new Question(2, "ready_quit_smoking"));
        add(new Question(3, "chances_quit_smoking"));
    }};
    /**
     * All 18 entries use 0 as their first argument, the value for which getAnswers returns the
     * five-option list.
     */
    private static List firstTestQuestions = new ArrayList<TestQuestion>() {{
        add(new TestQuestion(0, R.string.test_0_question_0));
        add(new TestQuestion(0, R.string.test_0_question_1));
        add(new TestQuestion(0, R.string.test_0_question_2));
        add(new TestQuestion(0, R.string.test_0_question_3));
        add(new TestQuestion(0, R.string.test_0_question_4));
        add(new TestQuestion(0, R.string.test_0_question_5));
        add(new TestQuestion(0, R.string.test_0_question_6));
        add(new TestQuestion(0, R.string.test_0_question_7));
        add(new TestQuestion(0, R.string.test_0_question_8));
        add(new TestQuestion(0, R.string.test_0_question_9));
        add(new TestQuestion(0, R.string.test_0_question_10));
        add(new TestQuestion(0, R.string.test_0_question_11));
        add(new TestQuestion(0, R.string.test_0_question_12));
        add(new TestQuestion(0, R.string.test_0_question_13));
        add(new TestQuestion(0, R.string.test_0_question_14));
        add(new TestQuestion(0, R.string.test_0_question_15));
        add(new TestQuestion(0, R.string.test_0_question_16));
        add(new TestQuestion(0, R.string.test_0_question_17));
    }};
    /**
     * Each of the six entries uses a different first argument from 1 to 5, except the last, which
     * repeats 2.
     */
    private static List secondTestQuestions = new ArrayList<TestQuestion>() {{
        add(new TestQuestion(1, R.string.test_1_question_0));
        add(new TestQuestion(2, R.string.test_1_question_1));
        add(new TestQuestion(3, R.string.test_1_question_2));
        add(new TestQuestion(4, R.string.test_1_question_3));
        add(new TestQuestion(5, R.string.test_1_question_4));
        add(new TestQuestion(2, R.string.test_1_question_5));
    }};
    /**
     * 30 entries whose first arguments are only 2, 8 or 9, mixed in no fixed pattern.
     */
    private static List thirdTestQuestions = new ArrayList<TestQuestion>() {{
        add(new TestQuestion(2, R.string.test_2_question_0));
        add(new TestQuestion(2, R.string.test_2_question_1));
        add(new TestQuestion(2, R.string.test_2_question_2));
        add(new TestQuestion(8, R.string.test_2_question_3));
        add(new TestQuestion(2, R.string.test_2_question_4));
        add(new TestQuestion(8, R.string.test_2_question_5));
        add(new TestQuestion(9, R.string.test_2_question_6));
        add(new TestQuestion(8, R.string.test_2_question_7));
        add(new TestQuestion(2, R.string.test_2_question_8));
        add(new TestQuestion(8, R.string.test_2_question_9));
        add(new TestQuestion(8, R.string.test_2_question_10));
        add(new TestQuestion(8, R.string.test_2_question_11));
        add(new TestQuestion(9, R.string.test_2_question_12));
        add(new TestQuestion(8, R.string.test_2_question_13));
        add(new TestQuestion(9, R.string.test_2_question_14));
        add(new TestQuestion(9, R.string.test_2_question_15));
        add(new TestQuestion(9, R.string.test_2_question_16));
        add(new TestQuestion(9, R.string.test_2_question_17));
        add(new TestQuestion(2, R.string.test_2_question_18));
        add(new TestQuestion(8, R.string.test_2_question_19));
        add(new TestQuestion(9, R.string.test_2_question_20));
        add(new TestQuestion(2, R.string.test_2_question_21));
        add(new TestQuestion(9, R.string.test_2_question_22));
        add(new TestQuestion(9, R.string.test_2_question_23));
        add(new TestQuestion(9, R.string.test_2_question_24));
        add(new TestQuestion(2, R.string.test_2_question_25));
        add(new TestQuestion(2, R.string.test_2_question_26));
        add(new TestQuestion(2, R.string.test_2_question_27));
        add(new TestQuestion(9, R.string.test_2_question_28));
        add(new TestQuestion(2, R.string.test_2_question_29));
    }};
    /**
     * 15 entries whose first arguments are 6, 2, 7 or 8.
     */
    private static List fourthTestQuestions = new ArrayList<TestQuestion>() {{
        add(new TestQuestion(6, R.string.test_3_question_0));
        add(new TestQuestion(2, R.string.test_3_question_1));
        add(new TestQuestion(7, R.string.test_3_question_2));
        add(new TestQuestion(7, R.string.test_3_question_3));
        add(new TestQuestion(8, R.string.test_3_question_4));
        add(new TestQuestion(2, R.string.test_3_question_5));
        add(new TestQuestion(2, R.string.test_3_question_6));
        add(new TestQuestion(2, R.string.test_3_question_7));
        add(new TestQuestion(2, R.string.test_3_question_8));
        add(new TestQuestion(8, R.string.test_3_question_9));
        add(new TestQuestion(8, R.string.test_3_question_10));
        add(new TestQuestion(2, R.string.test_3_question_11));
        add(new TestQuestion(2, R.string.test_3_question_12));
        add(new TestQuestion(2, R.string.test_3_question_13));
        add(new TestQuestion(8, R.string.test_3_question_14));
    }};
    /**
     * Five options whose numbers fall from 5 to 1 in list order, so the first option carries the
     * highest number.
     */
    private static List answersOfType0 = new ArrayList<AnswerOption>() {{
        add(new AnswerOption(5, R.string.test_answer_0));
        add(new AnswerOption(4, R.string.test_answer_1));
        add(new AnswerOption(3, R.string.test_answer_2));
        add(new AnswerOption(2, R.string.test_answer_3));
        add(new AnswerOption(1, R.string.test_answer_4));
    }};
    /**
     * Four options numbered 3 down to 0.
     */
    private static List answersOfType1 = new ArrayList<AnswerOption>() {{
        add(new AnswerOption(3, R.string.test_answer_5));
        add(new AnswerOption(2, R.string.test_answer_6));
        add(new AnswerOption(1, R.string.test_answer_7));
        add(new AnswerOption(0, R.string.test_answer_8));
    }};
    /**
     * Two options. Types 2, 5, 7, 8 and 9 all reuse the strings test_answer_9 and test_answer_10
     * but attach different numbers: (1, 0), (1, 2), (0, 1), (2, 0) and (0, 0). The same two labels
     * therefore count differently depending on the question's type.
     */
    private static List answersOfType2 = new ArrayList<AnswerOption>() {{
        add(new AnswerOption(1, R.string.test_answer_9));
        add(new AnswerOption(0, R.string.test_answer_10));
    }};
    /**
     * Has the same numbers as type 2, (1, 0), but uses its own two strings, 11 and 12.
     */
    private static List answersOfType3 = new ArrayList<AnswerOption>() {{
        add(new AnswerOption(1, R.string.test_answer_11));
        add(new AnswerOption(0, R.string.test_answer_12));
    }};
    /**
     * Four options numbered 0 up to 3. This runs in the opposite direction from type 1's 3 down to
     * 0.
     */
    private static List answersOfType4 = new ArrayList<AnswerOption>() {{
        add(new AnswerOption(0, R.string.test_answer_13));
        add(new AnswerOption(1, R.string.test_answer_14));
        add(new AnswerOption(2, R.string.test_answer_15));
        add(new AnswerOption(3, R.string.test_answer_16));
    }};
    private static List answersOfType5 = new ArrayList<AnswerOption>() {{
        add(new AnswerOption(1, R.string.test_answer_9));
        add(new AnswerOption(2, R.string.test_answer_10));
    }};
    /**
     * Three options. The second and third both carry 1, so picking either one gives the same
     * number.
     */
    private static List answersOfType6 = new ArrayList<AnswerOption>() {{
        add(new AnswerOption(2, R.string.test_answer_17));
        add(new AnswerOption(1, R.string.test_answer_18));
        add(new AnswerOption(1, R.string.test_answer_19));
    }};
    private static List answersOfType7 = new ArrayList<AnswerOption>() {{
        add(new AnswerOption(0, R.string.test_answer_9));
        add(new AnswerOption(1, R.string.test_answer_10));
    }};
    private static List answersOfType8 = new ArrayList<AnswerOption>() {{
        add(new AnswerOption(2, R.string.test_answer_9));
        add(new AnswerOption(0, R.string.test_answer_10));
    }};
    /**
     * This list is also what getAnswers returns for any type outside 0 to 8. Both options carry 0,
     * so for those types the choice does not change the number.
     */
    private static List answersOfType9 = new ArrayList<AnswerOption>() {{
        add(new AnswerOption(0, R.string.test_answer_9));
        add(new AnswerOption(0, R.string.test_answer_10));
    }};
    /**
     * Seven rows, each pairing two drawable ids. Column 0 holds the bg_N image and column 1 holds
     * the matching bg_thumb_N image, so row i keeps the two images for background i together.
     */
    public static int[][] backgroundImages = {
            {R.drawable.bg_1, R.drawable.bg_thumb_1},
            {R.drawable.bg_2, R.drawable.bg_thumb_2},
            {R.drawable.bg_3, R.drawable.bg_thumb_3},
            {R.drawable.bg_4, R.drawable.bg_thumb_4},
            {R.drawable.bg_5, R.drawable.bg_thumb_5},
            {R.drawable.bg_6, R.drawable.bg_thumb_6},
            {R.drawable.bg_7, R.drawable.bg_thumb_7}};
    /**
     * These are color resource ids, not packed ARGB values like blue above. They must be resolved
     * through resources before they can be used as colors. There are seven entries, the same count
     * as backgroundImages.
     */
    public static int[] skinColors = {
            R.color.skin_0,
            R.color.skin_1,
            R.color.skin_2,
            R.color.skin_3,
            R.color.skin_4,
            R.color.skin_5,
            R.color.skin_6};
    /**
     * Nine drawable ids, ending with an icon for articles after the one for other illnesses.
     */
    public static int[] sickIcons = {
            R.drawable.ic_microbe,
            R.drawable.ic_brain,
            R.drawable.ic_heart,
            R.drawable.ic_liver,
            R.drawable.ic_stomach,
            R.drawable.ic_kidney,
            R.drawable.ic_lungs,
            R.drawable.ic_other_sick,
            R.drawable.ic_articles};

    public enum SoundType {
        SOUND_CHAT_MESSAGE,
        SOUND_NOTIF
    }

    /**
     * Each constant stores the string given in its declaration. getAdUnitId returns that string
     * unchanged.
     */
    public enum AdType {
        INTERSTITIAL("INTERSTITIAL_AD_UNIT_ID"),
        BANNER("BANNER_AD_UNIT_ID");
        /**
         * Not final, but it is assigned only in the constructor, and no other shown code writes to
         * it.
         */
        private String adUnitId;
        AdType(String adUnitId) {
            this.adUnitId = adUnitId;
        }
        public String getAdUnitId() {
            return adUnitId;
        }
    }
    /**
     * The constants have no fields or methods, so each one only names an operation. Adding new
     * constants at the end keeps the ordinal() values of the existing ones the same; inserting
     * them in the middle shifts every later ordinal.
     */
    public enum Action {
        ACTION_DEFAULT,
        LOAD_PROFILE,
        LOAD_POSTS, LOAD_NEXT_POSTS,
        LOAD_PROFILE_SETTINGS, LOAD_NOTIF,
        LOAD_NEXT_NOTIF, CHECK_ALL_NOTIF,
        REMOVE_NOTIF,
        MSG_ANSWER,
        LOAD_TROLLS, CLEAR_TROLLS,
        REMOVE_TROLL,
        LOAD_COMPLAINS,
        REMOVE_COMPLAIN,
        LOAD_BAN_LIST,
        LOAD_STATS,
        LOAD_RATING,
        LOAD_SUBSCRIBERS, UPDATE_SUBSCRIBERS,
        LOAD_SUBSCRIBERS_NEXT, LOAD_SUBSCRIPTIONS,
        UPDATE_SUBSCRIPTIONS, LOAD_SUBSCRIPTIONS_NEXT,
        LOAD_SEARCH, LOAD_SEARCH_NEXT,
        SUBSCRIBE, UNSUBSCRIBE,
        REMOVE_SUBSCRIBER, ADD_TO_BLACK_LIST,
        LOAD_USERS, LOAD_NEXT_USERS,
        SET_LIKE, LOAD_LIKES_AND_COMMENTS,
        LOAD_MESSAGES, LOAD_NEXT_MESSAGES, UPDATE_MESSAGES,
        LOAD_PREV_MESSAGES, SEND_MESSAGE,
        REPLY_ON_MESSAGE, EDIT_MESSAGE,
        REMOVE_MESSAGE, OPEN_PROFILE,
        READ_MORE, OPEN_IMAGE,
        OPEN_LIKES_POST, OPEN_LIKES_AVATAR,
        OPEN_COMMENTS_POST, OPEN_COMMENTS_AVATAR,
        OPEN_CHAT, GO_TO_MESSAGE,
        SHOW_POPUP_MENU, VIBRATE,
        SNACKBAR, REMOVE,
        CREATE_POST, SEND_POST,
        SEND_POST_AND_IMAGE, REMOVE_POST,
        UPDATE_PROFILE,
        EDIT_POST, SEND_EDIT_POST,
        SEND_EDIT_POST_AND_IMAGE, EDIT_STATUS,
        SEND_STATUS, REMOVE_STATUS,
        SET_AVATAR, REMOVE_AVATAR,
        CHECK_ACCOUNT_BY_LOGIN, CHECK_ACCOUNT_BY_EMAIL,
        SET_DATAS, SET_ADREMOVE,
        SET_PREMIUM, BUY_PREMIUM,
        RECOVERY_PASSWORD,
        RECOVERY_ACCESS_BY_LOGIN, RECOVERY_ACCESS_BY_EMAIL,
        RECOVERY_ACCESS_BY_DEVICEID,
        LOAD_AGREEMENT, LOAD_PRIVACY_POLICY,
        REGISTER_ACCOUNT,
        LOAD_BLACK_LIST,
        REMOVE_FROM_BLACK_LIST,
        CLEAR_BLACK_LIST,
        EXIT_PROFILE,
        DELETE_ACCOUNT, SEND_COMPLAIN_USER,
        SEND_COMPLAIN_POST, SEND_MSG,
        SEND_PREVENT, BLOCK_ACCOUNT,
        UNLOCK_ACCOUNT, SHOW_PROFILE,
        ADD_TO_IGNOR_LIST, EDIT_ACCOUNT,
        EDIT_EMAIL, ACTION_CONFIRM_EMAIL,
        EDIT_PASSWORD, EDIT_PRIVACY,
        EDIT_PREMIUM_VIS,
        REMOVE_IMAGE, SET_FCM_TOKEN,
        ERROR, ADD_TARGET,
        EDIT_TARGET, OPEN_TARGET,
        REMOVE_TARGET
    }
    /**
     * The DrawerItem and Goal entries above refer to these constants. FRAGMENT_TROLLS shows up in
     * the drawer only under the role check in getDrawerItems.
     */
    public enum Screen {
        FRAGMENT_DEFAULT, FRAGMENT_MAIN,
        FRAGMENT_HEALTH, FRAGMENT_RESETS,
        FRAGMENT_TARGET_LIST, FRAGMENT_WAY_QUIT,
        FRAGMENT_STATISTICS, FRAGMENT_SICKS,
        FRAGMENT_SICK, FRAGMENT_MOTIVATIONS,
        FRAGMENT_MOTIVATION, FRAGMENT_GALLERY,
        FRAGMENT_GALLERY_IMAGE, FRAGMENT_GALLERY_VIDEO,
        FRAGMENT_TESTS, FRAGMENT_TEST,
        FRAGMENT_CALCS, FRAGMENT_CALC_HARM,
        FRAGMENT_CALC_HARM_RESULT, FRAGMENT_CALC_PROFIT,
        FRAGMENT_CALC_PROFIT_RESULT, FRAGMENT_CALC_INDEX,
        FRAGMENT_IMAGE_VIEWER, FRAGMENT_COMMUNITY,
        FRAGMENT_STATS_COMMUNITY, FRAGMENT_RATING,
        FRAGMENT_MEMBERS, FRAGMENT_MY_PROFILE,
        FRAGMENT_CHAT, FRAGMENT_NEWS,
        FRAGMENT_NOTIFICATIONS, FRAGMENT_TROLLS,
        FRAGMENT_PROFILE, FRAGMENT_LIKES,
        FRAGMENT_COMMENTS, FRAGMENT_SUBSCRIBERS,
        FRAGMENT_BLACK_LIST, FRAGMENT_IGNOR_LIST
    }
}
