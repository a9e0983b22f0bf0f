/*
 * Holds three string values read from a remote side: a version of the version data file, an
 * application version and login rejection information. The setters store values as given, with no
 * checks.
 */
package sinfo.clientagent.api;

public class RemoteVersionNumberInfo 
{
	private String versionOfVersionDataFile;
	private String appVersion;
	private String loginRejectInfo;

	public String getVersionOfVersionDataFile() {
		return versionOfVersionDataFile;
	}

	public void setVersionOfVersionDataFile(String versionOfVersionDataFile) {
		this.versionOfVersionDataFile = versionOfVersionDataFile;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getLoginRejectInfo() {
		return loginRejectInfo;
	}

	public void setLoginRejectInfo(String loginRejectInfo) {
		this.loginRejectInfo = loginRejectInfo;
	}

}
