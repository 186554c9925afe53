/*
 * Runs a service add-or-remove request on the server and reports the outcome in a
 * Response<String>: status 1 with the server's msg on success, 4 on a connectivity failure and 8
 * on a data failure.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class AddRemoveServiceTask extends BaseTask<Response<String>> {

    public AddRemoveServiceTask(Context context) {
        super(context, new BaseTaskCommander<Response<String>>() {

            @Override
            public Response<String> executeAsync(Context context, Object... args) {
                ServerProxy api = new ServerProxy(context);
                Response<String> response = new Response<String>();

                try {
                    // Expects four String args in this order; fewer, or a non-String value, throws
                    // an unchecked exception that neither catch handles.
                    api.addRemoveService((String)args[0], (String)args[1], (String)args[2], (String)args[3]);
                    response.status = 1;
                    response.data = api.getLastResponse().msg;
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;

                    Throwable cause = e.getCause();
                    // extra gets the wrapped cause when present, otherwise the exception itself,
                    // so it is non-null on both failure paths.
                    response.extra = cause != null ? cause : e;
                } catch (DataException e) {
                    e.printStackTrace();
                    response.status = 8;

                    Throwable cause = e.getCause();
                    response.extra = cause != null ? cause : e;
                }

                return response;
            }
        });
    }
}
