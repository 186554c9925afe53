/*
 * Wraps a list of AccountDetails.
 */
package com.selnenia.jawwal.server.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Numbers {
    /**
     * Gson maps the JSON key "numbers" to the field details, so the key and the Java name differ.
     */
    @SerializedName("numbers")

    private  ArrayList<AccountDetails> details ;

    public ArrayList<AccountDetails> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<AccountDetails> details) {
        this.details = details;
    }
}
