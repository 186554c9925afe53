/*
 * Uploads one crash record to a remote endpoint as a POST form, through HttpServerProxy.load. The
 * URL comes from a string resource. handleResponse turns a reply whose id is 0 into a
 * DataException, so reportBug's caller sees a rejected report as a DataException and a network
 * failure as a ConnectivityException. The Bug overload passes each of the record's getters into
 * the field-by-field version.
 */
package com.obtalia.reloaded.bugreport;

import android.content.Context;
import android.util.Log;

import com.obtalia.reloaded.R;
import com.obtalia.reloaded.networking.HttpDownload;
import com.obtalia.reloaded.networking.HttpServerProxy;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class BugReportServerProxy extends HttpServerProxy<BugReportServerProxy.BugReportServerResponse> {
    
    private Context mContext;
    
    public BugReportServerProxy(Context context) {
	mContext = context;
    }
    
    @Override
    protected void handleResponse(BugReportServerResponse response) throws DataException {
	Log.d("BEEGEES", response.id + " " + response.error);
	// An id of 0 means the server rejected the report, and its error text becomes the exception
	// message; any other id counts as accepted.
	if (response.id == 0) {
	    throw new DataException(response.error);
	}
    }
    
    @Override
    protected String getDataString(BugReportServerResponse response) {
	return null;
    }
    
    public void reportBug(int appId, int platformId, String osVersion, String packageName, String deviceBrand,
	    String deviceModel, String deviceInfo, String className, String threadName, String crashMessage,
	    String stacktrace, String dateCollected, String accounts) throws ConnectivityException, DataException {
	// The endpoint address is read from resources on each call, not stored in a field.
	String url = mContext.getString(R.string.selnenia_bugreport_report);
	HttpDownload.HttpDownloadRequest httpRequest = new HttpDownload.HttpDownloadRequest(url, (short) 2);
	httpRequest.addPostParam("appId", String.valueOf(appId));
	httpRequest.addPostParam("platformId", String.valueOf(platformId));
	httpRequest.addPostParam("osVersion", osVersion);
	httpRequest.addPostParam("packageName", packageName);
	httpRequest.addPostParam("deviceBrand", deviceBrand);
	httpRequest.addPostParam("deviceModel", deviceModel);
	httpRequest.addPostParam("deviceInfo", deviceInfo);
	httpRequest.addPostParam("className", className);
	httpRequest.addPostParam("threadName", threadName);
	httpRequest.addPostParam("crashMessage", crashMessage);
	httpRequest.addPostParam("stacktrace", stacktrace);
	httpRequest.addPostParam("dateCollected", dateCollected);
	httpRequest.addPostParam("accounts", accounts);
	// Exceptions thrown by load, including the DataException from handleResponse, propagate to
	// reportBug's caller.
	load(httpRequest, Void.class);
    }
    
    public void reportBug(Bug bug) throws ConnectivityException, DataException {
	this.reportBug(bug.getAppId(), bug.getPlatformId(), bug.getOsVersion(), bug.getPackageName(),
		bug.getDeviceBrand(), bug.getDeviceModel(), bug.getDeviceInfo(), bug.getClassName(), bug.getThreadName(),
		bug.getCrashMessage(), bug.getStacktrace(), bug.getDateCollected(), bug.getAccounts());
    }
    
    /**
     * Holds the two values read from the server's reply: id, which is 0 on rejection, and the
     * error text.
     */
    public static class BugReportServerResponse {
	public int id;
	public String error;
    }
}
