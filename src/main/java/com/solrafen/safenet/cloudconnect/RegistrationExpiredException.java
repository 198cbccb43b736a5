/*
 * Package-private exception for an expired registration. It always carries REGISTRATION_EXPIRED
 * and has no message or cause.
 */
package com.solrafen.safenet.cloudconnect;

/**
 * Thrown on HTTP 410. registerAndPost catches it to register again once.
 */
class RegistrationExpiredException extends CloudConnectException {
	private static final long serialVersionUID = 1L;

	public RegistrationExpiredException() {
		super(ErrorCode.REGISTRATION_EXPIRED);
	}
}
