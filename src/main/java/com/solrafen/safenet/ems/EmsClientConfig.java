/*
 * Holds the EMS base URL, filled from prefixed properties or through a single-use Builder;
 * equality and hash depend only on that URL.
 */
package com.solrafen.safenet.ems;

import java.util.Properties;

public class EmsClientConfig implements Cloneable {
	public static final String PROP_PREFIX = "safenet.ems.";
	private String m_Url;
	
	public String getUrl() {
		return m_Url;
	}
	
	private void setUrl(String p_Url) {
		this.m_Url = p_Url;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_Url == null) ? 0 : m_Url.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object p_Obj) {
		if (this == p_Obj)
			return true;
		if (p_Obj == null)
			return false;
		if (getClass() != p_Obj.getClass())
			return false;
		EmsClientConfig other = (EmsClientConfig) p_Obj;
		if (m_Url == null) {
			if (other.m_Url != null)
				return false;
		} else if (!m_Url.equals(other.m_Url))
			return false;
		return true;
	}

	/**
	 * Reads safenet.ems.url; a missing key leaves the URL null.
	 */
	public static Builder from(Properties p_Props) {
		return builder()
		.withUrl(prop(p_Props, "url"));
	}
	
	private static String prop(Properties p_Props, String p_PropName) {
		return p_Props.getProperty(PROP_PREFIX + p_PropName);
	}
	
	/**
	 * Starts a Builder on a field-by-field clone, so edits through it leave this config unchanged;
	 * the class is Cloneable, so the catch is not reached.
	 */
	public Builder copy() {
		try {
			return new Builder((EmsClientConfig)clone());
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static Builder builder() {
		return new Builder();
	}
	
	public static class Builder {
		private EmsClientConfig m_Delegate;
		
		private Builder() {
			this(new EmsClientConfig());
		}
		
		private Builder(EmsClientConfig p_Delegate) {
			m_Delegate = p_Delegate;
		}
		
		/**
		 * Hands over the delegate and drops it, so the builder is single-use: a later withUrl
		 * fails with NullPointerException and a second build returns null.
		 */
		public EmsClientConfig build() {
			EmsClientConfig tmp = m_Delegate;
			m_Delegate = null;
			return tmp;
		}
		
		public Builder withUrl(String p_Url) {
			m_Delegate.setUrl(p_Url);
			return this;
		}
	}
}
