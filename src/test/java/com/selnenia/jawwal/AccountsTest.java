/*
 * Robolectric tests of the account screens reached from Home's tiles. They compare each list row
 * with the customer's entries in StandInServer's JSON state. Every test first resets the install
 * and logs in, then clicks a tile and starts each activity the app asks for through AppDriver.
 * Lists filled by background tasks are read only after a wait on their row count. Row positions
 * count the list's header and footer rows, so the indexes below are offset by them.
 */
package com.selnenia.jawwal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obtalia.reloaded.ui.loadingview.LoadingView;
import com.selnenia.jawwal.server.objects.AccountDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** My accounts, an account's numbers, a number's screen and the activity logs, from Home's tiles. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private MainActivity mMain;

	@Before
	public void setUp() {
		// The reset must come before login so that server state and the app's singletons are fresh
		// for each test.
		AppDriver.freshInstall();
		mMain = AppDriver.loginToMain();
	}

	private Activity tile(int id) {
		// The click only queues an intent; AppDriver.next starts it, and fails if the click asked
		// for nothing.
		mMain.findViewById(id).performClick();
		return AppDriver.next();
	}

	private static JsonObject customer() {
		// Finds the logged-in customer by number in the server's state, and fails the test when no
		// customer matches.
		for (JsonElement c : StandInServer.state().getAsJsonArray("customers"))
			if (c.getAsJsonObject().get("number").getAsString().equals(AppDriver.NUMBER))
				return c.getAsJsonObject();
		throw new AssertionError();
	}

	private static String s(JsonElement o, String key) {
		return o.getAsJsonObject().get(key).getAsString();
	}

	/** The text of a view in the list's row at this position (headers included). */
	private static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter inflate a new row, so no view is reused from
		// another position.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(ListView list, int position) {
		// Fires the list's OnItemClickListener as a tap would; no row view is passed, only the
		// position and its id.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	/** The list once its task has filled it with more than `rows` rows. */
	private static ListView loaded(Activity activity, int id, int rows) {
		ListView list = (ListView) activity.findViewById(id);
		// A background task fills the list, so the count is polled. For example, with a header
		// already present the count is 1, and rows=1 waits until at least one data row has
		// arrived.
		AppDriver.waitUntil(() -> list.getCount() > rows);
		return list;
	}

	private static Intent nextIntent() {
		// Runs queued main-thread work first so that a click's startActivity has happened before
		// the intent is taken.
		AppDriver.idle();
		return shadowOf(AppDriver.app()).getNextStartedActivity();
	}

	private static String packageName(String id) {
		for (JsonElement p : StandInServer.state().getAsJsonArray("packages"))
			if (s(p, "packageId").equals(id))
				return s(p, "packageName");
		throw new AssertionError(id);
	}

	@Test
	public void myAccountsListsTheLoginsAccountsAndItsFooterOpensActivityLogs() {
		Activity accounts = tile(R.id.home_ll_myaccounts);
		JsonObject c = customer();
		assertEquals(s(c, "companyName"), ((TextView) accounts.findViewById(R.id.myaccountss_tv_customer)).getText().toString());
		assertEquals(s(c, "customerType"), ((TextView) accounts.findViewById(R.id.myaccountss_tv_type)).getText().toString());
		ListView list = (ListView) accounts.findViewById(R.id.myaccounts_listview);
		JsonArray expected = c.getAsJsonArray("accounts");
		// One header row comes before the accounts and one footer row after them. The accounts sit
		// at positions 1 to size, and the footer at count-1 opens the activity logs.
		assertEquals(expected.size() + 2, list.getCount());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(s(expected.get(i), "accountName"), row(list, i + 1, R.id.row_tv_title));
			assertEquals(s(expected.get(i), "accountInfo"), row(list, i + 1, R.id.row_tv_description));
		}
		tap(list, list.getCount() - 1);
		assertEquals(TransactionsActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void anAccountsNumbersAreListedFilteredAndOpenTheirScreenOrTheFlowsTarget() {
		JsonArray numbers = customer().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("numbers");
		// Each entry pairs the Screen extra a tile sends (null for My accounts) with the activity
		// that a number's tap opens in that flow.
		String[][] flows = { { null, MsisdnActivity.class.getName() }, { "mybills", MyBillsActivity.class.getName() },
				{ "services", ServicesActivity.class.getName() } };
		int[] tiles = { R.id.home_ll_myaccounts, R.id.home_ll_mybills, R.id.home_ll_services };
		for (int f = 0; f < flows.length; f++) {
			ListView accounts = (ListView) tile(tiles[f]).findViewById(R.id.myaccounts_listview);
			tap(accounts, 1);
			Activity details = AppDriver.next();
			assertEquals(flows[f][0], details.getIntent().getStringExtra("Screen"));
			ListView list = loaded(details, R.id.myaccount_details_listview, 1);
			// One header row precedes the numbers, so the first number is at position 1.
			assertEquals(numbers.size() + 1, list.getCount());
			for (int i = 0; i < numbers.size(); i++) {
				JsonObject n = numbers.get(i).getAsJsonObject();
				assertEquals(s(n, "msisdn"), row(list, i + 1, R.id.row_myaccounts_details_tv_number));
				assertEquals(packageName(s(n, "packageId")), row(list, i + 1, R.id.row_myaccounts_details_tv_package));
				assertEquals(s(n, "classification"), row(list, i + 1, R.id.row_myaccounts_details_tv_class));
				// The status column shows Active only when the number's connected flag is true.
				assertEquals(n.get("connected").getAsBoolean() ? "Active" : "Temporarily deactivated",
						row(list, i + 1, R.id.row_myaccounts_details_tv_status));
			}
			String wanted = s(numbers.get(1), "msisdn");
			((EditText) details.findViewById(R.id.myaccount_details_search)).setText(wanted.substring(4));
			AppDriver.waitUntil(() -> list.getCount() == 2);
			assertEquals(wanted, row(list, 1, R.id.row_myaccounts_details_tv_number));
			tap(list, 1);
			Intent opened = nextIntent();
			assertEquals(flows[f][1], opened.getComponent().getClassName());
			// The My accounts flow passes the whole AccountDetails parcelable, while the bills and
			// services flows pass only the msisdn under SelectedMSISDN.
			String sent = f == 0 ? ((AccountDetails) opened.getParcelableExtra("AccountDetails")).getMsisdn()
					: opened.getStringExtra("SelectedMSISDN");
			assertEquals(wanted, sent);
		}
	}

	@Test
	public void aNumbersScreenShowsItsPackageAndTheButtonFollowsTheConnectedStatus() {
		ListView accounts = (ListView) tile(R.id.home_ll_myaccounts).findViewById(R.id.myaccounts_listview);
		tap(accounts, 1);
		ListView list = loaded(AppDriver.next(), R.id.myaccount_details_listview, 1);
		List<Boolean> seen = new ArrayList<Boolean>();
		// Starts at 1 to skip the header row.
		for (int position = 1; position < list.getCount(); position++) {
			tap(list, position);
			Activity screen = AppDriver.next();
			String msisdn = row(list, position, R.id.row_myaccounts_details_tv_number);
			ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
			// The LoadingView is expected to be the content frame's last child; it turns GONE once
			// the screen's load has finished, and only then are the fields filled.
			View loading = content.getChildAt(content.getChildCount() - 1);
			assertTrue(loading instanceof LoadingView);
			AppDriver.waitUntil(() -> loading.getVisibility() == View.GONE);
			assertEquals(msisdn, ((TextView) screen.findViewById(R.id.msisdn_tv_number)).getText().toString());
			assertEquals(packageName(StandInServer.packageOf(msisdn)),
					((TextView) screen.findViewById(R.id.msisdn_tv_name)).getText().toString());
			boolean connected = StandInServer.isConnected(msisdn);
			seen.add(connected);
			// A connected number offers temporary deactivation and a disconnected one offers
			// reactivation.
			assertEquals(screen.getString(connected ? R.string.temporary_deactication : R.string.reactivate),
					((TextView) screen.findViewById(R.id.msisdn_btn_temporary_deactivation)).getText().toString());
		}
		// The data must hold both kinds of number, otherwise only one branch of the button text
		// would be checked.
		assertTrue(seen.contains(true) && seen.contains(false));
	}

	@Test
	public void activityLogsListTheTypesAndTheChosenTypesTransactions() {
		ListView accounts = (ListView) tile(R.id.home_ll_myaccounts).findViewById(R.id.myaccounts_listview);
		// The footer of My accounts opens the list of transaction types.
		tap(accounts, accounts.getCount() - 1);
		Activity types = AppDriver.next();
		JsonArray expected = StandInServer.state().getAsJsonArray("transactionTypes");
		// The types list has no header, so rows start at position 0 and any row means it has
		// loaded.
		ListView list = loaded(types, R.id.types_list, 0);
		assertEquals(expected.size(), list.getCount());
		for (int i = 0; i < expected.size(); i++)
			assertEquals(s(expected.get(i), "name"), row(list, i, R.id.row_tv_title));
		List<Map<String, String>> all = StandInServer.transactionsOf(AppDriver.NUMBER);
		// Choosing the type of the latest transaction guarantees that the chosen type has at least
		// one log.
		String type = all.get(all.size() - 1).get("type");
		int position = 0;
		// Looks up that type's position in the list; an id missing from transactionTypes would run
		// past the array and throw.
		while (!s(expected.get(position), "id").equals(type))
			position++;
		tap(list, position);
		ListView logs = loaded(AppDriver.next(), R.id.logs_listview, 0);
		int i = 0;
		// Walks all transactions in the server's order, with i counting only those of the chosen
		// type. The logs list is expected to hold them in that same order, without a header.
		for (Map<String, String> t : all) {
			if (!t.get("type").equals(type))
				continue;
			assertEquals(t.get("serviceName"), row(logs, i, R.id.text_activityname_value));
			assertEquals(s(expected.get(position), "name"), row(logs, i, R.id.text_activitytype_value));
			assertEquals(t.get("transactionDate"), row(logs, i, R.id.text_activitydate_value));
			assertEquals(t.get("msisdn"), row(logs, i, R.id.text_mobilenumber_value));
			assertEquals(t.get("status"), row(logs, i++, R.id.text_status_value));
		}
		// Equal counts show the list holds no rows of other types.
		assertEquals(i, logs.getCount());
	}
}
