/*
 * Lists local transport and parsing failures plus numbered EMS server error codes, each with a
 * description, and maps a numeric code from a server reply back to its constant.
 */
package com.solrafen.safenet.ems;

import java.util.HashMap;

public enum EmsErrorCode {
	UNKNOWN("Unknown error"),
	XML_ERROR("Invalid XML"),
	REGISTRATION_EXPIRED("HTTP 410: registration expired"),
	HTTP_CONNECT_FAILED("HTTP connection establishment failed"),
	HTTP_CONNECT_TIMEOUT("HTTP connection establishment time-out"),
	HTTP_SOCKET_TIMEOUT("HTTP connection read time-out"),
	HTTP_INVALID_STATUS("Invalid HTTP status code"),
	EMS_UNAUTHORIZED(101, "You are not authorized to use this service."),
	EMS_INTERNAL_ERROR(107, "An internal error occurred! Please report the error to System administrator."),
	EMS_INTEGER(118, "{field} should be of data type integer. [Note: This error code is applicable for the fields - featureId, License modelId, entId, ftrId, customerId, lmId, templateType, lineItemId, CustomerId, stationCount, status, and granularity.]"),
	EMS_NOT_NULL(122, "{field} is a required field and should have a not null value. [Note: This error code is applicable for the fields - Eid, namespaceName, featureName, startDate, endDate, userIds, featureId, productName, productVersion, detailsLM, lmId, templateType, customAttribute, lineItemId, customerRefId, granularity, loginId, oldPassword, and newPassword.]"),
	EMS_LOGON(128, "You should log on first."),
	EMS_ACCOUNT_DISABLED(218, "Your account has been disabled"),
	EMS_URL_DOES_NOT_EXIST(132, "The URL address does not exist."),
	EMS_ENTITLEMENT_DOES_NOT_EXIST(621, "Entitlement does not exist. Retry with a correct ID."),
	EMS_ENTITLEMENT_NOT_ACTIVATED(1002, "Entitlement is not Activated."),
	EMS_ENTITLEMENT_FOR_RETAIL(1003, "Entitlement is for a Retail Customer."),
	EMS_USERIDS_NOT_ADDED(1004, "Enterprise UserIDs not added."),
	EMS_USERIDS_NOT_REMOVED(1005, "Enterprise UserIDs not removed."),
	EMS_ENTITLEMENT_FOR_UNNAMED(1009, "Entitlement is for an unnamed enterprise Customer."),
	EMS_IDENTITIES_NOT_ADDED(1013, "Identity(s) not added. [Note: The reason is dynamic, such as total number of permitted identities exceeded.]"),
	EMS_WRONG_VERSION(1081, "Invalid Web service version provided"),
	EMS_WEB_SERVICE_NOT_PROVISIONED(1084, "No Web service version provided"),
	EMS_HTTPS_REQUIRED(1088, "The EMS system is running on HTTPS. Please provide the correct Web service URL."),
	WS_ERROR_CODE_NOT_SPECIFIED(9998, "Error code not specified"),
	WS_UNKNOWN(9999, "Unknown EMS server error");
	
	/**
	 * Filled once by the static block from every constant's code. Constants declared without a
	 * number share code 0, so for key 0 the map keeps the last of them in declaration order,
	 * HTTP_INVALID_STATUS.
	 */
	private static HashMap<Integer, EmsErrorCode> s_CodeMapping = new HashMap<Integer, EmsErrorCode>();
	
	static {
		for (EmsErrorCode ec : values()) {
			s_CodeMapping.put(ec.getCode(), ec);
		}
	}
	
	private String m_Description;
	private int m_Code;
	
	/**
	 * Used for client-side conditions that have no server number; they all get code 0.
	 */
	private EmsErrorCode(String p_Description) {
		this(0, p_Description);
	}
	
	private EmsErrorCode(int p_Code, String p_Description) {
		m_Code = p_Code;
		m_Description = p_Description;
	}
	
	/**
	 * doPost compares this text with the server's error description to decide whether to attach
	 * the server's own wording.
	 */
	public String getDescription() {
		return m_Description;
	}
	
	public int getCode() {
		return m_Code;
	}
	
	/**
	 * Gives text such as XML_ERROR [Invalid XML], which EmsException.getMessage puts first.
	 */
	@Override
	public String toString() {
		return name() + " [" + m_Description + "]";
	}
	
	/**
	 * Null gives WS_ERROR_CODE_NOT_SPECIFIED, a listed number such as 621 gives
	 * EMS_ENTITLEMENT_DOES_NOT_EXIST, and an unlisted one such as 5 gives WS_UNKNOWN.
	 */
	public static EmsErrorCode fromCode(Integer p_Code) {
		if (p_Code == null) {
			return WS_ERROR_CODE_NOT_SPECIFIED;
		} else {
			EmsErrorCode ec = s_CodeMapping.get(p_Code);
			if (ec != null) {
				return ec;
			}
		}
		return WS_UNKNOWN;
	}
}
