/*
 * Holds one active service as four values and lets Android pass it between components as a
 * Parcelable. The Parcel constructor reads the fields back in the exact order that writeToParcel
 * writes them, and CREATOR is the hook that rebuilds instances from a Parcel.
 */
package com.selnenia.jawwal.server.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class ActiveService implements Parcelable {
    private String serviceID;
    private String serviceName;
    private boolean allowDeactivate;
    private String serviceType;


    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }
    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
    public boolean getAllowDeactivate() {
        return allowDeactivate;
    }

    public void setAllowDeactivate(boolean allowDeactivate) {
        this.allowDeactivate = allowDeactivate;
    }
    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public ActiveService() {
    }

    /**
     * Reads must stay in step with writeToParcel: serviceID, serviceName, the flag byte, then
     * serviceType. Adding or reordering a field in one method without the other shifts every later
     * value.
     */
    protected ActiveService(Parcel in) {
        serviceID = in.readString();
        serviceName = in.readString();
        // Any nonzero byte becomes true, so the 1 or 0 written by writeToParcel comes back
        // exactly.
        allowDeactivate = in.readByte() != 0;
        serviceType = in.readString();
    }

    public static final Creator<ActiveService> CREATOR = new Creator<ActiveService>() {
        @Override
        public ActiveService createFromParcel(Parcel in) {
            return new ActiveService(in);
        }

        @Override
        public ActiveService[] newArray(int size) {
            return new ActiveService[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceID);
        dest.writeString(serviceName);
        // The boolean travels as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (allowDeactivate ? 1 : 0));
        dest.writeString(serviceType);
    }
}
