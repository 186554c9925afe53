/*
 * Downloads the bills via getBills with no arguments and returns them as a Bills object inside a
 * Response; the status field tells whether data is usable.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.server.objects.Bills;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class GetBillsTask extends BaseTask<Response<Bills>> {

    public GetBillsTask(Context context) {
        super(context, new BaseTaskCommander<Response<Bills>>() {

            @Override
            public Response<Bills> executeAsync(Context context, Object... args) {
                ServerProxy api = new ServerProxy(context);
                Response<Bills> response = new Response<Bills>();

                try {
                    // 1 survives only if getBills returns; a ConnectivityException turns it into 4
                    // and a DataException into 8, both with data left null.
                    response.status = 1;
                    response.data = api.getBills();
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;

                    Throwable cause = e.getCause();
                    // extra is the wrapped cause if any, else the exception.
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
