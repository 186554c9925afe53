/*
 * Requests the packages a subscriber is eligible for, using one String argument, and returns a
 * Response holding both the parsed Packages and the server's msg text; failures set status 4 or 8
 * with the cause in extra.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.server.objects.Packages;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class GetEligibalePackagesTask extends BaseTask<Response<Packages>> {

    public GetEligibalePackagesTask(Context context) {
        super(context, new BaseTaskCommander<Response<Packages>>() {

            @Override
            public Response<Packages> executeAsync(Context context, Object... args) {
                ServerProxy api = new ServerProxy(context);
                Response<Packages> response = new Response<Packages>();

                try {
                    // Set before the call; either caught exception overwrites it, so status 1
                    // appears only together with data assigned from a normal return.
                    response.status = 1;
                    // args[0] must be a String; it is passed on unchanged.
                    response.data = api.getEligibalePackages((String) args[0]);
                    // message gets the last response's msg alongside the parsed packages. Both
                    // stay unset on failure.
                    response.message = api.getLastResponse().msg;
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;

                    Throwable cause = e.getCause();
                    // When the ConnectivityException has no cause, extra holds the exception
                    // itself.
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
