/*
 * Exercises the Settings page in MainActivity against StandInServer, each test logging in afresh
 * through AppDriver. It covers logging out and the refusal of a second logout, switching language
 * and checking that requests, help and terms follow it, turning push on and off through the push
 * server, changing the password, and PushServerRegistrar's settings update and its failures. tap,
 * text, toast and confirmLogout keep the steps short. withLink swaps one push-server link so an
 * update can be sent to a chosen endpoint.
 */
package com.selnenia.jawwal;

import static com.selnenia.jawwal.AppDriver.app;
import static com.selnenia.jawwal.AppDriver.next;
import static com.selnenia.jawwal.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtalia.reloaded.push.c2dm.PushException;
import com.obtalia.reloaded.push.c2dm.PushServerRegistrar;
import com.obtalia.reloaded.push.c2dm.Registration;
import com.obtalia.reloaded.push.c2dm.RegistrationSetting;
import com.selnenia.jawwal.dialog.LogoutDialog;
import com.selnenia.jawwal.local.LocalDataProvider;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Settings: log out, language, push on/off, change password, and the push server's settings update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		AppDriver.freshInstall();
	}

	private static MainActivity settings() {
		// Settings opens inside Main from the drawer, so Main is the activity returned.
		MainActivity main = AppDriver.loginToMain();
		tap(main, R.id.drawer_btn_settings);
		return main;
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling makes sure the click's main-thread work is done before anything is asserted.
		AppDriver.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		// Toasts may follow background requests, so the helper waits for the text instead of
		// checking it once.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The dialog is returned so the caller can check whether confirming closed it.
	 */
	private static Dialog confirmLogout(Activity main) {
		tap(main, R.id.settings_btn_logout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LogoutDialog);
		dialog.findViewById(R.id.dialog_logout_btn_ok).performClick();
		return dialog;
	}

	@Test
	public void logoutEndsTheSessionAndRestartsAtTheLauncher() {
		MainActivity main = settings();
		String token = LocalDataProvider.getInstance(main).getLoginDetails().getAccessToken();
		Dialog dialog = confirmLogout(main);
		// Logging out starts the restart asynchronously, so the test waits until an activity has
		// been started.
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		// The server must no longer accept the old token.
		assertFalse(StandInServer.isTokenValid(token));
		assertFalse(dialog.isShowing());
		assertTrue(next() instanceof SplashActivity);
		assertTrue(next() instanceof LoginActivity);
		// a second logout from the old screen is refused: the dialog stays, with the toast
		dialog = confirmLogout(main);
		// The second logout is sent after the server ended the session and is answered with the
		// data-error toast.
		toast("Data error");
		assertTrue(dialog.isShowing());
	}

	@Test
	public void languageSwitchRestartsInArabic() throws Exception {
		MainActivity main = settings();
		// The login request carried the English language parameter.
		assertEquals("en", StandInServer.lastParams("/api/Login").get("Lang"));
		// The button names the language a tap switches to.
		assertEquals("ar", text(main, R.id.settings_btn_language));
		tap(main, R.id.settings_btn_language);
		assertEquals("ar", LocalDataProvider.getInstance(main).getLanguage());
		// The switch saves "ar" and restarts through Splash into Main, still logged in.
		assertTrue(next() instanceof SplashActivity);
		main = (MainActivity) next();

		tap(main, R.id.home_ll_myaccounts);
		((ListView) next().findViewById(R.id.myaccounts_listview)).performItemClick(null, 1, 0);
		next();
		waitUntil(() -> StandInServer.lastParams("/api/GetNumbers") != null);
		assertEquals("ar", StandInServer.lastParams("/api/GetNumbers").get("Lang"));

		tap(main, R.id.drawer_btn_help);
		ImageView tip = (ImageView) main.findViewById(R.id.view_tips_iv_screen);
		// Help shows the Arabic tip drawable, and the privacy policy shows the raw-ar terms file.
		assertEquals(R.drawable.help_ar_1, shadowOf(tip.getDrawable()).getCreatedFromResId());
		tap(main, R.id.drawer_btn_privacy_policy);
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw-ar/terms")), "UTF-8"),
				text(main, R.id.privacy_policy_tv_description));
		tap(main, R.id.drawer_btn_settings);
		assertEquals("en", text(main, R.id.settings_btn_language));
	}

	@Test
	public void pushSwitchSetsAllSettingsOnlyWhenThePushServerAccepts() throws PushException {
		MainActivity main = settings();
		waitUntil(() -> Registration.isStored(app()));
		Registration registration = Registration.getStored(app());
		String rid = registration.getRegistrationID();
		// The label names what a tap will do: "Off" while pushes are on, since getNotification is
		// true below.
		assertEquals("Off", text(main, R.id.settings_btn_push));

		Registration.clearStored(app());
		// With no registration stored, the tap fails with the error toast and leaves both the
		// label and the local flag unchanged.
		tap(main, R.id.settings_btn_push);
		toast(main.getString(R.string.settings_push_error));
		assertEquals("Off", text(main, R.id.settings_btn_push));
		assertTrue(LocalDataProvider.getInstance(main).getNotification());

		registration.store(app());
		// Turning push off sets every server setting to false and only then flips the local flag
		// and the label.
		tap(main, R.id.settings_btn_push);
		waitUntil(() -> text(main, R.id.settings_btn_push).equals("On"));
		assertFalse(LocalDataProvider.getInstance(main).getNotification());
		assertEquals(Map.of(1, false, 2, false, 3, false), StandInServer.registrationSettings(rid));
		tap(main, R.id.settings_btn_push);
		waitUntil(() -> text(main, R.id.settings_btn_push).equals("Off"));
		assertTrue(LocalDataProvider.getInstance(main).getNotification());
		assertEquals(Map.of(1, true, 2, true, 3, true), StandInServer.registrationSettings(rid));

		// the progress dialog cancelled and Settings left before the push server refuses
		Registration.clearStored(app());
		// The count is taken first so an earlier identical toast cannot satisfy the wait.
		int toasts = ShadowToast.shownToastCount();
		main.findViewById(R.id.settings_btn_push).performClick();
		ShadowDialog.getLatestDialog().cancel();
		main.findViewById(R.id.drawer_btn_home).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		// Even after the progress dialog is cancelled and Settings is left, the refusal still
		// produces the error toast.
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(main.getString(R.string.settings_push_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePasswordNeedsMatchingFieldsAndShowsTheServersMessage() {
		Activity screen = settings();
		tap(screen, R.id.settings_btn_password);
		screen = next();
		EditText old = (EditText) screen.findViewById(R.id.reset_password_et_old_password);
		EditText fresh = (EditText) screen.findViewById(R.id.reset_password_et_new_password);
		EditText confirm = (EditText) screen.findViewById(R.id.reset_password_et_confirm_password);
		// An empty submit marks all three fields as required.
		tap(screen, R.id.reset_password_btn_submit);
		for (EditText field : new EditText[] { old, fresh, confirm })
			assertEquals("Field Required", field.getError().toString());
		old.setText(AppDriver.PASSWORD);
		fresh.setText("fresh567");
		confirm.setText("fresh568");
		tap(screen, R.id.reset_password_btn_submit);
		assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
		// Mismatched new passwords stop at the toast, and no ChangePassword request is sent.
		assertNull(StandInServer.lastParams("/api/ChangePassword"));

		old.setText("wrong");
		confirm.setText("fresh567");
		tap(screen, R.id.reset_password_btn_submit);
		// A wrong old password is refused with the server's own message.
		toast("The old password is wrong");
		old.setText(AppDriver.PASSWORD);
		tap(screen, R.id.reset_password_btn_submit);
		toast("Your password has been changed");
		assertEquals("fresh567", StandInServer.passwordOf(AppDriver.NUMBER));

		Activity login = AppDriver.start(new Intent(app(), LoginActivity.class));
		((EditText) login.findViewById(R.id.login_et_password)).setText(AppDriver.PASSWORD);
		tap(login, R.id.login_btn_go);
		// After the change, the old password is refused at login and the new one leads to Main.
		toast("The number or the password is wrong");
		((EditText) login.findViewById(R.id.login_et_password)).setText("fresh567");
		tap(login, R.id.login_btn_go);
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertTrue(next() instanceof MainActivity);
	}

	/** The app's context with one string resource (a push server link) answering another link. */
	private static Context withLink(int id, String link) {
		Resources base = app().getResources();
		// The override copies the app's assets, display metrics and configuration, and changes
		// only getString(int) for one id; lookups through any other method still get the original
		// value.
		Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int asked) {
				return asked == id ? link : super.getString(asked);
			}
		};
		return new ContextWrapper(app()) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	@Test
	public void settingsUpdateSendsTheEnabledIdsAndFailsOnBadAnswers() throws PushException {
		// The registration's settings are used by index 0 to 2 below.
		Registration registration = PushServerRegistrar.register(app(), "gcm-token", "1", true);
		String rid = registration.getRegistrationID();
		List<RegistrationSetting> settings = registration.getRegistrationSettings();
		settings.get(0).setEnabled(false);
		settings.get(2).setEnabled(true);
		// Only the enabled ids are sent, comma-joined: setting 1 off and 3 on gives "2,3".
		assertTrue(PushServerRegistrar.updateRegistrationSettings(app(), settings, rid, true));
		assertEquals("2,3", StandInServer.lastParams("/push/updatesettings").get("sids"));
		assertEquals(Map.of(1, false, 2, true, 3, true), StandInServer.registrationSettings(rid));

		settings.get(0).setEnabled(true);
		// without a scheme given, the update goes over https
		int link = R.string.selnenia_push_update_registration_settings_https;
		// Each row holds a context, a registration id and the expected message; null means the
		// message is not checked.
		Object[][] failures = { { app(), "unknown-rid", null }, // the server refuses: response -1
				{ withLink(link, "https://127.0.0.1:8788/push/nothing"), rid, "Could not parse server response" },
				{ withLink(link, "https://127.0.0.1:9/push/updatesettings"), rid, "Invalid server response" } };
		for (Object[] failure : failures) {
			try {
				// The three-argument call is used for every row, and each call must throw
				// PushException.
				PushServerRegistrar.updateRegistrationSettings((Context) failure[0], settings, (String) failure[1]);
				fail("no PushException for " + failure[2]);
			} catch (PushException e) {
				if (failure[2] != null)
					assertEquals(failure[2], e.getMessage());
			}
		}
		// None of the failed updates changed the server, so setting 1, turned back on locally, is
		// still off there.
		assertEquals(Map.of(1, false, 2, true, 3, true), StandInServer.registrationSettings(rid));
	}
}
