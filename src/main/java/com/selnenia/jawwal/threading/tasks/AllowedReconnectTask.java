/*
 * Asks the server whether a reconnect is allowed for the single String argument, and returns a
 * Response<String> whose data is the raw data field of the last server response, not its msg; data
 * errors give status 8 and connectivity errors status 4.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class AllowedReconnectTask extends BaseTask<Response<String>> {

    public AllowedReconnectTask(Context context) {
        super(context, new BaseTaskCommander<Response<String>>() {

            @Override
            public Response<String> executeAsync(Context context, Object... args) {
                ServerProxy api = new ServerProxy(context);
                Response<String> response = new Response<String>();

                try {
                    // The call's return value is ignored; the answer is read back from
                    // getLastResponse on this same ServerProxy instance.
                    api.isAllowedReconnect((String) args[0]);
                    response.status = 1;
                    response.data = api.getLastResponse().data;
                } catch (DataException e) {
                    e.printStackTrace();
                    response.status = 8;

                    Throwable cause = e.getCause();
                    response.extra = cause != null ? cause : e;
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;

                    Throwable cause = e.getCause();
                    response.extra = cause != null ? cause : e;
                }

                return response;
            }
        });
    }
}
