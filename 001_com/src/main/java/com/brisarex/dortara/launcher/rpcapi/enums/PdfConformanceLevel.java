/*
 * Maps integer codes to PDF/A conformance levels; getByValue scans every constant, so
 * getByValue(1) returns LEVEL_1B and getByValue(3) throws IllegalArgumentException.
 */
package com.brisarex.dortara.launcher.rpcapi.enums;

public enum PdfConformanceLevel {

	LEVEL_1A(0),
	LEVEL_1B(1),
	LEVEL_NONE(2);

	private final int value;

	private PdfConformanceLevel(int val) {
		this.value = val;
	}

	public static PdfConformanceLevel getByValue(int val) {
		for (PdfConformanceLevel level : values()) {
			if (level.value == val) {
				return level;
			}
		}
		throw new IllegalArgumentException("no datatype with " + val + " exists");
	}

}
