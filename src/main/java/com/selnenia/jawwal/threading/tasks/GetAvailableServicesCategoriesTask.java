/*
 * Retrieves the available service categories and returns them as AvailableServicesCategories in a
 * Response; no arguments are read, so any args passed to executeAsync are ignored. Failures set
 * status 4 for connectivity and 8 for data, with extra holding the cause or the exception.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.server.objects.AvailableServicesCategories;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class GetAvailableServicesCategoriesTask extends BaseTask<Response<AvailableServicesCategories>> {

    public GetAvailableServicesCategoriesTask(Context context) {
        super(context, new BaseTaskCommander<Response<AvailableServicesCategories>>() {

            @Override
            public Response<AvailableServicesCategories> executeAsync(Context context, Object... args) {
                ServerProxy api = new ServerProxy(context);
                Response<AvailableServicesCategories> response = new Response<AvailableServicesCategories>();

                try {
                    // Provisional success status; either catch below overwrites it, and data is
                    // then never set.
                    response.status = 1;
                    response.data = api.getAvailablesCategories();
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;

                    Throwable cause = e.getCause();
                    // Falls back to the exception itself when it carries no cause, so extra is
                    // never null here.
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
