/*
 * Shows a health list in a RecyclerView whose HealthAdapter is reloaded with a display mode of 0
 * or 1, picked from two options-menu items. The view is inflated and the adapter bound at once,
 * while the activity's shared app bar gets its toolbar and theme from a post delayed by 800 ms.
 * onPause drops that post if it is still pending. applyTheme colors the toolbar when it exists and
 * refreshes the adapter, so the adapter must already be built when applyTheme runs.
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
import androidx.recyclerview.widget.RecyclerView;

import drarono.nekuru.R;

import app.adapter2.HealthAdapter;
import app.util.AppUtils;

public class HealthFragment extends ThemedFragment {
	private Toolbar toolbar;
	
	private Menu menu;
	
	private HealthAdapter modeAdapter;
	
	/**
	 * Mode handed to HealthAdapter.reload: the linear item sets 0 and the square item sets 1. It
	 * starts at 0, so the first load uses mode 0.
	 */
	private int mode = 0;
	/**
	 * Only the delayed toolbar setup is posted here, so onPause can clear everything pending on
	 * this handler at once.
	 */
	private Handler handler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true); // for menu
		return inflater.inflate(R.layout.fragment_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The toolbar is built and themed 800 ms after the view exists. onPause clears this post so it
		// cannot fire later.
		handler.postDelayed(() -> setupAndRefresh(), 800);
		
		// The adapter is built right away, before the delayed setupAndRefresh, because applyTheme
		// calls modeAdapter.refresh.
		modeAdapter = new HealthAdapter(activity);
		((RecyclerView)view.findViewById(R.id.rcv)).setAdapter(modeAdapter);
		modeAdapter.reload(mode);
	}
	
	private void setupToolbar() {
		// The app bar is shared through the activity, so any earlier toolbar is removed first.
		// Inflating with the app bar as root attaches the layout and returns the root, which is
		// why findViewById is needed to reach the toolbar.
		activity.appBar.removeAllViews();
		activity.appBar.getLayoutParams().height = AppUtils.getToolbarHeight();
		toolbar = (Toolbar)activity.getLayoutInflater().inflate(R.layout.toolbar_base, activity.appBar).findViewById(R.id.toolbar);
		// Making it the support action bar lets the options menu inflated in onCreateOptionsMenu
		// appear on this toolbar.
		activity.setSupportActionBar(toolbar);
		
		toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.white));
		toolbar.setNavigationIcon(ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back));
		toolbar.setNavigationOnClickListener((View v) -> onBackClicked(v));
		
		activity.setTitle(getString(R.string.health));
	}
	
	private void onBackClicked(View v) {
		activity.onBackPressed();
	}
	
	private void setupAndRefresh() {
		setupToolbar();
		applyTheme(false);
	}
	
	public static HealthFragment newInstance() {
		return new HealthFragment();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is kept so that setMode can toggle item visibility; setMode depends on this
		// reference.
		this.menu = menu;
		inflater.inflate(R.menu.menu_health_mode, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids other than the two mode items go straight to the superclass.
		switch(item.getItemId()) {
			case R.id.mode_linear:
				setMode(0);
				break;
			case R.id.mode_square:
				setMode(1);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void setMode(int mode) {
		this.mode = mode;
		
		// Only the item for the other mode stays visible. In mode 0 the square item shows;
		// choosing it sets mode 1, which hides square and shows linear.
		menu.findItem(R.id.mode_linear).setVisible(mode == 1);
		menu.findItem(R.id.mode_square).setVisible(mode == 0);
		
		modeAdapter.reload(mode);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// A null token removes every callback and message, which includes the toolbar setup if the
		// 800 ms have not yet passed.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void applyTheme(boolean force) {
		super.applyTheme(force);
		
		// The toolbar is null until the delayed setupToolbar has run.
		if(toolbar != null) {
			toolbar.setBackgroundColor(backgroundColor);
		}
		
		modeAdapter.refresh();
	}
	
	@Override
	protected void updateViews() {
		
	}
}
