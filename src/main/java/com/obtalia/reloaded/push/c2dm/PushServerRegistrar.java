/*
 * A static client for the push server's register, unregister, read-settings and update-settings
 * endpoints. Each method picks the HTTPS or plain URL from string resources, builds a request with
 * POST parameters and sends it synchronously. The HTTPS variant runs through an HttpsClient, and
 * the overloads without a boolean default to HTTPS. A reply whose response field is negative
 * becomes a PushException carrying the data text. A failed download becomes "Invalid server
 * response" in each of the four endpoints.
 */
package com.obtalia.reloaded.push.c2dm;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.obtalia.reloaded.R;
import com.obtalia.reloaded.networking.HttpDownload;
import com.obtalia.reloaded.push.net.HttpsClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServerRegistrar {
    /**
     * Splits the operator code into its first three characters and the rest, e.g. "310260" gives
     * {"310", "260"}; it returns null when the code is null or empty.
     */
    private static String[] getNetwork(Context context) {
        TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();
        if (networkOperator != null && !networkOperator.equals("")) {
            String mcc = networkOperator.substring(0, 3);
            String mnc = networkOperator.substring(3);
            return new String[] { mcc, mnc };
        }
        return null;
    }

    /**
     * The telephony device ID is sent as the udid parameter on registration.
     */
    private static String getUniqueId(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony.getDeviceId();
    }

    public static Registration register(Context context, String token, String appid) throws PushException {
        // Uses HTTPS by default.
        return register(context, token, appid, true);
    }

    public static Registration register(Context context, String token, String appid, boolean https) throws PushException {

        String udid = getUniqueId(context);
        String platform = "AndroidGCM";
        // Sent as text, e.g. API level 19 becomes "19".
        int os = Build.VERSION.SDK_INT;


        String[] operator = getNetwork(context);



        String url;
        if (https)
            url = context.getResources().getString(R.string.selnenia_push_register_https);
        else
            url = context.getResources().getString(R.string.selnenia_push_register);

        HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url,
                (short) 2);
        req.addPostParam("token", token);
        req.addPostParam("aid", appid);
        req.addPostParam("udid", udid);
        req.addPostParam("platform", platform);
        req.addPostParam("os", String.valueOf(os));
        // The mcc and mnc parameters are left out entirely when no operator code is available.
        if (operator != null) {
            req.addPostParam("mcc", operator[0]);
            req.addPostParam("mnc", operator[1]);
        }

        HttpDownload download;
        if (https)
            download = new HttpDownload(new HttpsClient(context), req);
        else
            download = new HttpDownload(req);

        HttpDownload.HttpDownloadResult res = download.startSync();
        if (res.getSuccess()) {

            try {
                // The Registration is built only from a successful download; parsing is delegated
                // to Registration.parse.
                return Registration.parse(res.getStringData());
            } catch (PushException e) {
                // Rethrown as it is so a PushException from parsing keeps its own message; any
                // other exception is replaced with a generic one.
                throw e;
            } catch (Exception e) {
                throw new PushException("Could not parse server response");
            }
        } else
            throw new PushException("Invalid server response");
    }

    public static void unregister(Context context, String registrationID)
            throws PushException {

        unregister(context, registrationID, true);

    }

    public static void unregister(Context context, String registrationID,
                                  boolean https) throws PushException {

        String url;
        if (https)
            url = context.getResources().getString(
                    R.string.selnenia_push_unregister_https);
        else
            url = context.getResources().getString(
                    R.string.selnenia_push_unregister);

        HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url,
                (short) 2);
        req.addPostParam("rid", registrationID);

        HttpDownload download;
        if (https)
            download = new HttpDownload(new HttpsClient(context), req);
        else
            download = new HttpDownload(req);


        HttpDownload.HttpDownloadResult result = download.startSync();
        if (result.getSuccess()) {
            JSONObject answer;
            try {
                answer = new JSONObject(result.getStringData());
                // A negative response code is an error, with the server's message in data; zero or
                // positive counts as success and nothing is returned.
                if (answer.getInt("response") < 0)
                    throw new PushException(answer.getString("data"));
            } catch (JSONException e) {
                // Only JSON errors are converted here; other exceptions from this block propagate
                // unchanged.
                throw new PushException(e.getMessage());
            }
        } else
            throw new PushException("Invalid server response");
    }

    public static List<RegistrationSetting> getRegistrationSettings(
            Context context, String registrationID) throws PushException {
        return getRegistrationSettings(context, registrationID, true);
    }

    public static List<RegistrationSetting> getRegistrationSettings(
            Context context, String registrationID, boolean https)
            throws PushException {

        String url;
        if (https)
            url = context
                    .getResources()
                    .getString(R.string.selnenia_push_get_registration_settings_https);
        else
            url = context.getResources().getString(
                    R.string.selnenia_push_get_registration_settings);

        HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url,
                (short) 2);
        req.addPostParam("rid", registrationID);

        HttpDownload download;
        if (https)
            download = new HttpDownload(new HttpsClient(context), req);
        else
            download = new HttpDownload(req);

        HttpDownload.HttpDownloadResult res = download.startSync();

        if (res.getSuccess()) {
            try {
                JSONObject answer = new JSONObject(res.getStringData());
                if (answer.getInt("response") < 0)
                    throw new PushException(answer.getString("data"));
                // data is read as text and parsed a second time as a JSON array of settings.
                JSONArray json = new JSONArray(answer.getString("data"));
                return RegistrationSetting.parseList(json);
            } catch (PushException e) {
                throw e;
            } catch (Exception e) {
                throw new PushException("Could not parse server response");
            }
        } else
            throw new PushException("Invalid server response");
    }

    public static boolean updateRegistrationSettings(Context context,
                                                     List<RegistrationSetting> settings, String registrationID)
            throws PushException {
        return updateRegistrationSettings(context, settings, registrationID,
                true);
    }

    public static boolean updateRegistrationSettings(Context context,
                                                     List<RegistrationSetting> settings, String registrationID,
                                                     boolean https) throws PushException {
        String url;
        if (https)
            url = context
                    .getResources()
                    .getString(
                            R.string.selnenia_push_update_registration_settings_https);
        else
            url = context.getResources().getString(
                    R.string.selnenia_push_update_registration_settings);

        HttpDownload.HttpDownloadRequest req = new HttpDownload.HttpDownloadRequest(url,
                (short) 2);
        req.addPostParam("rid", registrationID);

        String sids = "";

        // Collects the IDs of enabled settings only, e.g. enabled IDs 3 and 7 give "3,7," and then
        // "3,7"; with none enabled an empty sids value is sent.
        for (int i = 0; i < settings.size(); i++) {
            if (settings.get(i).enabled) {
                sids = sids + settings.get(i).id + ",";
            }
        }

        // drops the trailing comma
        if (sids.length() != 0)
            req.addPostParam("sids", sids.substring(0, sids.length() - 1));
        else
            req.addPostParam("sids", sids);


        HttpDownload download;
        if (https)
            download = new HttpDownload(new HttpsClient(context), req);
        else
            download = new HttpDownload(req);

        HttpDownload.HttpDownloadResult res = download.startSync();

        if (res.getSuccess()) {
            try {
                JSONObject answer = new JSONObject(res.getStringData());
                if (answer.getInt("response") < 0)
                    throw new PushException(answer.getString("data"));
                // Any non-negative response returns true; every other path throws, so this method
                // never returns false.
                return true;
            } catch (PushException e) {
                // Keeps the server's own message instead of the generic parse error.
                throw e;
            } catch (Exception e) {
                throw new PushException("Could not parse server response");
            }
        } else
            throw new PushException("Invalid server response");
    }
}
