/*
 * Wraps a list of AvailableService; getServices returns null until setServices is called, unlike
 * the lazy list in AvailableServicesCategory.
 */
package com.selnenia.jawwal.server.objects;

import java.util.ArrayList;

public class  AvailableServices {
    private  ArrayList<AvailableService> services ;

    public ArrayList<AvailableService> getServices() {
        return services;
    }

    public void setServices(ArrayList<AvailableService> services) {
        this.services = services;
    }
}
