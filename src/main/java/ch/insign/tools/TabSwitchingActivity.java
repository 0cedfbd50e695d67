/*
 * Activity base that shows an action-bar tab strip where each tab opens a separate activity.
 * onCreate asks the subclass to fill the tab list, then builds one tab per entry and selects the
 * one matching the running class. Selecting another tab starts that tab's activity, and onResume
 * restores the selection to this activity's tab.
 */
package ch.insign.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TabSwitchingActivity extends SherlockActivity implements TabListener {
	private List<TabEntry> tabList = new ArrayList<TabEntry>();
	private Class currentActivity;
	private Tab currentTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subclasses must fill the list here (directly or via addTab) before the tabs are built
		// below; entries added later never appear.
		onSetTabs(tabList);
		
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		for (TabEntry entry : tabList) {
			Tab tab = getSupportActionBar().newTab();
			tab.setText(entry.name);
			tab.setTag(entry.activity);
			
			boolean isSelected = false;
			// A tab matches when this activity is its main class or is listed among its
			// subactivities, e.g. entry ("Map", A, B) matches both A and B.
			if (getClass() == entry.activity || entry.subactivities.contains(getClass())) {
				isSelected = true;
				currentActivity = entry.activity;
				currentTab = tab;
			}
			
			tab.setTabListener(this);
			// currentActivity is set before addTab, so if the selection triggers onTabSelected for
			// this tab, the check there matches and starts nothing.
			getSupportActionBar().addTab(tab, isSelected);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (currentTab != null) { 
			// Tapping another tab moves the selection in this activity's bar, so coming back
			// re-selects the activity's own tab.
			getSupportActionBar().selectTab(currentTab);
		}
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		Class<?> selectedActivity = (Class<?>) tab.getTag();
		// Compares against the main activity only, so tapping the current tab starts nothing; a
		// null intent from onSwitchActivity also skips the start.
		if (selectedActivity != currentActivity) {
			Intent intent = new Intent(this, selectedActivity);

			intent = onSwitchActivity(intent);

			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	protected abstract void onSetTabs(List<TabEntry> tabs);
	
	private Intent onSwitchActivity(Intent intent) {
		return intent;
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {

	}

	public void addTab(TabEntry tabEntry) {
		tabList.add(tabEntry);
	}

	public class TabEntry {
		private final String name;
		private final Class<?> activity;
		private ArrayList<Class> subactivities = new ArrayList<Class>();

		public TabEntry(String name, Class<?>... activities) {
			this.name = name;
			// The first class is the tab's target; an empty argument list throws
			// ArrayIndexOutOfBoundsException.
			this.activity = activities[0];
			if (activities.length > 1) {
				// With several classes the list holds all of them, including the first; with one
				// class it stays empty.
				this.subactivities = new ArrayList<Class>(Arrays.asList(activities));
			}
		}

	}
}
