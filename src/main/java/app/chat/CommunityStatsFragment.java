/*
 * Shows community-wide statistics as a list of formatted cards. On view creation it either loads
 * fresh stats (empty list, no saved state) or keeps the existing items, and a pull from the top
 * triggers the same load. loadStats posts the stored username and password as a multipart form and
 * clears the list. On reply it turns the JSON fields into styled Spanned texts through the build*
 * helpers, adding one FormattedText item per statistic. A blocked reply yields a single blocked
 * item and disables refreshing, and every failure path reports a numeric error through the
 * activity.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.FeedAdapter;
import app.model.Item;
import app.model.FormattedText;
import app.util.AppUtils;
import app.util.QuitData;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityStatsFragment extends BaseListFragment {

    /**
     * Builds the user count followed by the plural word in 14dp text and a line break. The online
     * line is appended only when that count is nonzero, so zero online shows just the first line.
     */
    private Spanned buildCountSpan(int total_user_count, int total_user_online, String lang) {
        SpannableString span1 = new SpannableString(AppUtils.formatNumber(total_user_count, 1) + " ");
        SpannableString span2 = new SpannableString(AppUtils.pluralize(activity, total_user_count,
                R.array.amount_humans, lang) + " \n");
        span2.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(activity, 14.0f)), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spanned textSpan = (Spanned) TextUtils.concat(span1, span2);
        if (total_user_online != 0) {
            SpannableString span3 = new SpannableString(AppUtils.formatNumber(total_user_online, 1) + " " + getString(R.string.online));
            span3.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(activity, 14.0f)), 0, span3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpan = (Spanned) TextUtils.concat(textSpan, span3);
        }
        return textSpan;
    }

    /**
     * econom must hold at least six amounts, indexed like QuitData.currencyIcons and
     * currencyNames. Each currency becomes one line: an icon scaled to 16dp, the formatted amount,
     * then the name in 14dp. A dashed separator and an italic total line follow.
     */
    private Spanned buildMoneySpan(int[] econom) {
        Spanned textSpan = null;
        // Empty starter used only on the first pass, while textSpan is still null, so concat
        // always receives a real text.
        SpannableString span = new SpannableString("");
        for (int i = 0; i < 6; i++) {
            SpannableString icon = new SpannableString(" ");
            icon.setSpan(new ImageSpan(activity, AppUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), QuitData.currencyIcons[i]), AppUtils.dpToPx(activity, 16.0f))), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString span1 = new SpannableString(" " + AppUtils.formatNumber(econom[i], 1) + " ");
            SpannableString span2 = new SpannableString(getString(QuitData.currencyNames[i]) + " \n");
            span2.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(activity, 14.0f)), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpan = (Spanned) TextUtils.concat(textSpan == null ? span : textSpan, icon, span1, span2);
        }
        textSpan = (Spanned) TextUtils.concat(textSpan, new SpannableString("----------------------\n"));

        // The saved "valuta" preference picks the currency the total is shown in. It indexes both
        // rateCur and currencyNames, so it must be 0 to 5.
        int valuta = App.preferences.getInt("valuta", 0);
        long total = 0; // будет суммой во всех валютах
        float[] rateCur = AppUtils.loadRates();

        // посчитаем итоговую сумму
        for (int i = 0; i < 6; i++) {
            // Each amount is multiplied by its rate and truncated to long before adding, and the
            // sum is then divided by the chosen currency's rate. Example: amounts 1000 and 10 at
            // rates 1.0 and 90.0 give 1000 + 900 = 1900, which is 1900 / 90 ≈ 21.1 in the second
            // currency.
            total += (long) (econom[i] * rateCur[i]);
        }

        SpannableString span3 = new SpannableString(getString(R.string.total) + ": " + AppUtils.formatNumber(total / rateCur[valuta], 1) + " " + getString(QuitData.currencyNames[valuta]));
        span3.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, span3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan = (Spanned) TextUtils.concat(textSpan, span3);
        return textSpan;
    }

    /**
     * Joins a normal-size lead text with a 14dp tail, used for the number-plus-unit cards.
     */
    private Spanned buildTextSpan(String fullString, String simpleString) {
        SpannableString span1 = new SpannableString(fullString);
        SpannableString span2 = new SpannableString(simpleString);
        span2.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(activity, 14.0f)), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return (Spanned) TextUtils.concat(span1, span2);
    }

    private Spanned buildTimeSpan(final Context context, long totalMinutes, String lang) {
        // split minutes into whole days and remaining hours
        long days = totalMinutes / 1440L;
        // Minutes left over below one hour are dropped. Example: 3000 minutes gives 2 days (2880),
        // leaving 120 minutes, which is 2 hours. 59 minutes gives 0 days and 0 hours.
        long hours = (totalMinutes - days * 1440) / 60;

        SpannableString span1 = new SpannableString(AppUtils.formatNumber(days, 1));
        SpannableString span2 = new SpannableString(" " + AppUtils.pluralize(activity, (int) days,
                R.array.amount_days, lang) + " ");
        span2.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(context, 14.0f)), 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spanned textSpan = (Spanned) TextUtils.concat(span1, span2);
        // The day part is always shown, even at 0, while hours appear only when positive. For
        // example, 1440 minutes renders as just 1 day.
        if (hours > 0) {
            SpannableString span3 = new SpannableString(Long.toString(hours));
            SpannableString span4 = new SpannableString(" " + AppUtils.pluralize(activity, (int) hours,
                    R.array.amount_hours, lang));
            span4.setSpan(new AbsoluteSizeSpan(AppUtils.dpToPx(context, 14.0f)), 0, span4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSpan = (Spanned) TextUtils.concat(textSpan, span3, span4);
        }
        return textSpan;
    }

    @Override
    protected void updateViews() {

    }

    private void initStats(final Bundle savedInstanceState) {
        setupToolbar(getString(R.string.stats_community));
        applyTheme(false);

        // Only a fresh start loads; when there is saved state, the request is skipped here.
        if (savedInstanceState == null) loadStats(QuitData.Action.LOAD_STATS);
    }

    /**
     * The direction is ignored, and any refresh reloads all stats from scratch.
     */
    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        loadStats(QuitData.Action.LOAD_STATS);
    }

    public static CommunityStatsFragment newInstance(Item item) {
        CommunityStatsFragment fragment = new CommunityStatsFragment();
        Bundle arguments = new Bundle();
        // The item travels in the arguments bundle under the key "arguments", which the framework
        // keeps across fragment re-creation.
        arguments.putParcelable("arguments", item);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // An empty list means nothing has been loaded yet. Stats are then fetched after 600 ms
        // when args.favorite is set, or immediately otherwise. A non-empty list only gets its
        // toolbar back.
        if (items.size() == 0) {
            handler.postDelayed(() -> initStats(savedInstanceState), args.favorite ? 600L : 0L);
        } else setupToolbar(getString(R.string.stats_community));
    }

    void loadStats(final QuitData.Action action) {
        SharedPreferences prefs = App.preferences;
        String password = prefs.getString("password", "");
        // Both credentials are required. Without either one, error 24 is shown and no request is
        // made.
        if (username.isEmpty() || password.isEmpty()) {
            activity.showError(24);
            return;
        }

        if (AppUtils.isNetworkAvailable(activity)) {
            RequestBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", username)
                    .addFormDataPart("password", password)
                    .build();

            // The list is emptied and the adapter notified before the request, so old cards vanish
            // during loading. Cancelling earlier calls with the same tag stops a stale reply from
            // adding a second set of items.
            items.clear();
            notifyAdapterChanged();
            AppUtils.cancelCallsByTag(httpClient, action);
            onActionState(action, true);

            // The action tag is what lets cancelCallsByTag find this call on the next load.
            Request request = new Request.Builder()
                    .url("https://community.example/notsmoke/community/statistics/get_stats.php")
                    .tag(action)
                    .post(formBody)
                    .build();

            httpClient.newCall(request).enqueue(AppUtils.onMainThread(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    // Transport failure resets the action state and shows error 22; the list stays
                    // empty.
                    onActionState(QuitData.Action.ACTION_DEFAULT, false);
                    activity.showError(22);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    onActionState(QuitData.Action.ACTION_DEFAULT, false);

                    // An unsuccessful HTTP status gives error 20 without reading the body.
                    if (!response.isSuccessful()) {
                        activity.showError(20);
                        return;
                    }
                    // An OkHttp body can be read only once, so the whole JSON is taken as a string
                    // here.
                    String result = response.body().string();
                    try {
                        JSONObject jObject = new JSONObject(result);
                        int success = jObject.getInt("success");
                        // Codes 1, 2 and 3 all count as a valid stats reply and 13 as blocked. Any
                        // other value goes straight to showError as the error code, leaving the
                        // list empty.
                        if (success == 1 || success == 2 || success == 3) {
                            // Every field is parsed before any item is added. A missing or
                            // non-numeric field therefore throws JSONException and no partial list
                            // appears.
                            int total_user_count = jObject.getInt("total_user_count");
                            int total_user_online = jObject.getInt("total_user_online");
                            int total_not_smoke_sig = jObject.getInt("total_not_smoke_sig");
                            // Tar and nicotine totals are divided by 1000 with integer truncation
                            // before being shown with the gram plural forms; for example, 2500
                            // becomes 2.
                            int total_not_use_smola = jObject.getInt("total_not_use_smola") / 1000;
                            int total_not_use_nicotine = jObject.getInt("total_not_use_nicotine") / 1000;
                            long total_not_smoke_minutes = jObject.getLong("total_not_smoke_minutes");
                            long total_econom_time = jObject.getLong("total_econom_time");
                            long total_prolong_life = jObject.getLong("total_prolong_life");

                            int[] total_econom_currency = new int[6];
                            // This order must match QuitData.currencyIcons and currencyNames, and
                            // the rate order used in buildMoneySpan.
                            total_econom_currency[0] = jObject.getInt("total_econom_ros_rub");
                            total_econom_currency[1] = jObject.getInt("total_econom_grn");
                            total_econom_currency[2] = jObject.getInt("total_econom_bel_rub");
                            total_econom_currency[3] = jObject.getInt("total_econom_tng");
                            total_econom_currency[4] = jObject.getInt("total_econom_dollar");
                            total_econom_currency[5] = jObject.getInt("total_econom_euro");

                            String lang = getString(R.string.lang);

                            // Items are added in display order, one card per statistic.
                            items.add(new FormattedText(140, getString(R.string.title_count_user), buildCountSpan(total_user_count, total_user_online, lang)));
                            items.add(new FormattedText(142, getString(R.string.title_not_smoke_cigarettes), buildTextSpan(AppUtils.formatNumber(total_not_smoke_sig, 1) + " ", AppUtils.pluralize(activity, total_not_smoke_sig, R.array.amount_pieces, lang))));
                            items.add(new FormattedText(141, getString(R.string.title_not_smoke_time), buildTimeSpan(activity, total_not_smoke_minutes, lang)));
                            items.add(new FormattedText(143, getString(R.string.title_econom_money), buildMoneySpan(total_econom_currency)));
                            items.add(new FormattedText(144, getString(R.string.title_not_use_tar), buildTextSpan(AppUtils.formatNumber(total_not_use_smola, 1) + " ", AppUtils.pluralize(activity, total_not_use_smola, R.array.amount_gramms, lang))));
                            items.add(new FormattedText(145, getString(R.string.title_not_use_nicotin), buildTextSpan(AppUtils.formatNumber(total_not_use_nicotine, 1) + " ", AppUtils.pluralize(activity, total_not_use_nicotine, R.array.amount_gramms, lang))));
                            items.add(new FormattedText(146, getString(R.string.title_econom_time), buildTimeSpan(activity, total_econom_time, lang)));
                            items.add(new FormattedText(147, getString(R.string.title_prolong_life), buildTimeSpan(activity, total_prolong_life, lang)));
                        } else if (success == 13) { // blocked
                            // While blocked is set, the scroll listener keeps swipe refresh
                            // disabled.
                            blocked = true;
                            items.add(createBlockedItem(jObject.getString("timeunlock")));
                        } else {
                            activity.showError(success);
                            return;
                        }
                        // Reached only after the stats or blocked branch has filled the list.
                        notifyAdapterChangedOnUiThread();
                    } catch (JSONException e) {
                        // Error 21 covers malformed JSON or a missing field.
                        activity.showError(21);
                    }
                }
            }));
        } else {
            activity.showError(23);
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // The adapter shares the items list, so loadStats fills it in place and only needs to
        // notify.
        adapter = new FeedAdapter(activity, items, avatarLoader, placeholderLoader, null, username, role);
        recycler.setAdapter(adapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();

                // The tab bar is enabled only when there are items and they do not all fit: the
                // first or last item is not completely visible.
                activity.setTabBarEnabled(items.size() > 0 && (firstVisible != 0 || lastVisible != items.size() - 1));
                // Pull-to-refresh works only at the very top and never while blocked. Reaching the
                // top also refreshes the tab badges.
                if (blocked || firstVisible != 0) swipeRefresh.setEnabled(false);
                else {
                    activity.refreshTabBadges();
                    swipeRefresh.setEnabled(true);
                }
            }
        });

        // Only pulls from the top start a refresh.
        swipeRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
        swipeRefresh.setOnRefreshListener(this::onRefresh);
    }

}
