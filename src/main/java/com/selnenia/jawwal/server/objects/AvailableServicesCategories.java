/*
 * Wraps a list of AvailableServicesCategory; getCategories returns null until setCategories has
 * supplied a list.
 */
package com.selnenia.jawwal.server.objects;

import java.util.ArrayList;

public class AvailableServicesCategories {
    private  ArrayList<AvailableServicesCategory> categories ;

    public ArrayList<AvailableServicesCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<AvailableServicesCategory> categories) {
        this.categories = categories;
    }
}
