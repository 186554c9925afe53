/*
 * Fetches the latest campaigns in the background and shows each one as a page in a ViewPager.
 * onCreate attaches a hidden loading overlay and calls getCampaigns, which shows the overlay,
 * registers itself as the retry action and starts GetCampaignsTask with no arguments. Status 1
 * hides the overlay and builds the pager, status 4 leaves the overlay idle for a retry, and status
 * 8 hides it and toasts the error message.
 */
package com.selnenia.jawwal;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.selnenia.jawwal.adapter.CampaignsAdapter;
import com.selnenia.jawwal.server.objects.Campaign;
import com.selnenia.jawwal.server.objects.Campaigns;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.selnenia.jawwal.threading.tasks.GetCampaignsTask;
import com.obtalia.reloaded.ui.loadingview.LoadingView;

import java.util.ArrayList;

public class LatestCampaignActivity extends BaseActivity {
	private ViewPager mViewPager;
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_latest_campaign);
		mViewPager = (ViewPager) findViewById(R.id.latestcampain_viewpager);
		mLoadingView = LoadingView.attachToActivity(this);
		mLoadingView.hide();
		getCampaigns();
	}

	private void getCampaigns() {
		mLoadingView.show();
		mLoadingView.setOverlayMode(false);
		mLoadingView.setIdleStateListener(new LoadingView.IdleStateListener() {
			@Override
			public void OnIdleButtonClick(LoadingView view) {
				super.OnIdleButtonClick(view);
				// A retry repeats the whole request: it shows the overlay again, re-registers this
				// listener and creates a new task.
				getCampaigns();
			}
		});
		GetCampaignsTask getCampaignsTask = new GetCampaignsTask(this);
		getCampaignsTask.setTaskCallback(new BaseTask.BaseTaskCallback<Response<Campaigns>>() {
			@Override
			public void onPostExecute(Response<Campaigns> result) {
				switch (result.status) {
				case 1:
					mLoadingView.hide();
					// Each success builds a fresh adapter for the returned list, replacing
					// whatever the pager showed before.
					setupPager(result.data.getCampaigns());
					break;
				case 4:
					mLoadingView.setLoading(false);
					mLoadingView.showIdleText(false);
					mLoadingView.setOverlayMode(true);
					break;
				case 8:
					mLoadingView.hide();
					Toast.makeText(getApplicationContext(),
							result.extra.getMessage(), Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		});
		getCampaignsTask.executeAsync();
	}

	/**
	 * The adapter is given the support fragment manager, so each page is a fragment managed by
	 * this activity.
	 */
	private void setupPager(ArrayList<Campaign> campaigns) {
		CampaignsAdapter adapter = new CampaignsAdapter(getSupportFragmentManager(), campaigns);
		mViewPager.setAdapter(adapter);
	}
}
