/*
 * Holds the remote-settings values as one mutable bean: a login-reject flag, the remote app
 * version, link and server addresses, a chart host and port, and a start and end time for each
 * weekday plus a summer Saturday pair. Every value except the flag is a String. Each has a plain
 * getter and setter with no checks, so null or empty values pass through unchanged. clone gives a
 * separate object with the same values, so calling a setter on the copy leaves the original
 * untouched. Parsing and checking these strings is left to whatever reads them.
 */
package elnenia.com.fxmobile.base;

/**
 * Values read from the remote settings file by VersionControlFileDownloadTask.
 */
public class RemoteFileInfo implements Cloneable {

	/**
	 * This flag is false until setLoginReject is called.
	 */
	private boolean loginReject;
	/**
	 * The version is kept as text exactly as given; this class never parses or compares it.
	 */
	private String remoteAppVersion;
	/**
	 * Address fields from here on are stored as given; nothing here checks that they are well
	 * formed or non-empty.
	 */
	private String appStoreUrl;
	private String serverBaseUrl;
	private String webRichUrl;
	private String ovalNewsUrl;
	private String ovalChartBaseUrl;
	private String ovalChartRealHost;
	/**
	 * The port is held as a String, so converting it to a number, and handling a failed
	 * conversion, falls to the reader.
	 */
	private String ovalChartRealPort;
	private String manualUrl;
	private String blogUrl;
	private String calendarUrl;
	private String bannerUrl;
	private String bannerTransferUrl;
	/**
	 * Each weekday has its own start and end pair held as unparsed text; no format is checked, and
	 * either value of a pair may be null on its own.
	 */
	private String monStartTime;
	private String monEndTime;
	private String tueStartTime;
	private String tueEndTime;
	private String wedStartTime;
	private String wedEndTime;
	private String thuStartTime;
	private String thuEndTime;
	private String friStartTime;
	private String friEndTime;
	private String satStartTime;
	private String satEndTime;
	/**
	 * Saturday has a second pair for summer. This class only stores both pairs; choosing between
	 * them is left to the reader.
	 */
	private String satStartTimeSummer;
	private String satEndTimeSummer;
	private String withdrawalUrl;
	private String homePageUrl;

	/**
	 * All fields are immutable values, so a shallow copy is independent of the original.
	 */
	@Override
	public RemoteFileInfo clone() {
		try {
			// The class implements Cloneable, so super.clone cannot throw here; the catch exists
			// only because the checked exception must be handled.
			return (RemoteFileInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			// Reaching this would mean Cloneable is no longer declared on the class;
			// AssertionError carries the cause instead of returning null.
			throw new AssertionError(e);
		}
	}

	public boolean isLoginReject() {
		return loginReject;
	}

	/**
	 * Setters do no validation and may be called in any order, and the last call wins.
	 */
	public void setLoginReject(boolean loginReject) {
		this.loginReject = loginReject;
	}

	public String getRemoteAppVersion() {
		return remoteAppVersion;
	}

	public void setRemoteAppVersion(String remoteAppVersion) {
		this.remoteAppVersion = remoteAppVersion;
	}

	public String getAppStoreUrl() {
		return appStoreUrl;
	}

	public void setAppStoreUrl(String appStoreUrl) {
		this.appStoreUrl = appStoreUrl;
	}

	public String getServerBaseUrl() {
		return serverBaseUrl;
	}

	public void setServerBaseUrl(String serverBaseUrl) {
		this.serverBaseUrl = serverBaseUrl;
	}

	public String getWebRichUrl() {
		return webRichUrl;
	}

	public void setWebRichUrl(String webRichUrl) {
		this.webRichUrl = webRichUrl;
	}

	public String getOvalNewsUrl() {
		return ovalNewsUrl;
	}

	public void setOvalNewsUrl(String ovalNewsUrl) {
		this.ovalNewsUrl = ovalNewsUrl;
	}

	public String getOvalChartBaseUrl() {
		return ovalChartBaseUrl;
	}

	public void setOvalChartBaseUrl(String ovalChartBaseUrl) {
		this.ovalChartBaseUrl = ovalChartBaseUrl;
	}

	public String getOvalChartRealHost() {
		return ovalChartRealHost;
	}

	public void setOvalChartRealHost(String ovalChartRealHost) {
		this.ovalChartRealHost = ovalChartRealHost;
	}

	public String getOvalChartRealPort() {
		return ovalChartRealPort;
	}

	public void setOvalChartRealPort(String ovalChartRealPort) {
		this.ovalChartRealPort = ovalChartRealPort;
	}

	public String getManualUrl() {
		return manualUrl;
	}

	public void setManualUrl(String manualUrl) {
		this.manualUrl = manualUrl;
	}

	public String getBlogUrl() {
		return blogUrl;
	}

	public void setBlogUrl(String blogUrl) {
		this.blogUrl = blogUrl;
	}

	public String getCalendarUrl() {
		return calendarUrl;
	}

	public void setCalendarUrl(String calendarUrl) {
		this.calendarUrl = calendarUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getBannerTransferUrl() {
		return bannerTransferUrl;
	}

	public void setBannerTransferUrl(String bannerTransferUrl) {
		this.bannerTransferUrl = bannerTransferUrl;
	}

	public String getMonStartTime() {
		return monStartTime;
	}

	public void setMonStartTime(String monStartTime) {
		this.monStartTime = monStartTime;
	}

	public String getMonEndTime() {
		return monEndTime;
	}

	public void setMonEndTime(String monEndTime) {
		this.monEndTime = monEndTime;
	}

	public String getTueStartTime() {
		return tueStartTime;
	}

	public void setTueStartTime(String tueStartTime) {
		this.tueStartTime = tueStartTime;
	}

	public String getTueEndTime() {
		return tueEndTime;
	}

	public void setTueEndTime(String tueEndTime) {
		this.tueEndTime = tueEndTime;
	}

	public String getWedStartTime() {
		return wedStartTime;
	}

	public void setWedStartTime(String wedStartTime) {
		this.wedStartTime = wedStartTime;
	}

	public String getWedEndTime() {
		return wedEndTime;
	}

	public void setWedEndTime(String wedEndTime) {
		this.wedEndTime = wedEndTime;
	}

	public String getThuStartTime() {
		return thuStartTime;
	}

	public void setThuStartTime(String thuStartTime) {
		this.thuStartTime = thuStartTime;
	}

	public String getThuEndTime() {
		return thuEndTime;
	}

	public void setThuEndTime(String thuEndTime) {
		this.thuEndTime = thuEndTime;
	}

	public String getFriStartTime() {
		return friStartTime;
	}

	public void setFriStartTime(String friStartTime) {
		this.friStartTime = friStartTime;
	}

	public String getFriEndTime() {
		return friEndTime;
	}

	public void setFriEndTime(String friEndTime) {
		this.friEndTime = friEndTime;
	}

	public String getSatStartTime() {
		return satStartTime;
	}

	public void setSatStartTime(String satStartTime) {
		this.satStartTime = satStartTime;
	}

	public String getSatEndTime() {
		return satEndTime;
	}

	public void setSatEndTime(String satEndTime) {
		this.satEndTime = satEndTime;
	}

	public String getSatStartTimeSummer() {
		return satStartTimeSummer;
	}

	public void setSatStartTimeSummer(String satStartTimeSummer) {
		this.satStartTimeSummer = satStartTimeSummer;
	}

	public String getSatEndTimeSummer() {
		return satEndTimeSummer;
	}

	public void setSatEndTimeSummer(String satEndTimeSummer) {
		this.satEndTimeSummer = satEndTimeSummer;
	}

	public String getWithdrawalUrl() {
		return withdrawalUrl;
	}

	public void setWithdrawalUrl(String withdrawalUrl) {
		this.withdrawalUrl = withdrawalUrl;
	}

	public String getHomePageUrl() {
		return homePageUrl;
	}

	public void setHomePageUrl(String homePageUrl) {
		this.homePageUrl = homePageUrl;
	}
}
