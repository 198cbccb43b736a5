/*
 * Signals an HTTP 401 reply so post and get log in again and retry once.
 */
package com.solrafen.safenet.ems;

class RegistrationExpiredException extends EmsException {
	private static final long serialVersionUID = 1L;

	public RegistrationExpiredException() {
		super(EmsErrorCode.REGISTRATION_EXPIRED);
	}
}
