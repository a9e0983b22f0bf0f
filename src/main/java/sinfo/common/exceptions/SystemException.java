/*
 * Checked exception that carries a component code, an error domain, an error code and a free-form
 * userInfo map alongside the message and cause. The four short constructors mark the error as
 * unknown in the system domain, while the five-argument one takes all three codes from the caller.
 * Every field can still be changed through setters after construction.
 */
package sinfo.common.exceptions;

import java.util.HashMap;
import java.util.Map;

public class SystemException extends Exception {
	private static final long serialVersionUID = -2658434443925225423L;

	

	/**
	 * Field initializers run before each constructor body, so these assignments win over the
	 * declared defaults; errorCode ends as ERR_UNKNOWN here, not 0.
	 */
	public SystemException() {
		this.errorCode = CommonErrors.ERR_UNKNOWN;
		this.componentCode = CommonErrors.ComponentCode_Unknown;
		this.domain = CommonErrors.SystemErrorDomain;
	}

	public SystemException(final String message) {
		super(message);
		this.errorCode = CommonErrors.ERR_UNKNOWN;
		this.componentCode = CommonErrors.ComponentCode_Unknown;
		this.domain = CommonErrors.SystemErrorDomain;
	}

	public SystemException(final Throwable cause) {
		super(cause);
		this.errorCode = CommonErrors.ERR_UNKNOWN;
		this.componentCode = CommonErrors.ComponentCode_Unknown;
		this.domain = CommonErrors.SystemErrorDomain;
	}

	public SystemException(final String message, final Throwable cause) {
		super(message, cause);
		this.errorCode = CommonErrors.ERR_UNKNOWN;
		this.componentCode = CommonErrors.ComponentCode_Unknown;
		this.domain = CommonErrors.SystemErrorDomain;
	}

	public SystemException(final int componentCode, final String domain, final int errorCode, final String message,
			final Throwable throwable) {
		super(message, throwable);
		this.componentCode = componentCode;
		this.domain = domain;
		this.errorCode = errorCode;
	}

	/**
	 * Null only if a caller passes null to the full constructor or to setDomain.
	 */
	private String domain = null;

	private int errorCode = 0;

	private int componentCode = CommonErrors.ComponentCode_Unknown;

	
	/**
	 * Each instance starts with its own empty map; getUserInfo() returns this same map, so changes
	 * made through it are seen by the key-based accessors.
	 */
	private Map<String,Object> userInfo = new HashMap<String,Object>();
	
	public String getDomain() {
		return domain;
	}

	public void setDomain(final String domain) {
		this.domain = domain;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(final int errorCode) {
		this.errorCode = errorCode;
	}

	public Map<String,Object> getUserInfo() {
		return userInfo;
	}



	/**
	 * Replaces the map itself, so a later setUserInfo(key, value) writes into the caller's map;
	 * passing null makes the key-based methods throw NullPointerException.
	 */
	public void setUserInfo(Map<String,Object> userInfo) {
		this.userInfo = userInfo;
	}
	
	public void setUserInfo(String key, Object value) {
		userInfo.put(key, value);
	}
	
	public Object getUserInfo(String key) {
		return userInfo.get(key);
	}

	public int getComponentCode() {
		return componentCode;
	}

	public void setComponentCode(final int componentCode) {
		this.componentCode = componentCode;
	}
}
