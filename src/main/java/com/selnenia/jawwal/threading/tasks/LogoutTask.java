/*
 * Runs a logout on a worker task and returns a Response with no data. Status 1 marks success, 4 a
 * connectivity failure and 8 a data failure. On failure, extra holds the exception's cause, or the
 * exception itself when it has no cause.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class LogoutTask extends BaseTask<Response<String>> {
    public LogoutTask(Context context) {
        super(context, new BaseTaskCommander<Response<String>>() {
            @Override
            public Response<String> executeAsync(Context context, Object... args) {
                ServerProxy proxy = new ServerProxy(context);
                Response<String> response = new Response<String>();
                try {
                    proxy.logout();
                    // Set only after logout returns, so a thrown exception never leaves status at
                    // 1.
                    response.status = 1;
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;
                    Throwable cause = e.getCause();
                    // The cause is preferred because it names the underlying error; without one,
                    // the exception itself is stored.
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
