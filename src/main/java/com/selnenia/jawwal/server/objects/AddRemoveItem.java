/*
 * Mutable request holder. Every field starts null and is set one at a time through its setters
 * before the object reaches the dialog. Nothing here checks that all fields are set, so any value
 * left unset is read back as null.
 */
package com.selnenia.jawwal.server.objects;

/**
 * What AddRemoveDialog needs to activate or deactivate one service on one number. The service
 * fragments fill it and hand it to the dialog directly, so it is neither Parcelable nor
 * Serializable.
 */
public class AddRemoveItem {
	/**
	 * "activate" or "deactivate", sent as the request's Action.
	 */
	private String action;
	private String serviceID;
	private String serviceType;
	private String serviceName;
	/**
	 * The number that the activation or deactivation applies to.
	 */
	private String selectedMSISDN;
	/**
	 * Shown by the dialog when activating; unset for deactivation.
	 */
	private String description;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getSelectedMSISDN() {
		return selectedMSISDN;
	}

	public void setSelectedMSISDN(String selectedMSISDN) {
		this.selectedMSISDN = selectedMSISDN;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
