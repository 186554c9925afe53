/*
 * Fetches the active services for one String argument and returns them parsed as ActiveServices in
 * a Response, with status 4 or 8 and the cause in extra when the call fails.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.server.objects.ActiveServices;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class GetActiveServicesTask extends BaseTask<Response<ActiveServices>> {

    public GetActiveServicesTask(Context context) {
        super(context, new BaseTaskCommander<Response<ActiveServices>>() {

            @Override
            public Response<ActiveServices> executeAsync(Context context, Object... args) {
                ServerProxy api = new ServerProxy(context);
                Response<ActiveServices> response = new Response<ActiveServices>();

                try {
                    // Status is set to 1 before the call; if getActiveServices throws one of the
                    // two caught exceptions the catch overwrites it, so 1 is left only when data
                    // was assigned from a normal return.
                    response.status = 1;
                    response.data = api.getActiveServices((String) args[0]);
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;

                    Throwable cause = e.getCause();
                    // extra prefers the wrapped cause over the exception.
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
