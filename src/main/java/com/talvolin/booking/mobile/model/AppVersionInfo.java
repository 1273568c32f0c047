/*
 * Holds one app version record as plain strings, filled through setters and read through getters
 * for version, force, content and downloadUrl. appName and apkName have setters only and are read
 * only by toString. The class is Serializable, so an instance can be written out and read back as
 * a whole object.
 */
package com.talvolin.booking.mobile.model;

import java.io.Serializable;

public class AppVersionInfo implements Serializable {

	private String appName;
	private String apkName;
	private String version;
	private String force;
	private String content;
	private String downloadUrl;

	public String getVersion() {
		return version;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getForce() {
		return force;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getContent() {
		return content;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Builds a bracketed list of the non-null fields only, each followed by ", " except
	 * downloadUrl. With only version "2.1" set the result is "AppVersionInfo [version=2.1, ]", so
	 * a trailing separator remains whenever downloadUrl is null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AppVersionInfo [");
		if (appName != null) {
			builder.append("appName=");
			builder.append(appName);
			builder.append(", ");
		}
		if (apkName != null) {
			builder.append("apkName=");
			builder.append(apkName);
			builder.append(", ");
		}
		if (version != null) {
			builder.append("version=");
			builder.append(version);
			builder.append(", ");
		}
		if (force != null) {
			builder.append("force=");
			builder.append(force);
			builder.append(", ");
		}
		if (content != null) {
			builder.append("content=");
			builder.append(content);
			builder.append(", ");
		}
		if (downloadUrl != null) {
			builder.append("downloadUrl=");
			builder.append(downloadUrl);
		}
		builder.append("]");
		return builder.toString();
	}

}
