/*
 * Hosts a navigation drawer that swaps the content area between home, help, privacy policy and
 * settings fragments. mCurrentPosition records which FragmentsNames value is showing: onClick uses
 * it to skip reloading the current page, and onCreateOptionsMenu adds the notification action only
 * on home. Each drawer click and each return from NotificationActivity invalidates the options
 * menu, so the notification icon is rebuilt from the stored read state. setupDrawer creates the
 * drawer toggle, which must exist before onPostCreate and onConfigurationChanged use it.
 */
package com.selnenia.jawwal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selnenia.jawwal.fragment.HomeFragment;
import com.selnenia.jawwal.fragment.PrivacyPolicyFragment;
import com.selnenia.jawwal.fragment.SettingsFragment;
import com.selnenia.jawwal.local.LocalDataProvider;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Zero until setupFirstFragment sets it to HOME in onCreate; after that it always holds one of
	 * the FragmentsNames constants.
	 */
	private int mCurrentPosition;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private LinearLayout mDrawerView;
	private Button mHome;
	private Button mHelp;
	private Button mPrivacyPolicy;
	private Button mSettings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerView = (LinearLayout) findViewById(R.id.drawer);
		mHome = (Button) findViewById(R.id.drawer_btn_home);
		mHome.setOnClickListener(this);
		mHelp = (Button) findViewById(R.id.drawer_btn_help);
		mHelp.setOnClickListener(this);
		mPrivacyPolicy = (Button) findViewById(R.id.drawer_btn_privacy_policy);
		mPrivacyPolicy.setOnClickListener(this);
		mSettings = (Button) findViewById(R.id.drawer_btn_settings);
		mSettings.setOnClickListener(this);
		
		setupDrawer();
		setupFirstFragment();
	}

	/**
	 * Page identifiers kept in mCurrentPosition and only compared for equality.
	 */
	interface FragmentsNames {
		int HOME = 1;
		int HELP = 2;
		int PRIVACY_POLICY = 3;
		int SETTINGS = 4;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(mCurrentPosition == FragmentsNames.HOME) {
			getMenuInflater().inflate(R.menu.menu_notifications, menu);
			// Uses the plain icon when notifications are marked read and the received icon
			// otherwise; it relies on the notification action being the first item of the inflated
			// menu.
			if (LocalDataProvider.getInstance(this).isNotificationRead())
				menu.getItem(0).setIcon(R.drawable.navigation_bar_notification);
			else
				menu.getItem(0).setIcon(
						R.drawable.navigation_bar_notification_received);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The home button toggles the drawer open or closed instead of navigating up.
		case android.R.id.home:
			if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
				mDrawerLayout.closeDrawer(mDrawerView);
			} else {
				mDrawerLayout.openDrawer(mDrawerView);
			}
			break;
		case R.id.menu_item_notification:
			Intent intent = new Intent(this, NotificationActivity.class);
			// Started for a result so that onActivityResult runs on return and refreshes the icon.
			startActivityForResult(intent, 0);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void setupDrawer() {
		mDrawerToggle = new ActionBarDrawerToggle(this,
				mDrawerLayout, R.drawable.navigation_bar_sidemenu_selected, R.string.app_name,
				R.string.app_name);

		// Set the drawer toggle as the DrawerListener
		mDrawerToggle.syncState();
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		// With the toggle as drawer listener, the indicator follows opening and closing; enabling
		// the home button sends its taps to onOptionsItemSelected as android.R.id.home.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void setupFirstFragment() {
		Fragment f = new HomeFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, f).commit();
		// Recorded with the first commit, so a later click on home does not replace the same page.
		mCurrentPosition = FragmentsNames.HOME;
		refreshDrawerItems(mHome);
	}

	@Override
	public void onClick(View v) {
		Fragment frag = null;
		switch (v.getId()) {
		case R.id.drawer_btn_home:
			// Each case builds a fragment only when a different page is chosen; clicking the
			// current one leaves frag null, so no transaction runs and the drawer stays open.
			if (mCurrentPosition != FragmentsNames.HOME) {
				frag = new HomeFragment();
				mCurrentPosition = FragmentsNames.HOME;
				refreshDrawerItems(mHome);
			}
			break;
		case R.id.drawer_btn_help:
			if (mCurrentPosition != FragmentsNames.HELP) {
				// ViewTipsActivity is assigned to a Fragment variable, so it is used here as a
				// fragment.
				frag = new ViewTipsActivity();
				mCurrentPosition = FragmentsNames.HELP;
				refreshDrawerItems(mHelp);
			}
			break;
		case R.id.drawer_btn_privacy_policy:
			if (mCurrentPosition != FragmentsNames.PRIVACY_POLICY) {
				frag = new PrivacyPolicyFragment();
				mCurrentPosition = FragmentsNames.PRIVACY_POLICY;
				refreshDrawerItems(mPrivacyPolicy);
			}
			break;
		case R.id.drawer_btn_settings:
			if (mCurrentPosition != FragmentsNames.SETTINGS) {
				frag = new SettingsFragment();
				mCurrentPosition = FragmentsNames.SETTINGS;
				refreshDrawerItems(mSettings);
			}
			break;
		}
		if (frag != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, frag).commit();

			// The drawer is closed only when it is showing at the start edge.
			if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
				mDrawerLayout.closeDrawer(Gravity.START);
			}
		}
		// Runs even when the page did not change, so onCreateOptionsMenu adds or drops the
		// notification action to match the current page.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Resets all four buttons to black, then colours only the selected one grey_cc, so exactly one
	 * button is marked at a time.
	 */
	private void refreshDrawerItems(Button selectedFragmentButton) {
		mHome.setTextColor(getResources().getColor(R.color.black));
		mHelp.setTextColor(getResources().getColor(R.color.black));
		mPrivacyPolicy.setTextColor(getResources().getColor(R.color.black));
		mSettings.setTextColor(getResources().getColor(R.color.black));
		
		selectedFragmentButton.setTextColor(getResources().getColor(R.color.grey_cc));
	} 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores the request and result codes; any return rebuilds the menu, which rereads the
		// notification read state for the icon.
		supportInvalidateOptionsMenu();
	}
}
