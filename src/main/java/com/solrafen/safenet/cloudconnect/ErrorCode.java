package com.solrafen.safenet.cloudconnect;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Cloud connect error codes and descriptions. Cloud connect operations may
 * throw {@link CloudConnectException} caused by either {@link #isWebServiceError()}
 * or HTTP related errors {@link #isHttpError()} or others - {@link #isOtherError()}.
 */
public enum ErrorCode {
	/** Completely unknown error caused by unpredictable failure */
	UNKNOWN("Unknown error"),
	/** Invalid XML */
	XML_ERROR("Invalid XML"),
	/** Indicates that cloud connect client registration expired and should be made again */
	REGISTRATION_EXPIRED("HTTP 410: registration expired"),
	// HTTP errors.
	/** HTTP connection failed */
	HTTP_CONNECT_FAILED("HTTP connection establishment failed"),
	/** HTTP connect timed out */
	HTTP_CONNECT_TIMEOUT("HTTP connection establishment time-out"),
	/** HTTP read timed out */
	HTTP_SOCKET_TIMEOUT("HTTP connection read time-out"),
	/** Invalid HTTP status code */
	HTTP_INVALID_STATUS("Invalid HTTP status code"),
	// Protocol errors
	/** 1001 This web service version is not supported */
	WS_WRONG_VERSION(1001, "This web service version is not supported"),
	/** 1002 Invalid parameter: user */
	WS_INVALID_PARAM_USER(1002, "Invalid parameter: user"),
	/** 1003 Invalid parameter: Customer */
	WS_INVALID_PARAM_CUSTOMER(1003, "Invalid parameter: Customer"),
	/** 1004 Invalid parameter: machineId */
	WS_INVALID_PARAM_MACHINE_ID(1004, "Invalid parameter: machineId"),
	/** 1005 Invalid parameter: featureId */
	WS_INVALID_PARAM_FEATURE_ID(1005, "Invalid parameter: featureId"),
	/** 1006 Invalid parameter: vendorData */
	WS_INVALID_PARAM_VENDOR_DATA(1006, "Invalid parameter: vendorData"),
	/** 1007 Invalid parameter: vendorID */
	WS_INVALID_PARAM_VENDOR_ID(1007, "Invalid parameter: vendorID"),
	/** 1008 Invalid request message */
	WS_INVALID_REQUEST_MSG(1008, "Invalid request message"),
	/** 1009 Request from this vendorID is not supported */
	WS_REQUEST_FROM_VENDOR_NOT_SUPPORTED(1009, "Request from this vendorID is not supported"),
	/** 1010 Invalid web service URL */
	WS_INVALID_WS_URI(1010, "Invalid web service URL"),
	/** 1011 The request XML is not well formed */
	WS_XML_NOT_WELL_FORMED(1011, "The request XML is not well formed"),
	/** 1012 Not authorized to process any request */
	WS_NOT_AUTHORIZED(1012, "Not authorized to process any request"),
	/** 1013 Invalid parameter: sessionHandle */
	WS_INVALID_PARAM_SESSION_HANDLE(1013, "Invalid parameter: sessionHandle"),
	/** 1014 Invalid parameter: usageCountMultiplier */
	WS_INVALID_PARAM_USAGE(1014, "Invalid parameter: usageCountMultiplier"),
	/** 1015 Internal error */
	WS_INTERNAL_ERROR(1015, "Internal error"),
	/** 1016 Error occurred in usage update */
	WS_USAGE_UPDATE_FAILED(1016, "Error occurred in usage update"),
	/** 1017 License is not in active state */
	WS_LICENSE_NOT_ACTIVE(1017, "License is not in active state"),
	/** 1018 License is expired */
	WS_LICENSE_EXPIRED(1018, "License is expired"),
	/** 1019 License is disabled */
	WS_LICENSE_DISABLED(1019, "License is disabled"),
	/** 1020 The license is revoked */
	WS_LICENSE_REVOKED(1020, "License is revoked"),
	/** 1021 Maximum concurrent user limit reached */
	WS_CONCURRENT_USERS_EXCEEDED(1021, "Maximum concurrent user limit reached"),
	/** 1022 Maximum usage count reached */
	WS_USAGE_EXCEEDED(1022, "Maximum usage count reached"),
	/** 1023 License does not exist or license is not in active state */
	WS_LICENSE_NOT_FOUND(1023, "License does not exist or license is not in active state"),
	/** 1024 Invalid parameter */
	WS_INVALID_PARAM(1024, "Invalid parameter"),
	/** 1025 Session terminated */
	WS_SESSION_TERMINATED(1025, "Session terminated"),
	/** 1026 Access denied to the requested feature */
	WS_ACCESS_DENIED(1026, "Access denied to the requested feature"),
	/** 1027 Authentication Failed */
	WS_AUTHENTICATION_FAILED(1027, "Authentication Failed"),
	/** 1028 Authorization header not found */
	WS_AUTHORIZATION_HEADER_MISSING(1028, "Authorization header not found"),
	/** 1029 x-sfnt-date header not found */
	WS_DATE_HEADER_MISSING(1029, "x-sfnt-date header not found"),
	/** 1030 Invalid parameter: format */
	WS_INVALID_PARAMETER_FORMAT(1030, "Invalid parameter: format"),
	/** 1031 There is no authorization server mapped to given vendor id. */
	WS_NO_AUTH_SERVER(1031, "No authorization server mapped to given vendor Id"),
	/** 1032 Invalid parameter: productName */
	WS_INVALID_PARAM_PRODUCT_NAME(1032, "Invalid parameter: productName"),
	/** 1033 Invalid parameter: entitlementId */
	WS_INVALID_PARAM_ENTITLEMENT_ID(1033, "Invalid parameter: entitlementId"),
	/** 9998 Error code not specified */
	WS_ERROR_CODE_NOT_SPECIFIED(9998, "Error code not specified"),
	/** 9999 Unknown Cloud Connect server error */
	WS_UNKNOWN(9999, "Unknown Cloud Connect server error");
	// Data
	private static final HashMap<Integer, ErrorCode> CODE_MAPPING = new HashMap<>();
	/**
	 * These sets are filled once in the static block and never changed afterwards.
	 */
	private static final EnumSet<ErrorCode> HTTP_ERRORS;
	private static final EnumSet<ErrorCode> WS_ERRORS;
	private static final EnumSet<ErrorCode> OTHER_ERRORS;
	static {
		// The static block runs after all constants exist. Constants without a numeric code all
		// share 0, so key 0 keeps only the last one put, HTTP_INVALID_STATUS.
		for (ErrorCode ec : values()) {
			CODE_MAPPING.put(ec.getCode(), ec);
		}
		// HTTP errors
		HTTP_ERRORS =
			EnumSet.of(
				HTTP_CONNECT_FAILED,
				HTTP_CONNECT_TIMEOUT,
				HTTP_INVALID_STATUS,
				HTTP_SOCKET_TIMEOUT);
		// Others
		OTHER_ERRORS = EnumSet.of(UNKNOWN, XML_ERROR, REGISTRATION_EXPIRED);
		// Web service errors are all the rest
		WS_ERRORS = EnumSet.allOf(ErrorCode.class);
		// Web service errors are whatever is left, so a new constant not added to HTTP_ERRORS or
		// OTHER_ERRORS counts as a web service error. Each constant belongs to exactly one of the
		// three sets.
		WS_ERRORS.removeAll(HTTP_ERRORS);
		WS_ERRORS.removeAll(OTHER_ERRORS);
	}
	/** Error description */
	private String m_Description;
	/** Error code */
	private int m_Code;
	/** Constuct error with error description */
	ErrorCode(String p_Description) {
		// Local errors get code 0.
		this(0, p_Description);
	}
	/** Constuct error with error code and description */
	ErrorCode(int p_Code, String p_Description) {
		m_Code = p_Code;
		m_Description = p_Description;
	}

	public String getDescription() {
		return m_Description;
	}

	public int getCode() {
		return m_Code;
	}

	public boolean isWebServiceError() {
		return WS_ERRORS.contains(this);
	}

	public boolean isHttpError() {
		return HTTP_ERRORS.contains(this);
	}

	public boolean isOtherError() {
		return OTHER_ERRORS.contains(this);
	}

	@Override
	public String toString() {
		// Gives, for example, "WS_LICENSE_EXPIRED [License is expired]".
		return name() + " [" + m_Description + "]";
	}

	/**
	 * Returns error code by error code.
	 *
	 * @param p_Code code of error
	 * @return always returns not null error that may indicate that code is just not known
	 */
	public static ErrorCode fromCode(Integer p_Code) {
		// Never returns null. Null gives WS_ERROR_CODE_NOT_SPECIFIED (9998), and an unmapped code
		// gives WS_UNKNOWN (9999).
		if (p_Code == null) {
			return WS_ERROR_CODE_NOT_SPECIFIED;
		}
		ErrorCode ec = CODE_MAPPING.get(p_Code);
		if (ec != null) {
			return ec;
		}
		return WS_UNKNOWN;
	}
}
