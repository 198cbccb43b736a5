/*
 * Interceptor that signs each outgoing request before it is sent, with one key and key id fixed
 * for its lifetime. process formats the date once and uses that same string in the signed text and
 * in the x-sfnt-date header, so the receiver can rebuild the signed text from the request it gets.
 * Logging comes last, so the logged request already carries both headers.
 */
package com.solrafen.safenet.cloudconnect;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Signs every request with the key: sets the x-sfnt-date header to the current date and the
 * Authorization header to "HMAC-SHA256 keyId=ID,signature=SIG", where SIG is the Base64 HMAC-SHA256
 * of "METHOD\nURI\nDATE\n" followed by the body bytes. Then logs the request.
 */
public class RequestSigner implements HttpRequestInterceptor {
	private final String m_Key;
	private final String m_KeyId;

	public RequestSigner(String p_Key, String p_KeyId) {
		m_Key = p_Key;
		m_KeyId = p_KeyId;
	}

	@Override
	public void process(HttpRequest p_Request, HttpContext p_Context) throws HttpException, IOException {
		// Every request that passes through here must be able to carry an entity; any other
		// request throws ClassCastException.
		HttpEntityEnclosingRequest request = (HttpEntityEnclosingRequest)p_Request;
		String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
		// Reads the entity into memory to sign it. The entity is still sent afterwards, so it has
		// to be one that can be read again, such as a string entity.
		byte[] body = request.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(request.getEntity());
		String signature;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(m_Key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			// The signed text uses the request line's URI as sent, for example
			// "POST\n/cc/register\nDATE\n".
			String line = p_Request.getRequestLine().getMethod() + "\n" + p_Request.getRequestLine().getUri() + "\n" + date + "\n";
			mac.update(line.getBytes(StandardCharsets.UTF_8));
			// doFinal appends the body bytes after the line, so an empty body signs the line
			// alone.
			signature = Base64.getEncoder().encodeToString(mac.doFinal(body));
		}
		catch (GeneralSecurityException ex) {
			throw new HttpException("Cannot sign request", ex);
		}
		request.setHeader("x-sfnt-date", date);
		request.setHeader("Authorization", "HMAC-SHA256 keyId=" + m_KeyId + ",signature=" + signature);
		CloudConnectClient.log(request, p_Context);
	}
}
