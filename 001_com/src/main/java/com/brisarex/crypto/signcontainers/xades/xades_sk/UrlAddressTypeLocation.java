/*
 * Maps a namespace string to a known host: fromString returns ORSR when the string contains its
 * host, otherwise DEFAULT, whose empty url matches any string.
 */
package com.brisarex.crypto.signcontainers.xades.xades_sk;

public enum UrlAddressTypeLocation {
	ORSR("www.justice.gov.sk"), DEFAULT("");

	private final String url;

	UrlAddressTypeLocation(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public static UrlAddressTypeLocation fromString(String urlCheck) {
		if (urlCheck == null) {
			return DEFAULT;
		}

		for (UrlAddressTypeLocation ua : UrlAddressTypeLocation.values()) {
			if (urlCheck.contains(ua.url)) {
				return ua;
			}
		}
		return DEFAULT;
	}
}
