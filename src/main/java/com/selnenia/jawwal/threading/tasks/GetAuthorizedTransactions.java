/*
 * Loads authorized transactions for a single String argument and delivers them as a parsed
 * Transactions object in a Response; data errors give status 8, connectivity errors status 4, each
 * with the cause or the exception in extra.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.server.objects.Transactions;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class GetAuthorizedTransactions extends BaseTask<Response<Transactions>> {

    public GetAuthorizedTransactions(Context context) {
        super(context, new BaseTaskCommander<Response<Transactions>>() {

            @Override
            public Response<Transactions> executeAsync(Context context, Object... args) {
                ServerProxy api = new ServerProxy(context);
                Response<Transactions> response = new Response<Transactions>();

                try {
                    // Set ahead of the call; a caught exception replaces it, leaving data null for
                    // status 4 or 8.
                    response.status = 1;
                    // Whatever authorizedTransactions returns, including null, is stored as-is
                    // with status 1.
                    response.data = api.authorizedTransactions((String) args[0]);
                } catch (DataException e) {
                    e.printStackTrace();
                    response.status = 8;

                    Throwable cause = e.getCause();
                    response.extra = cause != null ? cause : e;
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;

                    Throwable cause = e.getCause();
                    response.extra = cause != null ? cause : e;
                }

                return response;
            }

        });
    }
}
