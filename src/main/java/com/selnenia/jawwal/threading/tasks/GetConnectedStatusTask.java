/*
 * Checks whether a customer, identified by one String argument, is connected, and returns the
 * server's raw data field as a String in a Response; it follows the same
 * call-then-read-last-response pattern as AllowedReconnectTask.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class GetConnectedStatusTask extends BaseTask<Response<String>> {

    public GetConnectedStatusTask(Context context) {
        super(context, new BaseTaskCommander<Response<String>>() {

            @Override
            public Response<String> executeAsync(Context context, Object... args) {
                ServerProxy api = new ServerProxy(context);
                Response<String> response = new Response<String>();

                try {
                    // The return value is discarded; the answer comes from getLastResponse on the
                    // same proxy, which is why both calls use api.
                    api.isCustomerConnected((String) args[0]);
                    response.status = 1;
                    response.data = api.getLastResponse().data;
                } catch (DataException e) {
                    e.printStackTrace();
                    response.status = 8;

                    Throwable cause = e.getCause();
                    // extra keeps the cause when present, else the DataException itself.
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
