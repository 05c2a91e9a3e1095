/*
 * Shows a single counter from the counter set built from stored preferences: its title, its value
 * and unit, and an icon for the goal in its category that is nearest to being reached. newInstance
 * stores the counter index in the arguments and onCreate reads it back. onViewCreated then binds
 * the views, builds the stats and calls showResult. showResult tags the goal icon with that goal's
 * count, which onTargetClick later passes to openAchievement. saveImage renders the container into
 * a bitmap and hands the saved file to the activity.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.Consumption;
import app.model.SmokingStats;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.QuitData;

import drarono.nekuru.R;
import drarono.nekuru.app.App;

import java.util.ArrayList;

public class FullCounterFragment extends ThemedFragment {
    private LinearLayout container;
    private TextView titleView, topView, bottomView;
    private ImageView targetView;
    /**
     * -1 means no counter is chosen; onViewCreated skips the title lookup for it.
     */
    private int counter = -1;

    /**
     * The tag is written by showResult with the chosen goal's count. An empty tag or -1 means
     * there is no goal to open; any other value is parsed and used as the achievement id.
     */
    private void onTargetClick(View v) {
        String id = v.getTag().toString();
        if (id.isEmpty() || Integer.parseInt(id) == -1) return;
        activity.openAchievement(targetView, "target", Integer.parseInt(id));
    }

    public static FullCounterFragment newInstance(int counter) {
        FullCounterFragment fragment = new FullCounterFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("counter", counter);
        // The "counter" key must match the one read back in onCreate.
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void updateViews() {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getTitleTextSize(activity));
        topView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getTopTextSize(activity));
        bottomView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getBottomTextSize(activity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so the index is ready before the title and stats are
        // looked up with it.
        counter = getArguments().getInt("counter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_full_counter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.ll_full_snap);
        titleView = view.findViewById(R.id.tv_title);
        topView = view.findViewById(R.id.tv_top);
        bottomView = view.findViewById(R.id.tv_bottom);
        targetView = view.findViewById(R.id.iv_target);
        targetView.setOnClickListener(v -> onTargetClick(v));
        // The guard keeps -1 from being used as an index into benefitTitles.
        if (counter != -1) {
            titleView.setText(getString(QuitData.benefitTitles[counter]));
        }
        // Builds the whole counter set from preferences, with defaults of 0 for the count, price
        // and currency, 0.5f for nicotine, 5 for tar and 0 for counter_mode, and keeps only this
        // fragment's entry. Passing true makes showResult also work out the goal icon.
        showResult(AppUtils.buildCounterSet(activity,
                activity.getLastSmokeDate(),
                App.preferences.getInt("kolsigsutki", 0),
                App.preferences.getFloat("cenapachki", 0),
                App.preferences.getInt("valuta", 0),
                App.preferences.getFloat("nicotin", 0.5f),
                App.preferences.getInt("smola", 5),
                false,
                App.preferences.getInt("counter_mode", 0)).getCounter(counter), true);
        // Views must be bound before this line, because updateViews sets their text sizes from the
        // loaded theme.
        applyTheme(true);
    }

    /**
     * The first loop computes one percent for each target in this counter's category. The second
     * loop keeps the highest percent below 100. For example, percents 30, 100 and 75 give 75, and
     * the 100 is skipped as already reached.
     */
    void showResult(SmokingStats stats, boolean withTarget) {
        topView.setText(stats.getTitle());
        bottomView.setText(stats.getUnit());
        if (withTarget) {
            ArrayList targets = activity.getTargetsByCategory(counter);
            int size = targets.size();
            float[] percents = new float[size];
            for (int i = 0; i < targets.size(); i++) {
                Consumption p = (Consumption) targets.get(i);
                percents[i] = stats.calcPercent(p);
            }
            // the goal closest to completion, not yet reached
            Consumption fastGoal = null;
            float fastGoalPercent = 0;
            for (int i = 0; i < size; i++) {
                float percent = percents[i];
                // The strict comparison starting from 0 means a goal at 0% is never picked, and on
                // a tie the earlier target wins.
                if (percent < 100 && percent > fastGoalPercent) {
                    fastGoal = (Consumption) targets.get(i);
                    fastGoalPercent = percent;
                }
            }
            // When no goal is between 0 and 100 the icon is hidden, so its old tag cannot be
            // clicked.
            if (fastGoal != null && fastGoalPercent > 0 && fastGoalPercent < 100) {
                targetView.setTag(fastGoal.getCount());
                targetView.setImageBitmap(AppUtils.buildPercentIcon(activity, QuitData.benefitIcons[fastGoal.getKind()], fastGoalPercent));
                targetView.setVisibility(View.VISIBLE);
            } else {
                targetView.setVisibility(View.GONE);
            }
        }
    }

    void saveImage() {
        Bitmap bitmap = FileUtils.getBitmapFromView(container);
        // A missing or zero-sized bitmap, for example from a view that has not been laid out, is
        // reported as a save error instead of being written.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            activity.showMessage(R.string.error_save_file);
            return;
        }
        activity.onGalleryBitmap(FileUtils.saveBitmap(activity, 0, bitmap));
    }

}
