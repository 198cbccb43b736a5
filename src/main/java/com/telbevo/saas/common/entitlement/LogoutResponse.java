package com.telbevo.saas.common.entitlement;

import com.solrafen.safenet.cloudconnect.Response;

/**
 * Logout answers with status, error code and description only.
 */
public class LogoutResponse extends Response
{
}
