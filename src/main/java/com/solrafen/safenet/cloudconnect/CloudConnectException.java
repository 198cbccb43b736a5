/*
 * Checked exception for the cloud connect client that pairs an ErrorCode with an optional message
 * and cause. Its message always begins with the code, so a caller that prints only getMessage
 * still shows which failure it was.
 */
package com.solrafen.safenet.cloudconnect;

/**
 * Checked exception that always carries an ErrorCode.
 */
public class CloudConnectException extends Exception {
	private static final long serialVersionUID = 1L;

	private final ErrorCode m_ErrorCode;

	public CloudConnectException(ErrorCode p_ErrorCode, String p_Message, Throwable p_Cause) {
		super(p_Message, p_Cause);
		m_ErrorCode = p_ErrorCode;
	}

	/**
	 * Leaves the message null, so getMessage gives the code alone.
	 */
	public CloudConnectException(ErrorCode p_ErrorCode) {
		m_ErrorCode = p_ErrorCode;
	}

	public CloudConnectException(ErrorCode p_ErrorCode, String p_Message) {
		super(p_Message);
		m_ErrorCode = p_ErrorCode;
	}

	public ErrorCode getErrorCode() {
		return m_ErrorCode;
	}

	@Override
	public String getMessage() {
		// Example: "XML_ERROR [Invalid XML] Cannot parse XML: …". With no message, only the code
		// text remains.
		return m_ErrorCode + (super.getMessage() == null ? "" : " " + super.getMessage());
	}
}
