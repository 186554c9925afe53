/*
 * Holds one commitment record as seven Strings with plain getters and setters. Amounts and counts
 * are kept as text and are never parsed or checked here.
 */
package com.selnenia.jawwal.server.objects;

public class TotalCommitment {


    private String deviceType;
    private String msisdn;
    /**
     * The field spellings commitmnetPeriod, numberOFPaidAmounts and sumOfUnpaidAmounts differ from
     * their getter and setter names, so anything that matches by field name must use these
     * spellings.
     */
    private String commitmnetPeriod;
    private String numberOFPaidAmounts;
    private String sumOfPaidAmounts;
    private String sumOfUnpaidAmounts;
    private String amount;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
    public String getCommitmentPeriod() {
        return commitmnetPeriod;
    }

    public void setCommitmentPeriod(String commitmentPeriod) {
        this.commitmnetPeriod = commitmentPeriod;
    }
    public String getNumberOfPaidAmounts() {
        return numberOFPaidAmounts;
    }

    public void setNumberOfPaidAmounts(String numberOfPaidAmounts) {
        this.numberOFPaidAmounts = numberOfPaidAmounts;
    }
    public String getSumOfPaidAmounts() {
        return sumOfPaidAmounts;
    }

    public void setSumOfPaidAmounts(String sumOfPaidAmounts) {
        this.sumOfPaidAmounts = sumOfPaidAmounts;
    }
    /**
     * Nothing here relates this value to sumOfPaidAmounts or amount, so no total is derived.
     */
    public String getSumOfUnPaidAmounts() {
        return sumOfUnpaidAmounts;
    }

    public void setSumOfUnPaidAmounts(String sumOfUnPaidAmounts) {
        this.sumOfUnpaidAmounts = sumOfUnPaidAmounts;
    }
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
