/*
 * Robolectric test of the latest-campaigns pager. It logs in, opens the campaigns tile and waits
 * for the adapter the background load sets. Then, page by page, it compares title, description and
 * image with StandInServer's campaigns and exercises the share and read-more buttons.
 */
package com.selnenia.jawwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LatestCampaignTest {

	@Before
	public void setUp() {
		AppDriver.freshInstall();
	}

	@Test
	public void campaignsArePagedWithTheirImagesShareAndReadMore() {
		AppDriver.loginToMain().findViewById(R.id.home_ll_latestcampaign).performClick();
		LatestCampaignActivity activity = (LatestCampaignActivity) AppDriver.next();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.latestcampain_viewpager);
		// The adapter is set only after the campaigns have arrived, so its presence means the load
		// has finished.
		AppDriver.waitUntil(() -> pager.getAdapter() != null);
		JsonArray campaigns = StandInServer.state().getAsJsonArray("campaigns");
		assertEquals(campaigns.size(), pager.getAdapter().getCount());
		for (int i = 0; i < campaigns.size(); i++) {
			String name = campaigns.get(i).getAsJsonObject().get("campaignName").getAsString();
			String text = campaigns.get(i).getAsJsonObject().get("campaignDescription").getAsString();
			pager.setCurrentItem(i);
			AppDriver.idle();
			View page = null;
			// The pager keeps neighbouring pages alive too, so the current page is found by its
			// title rather than by fragment index.
			for (Fragment f : activity.getSupportFragmentManager().getFragments())
				if (f.getView() != null && name.equals(((TextView) f.getView().findViewById(R.id.lastcampaign_tv_title)).getText().toString()))
					page = f.getView();
			assertTrue(name, page != null);
			TextView description = (TextView) page.findViewById(R.id.lastcampaign_tv_description);
			assertEquals(text, description.getText().toString());
			ImageView image = (ImageView) page.findViewById(R.id.lastcampaign_li_image);
			// Images load asynchronously; the test waits until the ImageView holds a decoded
			// bitmap.
			AppDriver.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null);

			page.findViewById(R.id.lastcampaign_btn_share).performClick();
			// The share intent is started directly, not wrapped in a chooser, so its action and
			// text can be read as sent.
			Intent share = shadowOf(AppDriver.app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(name + "\n" + text));

			View readMore = page.findViewById(R.id.lastcampaign_btn_readmore);
			// Read more is shown only for descriptions of 100 characters or more: 99 gives GONE
			// and 100 gives VISIBLE. Tapping it lifts the line limit to Integer.MAX_VALUE.
			assertEquals(text.length() >= 100 ? View.VISIBLE : View.GONE, readMore.getVisibility());
			if (text.length() >= 100) {
				readMore.performClick();
				assertEquals(Integer.MAX_VALUE, description.getMaxLines());
			}
		}
	}
}
