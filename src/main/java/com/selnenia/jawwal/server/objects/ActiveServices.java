/*
 * Wraps a list of ActiveService; getServices returns null until setServices has supplied a list.
 */
package com.selnenia.jawwal.server.objects;

import java.util.ArrayList;

public class ActiveServices {
    private  ArrayList<ActiveService> services ;

    public ArrayList<ActiveService> getServices() {
        return services;
    }

    public void setServices(ArrayList<ActiveService> services) {
        this.services = services;
    }
}
