/*
 * Holds the description of one service that can be offered, with only plain getters and setters
 * and no logic. Every field is a String except allowDeactivate, so values such as prepaid,
 * postpaid, corporate, mix and showInActiveServices keep whatever text they were set to and are
 * not parsed or checked here.
 */
package com.selnenia.jawwal.server.objects;

public class AvailableService {

    private String serviceID;
    private String serviceName;
    /**
     * The only primitive field; it reads false until it is set. Unlike ActiveService, this class
     * does not implement Parcelable.
     */
    private boolean allowDeactivate;
    private String serviceType;
    /**
     * Like the other String fields, this stays null until its setter is called, and callers must
     * allow for that.
     */
    private String prepaidBuy;
    /**
     * Holds a String matching the name of the catId field in AvailableServicesCategory; nothing
     * here checks that the two values agree.
     */
    private String catId;
    private String mix;
    private String corporate;
    private String prepaid;
    private String postpaid;
    private String showInActiveServices;
    /**
     * English and Arabic descriptions are stored separately, and choosing between them is left to
     * the callers.
     */
    private String serviceEnglishDesc;
    private String serviceArabicDesc;


    public String getServiceArabicDesc() {
        return serviceArabicDesc;
    }

    public void setServiceArabicDesc(String serviceArabicDesc) {
        this.serviceArabicDesc = serviceArabicDesc;
    }
    public String getServiceEnglishDesc() {
        return serviceEnglishDesc;
    }

    public void setServiceEnglishDesc(String serviceEnglishDesc) {
        this.serviceEnglishDesc = serviceEnglishDesc;
    }
    public String getShowInActiveServices() {
        return showInActiveServices;
    }

    public void setShowInActiveServices(String showInActiveServices) {
        this.showInActiveServices = showInActiveServices;
    }
    public String getPostpaid() {
        return postpaid;
    }

    public void setPostpaid(String postpaid) {
        this.postpaid = postpaid;
    }
    public String getPrepaid() {
        return prepaid;
    }

    public void setPrepaid(String prepaid) {
        this.prepaid = prepaid;
    }
    public String getCorporate() {
        return corporate;
    }

    public void setCorporate(String corporate) {
        this.corporate = corporate;
    }
    public String getMix() {
        return mix;
    }

    public void setMix(String mix) {
        this.mix = mix;
    }
    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }
    public String getPrepaidBuy() {
        return prepaidBuy;
    }

    public void setPrepaidBuy(String prepaidBuy) {
        this.prepaidBuy = prepaidBuy;
    }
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
}
