/*
 * JUnit tests of EmsClient against a shared StandInServer whose entitlements, user ids and usage
 * events come from stubs/ems-data.txt. Each test gets a fresh client aimed at the /ems path and
 * never logs in first. Because the server answers these calls only with an open session, the
 * client must open sessions by entitlement id on its own. Changes such as added user ids stay on
 * the shared server until it stops, so a test that adds a user id also removes it.
 */
package com.solrafen.safenet.ems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telbevo.saas.ems.UsageRecord;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import stubs.StandInServer;

class EmsClientTest {
	private static StandInServer s_Server;
	private EmsClient m_Client;

	@BeforeAll
	static void startStandIn() throws IOException {
		s_Server = new StandInServer(0, Path.of("src/test/resources/SentinelCloudRuntime.properties"), Path.of("stubs/ems-data.txt"));
	}

	@AfterAll
	static void stopStandIn() {
		s_Server.stop();
	}

	@BeforeEach
	void createClient() {
		// Only the address is set: the server checks signatures on the cloud connect paths but not
		// on the EMS paths.
		m_Client = new EmsClient(EmsClientConfig.builder().withUrl("http://127.0.0.1:" + s_Server.getPort() + "/ems").build());
	}

	@AfterEach
	void destroyClient() {
		m_Client.destroy();
	}

	private static void assertFails(EmsErrorCode p_Expected, Executable p_Call) {
		assertEquals(p_Expected, assertThrows(EmsException.class, p_Call).getErrorCode());
	}

	/**
	 * Compares records through their toString form, so the expected strings below depend on
	 * UsageRecord.toString.
	 */
	private static List<String> records(List<UsageRecord> p_Records) {
		return p_Records.stream().map(UsageRecord::toString).collect(Collectors.toList());
	}

	@Test
	void loadPropertiesPrefixesKeys() throws IOException {
		Properties props = EmsClient.loadProperties();
		assertEquals("key-1", props.getProperty("safenet.ems.key_id"));
		assertFalse(props.containsKey("key_id"));
	}

	@Test
	void loginByEntitlementOpensSession() throws EmsException {
		// Each successful login opens a new session numbered one higher than the last. An unknown
		// EID is answered with code 621, which must arrive as EMS_ENTITLEMENT_DOES_NOT_EXIST.
		assertNotNull(m_Client.loginByEntitlement("EID-1001").getEntId());
		assertFails(EmsErrorCode.EMS_ENTITLEMENT_DOES_NOT_EXIST, () -> m_Client.loginByEntitlement("EID-9999"));
	}

	@Test
	void addedUserIdIsThereUntilRemoved() throws EmsException {
		// Adding or removing user ids is all or nothing on the server. Adding dave a second time
		// is answered with 1004, and removing him a second time with 1005.
		m_Client.addUserId("EID-1002", "dave");
		assertFails(EmsErrorCode.EMS_USERIDS_NOT_ADDED, () -> m_Client.addUserId("EID-1002", "dave"));
		m_Client.removeUserId("EID-1002", "dave");
		assertFails(EmsErrorCode.EMS_USERIDS_NOT_REMOVED, () -> m_Client.removeUserId("EID-1002", "dave"));
	}

	@Test
	void usageIsSummedPerFeatureAndUserBetweenDates() throws EmsException {
		// The server sums the amounts and counts the events for each feature and user of EID-1001,
		// Designer 2.0, with both dates inclusive; for example, alice's two Export events add up
		// to 5. Records keep the order in which each feature and user pair first appears among the
		// matching events.
		assertEquals(
			List.of(
				"feature [Export] user [alice] usage [5] records [2]",
				"feature [Render] user [alice] usage [10] records [1]",
				"feature [Export] user [bob] usage [1] records [1]"),
			records(m_Client.getUsage("EID-1001", "Designer", "2.0", "2026-01-01", "2026-03-31").getUsageRecords()));
	}

	@Test
	void forgottenSessionIsOpenedAgainAndRetriedOnce() throws EmsException {
		// The first call opens a session; the second call, after forget, finds that session gone
		// and gets HTTP 401.
		m_Client.getUsage("EID-1002", "Viewer", "1.0");
		s_Server.forget();
		// A 401 not handled would leave as REGISTRATION_EXPIRED.
		assertEquals(
			List.of("feature [Open] user [carol] usage [1] records [1]"),
			records(m_Client.getUsage("EID-1002", "Viewer", "1.0").getUsageRecords()));
	}

	@Test
	void destroyedClientSendsNothing() {
		m_Client.destroy();
		// A destroyed client must fail with UNKNOWN before it reaches the server.
		assertFails(EmsErrorCode.UNKNOWN, () -> m_Client.loginByEntitlement("EID-1001"));
	}
}
