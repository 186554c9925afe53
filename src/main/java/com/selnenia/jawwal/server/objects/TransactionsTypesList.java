/*
 * Wraps a list of TransactionType.
 */
package com.selnenia.jawwal.server.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TransactionsTypesList {
    /**
     * Reads the same JSON key "transactions" as Transactions, but Gson fills the field
     * transactionTypes with TransactionType elements.
     */
    @SerializedName("transactions")
    private ArrayList<TransactionType> transactionTypes;

    public ArrayList<TransactionType> getTransactionTypes() {
        return transactionTypes;
    }

    public void setTransactionTypes(ArrayList<TransactionType> transactionTypes) {
        this.transactionTypes = transactionTypes;
    }

}
