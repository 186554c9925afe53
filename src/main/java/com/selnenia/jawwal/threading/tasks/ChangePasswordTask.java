/*
 * Sends a password change through ServerProxy and wraps the result in a Response<String>, with
 * status 1 and the server's msg text on success, 4 on a connectivity failure and 8 on a data
 * failure.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class ChangePasswordTask extends BaseTask<Response<String>> {

    public ChangePasswordTask(Context context) {
        super(context, new BaseTaskCommander<Response<String>>() {

            @Override
            public Response<String> executeAsync(Context context, Object... args) {
                ServerProxy api = new ServerProxy(context);
                Response<String> response = new Response<String>();


                try {
                    // Takes exactly two String args, passed on in the order the caller supplied
                    // them; the values are not checked here.
                    api.changePassword((String) args[0], (String) args[1]);
                    response.status = 1;
                    // data is read only after changePassword returned normally, so it stays null
                    // on both failure paths.
                    response.data = api.getLastResponse().msg;
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;

                    Throwable cause = e.getCause();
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
