/*
 * Fetches available subscriptions for two String arguments through getAvailableSubs and wraps the
 * parsed AvailableServices in a Response, with status 1, 4 and 8 marking success, connectivity
 * failure and data failure.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.server.objects.AvailableServices;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class GetAvailableServicesTask extends BaseTask<Response<AvailableServices>> {

    public GetAvailableServicesTask(Context context) {
        super(context, new BaseTaskCommander<Response<AvailableServices>>() {

            @Override
            public Response<AvailableServices> executeAsync(Context context, Object... args) {
                ServerProxy api = new ServerProxy(context);
                Response<AvailableServices> response = new Response<AvailableServices>();

                try {
                    response.status = 1;
                    // Both args are cast to String in caller order; a missing second argument
                    // throws an unchecked exception that is not caught here, so no Response is
                    // returned.
                    response.data = api.getAvailableSubs((String) args[0], (String) args[1]);
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;

                    Throwable cause = e.getCause();
                    response.extra = cause != null ? cause : e;
                } catch (DataException e) {
                    e.printStackTrace();
                    response.status = 8;

                    Throwable cause = e.getCause();
                    // Same cause fallback as the connectivity branch.
                    response.extra = cause != null ? cause : e;
                }

                return response;
            }

        });
    }
}
