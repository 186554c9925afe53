/*
 * Requests a temporary deactivation with three String arguments and reports it in a
 * Response<String>. Unlike the other tasks here, a data failure still copies the server's msg into
 * data, so data carries the server's text alongside status 8.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class ExecuteTempDeactivationTask extends BaseTask<Response<String>> {

    public ExecuteTempDeactivationTask(Context context) {
        super(context, new BaseTaskCommander<Response<String>>() {

            @Override
            public Response<String> executeAsync(Context context, Object... args) {
                ServerProxy api = new ServerProxy(context);
                Response<String> response = new Response<String>();

                try {
                    // args[0] to args[2] must be Strings; a shorter array throws before any status
                    // is set.
                    api.executeTempDeactivation((String) args[0], (String) args[1], (String) args[2]);
                    response.status = 1;
                    response.data = api.getLastResponse().msg;
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;

                    Throwable cause = e.getCause();
                    response.extra = cause != null ? cause : e;
                } catch (DataException e) {
                    e.printStackTrace();
                    response.status = 8;
                    // Reads msg from the last response recorded on this proxy even though the call
                    // threw; the connectivity branch skips this read, so data stays null for
                    // status 4.
                    response.data = api.getLastResponse().msg;

                    Throwable cause = e.getCause();
                    response.extra = cause != null ? cause : e;
                }

                return response;
            }
        });
    }
}
