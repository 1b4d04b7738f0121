/*
 * Read-only reply of the version check, with every field defaulting to "".
 */
package com.app.rrzclient.bean;

/**
 * The version check's reply: is_update "2" means a newer version at url_update.
 */
public class VersionBean {
	private String version_update = "";
	private String content_update = "";
	private String url_update = "";
	/**
	 * A String, so the test is against "2" as text. It stays "" when the reply leaves it out.
	 */
	private String is_update = "";

	public String getVersion_update() { return version_update; }
	public String getContent_update() { return content_update; }
	public String getUrl_update() { return url_update; }
	public String getIs_update() { return is_update; }
}
