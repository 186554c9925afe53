/*
 * Robolectric tests of MainActivity after login: Home's greeting and tiles, the drawer, which
 * swaps the fragment in content_frame and recolours its entries, the five-page help in the saved
 * language, and the privacy policy text. Each test starts from a fresh install and a new login, so
 * the language and notification flags begin at their defaults.
 */
package com.selnenia.jawwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenia.jawwal.fragment.HomeFragment;
import com.selnenia.jawwal.fragment.PrivacyPolicyFragment;
import com.selnenia.jawwal.fragment.SettingsFragment;
import com.selnenia.jawwal.local.LocalDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

/** Home, the drawer, help and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private MainActivity main;

	@Before
	public void setUp() {
		AppDriver.freshInstall();
		main = AppDriver.loginToMain();
	}

	/** Taps a drawer entry and returns the fragment then in content_frame. */
	private Fragment open(int entry) {
		main.findViewById(entry).performClick();
		AppDriver.idle();
		// The fragment transaction runs on the main looper, so content_frame is read after idle().
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void homeGreetsTheCustomerAndOpensTheSections() {
		// The first customer in the data is taken to be the one who logged in.
		String name = StandInServer.state().getAsJsonArray("customers").get(0).getAsJsonObject().get("customerName").getAsString();
		assertEquals(name, ((TextView) main.findViewById(R.id.home_tv_name)).getText().toString());
		TextView message = (TextView) main.findViewById(R.id.jawwal_message);
		// The Robolectric shadow records the asset path the typeface was created from.
		assertEquals("fonts/Frutiger.ttf", shadowOf(message.getTypeface()).getFontDescription().getFamilyName());
		int[] tiles = { R.id.home_ll_myaccounts, R.id.home_ll_mybills, R.id.home_ll_services, R.id.home_ll_latestcampaign };
		String[] screens = { null, "mybills", "services", null };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			// Each click leaves exactly one intent, which this takes off the queue without
			// starting it.
			Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
			// Only the fourth tile opens LatestCampaignActivity; the other three share
			// MyAccountsActivity, told apart by the Screen extra.
			Class<?> opened = i == 3 ? LatestCampaignActivity.class : MyAccountsActivity.class;
			assertEquals(opened.getName(), started.getComponent().getClassName());
			assertEquals(screens[i], started.getStringExtra("Screen"));
		}
	}

	@Test
	public void drawerSwapsTheScreenAndMarksItsEntry() {
		// Right after login the plain notification icon is shown.
		assertEquals(R.drawable.navigation_bar_notification, notificationIcon());
		int[] entries = { R.id.drawer_btn_help, R.id.drawer_btn_privacy_policy, R.id.drawer_btn_settings, R.id.drawer_btn_home };
		Class<?>[] screens = { ViewTipsActivity.class, PrivacyPolicyFragment.class, SettingsFragment.class, HomeFragment.class };
		for (int i = 0; i < entries.length; i++) {
			if (i == 3)
				LocalDataProvider.getInstance(main).setNotificationRead(false);
			assertEquals(screens[i], open(entries[i]).getClass());
			// Only the tapped entry is grey_cc and every other entry is black, so each tap also
			// resets the previous one.
			for (int entry : entries)
				assertEquals(main.getResources().getColor(entry == entries[i] ? R.color.grey_cc : R.color.black),
						((Button) main.findViewById(entry)).getCurrentTextColor());
		}
		assertEquals(R.drawable.navigation_bar_notification_received, notificationIcon());
	}

	private int notificationIcon() {
		MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.menu_item_notification);
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}

	/** A device in Arabic starts in Arabic; English is then saved and Help opened again. */
	@Test
	@Config(qualifiers = "ar")
	public void helpShowsFiveTipsInTheLanguage() {
		// The ar qualifier makes the device locale Arabic, and with nothing saved yet the provider
		// reports it.
		assertEquals("ar", LocalDataProvider.getInstance(main).getLanguage());
		assertTips(open(R.id.drawer_btn_help), "help_ar_");
		LocalDataProvider.getInstance(main).saveLanguage("en");
		open(R.id.drawer_btn_home);
		// the pages left with the help screen
		assertEquals(1, main.getSupportFragmentManager().getFragments().size());
		assertTips(open(R.id.drawer_btn_help), "help_eng_");
	}

	private void assertTips(Fragment help, String images) {
		ViewPager pager = (ViewPager) help.getView().findViewById(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			// Jumps without smooth scrolling, so the page is created within the following idle().
			pager.setCurrentItem(i, false);
			AppDriver.idle();
			// instantiateItem returns the fragment already made for that position.
			Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
			ImageView image = (ImageView) page.getView().findViewById(R.id.view_tips_iv_screen);
			int shown = shadowOf(image.getDrawable()).getCreatedFromResId();
			// Pages 0 to 4 are expected to show images named with the prefix and 1 to 5, for
			// example help_ar_1 to help_ar_5.
			assertEquals(images + (i + 1), main.getResources().getResourceEntryName(shown));
		}
	}

	@Test
	public void privacyPolicyShowsTheTerms() throws Exception {
		Fragment policy = open(R.id.drawer_btn_privacy_policy);
		TextView terms = (TextView) policy.getView().findViewById(R.id.privacy_policy_tv_description);
		// Reads the raw resource from the source tree relative to the working directory; the view
		// must show exactly that text, decoded as UTF-8.
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw/terms")), "UTF-8"), terms.getText().toString());
	}
}
