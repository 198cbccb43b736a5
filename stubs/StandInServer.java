/*
 * Stand-in server, not a real service: no licensing or EMS server is reachable here, so this one
 * small JDK-only program, on 127.0.0.1, serves both APIs for the example and the tests.
 * - Cloud Connect: stands in for a licence server, so it always refuses licences (getInfo and
 *   login answer 1023, logout 1013). It checks each request's RequestSigner headers against the
 *   key and key id of the properties file, and registers for real (410 for a registration it
 *   does not know).
 * - EMS: stands in for the sign-in and management service, working on the entitlements and usage
 *   events of the data file.
 * Registrations, sessions and changes live in memory; a restart forgets them.
 *
 * Run: java stubs/StandInServer.java PORT PROPERTIES_FILE DATA_FILE
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {
	private static final String SIGNATURE_SCHEME = "HMAC-SHA256 keyId=";

	private final HttpServer m_Server;
	private final String m_Alias;
	private final String m_Key;
	private final String m_KeyId;
	/** EID to its enterprise user ids */
	private final Map<String, Set<String>> m_UserIds = new HashMap<>();
	/** Usage events: EID, product, version, feature, user, date, amount */
	private final List<String[]> m_Events = new ArrayList<>();
	private final Set<String> m_Registrations = new LinkedHashSet<>();
	/** entId of an open session to its EID */
	private final Map<String, String> m_Sessions = new HashMap<>();
	private int m_LastEntId;

	public StandInServer(int p_Port, Path p_Properties, Path p_Data) throws IOException {
		Properties props = new Properties();
		try (InputStream in = Files.newInputStream(p_Properties)) {
			props.load(in);
		}
		m_Alias = ccProp(props, "alias");
		m_Key = ccProp(props, "key");
		m_KeyId = ccProp(props, "key_id");
		for (String line : Files.readAllLines(p_Data)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("entitlement")) {
				m_UserIds.put(f[1], new LinkedHashSet<>(f[4].equals("-") ? List.of() : Arrays.asList(f[4].split(","))));
			}
			else if (f[0].equals("usage")) {
				m_Events.add(Arrays.copyOfRange(f, 1, 8));
			}
		}
		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", p_Port), 0);
		m_Server.createContext("/", this::handle);
		m_Server.start();
	}

	public static void main(String[] p_Args) throws IOException {
		StandInServer server = new StandInServer(Integer.parseInt(p_Args[0]), Path.of(p_Args[1]), Path.of(p_Args[2]));
		System.out.println("Stand-in server listening on http://127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return m_Server.getAddress().getPort();
	}

	/** Forgets registrations and sessions, as a restart does. */
	public synchronized void forget() {
		m_Registrations.clear();
		m_Sessions.clear();
	}

	public void stop() {
		m_Server.stop(0);
	}

	private static String ccProp(Properties p_Props, String p_Name) {
		return p_Props.getProperty("safenet.cloudconnect." + p_Name, p_Props.getProperty(p_Name));
	}

	private synchronized void handle(HttpExchange p_Exchange) throws IOException {
		try {
			String path = p_Exchange.getRequestURI().getPath();
			byte[] body = p_Exchange.getRequestBody().readAllBytes();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.endsWith(".xml")) {
				String query = p_Exchange.getRequestURI().getRawQuery();
				ems(p_Exchange, name, form(name.equals("retrieveUsageLog.xml") ? query : new String(body, StandardCharsets.UTF_8)));
			}
			else {
				cloudConnect(p_Exchange, path, name, body);
			}
		}
		catch (RuntimeException ex) {
			answer(p_Exchange, 500, ex.toString());
		}
	}

	// Cloud Connect

	private void cloudConnect(HttpExchange p_Exchange, String p_Path, String p_Name, byte[] p_Body) throws IOException {
		String auth = p_Exchange.getRequestHeaders().getFirst("Authorization");
		String date = p_Exchange.getRequestHeaders().getFirst("x-sfnt-date");
		if (auth == null) {
			ccFailure(p_Exchange, 1028, "Authorization header not found");
			return;
		}
		if (date == null) {
			ccFailure(p_Exchange, 1029, "x-sfnt-date header not found");
			return;
		}
		String expected = SIGNATURE_SCHEME + m_KeyId + ",signature="
			+ sign(p_Exchange.getRequestMethod() + "\n" + p_Exchange.getRequestURI() + "\n" + date + "\n", p_Body);
		if (!MessageDigest.isEqual(auth.getBytes(StandardCharsets.UTF_8), expected.getBytes(StandardCharsets.UTF_8))) {
			ccFailure(p_Exchange, 1027, "Authentication Failed");
			return;
		}
		if (p_Name.equals("register")) {
			String id = UUID.randomUUID().toString();
			m_Registrations.add(id);
			String base = p_Path.substring(0, p_Path.length() - "/register".length());
			String url = "http://" + p_Exchange.getRequestHeaders().getFirst("Host") + base + "/reg/" + id;
			answer(p_Exchange, 200, "<registerResponse><status>OK</status><urlList><url>" + escape(url) + "</url></urlList></registerResponse>");
			return;
		}
		// {registration address}/{alias}/{method}, the registration address ending in /reg/{id}
		String[] parts = p_Path.split("/");
		int n = parts.length;
		if (n < 4 || !parts[n - 4].equals("reg") || !parts[n - 2].equals(m_Alias)
			|| !List.of("getInfo", "login", "logout").contains(p_Name)) {
			answer(p_Exchange, 404, "Not found");
			return;
		}
		if (!m_Registrations.contains(parts[n - 3])) {
			answer(p_Exchange, 410, "Registration expired");
			return;
		}
		try {
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(p_Body));
		}
		catch (Exception ex) {
			ccFailure(p_Exchange, 1011, "The request XML is not well formed");
			return;
		}
		// No licence is held and none is granted, so no session is ever opened.
		if (p_Name.equals("logout")) {
			ccFailure(p_Exchange, 1013, "Invalid parameter: sessionHandle");
		}
		else {
			ccFailure(p_Exchange, 1023, "License does not exist or license is not in active state");
		}
	}

	private String sign(String p_Line, byte[] p_Body) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(m_Key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			mac.update(p_Line.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(mac.doFinal(p_Body));
		}
		catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private void ccFailure(HttpExchange p_Exchange, int p_Code, String p_Desc) throws IOException {
		answer(p_Exchange, 200, "<response><status>FAILED</status><errorCode>" + p_Code + "</errorCode><errorDesc>"
			+ escape(p_Desc) + "</errorDesc></response>");
	}

	// EMS

	private void ems(HttpExchange p_Exchange, String p_Name, Map<String, String> p_Params) throws IOException {
		if (p_Name.equals("loginByEID.xml")) {
			String eid = p_Params.getOrDefault("eid", "");
			if (eid.isEmpty()) {
				emsFailure(p_Exchange, 122, "{field} is a required field and should have a not null value. [Note: This error code is applicable for the fields - Eid, namespaceName, featureName, startDate, endDate, userIds, featureId, productName, productVersion, detailsLM, lmId, templateType, customAttribute, lineItemId, customerRefId, granularity, loginId, oldPassword, and newPassword.]");
			}
			else if (!m_UserIds.containsKey(eid)) {
				emsFailure(p_Exchange, 621, "Entitlement does not exist. Retry with a correct ID.");
			}
			else {
				String entId = String.valueOf(++m_LastEntId);
				m_Sessions.put(entId, eid);
				emsOk(p_Exchange, "<entId>" + entId + "</entId><sessionId>" + UUID.randomUUID() + "</sessionId>");
			}
			return;
		}
		String eid = m_Sessions.get(p_Params.get("entId"));
		if (eid == null) {
			answer(p_Exchange, 401, "No session");
			return;
		}
		if (p_Name.equals("retrieveUsageLog.xml")) {
			usage(p_Exchange, eid, p_Params);
			return;
		}
		boolean add = p_Name.equals("addEnterpriseUserIds.xml");
		if (!add && !p_Name.equals("removeEnterpriseUserIds.xml")) {
			answer(p_Exchange, 404, "Not found");
			return;
		}
		Set<String> userIds = m_UserIds.get(eid);
		List<String> given = Arrays.asList(p_Params.getOrDefault("userIds", "").split(","));
		// All or nothing: adding an id already there, or removing one not there, changes nothing.
		if (given.stream().anyMatch(id -> userIds.contains(id) == add)) {
			if (add) {
				emsFailure(p_Exchange, 1004, "Enterprise UserIDs not added.");
			}
			else {
				emsFailure(p_Exchange, 1005, "Enterprise UserIDs not removed.");
			}
			return;
		}
		if (add) {
			userIds.addAll(given);
		}
		else {
			userIds.removeAll(given);
		}
		emsOk(p_Exchange, "");
	}

	/** One record per feature and user of the EID's events for the product and version between the dates, paged. */
	private void usage(HttpExchange p_Exchange, String p_Eid, Map<String, String> p_Params) throws IOException {
		Map<String, long[]> totals = new LinkedHashMap<>();
		for (String[] e : m_Events) {
			if (e[0].equals(p_Eid) && e[1].equals(p_Params.get("productName")) && e[2].equals(p_Params.get("productVersion"))
				&& e[5].compareTo(p_Params.get("startDate")) >= 0 && e[5].compareTo(p_Params.get("endDate")) <= 0) {
				long[] total = totals.computeIfAbsent(e[3] + "\n" + e[4], k -> new long[2]);
				total[0] += Long.parseLong(e[6]);
				total[1]++;
			}
		}
		int size = Integer.parseInt(p_Params.get("pageSize"));
		List<String> keys = new ArrayList<>(totals.keySet());
		int from = Math.min(keys.size(), (Integer.parseInt(p_Params.get("pageIndex")) - 1) * size);
		StringBuilder sb = new StringBuilder("<usageRecords>");
		for (String key : keys.subList(from, Math.min(keys.size(), from + size))) {
			String[] featureUser = key.split("\n");
			long[] total = totals.get(key);
			sb.append("<usageRecord><featureName>").append(escape(featureUser[0]))
				.append("</featureName><userID>").append(escape(featureUser[1]))
				.append("</userID><totalConsumption>").append(total[0])
				.append("</totalConsumption><recordCount>").append(total[1])
				.append("</recordCount></usageRecord>");
		}
		emsOk(p_Exchange, sb.append("</usageRecords>").toString());
	}

	private void emsOk(HttpExchange p_Exchange, String p_Content) throws IOException {
		answer(p_Exchange, 200, "<emsResponse><stat>OK</stat><code>0</code>" + p_Content + "</emsResponse>");
	}

	private void emsFailure(HttpExchange p_Exchange, int p_Code, String p_Desc) throws IOException {
		answer(p_Exchange, 200, "<emsResponse><stat>FAILED</stat><code>" + p_Code + "</code><desc>" + escape(p_Desc) + "</desc></emsResponse>");
	}

	// Common

	private static Map<String, String> form(String p_Encoded) {
		Map<String, String> params = new HashMap<>();
		if (p_Encoded != null && !p_Encoded.isEmpty()) {
			for (String pair : p_Encoded.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String escape(String p_Text) {
		return p_Text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void answer(HttpExchange p_Exchange, int p_Status, String p_Body) throws IOException {
		byte[] bytes = p_Body.getBytes(StandardCharsets.UTF_8);
		p_Exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		p_Exchange.sendResponseHeaders(p_Status, bytes.length);
		try (OutputStream out = p_Exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
