package com.solrafen.safenet.cloudconnect;

import com.castify.common.util.ExceptionHelper;
import com.castify.common.util.ObjectHelper;
import com.castify.common.util.PropertiesHelper;
import com.telbevo.saas.common.entitlement.Entitlement;
import com.telbevo.saas.common.entitlement.GetInfoRequest;
import com.telbevo.saas.common.entitlement.GetInfoResponse;
import com.telbevo.saas.common.entitlement.LoginRequest;
import com.telbevo.saas.common.entitlement.LoginResponse;
import com.telbevo.saas.common.entitlement.LogoutRequest;
import com.telbevo.saas.common.entitlement.LogoutResponse;
import com.telbevo.saas.common.entitlement.RegisterRequest;
import com.telbevo.saas.common.entitlement.RegisterResponse;
import com.telbevo.saas.common.entitlement.Url;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic Sentinel Cloud Connect client implementation providing {@link #CloudConnectClient()} and
 * {@link #CloudConnectClient(CloudConnectClientConfig)} constructors. The first one loads configuration from Sentinel
 * Cloud Runtime properties file. The other one uses provided configuration object.
 *
 */
public class CloudConnectClient {

	private static final Logger LOG = LoggerFactory.getLogger(CloudConnectClient.class);
	/** Cloud connect client perpetual configuration */
	private final CloudConnectClientConfig m_Config;
	/** HTTP client */
	private final CloseableHttpClient m_HttpClient;
	/** HTTP signer. It signs all requests sent by the HTTP client. */
	private RequestSigner m_Signer;
	/** URI where to direct all requests to. */
	private volatile String m_ServerUri;
	/**
	 * Guards registration and every reset of m_ServerUri, so only one thread registers at a time
	 * and a reset never interleaves with a registration in progress. registerAndPost reads the URI
	 * under this lock, right after register().
	 */
	private Object m_RegistrationLock = new Object();

	/**
	 * Constructs cloud connect client from the properties file 'SentinelCloudRuntime.properties' available as Java
	 * resource.
	 *
	 * @throws IOException if properties could not be loaded for any reason
	 */
	public CloudConnectClient() throws IOException {
		this(loadProperties());
	}

	/**
	 * Constructs cloud connect client from provided properties. Cloud connect client keys are taken from
	 * 'safenet.cloudconnect.' namespace.
	 */
	public CloudConnectClient(Properties p_Props) {
		this(CloudConnectClientConfig.from(p_Props).build());
	}

	/**
	 * Constructs cloud connect client from provided configuration.
	 *
	 * @param p_Config cloud connect client configuration
	 */
	public CloudConnectClient(CloudConnectClientConfig p_Config) {
		m_Config = p_Config;
		// The signer is added last, so it runs after HttpClientBuilder's standard request
		// interceptors have set their headers. It applies to every request this client sends,
		// registration included.
		m_Signer = new RequestSigner(m_Config.getKey(), m_Config.getKeyId());
		// Timeouts are read once from the system properties http.connect_timeout and
		// http.socket_timeout, in milliseconds, defaulting to 5000 and 20000. Later changes to
		// those properties do not affect this client.
		m_HttpClient = HttpClientBuilder
			.create()
			.useSystemProperties()
			.addInterceptorLast(m_Signer)
			.setDefaultRequestConfig(RequestConfig
				.custom()
				.setConnectTimeout(PropertiesHelper.getIntProp(System.getProperties(), "http.connect_timeout", 5000))
				.setSocketTimeout(PropertiesHelper.getIntProp(System.getProperties(), "http.socket_timeout", 20000))
				.build())
			.build();
	}

	/**
	 * Client registration. This call is required before any further calls insofar as it provides client (current
	 * machine) to cloud connect content and url where client should route all subsequent request. Client performs this
	 * only when it's not registered or registration expired. Registration is made as single one, calls are
	 * synchronized in effect.
	 */
	public void register() throws CloudConnectException {
		// Synchronize registration calls.
		synchronized (m_RegistrationLock) {
			// Already registered
			if (m_ServerUri != null) {
				// A non-null URI means registered. It only becomes null again when registerAndPost
				// sees an expired registration.
				return;
			}
			RegisterRequest req = new RegisterRequest();
			req.setVendorId(m_Config.getVendorId());
			// Registration always sends this fixed machine id and node description, whatever
			// machine id is later given to login or logout.
			req.setMachineId("localhost");
			req.setNodeDesc("desc");
			// Registration goes to the configured base URL rather than m_ServerUri, and calls post
			// directly, so it cannot recurse into register. A 410 from here is not retried.
			RegisterResponse res = post(m_Config.getUrl() + "/register?version=1.0", req, "Client registration", RegisterResponse.class);
			// Register. First url is used for all subsequent requests.
			m_ServerUri = res.getUrlList().get(0).getValue();
			if (LOG.isInfoEnabled()) {
				LOG.info("Cloud connect client registered, server URIs [" + getUrls(res.getUrlList()) + "]");
			}
		}
	}

	/**
	 * Returns list of entitlements for specified customer, user and entitlement id.
	 */
	public List<Entitlement> getEntitlements(String p_CustomerId, String p_UserId, String p_EntitlementId) throws CloudConnectException {
		GetInfoRequest req = new GetInfoRequest();
		req.setEntitlementId(p_EntitlementId);
		req.setUser(p_UserId);
		req.setCustomer(p_CustomerId);
		req.setFormat(4);
		req.setVendorId(m_Config.getVendorId());
		req.setFeatureId("");
		// May register first, since the server URI is only known after registration.
		GetInfoResponse res = registerAndPost("getInfo", req, "Get license info", GetInfoResponse.class);
		return res.getEntitlements();
	}

	/**
	 * Performs login request.
	 */
	public String login(
		String p_CustomerId,
		String p_UserId,
		String p_FeatureId,
		String p_MachineId,
		String p_VendorData
		) throws CloudConnectException {
		LoginRequest req = new LoginRequest();
		req.setVendorId(m_Config.getVendorId());
		req.setCustomer(p_CustomerId);
		req.setUser(p_UserId);
		req.setFeatureId(p_FeatureId);
		req.setVendorData(p_VendorData);
		req.setMachineId(p_MachineId);
		LoginResponse res = registerAndPost("login", req, "Login", LoginResponse.class);
		return res.getSessionHandle();
	}

	/**
	 * Performs logout request.
	 */
	public void logout(String p_SessionHandle, Long p_Usage, String p_MachineId) throws CloudConnectException {
		LogoutRequest req = new LogoutRequest();
		req.setVendorId(m_Config.getVendorId());
		req.setMachineId(p_MachineId);
		req.setSessionHandle(p_SessionHandle);
		req.setUsageCountMultiplier(p_Usage);
		registerAndPost("logout", req, "Logout", LogoutResponse.class);
	}

	/** Destroys HTTP clients */
	public void destroy() {
		LOG.info("Destroying cloud connect client");
		try {
			// Close failures are only logged, so destroy never throws IOException.
			m_HttpClient.close();
		}
		catch (IOException ex) {
			LOG.info("Exception while closing HTTP client", ex);
		}
	}

	/**
	 * Joins the URL values with ", " for the log, e.g. "a, b". An empty list gives "".
	 */
	private String getUrls(List<Url> p_UrlList) {
		StringBuilder sb = new StringBuilder();
		for (Url url : p_UrlList) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(url.getValue());
		}
		return sb.toString();
	}

	private String uri(String p_Method) {
		return m_ServerUri + "/" + m_Config.getAlias() + "/" + p_Method + "?version=1.0";
	}

	/**
	 * Do post to specified URI path with specified body. Registers this client if registration is expired or not yet
	 * made. If the registration expires during the request, registration is repeated and the request is retried once.
	 *
	 * @param p_UriPath URI path where we need to send request to
	 * @param p_Request request to send
	 * @param p_Operation operation description
	 * @param p_ResponseClass response class to unmarshal result into
	 */
	private <T extends Response> T registerAndPost(
		String p_UriPath,
		Object p_Request,
		String p_Operation,
		Class<T> p_ResponseClass
		) throws CloudConnectException {
		// Retry once if registration expired
		int retryCount = 1;
		// With retryCount 1, the first expiry takes it to 0 and loops once more. A second expiry
		// takes it to -1 and rethrows, so the request is attempted at most twice.
		while (true) {
			String uri;
			// Make sure that we're registered, and read the URI before another thread can clear it
			synchronized (m_RegistrationLock) {
				register();
				uri = uri(p_UriPath);
			}
			try {
				return post(uri, p_Request, p_Operation, p_ResponseClass);
			}
			catch (RegistrationExpiredException ex) {
				// Clearing under the lock makes the next register() call re-register. Threads
				// queued on the lock behind that registration find the new URI and return without
				// registering again.
				synchronized (m_RegistrationLock) {
					m_ServerUri = null;
				}
				if (--retryCount < 0) {
					throw ex;
				}
				LOG.warn("Registration expired!");
			}
		}
	}

	/**
	 * Do post to specified URI with specified body.
	 *
	 * @param p_Uri URI where we need to send request to
	 * @param p_Request request to send
	 * @param p_Operation operation description
	 * @param p_ResponseClass response class to unmarshal result into
	 */
	private <T extends Response> T post(
		String p_Uri,
		Object p_Request,
		String p_Operation,
		Class<T> p_ResponseClass
		) throws CloudConnectException {
		try {
			// Create POST
			HttpPost httpPost = createPost(p_Uri);
			// Marshal request
			String reqXml = JaxbHelper.instance().marshal(p_Request);
			// Create string entity
			httpPost.setEntity(new StringEntity(reqXml, Consts.UTF_8));
			// Execute POST
			CloseableHttpResponse httpRes = m_HttpClient.execute(httpPost);
			// Get body
			String resBody = null;
			// A body read failure leaves resBody null, and the status checks below decide the
			// outcome, except on a 200 reply, whose body is needed: there the failure is thrown.
			try {
				resBody = EntityUtils.toString(httpRes.getEntity());
			}
			catch (Exception ex) {
				if (httpRes.getStatusLine().getStatusCode() == 200) {
					httpRes.close();
					throw ex;
				}
			}
			// Log that
			log(httpRes, resBody);
			try {
				// Check for 410
				if (httpRes.getStatusLine().getStatusCode() == 410) {
					throw new RegistrationExpiredException();
				}
				// Check for 200
				if (httpRes.getStatusLine().getStatusCode() != 200) {
					throw new CloudConnectException(
						ErrorCode.HTTP_INVALID_STATUS,
						p_Operation + " failed: status [" + httpRes.getStatusLine() + "]");
				}
				// And finally parse and validate response
				T res = null;
				try {
					// The body is only parsed when the status is 200.
					res = JaxbHelper.instance().unmarshal(p_ResponseClass, resBody);
				}
				catch (Exception ex) {
					throw new CloudConnectException(ErrorCode.XML_ERROR, "Cannot parse XML: " + resBody, ex);
				}
				// OK?
				if (!"OK".equalsIgnoreCase(res.getStatus())) {
					// A missing code maps to WS_ERROR_CODE_NOT_SPECIFIED and an unknown one to
					// WS_UNKNOWN, so errorCode is never null.
					ErrorCode errorCode = ErrorCode.fromCode(res.getErrorCode());
					// The server's description is added to the message only when it differs from
					// the known one.
					if (ObjectHelper.equals(res.getErrorDesc(), errorCode.getDescription())) {
						throw new CloudConnectException(errorCode);
					}
					else {
						throw new CloudConnectException(
							errorCode,
							"actual error description [" + res.getErrorDesc() + "]");
					}
				}
				return res;
			}
			finally {
				// Closes the response on every path after the body was read, including the
				// exceptions thrown above.
				httpRes.close();
			}
		}
		// Wrap anything into cloud connect exception
		catch (Exception ex) {
			// Everything leaves as a CloudConnectException, including IOException from execute and
			// marshalling errors. Exceptions already of that type pass through unchanged.
			throw convert(ex, p_Operation + " failed");
		}
	}

	/** Create HTTP post */
	private HttpPost createPost(String p_Uri) {
		HttpPost httpPost = new HttpPost(p_Uri);
		ContentType contentType = ContentType.create("text/xml", Consts.UTF_8);
		httpPost.setHeader("Content-Type", contentType.toString());
		return httpPost;
	}

	/** Converts exception into {@link CloudConnectException} */
	private CloudConnectException convert(Exception p_Ex, String p_Message) {
		// Return cloud connect exception as is
		if (p_Ex instanceof CloudConnectException) {
			return (CloudConnectException)p_Ex;
		}
		// Timeouts
		if (ExceptionHelper.containsInstanceOf(p_Ex, ConnectTimeoutException.class)) {
			return new CloudConnectException(ErrorCode.HTTP_CONNECT_TIMEOUT, p_Message, p_Ex);
		}
		if (ExceptionHelper.containsInstanceOf(p_Ex, SocketTimeoutException.class)) {
			return new CloudConnectException(ErrorCode.HTTP_SOCKET_TIMEOUT, p_Message, p_Ex);
		}
		if (ExceptionHelper.containsInstanceOf(p_Ex, ConnectException.class)) {
			return new CloudConnectException(ErrorCode.HTTP_CONNECT_FAILED, p_Message, p_Ex);
		}
		return new CloudConnectException(ErrorCode.UNKNOWN, p_Message, p_Ex);
	}

	/** Logs request */
	static void log(HttpEntityEnclosingRequest p_Request, HttpContext p_Context) {
		// Works only when debug is enabled. The body is read again as a string for the log, and a
		// read failure goes into the log text instead of being thrown.
		if (LOG.isDebugEnabled()) {
			HttpCoreContext coreCtx = HttpCoreContext.adapt(p_Context);
			StringBuilder sb = new StringBuilder();
			String body = null;
			try {
				body = EntityUtils.toString(p_Request.getEntity());
			}
			catch (Exception ex) {
				body = "Body not available: " + ex;
			}
			sb
				.append("Request ")
				.append(coreCtx.getTargetHost())
				.append("\n")
				.append(p_Request.getRequestLine())
				.append("\n");
			toString(sb, p_Request.headerIterator());
			sb.append("\n").append(body);
			LOG.debug(sb.toString());
		}
	}

	/** Logs result */
	static void log(HttpResponse p_Response, String p_Body) {
		if (LOG.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Response\n").append(p_Response.getStatusLine()).append("\n");
			toString(sb, p_Response.headerIterator());
			// p_Body is null when reading failed, and then logs as "null".
			sb.append("\n").append(p_Body);
			LOG.debug(sb.toString());
		}
	}

	/** Returns properties prefixed with 'safenet.cloudconnect.' */
	public static Properties loadProperties() throws IOException {
		// Looked up at the classpath root. A missing file is reported as IOException.
		URL resource = CloudConnectClient.class.getResource("/SentinelCloudRuntime.properties");
		if (resource == null) {
			throw new IOException("SentinelCloudRuntime.properties file not found on classpath");
		}
		Properties props = PropertiesHelper.LoadProperties(resource);
		// Add prefix if necessary
		Set<String> names = props.stringPropertyNames();
		// stringPropertyNames returns a snapshot, so keys can be added and removed while looping.
		// Unprefixed keys are moved, e.g. "url" becomes "safenet.cloudconnect.url". If both forms
		// exist, the unprefixed value overwrites the prefixed one.
		for (String prop : names) {
			if (!prop.startsWith(CloudConnectClientConfig.PROP_PREFIX)) {
				String value = props.getProperty(prop);
				props.setProperty(CloudConnectClientConfig.PROP_PREFIX + prop, value);
				props.remove(prop);
			}
		}
		return props;
	}

	/** Dumps headers */
	private static void toString(StringBuilder p_Builder, HeaderIterator p_HeaderIterator) {
		// Consumes the iterator and writes each header on its own line as "name: value".
		while (p_HeaderIterator.hasNext()) {
			Header header = p_HeaderIterator.nextHeader();
			p_Builder.append(header.getName()).append(": ").append(header.getValue()).append("\n");
		}
	}
}
