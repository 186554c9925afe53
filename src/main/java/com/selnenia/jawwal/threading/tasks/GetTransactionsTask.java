/*
 * Loads the list of transaction types with no arguments and returns it as TransactionsTypesList
 * inside a Response, with status 4 for connectivity failures, 8 for data failures and 1 otherwise.
 */
package com.selnenia.jawwal.threading.tasks;

import android.content.Context;

import com.selnenia.jawwal.server.ServerProxy;
import com.selnenia.jawwal.server.objects.TransactionsTypesList;
import com.selnenia.jawwal.threading.BaseTask;
import com.selnenia.jawwal.threading.Response;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;

public class GetTransactionsTask extends BaseTask<Response<TransactionsTypesList>> {

    public GetTransactionsTask(Context context) {
        super(context, new BaseTaskCommander<Response<TransactionsTypesList>>() {

            @Override
            public Response<TransactionsTypesList> executeAsync(Context context, Object... args) {
                ServerProxy api = new ServerProxy(context);
                Response<TransactionsTypesList> response = new Response<TransactionsTypesList>();

                try {
                    response.status = 1;
                    // Calls getTransactionTypes, so data holds a TransactionsTypesList rather than
                    // a Transactions object.
                    response.data = api.getTransactionTypes();
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                    response.status = 4;

                    Throwable cause = e.getCause();
                    // extra takes the cause if any, else the exception, so it is non-null whenever
                    // status is 4 or 8.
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
