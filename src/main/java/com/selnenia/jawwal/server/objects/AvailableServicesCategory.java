/*
 * Holds one category of available services, four String attributes plus its list of
 * AvailableService, and can be passed between Android components as a Parcelable. Only the four
 * strings travel through a Parcel, while the list is created empty on first access through
 * getServices.
 */
package com.selnenia.jawwal.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AvailableServicesCategory implements Parcelable{
    private String catId;
    private String catDescription;
    private String catType;
    private String catName;
    private ArrayList<AvailableService> services  ;

    /**
     * getCatID and setCatID work on the field catId despite the different capitalisation.
     */
    public String getCatID() {
        return catId;
    }

    public void setCatID(String catID) {
        this.catId = catID;
    }
    public String getCatDescription() {
        return catDescription;
    }

    public void setCatDescription(String catDescription) {
        this.catDescription = catDescription;
    }
    public String getCatType() {
        return catType;
    }

    public void setCatType(String catType) {
        this.catType = catType;
    }
    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }
    /**
     * Creates and keeps an empty list when none was set, so callers can add to the result without
     * a null check. Later calls return that same list object.
     */
    public ArrayList<AvailableService> getServices() {
        if (services == null) {
            services = new ArrayList<>();
        }
        return services;
    }

    public void setServices(ArrayList<AvailableService> services) {
        this.services = services;
    }

    /**
     * Reads catId, catDescription, catType and catName in the order writeToParcel writes them;
     * changing one order without the other mixes up the values.
     */
    protected AvailableServicesCategory(Parcel in) {
        catId = in.readString();
        catDescription = in.readString();
        catType = in.readString();
        catName = in.readString();


    }

    public static final Creator<AvailableServicesCategory> CREATOR = new Creator<AvailableServicesCategory>() {
        @Override
        public AvailableServicesCategory createFromParcel(Parcel in) {
            return new AvailableServicesCategory(in);
        }

        @Override
        public AvailableServicesCategory[] newArray(int size) {
            return new AvailableServicesCategory[size];
        }
    };

    public AvailableServicesCategory() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catId);
        dest.writeString(catDescription);
        dest.writeString(catType);
        dest.writeString(catName);
    }
}
