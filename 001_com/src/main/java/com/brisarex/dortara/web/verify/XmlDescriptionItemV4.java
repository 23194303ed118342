/*
 * Describes one XML resource tied to a signed document, such as its schema or transformation. It
 * holds the URI, the raw content, and three tri-state results for whether the resource was found,
 * whether its digest was valid and whether it is trusted.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.ThreeStateEnum;

import jakarta.xml.bind.annotation.XmlType;

@XmlType(propOrder = { "uri", "found", "digestValid", "trusted", "content" })
public class XmlDescriptionItemV4 {
	private String         uri;
	private byte[]         content;
	// All three results start as UNKNOWN, and neither constructor changes them.
	private ThreeStateEnum found       = ThreeStateEnum.UNKNOWN;
	private ThreeStateEnum digestValid = ThreeStateEnum.UNKNOWN;
	private ThreeStateEnum trusted     = ThreeStateEnum.UNKNOWN;

	public XmlDescriptionItemV4() {
	}

	// Stores the given array reference itself, so later changes to that array show up in this
	// object.
	public XmlDescriptionItemV4(String uri, byte[] content) {
		this.uri = uri;
		this.content = content;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public ThreeStateEnum getDigestValid() {
		return digestValid;
	}

	public void setDigestValid(ThreeStateEnum digestValid) {
		this.digestValid = digestValid;
	}

	public ThreeStateEnum getTrusted() {
		return trusted;
	}

	public void setTrusted(ThreeStateEnum trusted) {
		this.trusted = trusted;
	}

	public ThreeStateEnum getFound() {
		return found;
	}

	public void setFound(ThreeStateEnum found) {
		this.found = found;
	}
}
