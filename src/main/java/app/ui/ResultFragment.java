/*
 * Builds a scrolling list of smoking statistics cards, each pairing a computed counter with a
 * randomly chosen comparison sentence. onCreate takes its inputs either from saved preferences
 * (mode "statistics") or from the arguments written by newInstance. buildItems passes those inputs
 * to AppUtils.buildCounterSet and turns each counter into a ResultItem2 for StatisticsAdapter. The
 * text helpers compare an amount with a per-unit table, pick a random index the amount reaches,
 * and render the matching string resource, ending each sentence with a period through addPeriod.
 * The toolbar is built on the activity's app bar 600 ms after the view is created, and the update
 * menu action rebuilds the list with new random picks.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import app.model.CounterSet;
import app.model.Item;
import app.model.ResultItem2;
import app.model.SmokingStats;

import app.adapter2.StatisticsAdapter;

public class ResultFragment extends ThemedFragment {
    private Toolbar toolbar;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; onPause clears everything queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Set from the "mode" argument in onCreate. "statistics" selects the preference-backed path,
     * and any other value selects the argument-backed path.
     */
    private String mode = "";
    /**
     * Picks the wording of every card title and motto. It stays true in statistics mode and is
     * only recomputed on the argument path.
     */
    private boolean notSmoking = true;
    /**
     * One shared generator for every random pick, so each buildItems call can choose different
     * comparison sentences.
     */
    private Random random = new Random();
    /**
     * Prices per unit for the sixteen money comparisons, in ascending order. Index i lines up with
     * case i of getMoneySpentText, and pickMoneyIndex depends on the ascending order.
     */
    private float[] moneyThresholds = new float[]{1, 50, 100, 300, 600, 1200, 2500, 4000, 18000, 20000, 40000, 50000, 60000, 120000, 800000, 3000000};

    private StatisticsAdapter adapter;

    /**
     * These six inputs are filled once in onCreate and reused by every buildItems call, including
     * the rebuild triggered from the menu.
     */
    private int cigarettesPerDay;
    private float packPrice;
    private int currency;
    private Date lastSmokeTime;
    private int tarPerCigarette;
    private float nicotinePerCigarette;

    /**
     * Only the mode is stored here. onCreate then reads every other input from preferences instead
     * of from the arguments.
     */
    public static ResultFragment newStatisticsInstance() {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString("mode", "statistics");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the item's fields under the keys onCreate reads: name becomes the mode, date becomes
     * "time_last_smoke", amount "kolsigsutki", price "cenapachki", quantity "valuta", rating
     * "nicotin" and status "smola".
     */
    public static ResultFragment newInstance(Item item) {
        ResultFragment fragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString("mode", item.name);
        args.putLong("time_last_smoke", item.date);
        args.putInt("hour", 0);
        args.putInt("minute", 0);
        args.putInt("kolsigsutki", item.amount);
        args.putFloat("cenapachki", item.price);
        args.putInt("valuta", item.quantity);
        args.putFloat("nicotin", item.rating);
        args.putInt("smola", item.status);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The update action recomputes the counters and rerolls every random sentence. Super is still
     * called, so its return value is what the framework receives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.mode_update) {
            updateItems();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs adapter, which is only assigned in onViewCreated, so it must not run before the view
     * exists.
     */
    private void updateItems() {
        adapter.setItems(buildItems());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_statistics, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Removing all callbacks cancels a pending delayed initView, so the toolbar is not rebuilt on
     * the activity after the fragment has paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void updateViews() {
        // Nothing to refresh on this screen.
    }

    /**
     * toolbar stays null until the delayed initView has run, which is why it is null-checked. A
     * forced call also refreshes adapter, so it relies on onViewCreated having run first.
     */
    @Override
    public void applyTheme(boolean force) {
        super.applyTheme(force);
        if (toolbar != null) toolbar.setBackgroundColor(backgroundColor);

        if (force) adapter.refresh();
    }

    /**
     * Declares the options menu here so that onCreateOptionsMenu inflates menu_statistics, whose
     * update item is handled in onOptionsItemSelected.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    /**
     * The list is filled at once with buildItems, while toolbar setup and theming wait 600 ms on
     * the handler through initView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler.postDelayed(this::initView, 600);

        RecyclerView rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        rcv.setAdapter(adapter = new StatisticsAdapter(activity, buildItems()));
    }

    /**
     * Runs through the handler. Non-forced theming only recolours the toolbar and does not refresh
     * the adapter.
     */
    private void initView() {
        setupToolbar();
        applyTheme(false);
    }

    /**
     * Expects the arguments from one of the two factories, since mode is read from them with no
     * fallback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getArguments().getString("mode");

        // Preference path. Missing keys fall back to 0 for count, price and currency, 0.5 for
        // nicotine and 5 for tar.
        if (mode.equals("statistics")) {
            lastSmokeTime = AppUtils.loadLastSmokeDate();
            cigarettesPerDay = App.preferences.getInt("kolsigsutki", 0);
            packPrice = App.preferences.getFloat("cenapachki", 0);
            currency = App.preferences.getInt("valuta", 0);
            nicotinePerCigarette = App.preferences.getFloat("nicotin", 0.5f);
            tarPerCigarette = App.preferences.getInt("smola", 5);
        } else {
            // Argument path. The stored long is taken as epoch milliseconds for the Date.
            lastSmokeTime = new Date(getArguments().getLong("time_last_smoke"));
            cigarettesPerDay = getArguments().getInt("kolsigsutki");
            packPrice = getArguments().getFloat("cenapachki");
            currency = getArguments().getInt("valuta");
            nicotinePerCigarette = getArguments().getFloat("nicotin");
            tarPerCigarette = getArguments().getInt("smola");

            // For items the mode is the item name, so only that exact name gives the not-smoking
            // wording and every other name gives the smoking wording.
            notSmoking = mode.equals("calc_profit_not_smoking_result");
        }
    }

    /**
     * Replaces whatever the activity's app bar held with a fresh toolbar_base layout and sets the
     * bar height from AppUtils.
     */
    private void setupToolbar() {
        activity.appBar.removeAllViews();
        activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();

        LayoutInflater inflater = activity.getLayoutInflater();
        // Passing appBar as the root attaches the inflated layout to it and returns appBar, so the
        // toolbar is found inside it.
        View toolbarView = inflater.inflate(R.layout.toolbar_base, activity.appBar);
        toolbar = toolbarView.findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar first, so the title set below and the options
        // menu land on this toolbar.
        activity.setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
        toolbar.setNavigationOnClickListener(this::goBack);

        activity.setTitle(getString(mode.equals("statistics") ? R.string.statistics : R.string.result));
    }

    private void goBack(View v) {
        activity.onBackPressed();
    }

    /**
     * Adds a trailing period unless the text is empty or already ends with one. Example: "abc"
     * becomes "abc.", while "abc." comes back unchanged.
     */
    private String addPeriod(String text) {
        if (!text.isEmpty() && !text.substring(text.length() - 1).equals(".")) {
            return text + ".";
        }
        return text;
    }

    /**
     * type indexes the moneyThresholds table and count is how many units of that item the amount
     * buys; each case pairs a lead-in string with count formatted against its own unit array.
     */
    private String getMoneySpentText(int type, int count) {
        String lang = getString(R.string.lang);

        String result;
        switch (type) {
            case 1:
                result = getString(R.string.money_to_ice_cream) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_childrens, lang);
                break;
            case 2:
                result = getString(R.string.money_to_chocolate) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_childrens, lang);
                break;
            case 3:
                // The pool case alone adds a second clause after a comma.
                result = getString(R.string.money_you_could_visit_pool) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_counts, lang) + ", "
                        + getString(R.string.tonus_body);
                break;
            case 4:
                result = getString(R.string.money_you_could_get) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_books, lang);
                break;
            case 5:
                result = getString(R.string.money_you_could_get) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_shirts, lang);
                break;
            case 6:
                result = getString(R.string.money_you_could_visit_cafe) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_counts, lang);
                break;
            case 7:
                result = getString(R.string.money_you_could_visit_gym) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_months, lang);
                break;
            case 8:
                result = getString(R.string.money_you_could_get) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_smartphones, lang);
                break;
            case 9:
                result = getString(R.string.money_you_could_get) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_bikes, lang);
                break;
            case 10:
                result = getString(R.string.money_you_could_get) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_comps, lang);
                break;
            case 11:
                result = getString(R.string.money_you_could_get) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_laptops, lang);
                break;
            case 12:
                result = getString(R.string.money_you_could_get) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_tvs, lang);
                break;
            case 13:
                result = getString(R.string.money_you_could_repair_room) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_rooms, lang);
                break;
            case 14:
                result = getString(R.string.money_you_could_get) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_autos, lang);
                break;
            case 15:
                result = getString(R.string.money_you_could_get) + " "
                        + AppUtils.formatCountWithUnit(activity, count, R.array.amount_aparts, lang);
                break;
            // Type 0 ignores count, so the cheapest comparison renders the same sentence for any
            // amount.
            case 0:
                result = getString(R.string.money_to_needy);
                break;
            default:
                result = getString(R.string.empty);
                break;
        }
        return addPeriod(result);
    }

    /**
     * Here each string resource is itself the template and receives the formatted count as its
     * format argument. Types 0 to 4 match the indexes getTimeSavedText can pick.
     */
    private String getHobbyText(int type, int count) {
        String lang = getString(R.string.lang);

        String result;
        switch (type) {
            case 1:
                result = getString(R.string.you_could_swim,
                        AppUtils.formatCountWithUnit(activity, count, R.array.amount_counts, lang));
                break;
            case 2:
                result = getString(R.string.you_could_reed,
                        AppUtils.formatCountWithUnit(activity, count, R.array.amount_books, lang));
                break;
            case 3:
                result = getString(R.string.you_could_study,
                        AppUtils.formatCountWithUnit(activity, count, R.array.amount_langs, lang));
                break;
            case 4:
                result = getString(R.string.you_could_play,
                        AppUtils.formatCountWithUnit(activity, count, R.array.amount_musical_instruments, lang));
                break;
            case 0:
                result = getString(R.string.you_could_do_push_ups,
                        AppUtils.formatCountWithUnit(activity, count, R.array.amount_push_ups, lang));
                break;
            default:
                result = getString(R.string.empty);
                break;
        }
        return addPeriod(result);
    }

    /**
     * Same pattern as getHobbyText, fed by getLifeGainText with types 0 to 4. Types 1 and 3 both
     * format count against amount_counts.
     */
    private String getFitnessText(int type, int count) {
        String lang = getString(R.string.lang);

        String result;
        switch (type) {
            case 1:
                result = getString(R.string.you_could_run,
                        AppUtils.formatCountWithUnit(activity, count, R.array.amount_counts, lang));
                break;
            case 2:
                result = getString(R.string.you_could_plant,
                        AppUtils.formatCountWithUnit(activity, count, R.array.amount_trees, lang));
                break;
            case 3:
                result = getString(R.string.you_could_cleaning,
                        AppUtils.formatCountWithUnit(activity, count, R.array.amount_counts, lang));
                break;
            case 4:
                result = getString(R.string.you_could_study,
                        AppUtils.formatCountWithUnit(activity, count, R.array.amount_martial_arts, lang));
                break;
            case 0:
                result = getString(R.string.you_could_do_pulling_ups,
                        AppUtils.formatCountWithUnit(activity, count, R.array.amount_pulling_ups, lang));
                break;
            default:
                result = getString(R.string.empty);
                break;
        }
        return addPeriod(result);
    }

    /**
     * The nicotine lead-in plus " %s" forms the template, and String.format fills it with count in
     * the unit array for the chosen type.
     */
    private String getHealthHarmText(int type, int count) {
        String template = getString(R.string.nicotine_can_be_poisoned) + " %s";
        String lang = getString(R.string.lang);

        String result;
        switch (type) {
            case 1:
                result = String.format(template, AppUtils.formatCountWithUnit(activity, count, R.array.amount_rabbits, lang));
                break;
            case 2:
                result = String.format(template, AppUtils.formatCountWithUnit(activity, count, R.array.amount_dogs, lang));
                break;
            case 3:
                result = String.format(template, AppUtils.formatCountWithUnit(activity, count, R.array.amount_humans, lang));
                break;
            case 4:
                result = String.format(template, AppUtils.formatCountWithUnit(activity, count, R.array.amount_horses, lang));
                break;
            case 0:
                result = String.format(template, AppUtils.formatCountWithUnit(activity, count, R.array.amount_mouses, lang));
                break;
            default:
                result = getString(R.string.empty);
                break;
        }
        return addPeriod(result);
    }

    /**
     * Converts days to minutes and picks a random activity the total covers. Example: 2 days is
     * 2880 minutes, which reaches 600 but not 43200, so the index is 0 to 2, and index 2 gives a
     * count of 2880 / 600 = 4 after truncation.
     */
    private String getTimeSavedText(float timeInDays) {
        // Minutes needed per unit of each activity
        float[] timePerUnit = new float[]{0.05f, 1.25f, 600f, 43200f, 54000f};
        float value = timeInDays * 1440;

        // Each branch lets the random pick include only the entries whose per-unit cost the total
        // reaches. Below 1.25 minutes only index 0 is possible, and that happens whatever the
        // value, even zero or a negative one.
        int index;
        if (value >= timePerUnit[4]) {
            index = random.nextInt(5);
        } else if (value >= timePerUnit[3]) {
            index = random.nextInt(4);
        } else if (value >= timePerUnit[2]) {
            index = random.nextInt(3);
        } else if (value >= timePerUnit[1]) {
            index = random.nextInt(2);
        } else {
            index = random.nextInt(1);
        }
        int type = index;
        int count = (int) (value / timePerUnit[index]);

        return getHobbyText(type, count);
    }

    private String getLifeGainText(float daysGained) {
        // Minutes needed per unit of each activity
        float[] minutesPerUnit = new float[]{0.1f, 3f, 10f, 40f, 35000f};
        // The input is turned into minutes. Example: 1 day gives 1440, which reaches 40, so the
        // index is 0 to 3, and index 3 yields a count of 36.
        float value = daysGained * 1440;

        int index;
        if (value >= minutesPerUnit[4]) {
            index = random.nextInt(5);
        } else if (value >= minutesPerUnit[3]) {
            index = random.nextInt(4);
        } else if (value >= minutesPerUnit[2]) {
            index = random.nextInt(3);
        } else if (value >= minutesPerUnit[1]) {
            index = random.nextInt(2);
        } else {
            index = random.nextInt(1);
        }
        int type = index;
        int count = (int) (value / minutesPerUnit[index]);

        return getFitnessText(type, count);
    }

    /**
     * The amount is multiplied by the rate returned for the chosen currency before it is compared,
     * so moneyThresholds are read in the converted units.
     */
    private String getMoneySavedText(float savedAmount) {
        float rate = AppUtils.getRate(currency);
        savedAmount *= rate;

        int index;
        index = pickMoneyIndex(savedAmount);
        int type = index;
        // The truncated quotient is at least 1 whenever the amount reaches the chosen threshold.
        // Example: 150 allows indexes 0 to 2, and index 2 gives 150 / 100 = 1.
        int count = (int) (savedAmount / moneyThresholds[index]);

        return getMoneySpentText(type, count);
    }

    /**
     * Picks a random kind of creature the nicotine total could poison and counts how many.
     * Example: 40 reaches 30 but not 150, so the index is 0 to 2, and index 2 gives type 2 with a
     * count of 40 / 30 = 1.
     */
    private String getNicotineDoseText(float nicotineAmount) {
        // Nicotine amount that poisons one creature of each kind
        float[] nicotinePerUnit = new float[]{0.2f, 5f, 30f, 150f, 500f};

        int index;
        if (nicotineAmount >= nicotinePerUnit[4]) {
            index = random.nextInt(5);
        } else if (nicotineAmount >= nicotinePerUnit[3]) {
            index = random.nextInt(4);
        } else if (nicotineAmount >= nicotinePerUnit[2]) {
            index = random.nextInt(3);
        } else if (nicotineAmount >= nicotinePerUnit[1]) {
            index = random.nextInt(2);
        } else {
            index = random.nextInt(1);
        }
        int type = index;
        int count = (int) (nicotineAmount / nicotinePerUnit[index]);

        return getHealthHarmText(type, count);
    }

    // Picks a random item among those the amount can afford
    private int pickMoneyIndex(float amount) {
        // Scans from the most expensive entry downward. The first threshold the amount reaches, at
        // index i, allows a random pick from 0 to i.
        for (int i = moneyThresholds.length - 1; i >= 0; i--) {
            if (amount >= moneyThresholds[i]) {
                return random.nextInt(i + 1);
            }
        }
        // Amounts below the first threshold, including zero and negative ones, fall back to index
        // 0, the comparison whose text ignores the count.
        return 0;
    }

    /**
     * Only totals of 500 or more can pick case 3, so the value divided by 500 in that sentence is
     * always at least 1.
     */
    private String getPollutionText(float packs) {
        return getPollutionDetailText(packs >= 500 ? random.nextInt(4) : random.nextInt(3), packs);
    }

    /**
     * The range 0 to 4 covers all five cases of getTarFactText, so the default branch is not
     * reached from here.
     */
    private String getTarHarmText() {
        return getTarFactText(random.nextInt(5));
    }

    /**
     * The range 0 to 8 covers all nine cases of getMottoText, and notSmoking chooses between each
     * paired wording.
     */
    private String getQuitMottoText() {
        return getMottoText(random.nextInt(9), notSmoking);
    }

    /**
     * Each case scales the amount by a fixed factor before formatting. Example: 10 gives 9400 to
     * formatMass in case 1 and 840 to formatDistance in case 0.
     */
    private String getPollutionDetailText(int type, float packs) {
        String result;
        switch (type) {
            case 1:
                result = getString(R.string.weight_of_cigarettes) + " "
                        + AppUtils.formatMass(getContext(), packs * 940).getLabel();
                break;
            case 2:
                result = getString(R.string.weight_of_cigarette_butts) + " "
                        + AppUtils.formatMass(getContext(), packs * 450).getLabel() + ", "
                        + getString(R.string.whose_decomposition_least_10_years);
                break;
            case 3:
                // The amount divided by 500 is shown with two decimals and a dollar sign, whatever
                // currency is configured.
                result = getString(R.string.with_modern_technologies) + " "
                        + AppUtils.formatNumber(packs / 500, 2) + "$";
                break;
            case 0:
                result = getString(R.string.length_of_line) + " "
                        + AppUtils.formatDistance(activity, packs * 84).getLabel();
                break;
            default:
                result = getString(R.string.empty);
                break;
        }
        return addPeriod(result);
    }

    /**
     * Takes no amount; each type maps to one fixed string resource.
     */
    private String getTarFactText(int type) {
        String result;
        switch (type) {
            case 1:
                result = getString(R.string.tar_is_mixture);
                break;
            case 2:
                result = getString(R.string.ask_smoker_conduct_experiment);
                break;
            case 3:
                result = getString(R.string.nitrosamines_tobacco_alkaloids);
                break;
            case 4:
                result = getString(R.string.resin_provokes_paralysis);
                break;
            case 0:
                result = getString(R.string.carcinogens_in_tar_main_causes);
                break;
            default:
                result = getString(R.string.empty);
                break;
        }
        return addPeriod(result);
    }

    /**
     * Every call recomputes the counters from the fields and redraws every random pick, so two
     * calls can give different sentences for the same numbers.
     */
    private List buildItems() {
        List items = new ArrayList<>();

        boolean spendMoney = false;
        // The stored counter mode, defaulting to 0, is passed on to the counter builder along with
        // spendMoney set to false.
        int counterMode = App.preferences.getInt("counter_mode", 0);

        CounterSet counters = AppUtils.buildCounterSet(
                activity, lastSmokeTime, cigarettesPerDay, packPrice,
                currency, nicotinePerCigarette, tarPerCigarette, spendMoney, counterMode);

        // The counters are read by fixed index: 1 is the total, 0 cigarettes, 2 money, 3 tar, 4
        // nicotine, 5 time and 6 health.
        SmokingStats totalStats = counters.getCounter(1);
        SmokingStats cigaretteStats = counters.getCounter(0);
        SmokingStats moneyStats = counters.getCounter(2);
        SmokingStats tarStats = counters.getCounter(3);
        SmokingStats nicotineStats = counters.getCounter(4);
        SmokingStats timeStats = counters.getCounter(5);
        SmokingStats healthStats = counters.getCounter(6);

        // Always added first. With the not-smoking wording the card shows the total's label, and
        // otherwise it shows the total's title.
        items.add(new ResultItem2(
                notSmoking ? getString(R.string.title_not_smoke_time) : getString(R.string.title_smoke_time),
                notSmoking ? totalStats.getLabel() : totalStats.getTitle(),
                getQuitMottoText(),
                R.drawable.ic_hourglass));

        // Cigarettes need at least one; money, tar and nicotine only need a non-zero amount, so
        // negative values still produce a card.
        if (cigaretteStats.getAmount() >= 1) {
            items.add(new ResultItem2(
                    notSmoking ? getString(R.string.title_not_smoke_cigarettes) : getString(R.string.title_smoke_cigarettes),
                    cigaretteStats.getLabel(),
                    getPollutionText(cigaretteStats.getAmount()),
                    R.drawable.ic_cigarette_break));
        }

        if (moneyStats.getAmount() != 0) {
            items.add(new ResultItem2(
                    notSmoking ? getString(R.string.title_econom_money) : getString(R.string.title_wasted_money),
                    moneyStats.getLabel(),
                    getMoneySavedText(moneyStats.getAmount()),
                    R.drawable.ic_coins));
        }

        if (tarStats.getAmount() != 0) {
            items.add(new ResultItem2(
                    notSmoking ? getString(R.string.title_not_use_tar) : getString(R.string.title_use_tar),
                    tarStats.getLabel(),
                    getTarHarmText(),
                    R.drawable.ic_smola));
        }

        if (nicotineStats.getAmount() != 0) {
            items.add(new ResultItem2(
                    notSmoking ? getString(R.string.title_not_use_nicotin) : getString(R.string.title_use_nicotin),
                    nicotineStats.getLabel(),
                    getNicotineDoseText(nicotineStats.getAmount()),
                    R.drawable.ic_nicotine));
        }

        // The time and health cards test and pass getLimit rather than getAmount, and that value
        // is read as days by the text helpers.
        if (timeStats.getLimit() != 0) {
            items.add(new ResultItem2(
                    notSmoking ? getString(R.string.title_econom_time) : getString(R.string.title_wasted_time),
                    timeStats.getLabel(),
                    getTimeSavedText(timeStats.getLimit()),
                    R.drawable.ic_economy_time));
        }

        if (healthStats.getLimit() != 0) {
            items.add(new ResultItem2(
                    notSmoking ? getString(R.string.title_prolong_life) : getString(R.string.title_reduction_life),
                    healthStats.getLabel(),
                    getLifeGainText(healthStats.getLimit()),
                    R.drawable.ic_prolong_life));
        }

        return items;
    }

    /**
     * isQuitting selects the positive or negative string of each pair. In cases 7 and 8 the
     * positive resource is the one whose name lacks the "not_" prefix.
     */
    private String getMottoText(int type, boolean isQuitting) {
        int resId;
        switch (type) {
            case 0:
                resId = isQuitting ? R.string.not_nicotine_addict : R.string.nicotine_addict;
                break;
            case 1:
                resId = isQuitting ? R.string.not_slave_to_corporations : R.string.slave_to_corporations;
                break;
            case 2:
                resId = isQuitting ? R.string.not_pollute_environment : R.string.pollute_environment;
                break;
            case 3:
                resId = isQuitting ? R.string.not_poison_surrounding : R.string.poison_surrounding;
                break;
            case 4:
                resId = isQuitting ? R.string.not_destroy_your_health : R.string.destroy_your_health;
                break;
            case 5:
                resId = isQuitting ? R.string.not_source_unpleasant_odors : R.string.source_unpleasant_odors;
                break;
            case 6:
                resId = isQuitting ? R.string.not_pay_for_your_own_murder : R.string.pay_for_your_own_murder;
                break;
            case 7:
                resId = isQuitting ? R.string.free_man : R.string.not_free_man;
                break;
            case 8:
                resId = isQuitting ? R.string.example_to_others : R.string.not_example_to_others;
                break;
            default:
                resId = R.string.empty;
                break;
        }
        return addPeriod(getString(resId));
    }
}
