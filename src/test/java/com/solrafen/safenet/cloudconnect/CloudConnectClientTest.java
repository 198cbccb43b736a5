/*
 * JUnit tests of CloudConnectClient against one StandInServer, which is started on a free port for
 * the whole class; each test gets a new client pointed at the server's /cc path. The server holds
 * no licences, so the tests check how each outcome maps to an ErrorCode: refused licences, a lost
 * registration that must be renewed, a bad signature, an unreachable host and a call after
 * destroy. Because the server is shared, a call to forget() in one test drops the registrations of
 * every client.
 */
package com.solrafen.safenet.cloudconnect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import stubs.StandInServer;

class CloudConnectClientTest {
	private static StandInServer s_Server;
	private CloudConnectClient m_Client;

	@BeforeAll
	static void startStandIn() throws IOException {
		// Port 0 lets the system pick a free port, which getPort then reports. The server reads
		// the same properties file as the clients, so both sides sign with one key and key id.
		s_Server = new StandInServer(0, Path.of("src/test/resources/SentinelCloudRuntime.properties"), Path.of("stubs/ems-data.txt"));
	}

	@AfterAll
	static void stopStandIn() {
		s_Server.stop();
	}

	@BeforeEach
	void createClient() throws IOException {
		// A fresh client for each test means each test has to register again before it makes
		// licence calls.
		m_Client = new CloudConnectClient(props(s_Server.getPort()));
	}

	@AfterEach
	void destroyClient() {
		m_Client.destroy();
	}

	/** The test classpath's SentinelCloudRuntime.properties, pointed at the stand-in on the port. */
	private static Properties props(int p_Port) throws IOException {
		// Keeps the key, key id and alias from the file and replaces only the address, so the
		// signatures still match.
		Properties props = CloudConnectClient.loadProperties();
		props.setProperty("safenet.cloudconnect.url", "http://127.0.0.1:" + p_Port + "/cc");
		return props;
	}

	private static void assertFails(ErrorCode p_Expected, Executable p_Call) {
		assertEquals(p_Expected, assertThrows(CloudConnectException.class, p_Call).getErrorCode());
	}

	@Test
	void loadPropertiesPrefixesKeys() throws IOException {
		Properties props = CloudConnectClient.loadProperties();
		// The file's plain key_id entry must come back under the safenet.cloudconnect. prefix, and
		// the unprefixed name must not be kept.
		assertEquals("key-1", props.getProperty("safenet.cloudconnect.key_id"));
		assertFalse(props.containsKey("key_id"));
	}

	@Test
	void registeredClientIsRefusedLicences() throws CloudConnectException {
		// After register, each call passes the signature and registration checks and reaches the
		// server's licence check. That check answers 1023 for getInfo and login and 1013 for
		// logout, and the client must report these as the codes asserted below.
		m_Client.register();
		assertFails(ErrorCode.WS_LICENSE_NOT_FOUND, () -> m_Client.getEntitlements("customer", "alice", "EID-1001"));
		assertFails(ErrorCode.WS_LICENSE_NOT_FOUND, () -> m_Client.login("customer", "alice", "1", "machine", "data"));
		assertFails(ErrorCode.WS_INVALID_PARAM_SESSION_HANDLE, () -> m_Client.logout("handle", 1L, "machine"));
		// Sent as declared, in UTF-8, the name is read as well-formed XML.
		assertFails(ErrorCode.WS_LICENSE_NOT_FOUND, () -> m_Client.login("M\u00fcller", "alice", "1", "machine", "data"));
	}

	@Test
	void forgottenRegistrationIsMadeAgainAndRetriedOnce() throws CloudConnectException {
		m_Client.register();
		// Clears the server's registrations, so the next login is answered with HTTP 410. The
		// client must then register and send the login again, which reaches the licence refusal.
		s_Server.forget();
		// A 410 not handled would leave as REGISTRATION_EXPIRED.
		assertFails(ErrorCode.WS_LICENSE_NOT_FOUND, () -> m_Client.login("customer", "alice", "1", "machine", "data"));
	}

	@Test
	void wrongKeyFailsAuthentication() {
		// Built by hand instead of from the file, so the key can differ from the one the server
		// checks while the key id still matches.
		CloudConnectClientConfig config = CloudConnectClientConfig.builder()
			.withUrl("http://127.0.0.1:" + s_Server.getPort() + "/cc")
			.withAlias("backend")
			.withKeyId("key-1")
			.withKey("wrong")
			.withVendorId("37515")
			.build();
		CloudConnectClient client = new CloudConnectClient(config);
		// The server recomputes the signature with its own key and compares the whole
		// Authorization header; on a mismatch it answers with code 1027.
		assertFails(ErrorCode.WS_AUTHENTICATION_FAILED, client::register);
		client.destroy();
	}

	@Test
	void nothingListeningFailsToConnect() throws IOException {
		int port;
		// Binds and then closes a socket only to learn a port number, so nothing is listening on
		// it when register tries to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		CloudConnectClient client = new CloudConnectClient(props(port));
		assertFails(ErrorCode.HTTP_CONNECT_FAILED, client::register);
		client.destroy();
	}

	@Test
	void destroyedClientSendsNothing() {
		// The client is destroyed here and again in destroyClient after the test, so a second
		// destroy must not throw.
		m_Client.destroy();
		// The call must fail with UNKNOWN, not with a connection or HTTP code.
		assertFails(ErrorCode.UNKNOWN, m_Client::register);
	}
}
