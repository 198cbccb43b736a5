/*
 * Checked exception carrying an EmsErrorCode, with an optional message and cause; getMessage
 * starts with the code's text.
 */
package com.solrafen.safenet.ems;

public class EmsException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private final EmsErrorCode m_ErrorCode;

	public EmsException(EmsErrorCode p_ErrorCode, String p_Message, Throwable p_Cause) {
		super(p_Message, p_Cause);
		m_ErrorCode = p_ErrorCode;
	}

	public EmsException(EmsErrorCode p_ErrorCode) {
		m_ErrorCode = p_ErrorCode;
	}
	
	public EmsException(EmsErrorCode p_ErrorCode, String p_Message) {
		super(p_Message);
		m_ErrorCode = p_ErrorCode;
	}

	public EmsException(EmsErrorCode p_ErrorCode, Throwable p_Cause) {
		super(p_Cause);
		m_ErrorCode = p_ErrorCode;
	}
	
	public EmsErrorCode getErrorCode() {
		return m_ErrorCode;
	}
	
	/**
	 * Example: HTTP_INVALID_STATUS with message m gives HTTP_INVALID_STATUS [Invalid HTTP status
	 * code] m; with no message only the code text remains.
	 */
	@Override
	public String getMessage() {
		return m_ErrorCode + (super.getMessage() == null ? "" : " " + super.getMessage());
	}
}
