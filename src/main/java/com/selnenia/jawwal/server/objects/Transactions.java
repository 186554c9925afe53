/*
 * Wraps the list of Transaction objects that Gson reads from JSON.
 */
package com.selnenia.jawwal.server.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Transactions {
    /**
     * Gson fills this from the JSON key "transactions".
     */
    @SerializedName("transactions")

    private  ArrayList<Transaction> transaction ;

    /**
     * Returns the list held in transaction, which stays null until it is set or the key appears in
     * the JSON.
     */
    public ArrayList<Transaction> getTransaction() {
        return transaction;
    }

    public void setTransaction(ArrayList<Transaction> transaction) {
        this.transaction = transaction;
    }
}
