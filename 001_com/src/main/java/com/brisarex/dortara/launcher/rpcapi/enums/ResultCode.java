/*
 * Result codes placed in API responses; the integer values are not sequential, and one of them is
 * negative.
 */
package com.brisarex.dortara.launcher.rpcapi.enums;

public enum ResultCode {
	OK(0),
	ERROR_SIGNING_CANCELLED(1),
	CHECK_PDFA_CONFORMAMCE_FAILED(-5),
	SHOW_DOCUMENT_FAILED(2),
	GENERAL_ERROR(100);

	public final int value;

	private ResultCode(int value) {
		this.value = value;
	}
}
