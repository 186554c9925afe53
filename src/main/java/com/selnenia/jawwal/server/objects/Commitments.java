/*
 * Wraps a list of TotalCommitment; getCommitments returns null until setCommitments has supplied a
 * list.
 */
package com.selnenia.jawwal.server.objects;

import java.util.ArrayList;

public class Commitments {

    private ArrayList<TotalCommitment> commitments ;


    public ArrayList<TotalCommitment> getCommitments() {
        return commitments;
    }

    public void setCommitments(ArrayList<TotalCommitment> commitments) {
        this.commitments = commitments;
    }
}
