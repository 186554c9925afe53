/*
 * Shows a two-page pager of active and available services for the selected line and keeps the tab
 * headers in step with the page. Taps on a tab and swipes both go through changeButtonBackground.
 * The reload button calls forceReload, which asks every registered IRefreshListener to reload.
 * Observers join and leave through addObserver and removeObserver, and the list is created on the
 * first add.
 */
package com.selnenia.jawwal;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.jawwal.adapter.ActiveServicesAdapter;
import com.selnenia.jawwal.adapter.AvailableServicesAdapter;
import com.selnenia.jawwal.adapter.ServicesPagerAdapter;

import java.util.ArrayList;

public class ServicesActivity extends BaseActivity implements View.OnClickListener {

	private String mSelectedMSISDN;
	private TextView active;
	private TextView available;
	private View viewActive;
	private View viewAvailable;
	private ViewPager viewpager;
	private ImageView mReload;

	private ActiveServicesAdapter activeAdapter;
	private AvailableServicesAdapter availableAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_services);

		mSelectedMSISDN = getIntent().getStringExtra("SelectedMSISDN");
		active = (TextView) findViewById(R.id.tab_text_active);
		available = (TextView) findViewById(R.id.tab_text_available);
		viewActive = findViewById(R.id.tab_indicator_active);
		viewAvailable = findViewById(R.id.tab_indicator_available);
		viewpager = (ViewPager) findViewById(R.id.view_pager);
		mReload = (ImageView) findViewById(R.id.btn_reload);
		mReload.setOnClickListener(this);
		findViewById(R.id.tab_active).setOnClickListener(this);
		findViewById(R.id.tab_available).setOnClickListener(this);

		// The pager adapter receives the MSISDN taken from the launching intent.
		ServicesPagerAdapter adapter = new ServicesPagerAdapter(getSupportFragmentManager(),
				mSelectedMSISDN);
		viewpager.setAdapter(adapter);

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				changeButtonBackground(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		changeButtonBackground(0);
	}

	/**
	 * Position 0 highlights the active tab and 1 highlights the available tab; any other position
	 * leaves the colors unchanged.
	 */
	private void changeButtonBackground(int position) {
		switch (position) {
			case 0:
				active.setTextColor(getResources().getColor(R.color.white));
				available.setTextColor(getResources().getColor(R.color.blue_light));
				viewActive.setBackgroundResource(R.color.blue_light);
				viewAvailable.setBackgroundResource(R.color.green_light);
				break;
			case 1:
				active.setTextColor(getResources().getColor(R.color.blue_light));
				available.setTextColor(getResources().getColor(R.color.white));
				viewActive.setBackgroundResource(R.color.green_light);
				viewAvailable.setBackgroundResource(R.color.blue_light);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reload:
				forceReload();

				break;

			case R.id.tab_active:
				// Colors are updated right away rather than waiting for onPageSelected, which
				// setCurrentItem triggers only when the page actually changes.
				changeButtonBackground(0);
				viewpager.setCurrentItem(0);
				break;
			case R.id.tab_available:
				changeButtonBackground(1);
				viewpager.setCurrentItem(1);
				break;
			default:
				break;
		}
	}

	// Listeners notified when a reload is requested
	ArrayList<IRefreshListener> observers;

	public void addObserver(IRefreshListener obs) {
		if (observers == null) {
			observers = new ArrayList<IRefreshListener>();
		}

		observers.add(obs);
	}

	public void removeObserver(IRefreshListener obs) {
		observers.remove(obs);
	}

	public void forceReload() {

		// Until an observer has been added the list is still null, so a reload does nothing.
		if (observers != null) {
			for (IRefreshListener obs : observers)
				obs.reload();
		}
	}

	/**
	 * Implemented by whatever must refresh its data when the reload button is tapped.
	 */
	public static interface IRefreshListener {
		public void reload();
	}

}
