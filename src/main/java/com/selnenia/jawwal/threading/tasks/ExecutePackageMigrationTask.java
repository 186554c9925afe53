/*
 * Submits a package migration request with two String arguments and reports the outcome as a
 * Response<String>: on success status 1 and data set to the server's msg, on failure status 4 or 8
 * with extra holding the cause.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class ExecutePackageMigrationTask extends BaseTask<Response<String>> {

    public ExecutePackageMigrationTask(Context context) {
        super(context, new BaseTaskCommander<Response<String>>() {

            @Override
            public Response<String> executeAsync(Context context, Object... args) {
                // The proxy and response are created fresh on each executeAsync call, so no state
                // carries over between runs of this commander.
                ServerProxy api = new ServerProxy(context);
                Response<String> response = new Response<String>();

                try {
                    api.executePackageMigration((String) args[0], (String) args[1]);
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

                    Throwable cause = e.getCause();
                    // When a DataException wraps no cause, extra falls back to the exception
                    // itself.
                    response.extra = cause != null ? cause : e;
                }

                return response;
            }
        });
    }
}
