/*
 * Client for the account API. Each public method builds a URL from the base link string resource
 * plus an endpoint resource, fills in form parameters and usually an AccessToken header, and sends
 * the request through a new HTTP client made from the context. The constructor takes a snapshot of
 * the token, account ID, number and language from LocalDataProvider, so a proxy only sees what was
 * stored before it was made. Every call except logout goes through the inherited load. The two
 * overrides supply its checks: handleResponse rejects any envelope that is not OK, and
 * getDataString hands over the payload to be parsed into the requested type.
 */
package com.selnenia.jawwal.server;

import android.content.Context;

import com.selnenia.jawwal.R;
import com.selnenia.jawwal.local.LocalDataProvider;
import com.selnenia.jawwal.server.objects.ActiveServices;
import com.selnenia.jawwal.server.objects.AvailableServices;
import com.selnenia.jawwal.server.objects.AvailableServicesCategories;
import com.selnenia.jawwal.server.objects.Bills;
import com.selnenia.jawwal.server.objects.Campaigns;
import com.selnenia.jawwal.server.objects.Commitments;
import com.selnenia.jawwal.server.objects.LoginAndAcounts;
import com.selnenia.jawwal.server.objects.Numbers;
import com.selnenia.jawwal.server.objects.Packages;
import com.selnenia.jawwal.server.objects.Reasons;
import com.selnenia.jawwal.server.objects.Transactions;
import com.selnenia.jawwal.server.objects.TransactionsTypesList;
import com.google.gson.reflect.TypeToken;
import com.obtalia.reloaded.networking.HttpDownload;
import com.obtalia.reloaded.networking.HttpServerProxy;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;
import com.obtalia.reloaded.networking.exceptions.TerminatedException;

import java.lang.reflect.Type;

import org.apache.http.HttpStatus;

public class ServerProxy extends HttpServerProxy<ServerResponse> {

	/**
	 * The only envelope code handleResponse accepts; any other value fails the call.
	 */
	public static int SERVER_RESPONSE_OK = 1;

	public static int SERVER_RESPONSE_OK_LOGOUT = 200;

	/**
	 * Used to read the URL and channel string resources and to build the HTTP client for each
	 * request.
	 */
	private Context mContext;

	private static ServerProxy instance;
	/**
	 * These values are read once in the constructor and reused for every request. A later save in
	 * LocalDataProvider only reaches proxies made after it.
	 */
	private String mAccountId;
	private String mNumber;
	private String mLang;
	private String mAccessToken;
	private String mChannel;

	public ServerProxy(Context context) {

		this.mContext = context;

		LocalDataProvider local = LocalDataProvider.getInstance(context);
		// If no login details are saved, getLoginDetails returns null and mAccessToken stays null,
		// so the AccessToken headers below carry null.
		if (local.getLoginDetails() != null)
			this.mAccessToken = local.getLoginDetails().getAccessToken();

		this.mAccountId = local.getAccountID();

		this.mLang = local.getLanguage();
		// substring(1) below needs at least one character, so a number must be saved before a
		// proxy is made; the empty default throws StringIndexOutOfBoundsException.
		this.mNumber = local.getNumber();

		// the server expects the number without its first character
		this.mNumber = mNumber.substring(1);

		// The channel comes from resources, not preferences, so it is the same for every proxy.
		this.mChannel = context.getString(R.string.channel);

	}

	public static ServerProxy getInstance(Context context) {
		// Made anew on each call, so the token, account and number are the stored ones of now.
		instance = new ServerProxy(context);
		return instance;
	}

	@Override
	protected void handleResponse(ServerResponse response) throws DataException {
		// Any code other than 1 raises a DataException whose message is the server's msg. Even
		// 200, the value of SERVER_RESPONSE_OK_LOGOUT, is rejected here.
		if (response.response != SERVER_RESPONSE_OK)
			throw new DataException(response.msg);
	}

	@Override
	protected String getDataString(ServerResponse response) {
		// The payload string inside the envelope, which is then parsed into the type the caller
		// passed to load.
		return response.data;
	}

	/**
	 * Uses the number passed in rather than the stored one, and sends no AccessToken header,
	 * because the token is part of the LoginAndAcounts this call returns.
	 */
	public LoginAndAcounts login(String MSISDN, String Password)
			throws ConnectivityException, DataException {

		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_login);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		// Drops the first character just as the constructor does for the stored number; an empty
		// MSISDN throws StringIndexOutOfBoundsException here.
		MSISDN = MSISDN.substring(1);
		request.addPostParam("MSISDN", MSISDN);
		request.addPostParam("Password", Password);
		request.addPostParam("Lang", mLang);
		request.addPostParam("Channel", mChannel);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		// TypeToken gives the Type that load parses the data string into; for a non-generic class
		// it is the same as LoginAndAcounts.class.
		Type type = new TypeToken<LoginAndAcounts>() {
		}.getType();
		return load(download, type);
	}


	/**
	 * changes the password of the logged in number
	 * 
	 * @param OldPassword
	 * @param NewPassword
	 * @return void
	 * @throws ConnectivityException
	 * @throws DataException
	 */
	public Void changePassword(String OldPassword, String NewPassword)
			throws ConnectivityException, DataException {


		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_change_password);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		// The account is named by the stored number, not by an argument, so the password changed
		// belongs to the number this proxy was made with.
		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("OldPassword", OldPassword);
		request.addPostParam("NewPassword", NewPassword);
		request.addPostParam("Lang", mLang);
		request.addPostParam("Channel", mChannel);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		// A Void value can only be null, so callers learn the outcome only from whether a
		// DataException or ConnectivityException is thrown.
		return load(download, Void.class);

	}

	/**
	 * the response data will contain the numbers of the account
	 * 
	 * @return
	 * @throws ConnectivityException
	 * @throws DataException
	 */
	public Numbers getNumbers() throws ConnectivityException, DataException {

		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_get_numbers);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		// MSISDN and AccountId together name the account whose numbers are listed; both come from
		// the constructor's snapshot.
		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("AccountId", mAccountId);
		request.addPostParam("Lang", mLang);
		request.addPostParam("Channel", mChannel);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		Type type = new TypeToken<Numbers>() {
		}.getType();
		return load(download, type);
	}

	/**
	 * the response data will contain the bill data
	 * 
	 * @return
	 * @throws ConnectivityException
	 * @throws DataException
	 */
	public Bills getBills() throws ConnectivityException, DataException {

		// Built exactly like getNumbers, with the same four form parameters and token; only the
		// endpoint resource differs.
		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_get_bills);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("AccountId", mAccountId);
		request.addPostParam("Lang", mLang);
		request.addPostParam("Channel", mChannel);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		Type type = new TypeToken<Bills>() {
		}.getType();
		return load(download, type);
	}

	/**
	 * the response data will contain the Total commitments
	 * 
	 * @return
	 * @throws ConnectivityException
	 * @throws DataException
	 */

	public Commitments getTotalCommitment(String selectedMsisdn)
			throws ConnectivityException, DataException {

		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_get_total_commitments);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		// MSISDN is the logged-in number and SelectedMsisdn is the number being asked about.
		// Unlike getBills, no Lang parameter is sent.
		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("SelectedMsisdn", selectedMsisdn);
		request.addPostParam("AccountId", mAccountId);
		request.addPostParam("Channel", mChannel);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		Type type = new TypeToken<Commitments>() {
		}.getType();
		return load(download, type);
	}

	public Campaigns getCampaigns() throws ConnectivityException, DataException {

		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_get_campaigns);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);
		// Only Channel and the token are sent; no number, account or language goes with this
		// request.
		request.addPostParam("Channel", mChannel);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		Type type = new TypeToken<Campaigns>() {
		}.getType();
		return load(download, type);
	}

	public AvailableServicesCategories getAvailablesCategories()
			throws ConnectivityException, DataException {

		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_get_categories_types);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);
		// Same minimal parameters as getCampaigns.
		request.addPostParam("Channel", mChannel);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		Type type = new TypeToken<AvailableServicesCategories>() {
		}.getType();
		return load(download, type);
	}

	public void logout() throws ConnectivityException, DataException {

		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_logout);
		// Built with a different short argument than every other call. The request is run directly
		// with startSync instead of load, so no ServerResponse envelope is parsed or checked.
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 1);

		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		HttpDownload.HttpDownloadResult result = download.startSync();

		// Any completed HTTP exchange counts as success except status 500; for example, a 404
		// returns normally.
		if (result.getSuccess()) {

			// Both the 500 case and any exception while reading the status line end up in the
			// catch. Either way the caller gets a new DataException wrapping the original.
			try {

				int statusCode = result.getHttpResponse().getStatusLine()
						.getStatusCode();

				if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR)
					throw new DataException("Data Error");
			} catch (Exception ex) {
				throw new DataException(ex);
			}

		} else {

			// -2: the download was terminated
			if (result.getResultCode() == -2)
				throw new TerminatedException();
			else
				throw new ConnectivityException();
		}

	}

	public AvailableServices getAvailableSubs(String categoryId,
			String selectedMsisdn) throws ConnectivityException, DataException {
		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext
						.getString(R.string.api_jawwal_get_services_by_category);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		// Here MSISDN carries the selected number itself rather than the stored one. No AccountId
		// or Lang is sent, and the channel key is written in lower case.
		request.addPostParam("MSISDN", selectedMsisdn);
		request.addPostParam("channel", mChannel);
		request.addPostParam("CategoryID", categoryId);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		Type type = new TypeToken<AvailableServices>() {
		}.getType();
		return load(download, type);
	}

	public Packages getEligibalePackages(String selectedMsisdn)
			throws ConnectivityException, DataException {
		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_get_eligibale_packages);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		// Same identity parameters as getTotalCommitment, with no Lang.
		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("SelectedMsisdn", selectedMsisdn);
		request.addPostParam("AccountId", mAccountId);
		request.addPostParam("Channel", mChannel);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		Type type = new TypeToken<Packages>() {
		}.getType();
		return load(download, type);
	}

	public Void executePackageMigration(String selectedMsisdn,
			String newPackageID) throws ConnectivityException, DataException {
		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext
						.getString(R.string.api_jawwal_execute_package_migration);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("SelectedMSISDN", selectedMsisdn);
		request.addPostParam("AccountID", mAccountId);
		// The current package ID is read from the stored login details at call time, not from the
		// snapshot. If no login details are saved, getLoginDetails returns null and this line
		// throws NullPointerException. The keys SelectedMSISDN and AccountID are sent exactly as
		// written.
		request.addPostParam("OldPackageID",
				LocalDataProvider.getInstance(mContext).getLoginDetails()
						.getPackageID());
		request.addPostParam("NewPackageID", newPackageID);
		request.addPostParam("Lang", mLang);
		request.addPostParam("Channel", mChannel);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		return load(download, Void.class);

	}

	public ActiveServices getActiveServices(String selectedMsisdn)
			throws ConnectivityException, DataException {
		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_get_active_services);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		// The usual identity set: the stored number, the number being asked about, the account,
		// language and channel.
		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("SelectedMsisdn", selectedMsisdn);
		request.addPostParam("AccountId", mAccountId);
		request.addPostParam("Lang", mLang);
		request.addPostParam("Channel", mChannel);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		Type type = new TypeToken<ActiveServices>() {
		}.getType();
		return load(download, type);
	}

	public Void addRemoveService(String selectedMsisdn, String Action,
			String ServiceID, String ServiceType)
			throws ConnectivityException, DataException {

		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_add_remove_service);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("SelectedMsisdn", selectedMsisdn);
		request.addPostParam("AccountId", mAccountId);
		// Action, ServiceID and ServiceType are forwarded as given, with no checks on this side.
		request.addPostParam("Action", Action);
		request.addPostParam("ServiceID", ServiceID);
		request.addPostParam("ServiceType", ServiceType);
		request.addPostParam("Lang", mLang);
		request.addPostParam("Channel", mChannel);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		return load(download, Void.class);
	}

	public Reasons getReasons() throws ConnectivityException, DataException {

		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_get_reasons);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);
		// No number or account is sent, so this is the same request for every user.
		request.addPostParam("Channel", mChannel);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		Type type = new TypeToken<Reasons>() {
		}.getType();
		return load(download, type);
	}

	public Void executeTempDeactivation(String selectedMsisdn,
			String ReasonID,String AlternativeMSISDN) throws ConnectivityException,
			DataException {

		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext
						.getString(R.string.api_jawwal_execute_temp_deactivation);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("SelectedMsisdn", selectedMsisdn);
		request.addPostParam("AccountID", mAccountId);
		request.addPostParam("ReasonID", ReasonID);
		// AlternativeMSISDN is forwarded as given, without the first-character trimming applied to
		// the stored number.
		request.addPostParam("AlternativeMSISDN", AlternativeMSISDN);
		request.addPostParam("Channel", mChannel);
		request.addHeaderParam("AccessToken", mAccessToken);
		request.addPostParam("Lang", mLang);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		return load(download, Void.class);
	}

	public TransactionsTypesList getTransactionTypes()
			throws ConnectivityException, DataException {

		/**
		 * Get the transactions types
		 */
		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext
						.getString(R.string.api_jawwal_corportate_transactions_types);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		// This call sends no AccessToken header, only the number, channel and language.
		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("Channel", mChannel);
		request.addPostParam("Lang", mLang);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		Type type = new TypeToken<TransactionsTypesList>() {
		}.getType();
		return load(download, type);
	}

	public Void isCustomerConnected(String selectedMsisdn)
			throws ConnectivityException, DataException {

		/**
		 * is the selected customer connected
		 */
		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_customer_connected);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		// The answer comes only as the call's outcome. A normal return means load accepted the
		// envelope (response 1); any other code raises a DataException carrying the server's msg.
		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("Channel", mChannel);
		request.addPostParam("SelectedMsisdn", selectedMsisdn);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		return load(download, Void.class);
	}

	public Void isAllowedReconnect(String selectedMsisdn)
			throws ConnectivityException, DataException {

		/**
		 * is the selected customer allowed to reconnect
		 */
		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_allowed_to_reconnect);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		// Same request shape and outcome rule as isCustomerConnected; only the endpoint differs.
		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("Channel", mChannel);
		request.addPostParam("SelectedMsisdn", selectedMsisdn);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		return load(download, Void.class);
	}

	public Void reconnect(String selectedMsisdn) throws ConnectivityException,
			DataException {

		/**
		 * call the Reconnect API for the selected customer
		 */
		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_reconnect);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		// Sends the same parameters as the two checks above, so one selected number flows through
		// all three.
		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("Channel", mChannel);
		request.addPostParam("SelectedMsisdn", selectedMsisdn);
		request.addHeaderParam("AccessToken", mAccessToken);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		return load(download, Void.class);
	}

	public Transactions authorizedTransactions(String trasactionType)
			throws ConnectivityException, DataException {

		/**
		 * get the authorized transactions
		 */
		String link = mContext.getString(R.string.api_jawwal_link)
				+ mContext.getString(R.string.api_jawwal_authorized_transactions);
		HttpDownload.HttpDownloadRequest request = new HttpDownload.HttpDownloadRequest(link,
				(short) 2);

		request.addPostParam("MSISDN", mNumber);
		request.addPostParam("Channel", mChannel);
		// The type string is sent unchanged under the TransactionType key, alongside the stored
		// number, channel and language.
		request.addPostParam("TransactionType", trasactionType);
		request.addHeaderParam("AccessToken", mAccessToken);
		request.addPostParam("Lang", mLang);

		HttpDownload download = new HttpDownload(new JawwalHttpClient(mContext),
				request);

		Type type = new TypeToken<Transactions>() {
		}.getType();
		return load(download, type);

	}

}
