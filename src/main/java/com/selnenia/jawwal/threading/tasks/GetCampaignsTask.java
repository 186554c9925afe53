/*
 * Loads campaigns from the server with no arguments and hands back a Response<Campaigns>, mapping
 * connectivity and data exceptions to status 4 and 8 and recording the cause in extra.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.server.objects.Campaigns;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class GetCampaignsTask extends BaseTask<Response<Campaigns>> {

    public GetCampaignsTask(Context context) {
        super(context, new BaseTaskCommander<Response<Campaigns>>() {

            @Override
            public Response<Campaigns> executeAsync(Context context, Object... args) {
                // A new proxy per run keeps each execution independent of earlier ones.
                ServerProxy api = new ServerProxy(context);
                Response<Campaigns> response = new Response<Campaigns>();

                try {
                    response.status = 1;
                    // Stored unchecked, so a null return from getCampaigns still arrives with
                    // status 1.
                    response.data = api.getCampaigns();
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;

                    Throwable cause = e.getCause();
                    response.extra = cause != null ? cause : e;
                } catch (DataException e) {
                    e.printStackTrace();
                    response.status = 8;

                    Throwable cause = e.getCause();
                    // Uses the exception itself when getCause returns null.
                    response.extra = cause != null ? cause : e;
                }

                return response;
            }

        });
    }
}
