/*
 * Talks to a remote EMS service over HTTP: each public operation builds form or query parameters,
 * sends them through one shared Apache HttpClient, and unmarshals the XML reply via JaxbHelper
 * into an EmsResponse subtype. Calls other than login go through the synchronized post or get,
 * which first log in by entitlement id to get an entId and cache it with that entitlement id until
 * the entitlement changes or the server answers 401. doPost and doGet handle a reply the same way:
 * read the body, log it, check the HTTP status, parse, check the reply status, and turn any
 * failure into an EmsException.
 */
package com.solrafen.safenet.ems;

import com.castify.common.util.ExceptionHelper;
import com.castify.common.util.ObjectHelper;
import com.castify.common.util.PropertiesHelper;
import com.telbevo.saas.ems.EmsResponse;
import com.telbevo.saas.ems.LoginResponse;
import com.telbevo.saas.ems.UsageResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmsClient {
	private static final Logger LOG = LoggerFactory.getLogger(EmsClient.class);
	
	private final EmsClientConfig m_Config;
	private final CloseableHttpClient m_HttpClient;
	
	/**
	 * Cached login state used by post and get: the entId from the last login and the entitlement
	 * id it belongs to. Both are set only inside those synchronized methods, and m_LastEntId is
	 * cleared to force a fresh login after a 401.
	 */
	private String m_LastEntId;
	private String m_LastEntitlementId;
	
	/**
	 * Reads configuration from the classpath properties file via loadProperties and throws
	 * IOException if that file is absent.
	 */
	public EmsClient() throws IOException {
		this(loadProperties());
	}
	
	public EmsClient(Properties p_Props) {
		this(EmsClientConfig.from(p_Props).build());
	}
	
	public EmsClient(EmsClientConfig p_Config) {
		m_Config = p_Config;
		
		// Timeouts come from the JVM system properties http.connect_timeout and
		// http.socket_timeout in milliseconds, defaulting to 5000 and 20000; useSystemProperties
		// also applies standard JVM networking properties such as proxy settings.
		m_HttpClient = HttpClientBuilder.create()
		.useSystemProperties()
		.addInterceptorLast(new RequestLogger())
		.setDefaultRequestConfig(RequestConfig.custom()
				.setConnectTimeout(PropertiesHelper.getIntProp(System.getProperties(), "http.connect_timeout", 5000))
				.setSocketTimeout(PropertiesHelper.getIntProp(System.getProperties(), "http.socket_timeout", 20000))
				.build())
		.build();
	}
	
	/**
	 * Calls doPost directly, bypassing the cached login of post, so it is the one operation that
	 * needs no entId; a 401 here reaches the caller as RegistrationExpiredException.
	 */
	public LoginResponse loginByEntitlement(String p_EntitlementId) throws EmsException {
		return doPost(uri("loginByEID.xml"),
				new UrlEncodedFormEntity(Arrays.asList(nvp("eid", p_EntitlementId)), Consts.UTF_8),
				"loginByEID.xml",
				LoginResponse.class);
	}
	
	/**
	 * The cached entId is put first by post; the reply is only checked for an OK status and then
	 * discarded.
	 */
	public void addUserId(String p_EntitlementId, String p_UserId) throws EmsException {
		post(p_EntitlementId,
				"addEnterpriseUserIds.xml",
				EmsResponse.class,
				nvp("userIds", p_UserId));
	}
	
	public void removeUserId(String p_EntitlementId, String p_UserId) throws EmsException {
		post(p_EntitlementId,
				"removeEnterpriseUserIds.xml",
				EmsResponse.class,
				nvp("userIds", p_UserId));
	}
	
	public UsageResponse getUsage(String p_EntitlementId, String p_ProductName,
			String p_ProductVersion) throws EmsException {
		return getUsage(p_EntitlementId, p_ProductName, p_ProductVersion, "2000-01-01", "3000-01-01");
	}
	
	// only the first page of usage records is requested
	public UsageResponse getUsage(String p_EntitlementId, String p_ProductName,
			String p_ProductVersion,
			String p_StartDate, String p_EndDate) throws EmsException {
		// entId goes first in the query, then the filters; pageIndex 1 with pageSize 1000 asks for
		// a single page of up to 1000 records.
		return get(p_EntitlementId,
				true,
				"retrieveUsageLog.xml",
				UsageResponse.class,
				nvp("productName", p_ProductName),
				nvp("productVersion", p_ProductVersion),
				nvp("startDate", p_StartDate),
				nvp("endDate", p_EndDate),
				nvp("pageIndex", "1"),
				nvp("pageSize", "1000"));
	}
	
	public void destroy() {
		LOG.info("Destroying cloud connect client");
		try {
			m_HttpClient.close();
		} catch (IOException ex) {
			LOG.info("Exception while closing HTTP client", ex);
		}
	}
	
	/**
	 * Joins the configured base URL and the operation name with a slash, e.g. base and
	 * loginByEID.xml give base/loginByEID.xml; a null URL yields null/loginByEID.xml.
	 */
	private String uri(String p_Method) {
		return m_Config.getUrl() + "/" + p_Method;
	}
	
	/**
	 * Synchronized so the cached login fields and the retry loop of two threads on one client do
	 * not interleave. Logs in when nothing is cached or the entitlement id differs from the cached
	 * one.
	 */
	private synchronized <T extends EmsResponse> T post(String p_EntitlementId,
			String p_UriPath,
			Class<T> p_ResponseClass,
			NameValuePair... p_Nvps) throws EmsException {
		// Allows one retry: the first RegistrationExpiredException takes the count from 1 to 0,
		// clears the entId and loops to log in again; a second one takes it to -1 and is rethrown,
		// so at most two requests are sent.
		int retryCount = 1;
		while (true) {
			if (m_LastEntId == null || !Objects.equals(m_LastEntitlementId, p_EntitlementId)) {
				// Runs outside the try, so a failed login, including a 401 on the login itself,
				// propagates at once without a retry.
				LoginResponse login = loginByEntitlement(p_EntitlementId);
				m_LastEntitlementId = p_EntitlementId;
				m_LastEntId = login.getEntId();
			}
			
			try {
				List<NameValuePair> nvps = new ArrayList<>();
				nvps.add(nvp("entId", m_LastEntId));
				nvps.addAll(Arrays.asList(p_Nvps));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, Consts.UTF_8);
				return doPost(uri(p_UriPath), entity, p_UriPath, p_ResponseClass);
			} catch (RegistrationExpiredException ex) {
				if (--retryCount < 0) {
					throw ex;
				}

				LOG.warn("Registration expired!");
				// Clearing only the entId forces the login branch on the next pass even though the
				// entitlement id still matches.
				m_LastEntId = null;
			}
		}
	}
	
	/**
	 * p_Request is sent as is when it is already an HttpEntity, otherwise it is marshalled to XML
	 * text; p_Operation only labels error messages.
	 */
	private <T extends EmsResponse> T doPost(String p_Uri,
			Object p_Request,
			String p_Operation,
			Class<T> p_ResponseClass) throws EmsException {
		try {
			HttpPost httpPost = createPost(p_Uri);
			if (p_Request instanceof HttpEntity) {
				httpPost.setEntity((HttpEntity)p_Request);
			} else {
				httpPost.setEntity(new StringEntity(JaxbHelper.instance().marshal(p_Request), Consts.UTF_8));
			}
			CloseableHttpResponse httpRes = m_HttpClient.execute(httpPost);
			String resBody = null;
			try {
				// The body is read before the status check so it can be logged and quoted in parse
				// errors. It stays null if reading fails on a reply other than 200.
				resBody = EntityUtils.toString(httpRes.getEntity());
			} catch (Exception ex1) {
				// no response body - may be fine, except on a 200 reply, whose body is needed
				if (httpRes.getStatusLine().getStatusCode() == 200) {
					// Closed here because the finally below has not been entered yet; convert
					// turns the rethrown exception into an EmsException.
					httpRes.close();
					throw ex1;
				}
			}
			log(httpRes, resBody);
			try {
				// 401 is tested first so it becomes RegistrationExpiredException, which post and
				// get catch to log in again; any other status except 200 is HTTP_INVALID_STATUS
				// quoting the status line.
				if (httpRes.getStatusLine().getStatusCode() == 401) {
					// registration expired
					throw new RegistrationExpiredException();
				} else if (httpRes.getStatusLine().getStatusCode() != 200) {
					throw new EmsException(EmsErrorCode.HTTP_INVALID_STATUS, p_Operation + " failed: status [" + httpRes.getStatusLine() + "]");
				}
				T res = null;
				try {
					res = JaxbHelper.instance().unmarshal(p_ResponseClass, resBody);
				} catch (Exception ex) {
					throw new EmsException(EmsErrorCode.XML_ERROR, "Cannot parse XML: " + resBody, ex);
				}
				// A null or non-OK status, compared case-insensitively, is mapped by its numeric
				// code; the server's description becomes the message only when it differs from the
				// enum's text, e.g. code 621 with matching text gives a bare
				// EMS_ENTITLEMENT_DOES_NOT_EXIST.
				if (!"OK".equalsIgnoreCase(res.getStatus())) {
					EmsErrorCode errorCode = EmsErrorCode.fromCode(res.getErrorCode());
					if (ObjectHelper.equals(res.getErrorDesc(), errorCode.getDescription())) {
						throw new EmsException(errorCode);
					} else {
						throw new EmsException(errorCode, "actual error description [" + res.getErrorDesc() + "]");
					}
				}
				return res;
			} finally {
				httpRes.close();
			}
		} catch (Exception ex) {
			// EmsException, including RegistrationExpiredException, passes through convert
			// unchanged, which keeps the 401 signal intact for the retry loop.
			throw convert(ex, p_Operation + " failed");
		}
	}
	
	private HttpPost createPost(String p_Uri) {
		HttpPost httpPost = new HttpPost(p_Uri);
		ContentType contentType = ContentType.APPLICATION_FORM_URLENCODED;
		httpPost.setHeader("Content-Type", contentType.toString());
		return httpPost;
	}
	
	/**
	 * Same login caching and single retry as post, but sends a GET; p_AddEntIdAsParam decides
	 * whether the cached entId becomes the first query parameter.
	 */
	private synchronized <T extends EmsResponse> T get(String p_EntitlementId,
			boolean p_AddEntIdAsParam,
			String p_UriPath,
			Class<T> p_ResponseClass,
			NameValuePair... p_Nvps) throws EmsException {
		int retryCount = 1;
		while (true) {
			if (m_LastEntId == null || !Objects.equals(m_LastEntitlementId, p_EntitlementId)) {
				LoginResponse login = loginByEntitlement(p_EntitlementId);
				m_LastEntitlementId = p_EntitlementId;
				m_LastEntId = login.getEntId();
			}
			
			try {
				List<NameValuePair> nvps = new ArrayList<>();
				if (p_AddEntIdAsParam) {
					nvps.add(nvp("entId", m_LastEntId));
				}
				nvps.addAll(Arrays.asList(p_Nvps));
				return doGet(uri(p_UriPath), nvps, p_UriPath, p_ResponseClass);
			} catch (RegistrationExpiredException ex) {
				if (--retryCount < 0) {
					throw ex;
				}
				
				LOG.warn("Registration expired!");
				m_LastEntId = null;
			}
		}
	}
	
	/**
	 * Reply handling matches doPost; URIBuilder encodes the parameters into the query string, and
	 * a URI syntax error ends up as UNKNOWN through convert.
	 */
	private <T extends EmsResponse> T doGet(String p_Uri,
			List<NameValuePair> p_QueryParams,
			String p_Operation,
			Class<T> p_ResponseClass) throws EmsException {
		try {
			URI uri = new URIBuilder(p_Uri)
					.setParameters(p_QueryParams)
					.build();
			HttpGet httpGet = createGet(uri);
			CloseableHttpResponse httpRes = m_HttpClient.execute(httpGet);
			String resBody = null;
			try {
				resBody = EntityUtils.toString(httpRes.getEntity());
			} catch (Exception ex1) {
				// no response body - may be fine, except on a 200 reply, whose body is needed
				if (httpRes.getStatusLine().getStatusCode() == 200) {
					httpRes.close();
					throw ex1;
				}
			}
			log(httpRes, resBody);
			try {
				if (httpRes.getStatusLine().getStatusCode() == 401) {
					// registration expired
					throw new RegistrationExpiredException();
				} else if (httpRes.getStatusLine().getStatusCode() != 200) {
					throw new EmsException(EmsErrorCode.HTTP_INVALID_STATUS, p_Operation + " failed: status [" + httpRes.getStatusLine() + "]");
				}
				T res = null;
				try {
					res = JaxbHelper.instance().unmarshal(p_ResponseClass, resBody);
				} catch (Exception ex) {
					throw new EmsException(EmsErrorCode.XML_ERROR, "Cannot parse XML: " + resBody, ex);
				}
				if (!"OK".equalsIgnoreCase(res.getStatus())) {
					EmsErrorCode errorCode = EmsErrorCode.fromCode(res.getErrorCode());
					if (ObjectHelper.equals(res.getErrorDesc(), errorCode.getDescription())) {
						throw new EmsException(errorCode);
					} else {
						throw new EmsException(errorCode, "actual error description [" + res.getErrorDesc() + "]");
					}
				}
				return res;
			} finally {
				httpRes.close();
			}
		} catch (Exception ex) {
			throw convert(ex, p_Operation + " failed");
		}
	}

	private HttpGet createGet(URI p_Uri) {
		HttpGet httpGet = new HttpGet(p_Uri);
		ContentType contentType = ContentType.APPLICATION_FORM_URLENCODED;
		httpGet.setHeader("Content-Type", contentType.toString());
		return httpGet;
	}
	
	/**
	 * Checked in order, first match wins: EmsException is returned unchanged, then connect
	 * timeout, read timeout and connection failure, each found by
	 * ExceptionHelper.containsInstanceOf, get their own code; anything else becomes UNKNOWN
	 * wrapping the original.
	 */
	private EmsException convert(Exception p_Ex, String p_Message) {
		if (p_Ex instanceof EmsException) {
			return (EmsException)p_Ex;
		} else if (ExceptionHelper.containsInstanceOf(p_Ex, ConnectTimeoutException.class)) {
			return new EmsException(EmsErrorCode.HTTP_CONNECT_TIMEOUT, p_Message, p_Ex);
		} else if (ExceptionHelper.containsInstanceOf(p_Ex, SocketTimeoutException.class)) {
			return new EmsException(EmsErrorCode.HTTP_SOCKET_TIMEOUT, p_Message, p_Ex);
		} else if (ExceptionHelper.containsInstanceOf(p_Ex, ConnectException.class)) {
			return new EmsException(EmsErrorCode.HTTP_CONNECT_FAILED, p_Message, p_Ex);
		} else {
			return new EmsException(EmsErrorCode.UNKNOWN, p_Message, p_Ex);
		}
	}
	
	private NameValuePair nvp(String p_Name, String p_Value) {
		return new BasicNameValuePair(p_Name, p_Value);
	}
	
	/**
	 * Debug-only dump of an outgoing request, called by RequestLogger: target host, request line,
	 * headers and any entity text; a body read failure is written into the text instead of thrown,
	 * so logging does not break the request.
	 */
	static void log(HttpRequest p_Request, HttpContext p_Context) {
		if (LOG.isDebugEnabled()) {
			HttpCoreContext coreCtx = HttpCoreContext.adapt(p_Context);
			StringBuilder sb = new StringBuilder();
			String body = null;
			if (p_Request instanceof HttpEntityEnclosingRequest) {
				try {
					body = EntityUtils.toString(((HttpEntityEnclosingRequest)p_Request).getEntity());
				} catch (Exception ex) {
					body = "Body not available: " + ex;
				}
			}
			sb.append("Request ").append(coreCtx.getTargetHost()).append("\n")
				.append(p_Request.getRequestLine()).append("\n");
			toString(sb, p_Request.headerIterator());
			if (body != null) {
				sb.append("\n").append(body);
			}
			LOG.debug(sb.toString());
		}
	}
	
	/**
	 * A null body, left when reading failed on a reply other than 200, is appended as the word
	 * null.
	 */
	static void log(HttpResponse p_Response, String p_Body) {
		if (LOG.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Response\n")
				.append(p_Response.getStatusLine()).append("\n");
			EmsClient.toString(sb, p_Response.headerIterator());
			sb.append("\n").append(p_Body);
			LOG.debug(sb.toString());
		}
	}
	
	static void log(HttpRequest p_Request, String p_Body) {
		if (LOG.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Request\n")
				.append(p_Request.getRequestLine()).append("\n");
			EmsClient.toString(sb, p_Request.headerIterator());
			sb.append("\n").append(p_Body);
			LOG.debug(sb.toString());
		}
	}
	
	/**
	 * Moves every key lacking PROP_PREFIX under it, so a plain url key becomes safenet.ems.url,
	 * the name EmsClientConfig.from reads. stringPropertyNames is a snapshot, so the loop may set
	 * and remove keys; if both url and safenet.ems.url exist, the plain key's value wins.
	 */
	public static Properties loadProperties() throws IOException {
		URL resource = EmsClient.class.getResource("/SentinelCloudRuntime.properties");
		if (resource == null) {
			throw new IOException("SentinelCloudRuntime.properties file not found on classpath");
		}
		
		Properties props = PropertiesHelper.LoadProperties(resource);
		Set<String> names = props.stringPropertyNames();
		for (String prop : names) {
			if (!prop.startsWith(EmsClientConfig.PROP_PREFIX)) {
				String value = props.getProperty(prop);
				props.setProperty(EmsClientConfig.PROP_PREFIX + prop, value);
				props.remove(prop);
			}
		}
		
		return props;
	}
	
	private static void toString(StringBuilder p_Builder, HeaderIterator p_HeaderIterator) {
		for (HeaderIterator it = p_HeaderIterator; it.hasNext();) {
			Header header = it.nextHeader();
			p_Builder.append(header.getName()).append(": ").append(header.getValue()).append("\n"); 
		}
	}
	
	/**
	 * Interceptor that passes each outgoing request to the context-based log method before it is
	 * sent.
	 */
	private static class RequestLogger implements HttpRequestInterceptor {
		public void process(HttpRequest p_Request, HttpContext p_Context) throws HttpException, IOException {
			EmsClient.log(p_Request, p_Context);
		}
	}
}
