/*
 * Holds five string settings for the cloud connect client (alias, URL, key id, key, vendor id).
 * Values can only be set through the nested Builder, because the setters are private. from() reads
 * each value from a Properties object under a fixed prefix and leaves the builder ready for
 * build(). build() hands out the one instance the builder made and drops its reference to it.
 * equals and hashCode both cover all five fields.
 */
package com.solrafen.safenet.cloudconnect;

import java.util.Properties;

/**
 * Immutable cloud connect client configuration. It holds cloud connect URL, keys, vendor id, etc... Objects are made
 * using builder only.
 *
 */
public class CloudConnectClientConfig {

	/**
	 * Prepended to every key prop() reads; for example "url" is looked up as
	 * "safenet.cloudconnect.url".
	 */
	public static final String PROP_PREFIX = "safenet.cloudconnect.";
	/** Alias */
	private String m_Alias;
	/** URL */
	private String m_Url;
	/** Key id */
	private String m_KeyId;
	/** Key */
	private String m_Key;
	/** Vendor id */
	private String m_VendorId;

	public String getAlias() {
		return m_Alias;
	}

	public String getUrl() {
		return m_Url;
	}

	public String getKeyId() {
		return m_KeyId;
	}

	public String getKey() {
		return m_Key;
	}

	public String getVendorId() {
		return m_VendorId;
	}

	private void setAlias(String p_Alias) {
		m_Alias = p_Alias;
	}

	private void setUrl(String p_Url) {
		m_Url = p_Url;
	}

	private void setKeyId(String p_KeyId) {
		m_KeyId = p_KeyId;
	}

	private void setKey(String p_Key) {
		m_Key = p_Key;
	}

	private void setVendorId(String p_VendorId) {
		m_VendorId = p_VendorId;
	}

	/**
	 * No checks are made: a key missing from the properties leaves its field null, because
	 * Properties.getProperty returns null for absent keys.
	 */
	public static Builder from(Properties p_Props) {
		return builder()
			.withAlias(prop(p_Props, "alias"))
			.withKey(prop(p_Props, "key"))
			.withKeyId(prop(p_Props, "key_id"))
			.withUrl(prop(p_Props, "url"))
			.withVendorId(prop(p_Props, "vendor_id"));
	}

	private static String prop(Properties p_Props, String p_PropName) {
		return p_Props.getProperty(PROP_PREFIX + p_PropName);
	}

	/**
	 * Combines alias, key, key id, URL and vendor id in that order with multiplier 31, counting a
	 * null field as 0, so configs that equals() treats as equal get the same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_Alias == null) ? 0 : m_Alias.hashCode());
		result = prime * result + ((m_Key == null) ? 0 : m_Key.hashCode());
		result = prime * result + ((m_KeyId == null) ? 0 : m_KeyId.hashCode());
		result = prime * result + ((m_Url == null) ? 0 : m_Url.hashCode());
		result = prime * result + ((m_VendorId == null) ? 0 : m_VendorId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object p_Obj) {
		if (this == p_Obj) {
			return true;
		}
		if (p_Obj == null) {
			return false;
		}
		// Comparing classes rather than using instanceof means an instance of a subclass is never
		// equal to a plain config.
		if (getClass() != p_Obj.getClass()) {
			return false;
		}
		CloudConnectClientConfig other = (CloudConnectClientConfig)p_Obj;
		if (m_Alias == null) {
			if (other.m_Alias != null) {
				return false;
			}
		}
		else if (!m_Alias.equals(other.m_Alias)) {
			return false;
		}
		if (m_Key == null) {
			if (other.m_Key != null) {
				return false;
			}
		}
		else if (!m_Key.equals(other.m_Key)) {
			return false;
		}
		if (m_KeyId == null) {
			if (other.m_KeyId != null) {
				return false;
			}
		}
		else if (!m_KeyId.equals(other.m_KeyId)) {
			return false;
		}
		if (m_Url == null) {
			if (other.m_Url != null) {
				return false;
			}
		}
		else if (!m_Url.equals(other.m_Url)) {
			return false;
		}
		if (m_VendorId == null) {
			if (other.m_VendorId != null) {
				return false;
			}
		}
		else if (!m_VendorId.equals(other.m_VendorId)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns builder instance
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Objects builder
	 *
	 */
	public static class Builder {

		/**
		 * Each with-method writes straight into this one instance rather than collecting values
		 * for later.
		 */
		private CloudConnectClientConfig m_Delegate = new CloudConnectClientConfig();

		private Builder() {
			// To forbid instantiation
		}

		/**
		 * Clearing the delegate stops the builder from changing a config after handing it out. A
		 * second build() then returns null, and any with-call after that throws
		 * NullPointerException.
		 */
		public CloudConnectClientConfig build() {
			CloudConnectClientConfig tmp = m_Delegate;
			m_Delegate = null;
			return tmp;
		}

		public Builder withAlias(String p_Alias) {
			m_Delegate.setAlias(p_Alias);
			return this;
		}

		public Builder withUrl(String p_Url) {
			m_Delegate.setUrl(p_Url);
			return this;
		}

		public Builder withKeyId(String p_KeyId) {
			m_Delegate.setKeyId(p_KeyId);
			return this;
		}

		public Builder withKey(String p_Key) {
			m_Delegate.setKey(p_Key);
			return this;
		}

		public Builder withVendorId(String p_VendorId) {
			m_Delegate.setVendorId(p_VendorId);
			return this;
		}
	}
}
