/*
 * Runs a login on a worker task, using the first two arguments as strings, and wraps the outcome
 * in a Response. A status of 1 means success, with the login result in data. Status 4 marks a
 * connectivity failure and 8 a data failure, and in both cases extra holds the exception's cause,
 * or the exception itself when it has no cause.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.server.objects.LoginAndAcounts;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class LoginTask extends BaseTask<Response<LoginAndAcounts>> {
    public LoginTask(Context context) {
        super(context, new BaseTaskCommander<Response<LoginAndAcounts>>() {
            @Override
            public Response<LoginAndAcounts> executeAsync(Context context, Object... args) {
                ServerProxy proxy = new ServerProxy(context);
                Response<LoginAndAcounts> response = new Response<LoginAndAcounts>();
                try {
                    // Set before the call, but both catch blocks overwrite it, so 1 stays only
                    // when login returns.
                    response.status = 1;
                    response.data = proxy.login((String) args[0], (String) args[1]);
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;
                    Throwable cause = e.getCause();
                    // The underlying cause is kept when there is one, because it is usually more
                    // specific than the wrapper.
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
