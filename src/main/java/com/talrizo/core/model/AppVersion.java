/*
 * Holds the version fields read from the system config and decides whether an upgrade is due.
 * needUpgrade and needForceUpgrade each pass the running version and one stored version to
 * compareVersion. compareVersion splits both on dots and compares the parts as numbers. Each
 * returns true only when the running version sorts lower, and a null AppVersion never asks for an
 * upgrade.
 */
package com.talrizo.core.model;

/**
 * Latest app version from the system config: version is the newest release, minVersion the
 * oldest one still allowed; content is the release note and url the download page.
 */
public class AppVersion extends BaseModel {

	/**
	 * True when the current version is older than the newest release.
	 */
	public static boolean needUpgrade(AppVersion v, String currentVersion) {
		return v != null && compareVersion(currentVersion, v.getVersion()) < 0;
	}

	/**
	 * True when the current version is older than the oldest one still allowed.
	 */
	public static boolean needForceUpgrade(AppVersion v, String currentVersion) {
		return v != null && compareVersion(currentVersion, v.getMinVersion()) < 0;
	}

	/**
	 * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); a missing
	 * part counts as 0. A blank side gives 0, so nothing is asked of an unknown version.
	 */
	private static int compareVersion(String a, String b) {
		// trim runs before the length test, so a string of spaces also counts as blank.
		if (a == null || b == null || a.trim().length() == 0 || b.trim().length() == 0) {
			return 0;
		}
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		// Loops to the longer part count: "1.2" against "1.2.1" compares 0 with 1 at index 2 and
		// returns -1, while "1.2" against "1.2.0" returns 0.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long na = i < pa.length ? toNumber(pa[i]) : 0;
			long nb = i < pb.length ? toNumber(pb[i]) : 0;
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}

	// Reads the leading digits of one part, so "3-beta" counts as 3.
	private static long toNumber(String part) {
		long n = 0;
		// Stops at the first non-digit, so a part with no leading digit, such as "rc1", or an
		// empty part from "1..2" reads as 0.
		for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
			n = n * 10 + (part.charAt(i) - '0');
		}
		return n;
	}

	private String version;
	private String minVersion;
	private String content;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMinVersion() {
		return minVersion;
	}

	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
