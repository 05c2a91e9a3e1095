// Stand-in for IntentPickerSheetView of the bottomsheet library: lists the activities that handle an intent.
package me.ixverio.bottomsheet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntentPickerSheetView extends LinearLayout {

    private final Intent intent;
    private final OnIntentPickedListener listener;
    private final LinearLayout list;
    private Filter filter;
    /**
     * With no sort method set, rows keep the order PackageManager returns in this stub, while the
     * library sorts them by label by default.
     */
    private Comparator<ActivityInfo> sortMethod;
    private List<ActivityInfo> mixins = new ArrayList<>();

    public IntentPickerSheetView(Context context, Intent intent, String title, OnIntentPickedListener listener) {
        super(context);
        this.intent = intent;
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(dp(16), dp(16), dp(16), dp(8));
        addView(titleView);
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        scroll.addView(list);
        // Apps appear here as a plain vertical list of text rows, capped at half the screen
        // height, where the library lays them out as a grid of icons.
        addView(scroll, new LayoutParams(-1, getResources().getDisplayMetrics().heightPixels / 2));
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setSortMethod(Comparator<ActivityInfo> sortMethod) {
        this.sortMethod = sortMethod;
    }

    public void setMixins(List<ActivityInfo> mixins) {
        this.mixins = new ArrayList<>(mixins);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PackageManager pm = getContext().getPackageManager();
        List<ActivityInfo> infos = new ArrayList<>();
        for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
            ActivityInfo info = new ActivityInfo(ri.loadIcon(pm), ri.loadLabel(pm).toString(),
                    new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
            if (filter == null || filter.include(info)) infos.add(info);
        }
        if (sortMethod != null) Collections.sort(infos, sortMethod);
        infos.addAll(0, mixins);
        list.removeAllViews();
        int size = dp(40);
        for (ActivityInfo info : infos) {
            TextView row = new TextView(getContext());
            row.setText(info.label);
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(8), dp(16), dp(8));
            row.setCompoundDrawablePadding(dp(16));
            if (info.icon != null) {
                info.icon.setBounds(0, 0, size, size);
                row.setCompoundDrawablesRelative(info.icon, null, null, null);
            }
            row.setOnClickListener(v -> listener.onIntentPicked(info));
            list.addView(row);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public interface OnIntentPickedListener {
        void onIntentPicked(ActivityInfo activityInfo);
    }

    public interface Filter {
        boolean include(ActivityInfo info);
    }

    public static class ActivityInfo {
        public final Drawable icon;
        public final String label;
        public final ComponentName componentName;

        public ActivityInfo(Drawable icon, String label, Context context, Class<?> clazz) {
            this(icon, label, new ComponentName(context, clazz.getName()));
        }

        ActivityInfo(Drawable icon, String label, ComponentName componentName) {
            this.icon = icon;
            this.label = label;
            this.componentName = componentName;
        }

        public Intent getConcreteIntent(Intent intent) {
            return new Intent(intent).setComponent(componentName);
        }
    }
}
