/*
 * Robolectric tests of what a user does with one number. Each test logs in as the data file's
 * customer and reaches a number's screen either through Home, the accounts list and the numbers
 * list (open) or by starting it with a SelectedMSISDN extra (screen). It then drives the screen
 * and checks both the UI and the server's state through StandInServer. Results arrive from
 * background tasks, so checks wait on a toast, a replaced adapter or a finishing activity. The
 * last group calls adapters, dialogs and updateScreen directly to pin the edge cases the jobs rely
 * on.
 */
package com.selnenia.jawwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obtalia.reloaded.ui.loadingview.LoadingView;
import com.selnenia.jawwal.adapter.PackageMigrationAdapter;
import com.selnenia.jawwal.dialog.AddRemoveDialog;
import com.selnenia.jawwal.dialog.MyBillDialog;
import com.selnenia.jawwal.dialog.TemporaryDeactivatedDialog;
import com.selnenia.jawwal.server.objects.AccountDetails;
import com.selnenia.jawwal.server.objects.ActiveService;
import com.selnenia.jawwal.server.objects.AddRemoveItem;
import com.selnenia.jawwal.server.objects.AvailableService;
import com.selnenia.jawwal.server.objects.Package;
import com.selnenia.jawwal.server.objects.TotalCommitment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** What a user does with the numbers of the customer's first account, against the stand-in, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class NumberJobsTest {

	@Before
	public void setUp() {
		AppDriver.freshInstall();
	}

	/** Login, a Home tile, the first account, the number's row: the screen it opens, loaded. */
	private static Activity open(int tile, String msisdn) {
		// Each call logs in anew; callers invoke it once per test, after freshInstall.
		AppDriver.loginToMain().findViewById(tile).performClick();
		((ListView) AppDriver.next().findViewById(R.id.myaccounts_listview)).performItemClick(null, 1, 0);
		ListView numbers = AppDriver.next().findViewById(R.id.myaccount_details_listview);
		AppDriver.waitUntil(() -> numbers.getAdapter() != null);
		// Starts at 1 to skip the header. When no row matches, nothing is clicked and next()
		// fails.
		for (int i = 1; i < numbers.getCount(); i++)
			if (((AccountDetails) numbers.getItemAtPosition(i)).getMsisdn().equals(msisdn))
				numbers.performItemClick(null, i, 0);
		Activity screen = AppDriver.next();
		ViewGroup content = screen.findViewById(android.R.id.content);
		// The screen counts as loaded when no LoadingView child is visible; a screen without one
		// passes at once.
		AppDriver.waitUntil(() -> {
			for (int i = 0; i < content.getChildCount(); i++)
				if (content.getChildAt(i) instanceof LoadingView && content.getChildAt(i).getVisibility() == View.VISIBLE)
					return false;
			return true;
		});
		return screen;
	}

	/** Login, then the screen started straight with the number. */
	private static Activity screen(Class<? extends Activity> type, String msisdn) {
		AppDriver.loginToMain();
		// Skips the lists and goes straight to the screen with the number as its extra.
		return AppDriver.start(new Intent(AppDriver.app(), type).putExtra("SelectedMSISDN", msisdn));
	}

	private static void toast(String text) {
		// Toasts follow a background reply, so the latest toast text is polled.
		AppDriver.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static JsonObject number(int n) {
		// Numbers are indexed in data order for the first customer's first account; the tests take
		// index 0 to be 0599100001 and index 1 to be 0599100002.
		return StandInServer.state().getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonArray("accounts")
				.get(0).getAsJsonObject().getAsJsonArray("numbers").get(n).getAsJsonObject();
	}

	private static Map<String, String> lastLog() {
		List<Map<String, String>> all = StandInServer.transactionsOf(AppDriver.NUMBER);
		// The newest log entry of the logged-in customer, which records the job just done.
		return all.get(all.size() - 1);
	}

	@Test
	public void packageMigration() {
		open(R.id.home_ll_myaccounts, "0599100001").findViewById(R.id.msisdn_btn_package_migration).performClick();
		ListView list = AppDriver.next().findViewById(R.id.package_migration_listview);
		AppDriver.waitUntil(() -> list.getAdapter() != null);
		// One row per eligible package, with the current package among them.
		assertEquals(number(0).getAsJsonArray("eligiblePackages").size(), list.getCount());
		int current = -1, other = -1;
		for (int i = 0; i < list.getCount(); i++) {
			boolean isCurrent = ((Package) list.getItemAtPosition(i)).getPackageId().equals(StandInServer.packageOf("0599100001"));
			assertEquals(isCurrent, list.getAdapter().getView(i, null, list)
					.findViewById(R.id.row_packege_miration_iv_check).getVisibility() == View.VISIBLE);
			if (isCurrent)
				current = i;
			else
				other = i;
		}
		list.performItemClick(null, current, 0);
		// Tapping the current package only shows a toast and sends no request, so the toast can be
		// read at once.
		assertEquals("This package is already selected", ShadowToast.getTextOfLatestToast());
		ListAdapter before = list.getAdapter();
		Package target = (Package) list.getItemAtPosition(other);
		list.performItemClick(null, other, 0);
		// A completed migration reloads the list with a new adapter, which is how the end of the
		// job is detected.
		AppDriver.waitUntil(() -> list.getAdapter() != before);
		assertEquals(target.getPackageId(), StandInServer.packageOf("0599100001"));
		assertEquals("3", lastLog().get("type"));
		assertEquals("0599100001 has moved to " + target.getPackageName(), ShadowToast.getTextOfLatestToast());
		// the new package is now the current one
		assertEquals(View.VISIBLE, list.getAdapter().getView(other, null, list)
				.findViewById(R.id.row_packege_miration_iv_check).getVisibility());
		list.performItemClick(null, other, 0);
		assertEquals("This package is already selected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void temporaryDeactivation() {
		open(R.id.home_ll_myaccounts, "0599100001").findViewById(R.id.msisdn_btn_temporary_deactivation).performClick();
		Activity screen = AppDriver.next();
		Spinner reasons = screen.findViewById(R.id.temporary_deactivation_spn_reason);
		// Reasons arrive from a background load; the notice dialog is shown on top of the screen.
		AppDriver.waitUntil(() -> reasons.getAdapter() != null);
		assertEquals(StandInServer.state().getAsJsonArray("reasons").size(), reasons.getCount());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof TemporaryDeactivatedDialog && notice.isShowing());
		notice.findViewById(R.id.dialog_logout_btn_ok).performClick();
		assertFalse(notice.isShowing());

		reasons.setSelection(1);
		TextView alternative = screen.findViewById(R.id.temporary_deactivation_et_msisdn);
		// With the field's 059 prefix, appending 12345 gives 8 characters and is refused;
		// appending 67 brings it to 10, which passes.
		alternative.append("12345");
		screen.findViewById(R.id.temporary_deactivation_btn_submit).performClick();
		assertEquals(screen.getString(R.string.invalid_alternative_number), ShadowToast.getTextOfLatestToast());
		alternative.append("67");
		screen.findViewById(R.id.temporary_deactivation_btn_submit).performClick();
		toast("0599100001 has been temporarily deactivated");
		assertFalse(StandInServer.isConnected("0599100001"));
		assertEquals("4", lastLog().get("type"));
		// The log's serviceName records the chosen reason's text.
		assertEquals(reasons.getItemAtPosition(1).toString(), lastLog().get("serviceName"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void temporaryDeactivationWithTheServerAway() {
		AppDriver.loginToMain();
		// The server is stopped after login, so login succeeds but the screen's reasons load fails
		// and the retry button shows.
		StandInServer.stop();
		try {
			Activity screen = AppDriver.start(new Intent(AppDriver.app(), TemporaryDeactivationActivity.class)
					.putExtra("SelectedMSISDN", "0599100001"));
			View reasonsRetry = AppDriver.retry(screen);
			((TextView) screen.findViewById(R.id.temporary_deactivation_et_msisdn)).append("1234567");
			View submit = screen.findViewById(R.id.temporary_deactivation_btn_submit);
			submit.performClick(); // no reasons yet: nothing to send
			StandInServer.ensureStarted();
			reasonsRetry.performClick();
			Spinner reasons = screen.findViewById(R.id.temporary_deactivation_spn_reason);
			AppDriver.waitUntil(() -> reasons.getAdapter() != null);
			// Once the reasons have loaded the notice dialog appears; it is dismissed so later
			// lookups find the right dialog.
			ShadowDialog.getLatestDialog().dismiss();

			StandInServer.stop();
			submit.performClick();
			// Stopping the server before submitting makes the send itself fail. The screen stays
			// open with a retry button instead of finishing.
			View sendRetry = AppDriver.retry(screen);
			assertFalse(screen.isFinishing());
			StandInServer.ensureStarted();
			sendRetry.performClick();
			toast("0599100001 has been temporarily deactivated");
			assertTrue(screen.isFinishing());
		} finally {
			// Restarts the server even when an assertion fails, so later tests in the same JVM
			// find it running.
			StandInServer.ensureStarted();
		}
	}

	@Test
	public void reactivate() {
		Activity msisdn = open(R.id.home_ll_myaccounts, "0599100003");
		View button = msisdn.findViewById(R.id.msisdn_btn_temporary_deactivation);
		// 0599100003 starts disconnected, so its button reads reactivate and one tap reconnects it
		// without any form.
		assertEquals(msisdn.getString(R.string.reactivate), text(button));
		button.performClick();
		AppDriver.waitUntil(msisdn::isFinishing);
		assertTrue(StandInServer.isConnected("0599100003"));
		assertEquals("5", lastLog().get("type"));
		assertEquals("0599100003 has been reconnected", ShadowToast.getTextOfLatestToast());
		// the number's row tapped again
		Activity again = AppDriver.start(msisdn.getIntent());
		AppDriver.waitUntil(() -> text(again.findViewById(R.id.msisdn_btn_temporary_deactivation))
				.equals(again.getString(R.string.temporary_deactication)));
	}

	@Test
	public void totalCommitment() {
		open(R.id.home_ll_myaccounts, "0599100002").findViewById(R.id.msisdn_btn_total_commitment).performClick();
		// The commitment screen opens only after the notice dialog's OK button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_logout_btn_ok).performClick();
		Activity screen = AppDriver.next();
		AppDriver.waitUntil(() -> text(screen.findViewById(R.id.total_commitment_tv_amounts)).length() > 0);
		JsonObject c = number(1).getAsJsonObject("commitment");
		assertEquals("0599100002", text(screen.findViewById(R.id.total_commitment_tv_msisdn)));
		int[] ids = { R.id.total_commitment_tv_device_type, R.id.total_commitment_tv_commitment_period,
				R.id.total_commitment_tv_number_of_paid_amounts, R.id.total_commitment_tv_sum_of_paid_amounts,
				R.id.total_commitment_tv_sum_of_unpaid_amounts };
		String[] keys = { "deviceType", "commitmnetPeriod", "numberOFPaidAmounts", "sumOfPaidAmounts", "sumOfUnpaidAmounts" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(c.get(keys[i]).getAsString(), text(screen.findViewById(ids[i])));
		// The amount per period is amount divided by the period. The 0.005 tolerance covers
		// two-decimal display; for example, 100 / 3 = 33.333 is shown as 33.33.
		assertEquals(c.get("amount").getAsFloat() / c.get("commitmnetPeriod").getAsFloat(),
				Float.parseFloat(text(screen.findViewById(R.id.total_commitment_tv_amounts))), 0.005f);
	}

	@Test
	public void myBills() throws Exception {
		ListView list = open(R.id.home_ll_mybills, "0599100002").findViewById(R.id.mybills_listview);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof MyBillDialog && notice.isShowing());
		notice.findViewById(R.id.dialog_logout_btn_ok).performClick();
		assertFalse(notice.isShowing());

		JsonArray bills = number(1).getAsJsonArray("bills");
		assertEquals(bills.size(), list.getCount());
		for (int i = 0; i < list.getCount(); i++) {
			JsonObject b = bills.get(i).getAsJsonObject();
			View row = list.getAdapter().getView(i, null, list);
			assertEquals("0599100002", text(row.findViewById(R.id.row_mybills_tv_number)));
			// The bill cycle's dashes are shown as slashes.
			assertEquals(b.get("billCycle").getAsString().replace('-', '/'), text(row.findViewById(R.id.row_mybills_tv_date)));
			assertEquals("NIS " + b.get("amount").getAsString(), text(row.findViewById(R.id.row_mybills_tv_amount)));
			assertEquals("NIS " + b.get("paidAmount").getAsString(), text(row.findViewById(R.id.row_mybills_tv_paid_amount)));
			assertEquals("NIS " + b.get("remainingAmount").getAsString(), text(row.findViewById(R.id.row_mybills_tv_remaining_amount)));
			row.findViewById(R.id.btn_pdf).performClick();
			Intent view = shadowOf(AppDriver.app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// The PDF is fetched from the URL the VIEW intent carries. ISO_8859_1 maps every byte
			// to a character, so plain text inside the binary file can still be searched.
			try (InputStream in = new URL(view.getDataString()).openStream()) {
				assertTrue(new String(in.readAllBytes(), ISO_8859_1).contains("Bill of 0599100002, cycle " + b.get("billCycle").getAsString()));
			}
		}
	}

	@Test
	public void services() {
		ServicesActivity screen = (ServicesActivity) open(R.id.home_ll_services, "0599100001");
		ListView active = screen.findViewById(R.id.active_services_listview);
		List<String> ids = StandInServer.activeServiceIds("0599100001");
		assertEquals(ids.size(), active.getCount());
		for (int i = 0; i < active.getCount(); i++) {
			ActiveService s = (ActiveService) active.getItemAtPosition(i);
			// Active services are listed in the server's order of ids.
			assertEquals(ids.get(i), s.getServiceID());
			if (!s.getAllowDeactivate()) {
				active.performItemClick(null, i, 0);
				// A service that cannot be deactivated shows not_allowed instead of opening the
				// dialog.
				assertEquals(screen.getString(R.string.not_allowed), ShadowToast.getTextOfLatestToast());
			}
		}
		ActiveService off = (ActiveService) active.getItemAtPosition(0);
		active.performItemClick(null, 0, 0);
		// The first active service is deactivated through the dialog's action button.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_activate_btn_activatenow).performClick();
		toast(screen.getString(R.string.success_message));
		assertFalse(StandInServer.activeServiceIds("0599100001").contains(off.getServiceID()));
		assertEquals("2", lastLog().get("type"));
		assertEquals(off.getServiceName(), lastLog().get("serviceName"));
		ListAdapter before = active.getAdapter();
		screen.findViewById(R.id.btn_reload).performClick();
		// Reload replaces the adapter; the new list has one service fewer.
		AppDriver.waitUntil(() -> active.getAdapter() != before);
		assertEquals(ids.size() - 1, active.getCount());

		ViewPager pager = screen.findViewById(R.id.view_pager);
		screen.findViewById(R.id.tab_available).performClick();
		// The available tab switches the pager to page 1.
		assertEquals(1, pager.getCurrentItem());
		ExpandableListView categories = screen.findViewById(R.id.expendable_listvew);
		AppDriver.waitUntil(() -> categories.getExpandableListAdapter() != null);
		assertEquals(StandInServer.state().getAsJsonArray("categories").size(), categories.getExpandableListAdapter().getGroupCount());
		categories.expandGroup(0);
		// A group's services load when it is expanded, so the children are polled.
		AppDriver.waitUntil(() -> categories.getExpandableListAdapter().getChildrenCount(0) > 0);
		AvailableService first = (AvailableService) categories.getExpandableListAdapter().getChild(0, 0);
		// the service just deactivated is offered again
		assertEquals(off.getServiceID(), first.getServiceID());
		// Converts group 0, child 0 into the flat position that performItemClick expects.
		categories.performItemClick(null, categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation dialog's title shows the service's Arabic description.
		assertEquals(first.getServiceArabicDesc(), text(confirm.findViewById(R.id.dialog_activate_tv_title)));
		confirm.findViewById(R.id.dialog_activate_btn_activatenow).performClick();
		AppDriver.waitUntil(() -> StandInServer.activeServiceIds("0599100001").contains(first.getServiceID()));
		assertEquals("1", lastLog().get("type"));
		screen.findViewById(R.id.tab_active).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	// ---------------------------------------------------------------- rules the jobs rest on

	@Test
	public void commitmentAmountPerPeriodAndMissingCommitment() {
		TotalCommitmentActivity screen = (TotalCommitmentActivity) screen(TotalCommitmentActivity.class, "0599200002");
		toast("There is no commitment on 0599200002");
		// Each case is amount, period and expected text: 100 / 3 gives 33.33, 200 / 3 rounds up to
		// 66.67, 0 / 0 shows 0 rather than NaN, and a non-numeric period leaves the field empty.
		String[][] cases = { { "100", "3", "33.33" }, { "200", "3", "66.67" }, { "0", "0", "0" }, { "600", "x", "" } };
		for (String[] c : cases) {
			// The Gson-built object sets only amount and period, so only the per-period amount is
			// checked.
			screen.updateScreen(new Gson().fromJson("{amount:'" + c[0] + "',commitmnetPeriod:'" + c[1] + "'}", TotalCommitment.class));
			assertEquals(c[2], text(screen.findViewById(R.id.total_commitment_tv_amounts)));
		}
	}

	@Test
	public void migrationChecksOnlyTheCurrentPackageAndClosesWithoutEligibleOnes() {
		ArrayList<Package> packages = new Gson().fromJson("[{packageId:'P100'},{packageId:'P200'}]",
				new TypeToken<ArrayList<Package>>() {
				}.getType());
		// With P200 current, row 1 is checked. When its view is recycled for row 0 the check goes
		// GONE, so getView must reset the mark on every reuse.
		PackageMigrationAdapter adapter = new PackageMigrationAdapter(AppDriver.app(), packages, "P200");
		View checked = adapter.getView(1, null, null);
		assertEquals(View.VISIBLE, checked.findViewById(R.id.row_packege_miration_iv_check).getVisibility());
		// a recycled row loses its check
		assertEquals(View.GONE, adapter.getView(0, checked, null).findViewById(R.id.row_packege_miration_iv_check).getVisibility());

		Activity screen = screen(PackageMigrationActivity.class, "0599100002");
		// 0599100002 has no eligible packages, so the screen shows a dialog instead of a list, and
		// its positive button finishes the screen.
		AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog empty = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("There are no packages 0599100002 can move to", shadowOf(empty).getMessage().toString());
		empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void alternativeNumberChecks() {
		Activity screen = screen(TemporaryDeactivationActivity.class, "0599100001");
		Spinner reasons = screen.findViewById(R.id.temporary_deactivation_spn_reason);
		AppDriver.waitUntil(() -> reasons.getAdapter() != null);
		TextView alternative = screen.findViewById(R.id.temporary_deactivation_et_msisdn);
		alternative.setText("0581234567");
		// Text not starting with 059 is dropped and the 059 prefix is kept, so 0581234567 leaves
		// 059.
		assertEquals("059", text(alternative));
		// 059 plus eight digits makes 11 characters, which the ten-character check refuses.
		alternative.append("12345678");
		screen.findViewById(R.id.temporary_deactivation_btn_submit).performClick();
		assertEquals(screen.getString(R.string.invalid_alternative_number), ShadowToast.getTextOfLatestToast());
		// ten characters pass the app's check; the server refuses what is not a number
		alternative.setText("059912345x");
		screen.findViewById(R.id.temporary_deactivation_btn_submit).performClick();
		toast("The alternative number must be another 10-digit number starting with 05");
		// The server's refusal leaves the number connected, yet the screen still finishes.
		assertTrue(StandInServer.isConnected("0599100001"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void addRemoveDialogActions() {
		MainActivity main = AppDriver.loginToMain();
		int logs = StandInServer.transactionsOf(AppDriver.NUMBER).size();
		AddRemoveItem item = new AddRemoveItem();
		item.setSelectedMSISDN("0599100001");
		item.setServiceID("S103");
		item.setServiceType("Basic");
		item.setServiceName("Caller ID");
		item.setDescription("See who is calling.");
		// Each row holds the action, the expected button label, the expected title and the
		// server's refusal toast. Deactivation titles are sure_deactivate plus the name, while
		// activation shows the description.
		String[][] actions = { { "deactivate", main.getString(R.string.deactivate_now),
				main.getString(R.string.sure_deactivate) + "Caller ID", "Caller ID can't be deactivated" },
				{ "activate", main.getString(R.string.activate_now), "See who is calling.", "Caller ID is already active on 0599100001" } };
		for (String[] a : actions) {
			item.setAction(a[0]);
			AddRemoveDialog dialog = new AddRemoveDialog(main, item);
			dialog.show();
			assertEquals(a[1], text(dialog.findViewById(R.id.dialog_activate_btn_activatenow)));
			assertEquals(a[2], text(dialog.findViewById(R.id.dialog_activate_tv_title)));
			dialog.findViewById(R.id.dialog_activate_btn_activatenow).performClick();
			assertFalse(dialog.isShowing());
			toast(a[3]);
		}
		// Refused actions add no transaction log.
		assertEquals(logs, StandInServer.transactionsOf(AppDriver.NUMBER).size());
	}
}
