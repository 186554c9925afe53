/*
 * Reconnects with the first argument as a string and returns the server's last message in a
 * Response. Status 1 marks success, 4 a connectivity failure and 8 a data failure. On failure,
 * extra holds the exception's cause, or the exception itself when it has no cause.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class ReconnectTask extends BaseTask<Response<String>> {
    public ReconnectTask(Context context) {
        super(context, new BaseTaskCommander<Response<String>>() {
            @Override
            public Response<String> executeAsync(Context context, Object... args) {
                ServerProxy proxy = new ServerProxy(context);
                Response<String> response = new Response<String>();
                try {
                    proxy.reconnect((String) args[0]);
                    response.status = 1;
                    // The message is read from the reply that reconnect just received.
                    response.data = proxy.getLastResponse().msg;
                } catch (DataException e) {
                    e.printStackTrace();
                    response.status = 8;
                    // A data failure still has a server reply, so its message is returned too; the
                    // connectivity branch leaves data unset.
                    response.data = proxy.getLastResponse().msg;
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
