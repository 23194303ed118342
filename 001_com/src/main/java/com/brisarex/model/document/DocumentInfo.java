/*
 * Holds a document's bytes with an optional name and a MIME type, which is given directly,
 * resolved from the name by Mimetypes, or left at a default when only content is supplied.
 */
package com.brisarex.model.document;

import com.brisarex.dortara.qsigncommons.Mimetypes;

public class DocumentInfo {
	
	private String name;
	/**
	 * This default survives only with the content-only constructor; the other constructors
	 * overwrite it with whatever they are given or resolve.
	 */
	private String mimeType = "application/unknown";
	private byte[] content;
	
	public DocumentInfo(byte[] content) {
		this.content = content;
	}
	
	public DocumentInfo(String name, byte[] content) {
		this(name, content, Mimetypes.resolveMimetype(name));
	}
	
	public DocumentInfo(String name, byte[] content, String mimeType) {
		this.name = name;
		this.content = content;
		this.mimeType = mimeType;
	}
	
	public String getName() {
		return name;
	}
	
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getContent() {
		return this.content;
	}
	
	@Override
	public String toString() {
		return "DocumentInfo{mimeType=" + mimeType + ", name=" + this.name + "}";
	}
		
}
