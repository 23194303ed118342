/*
 * Immutable holder of four strings, set once through the constructor and read back through
 * getters.
 */
package com.brisarex.crypto.signcontainers.xades;

public class ReferenceInfo {
	private String first = null;
	private String second = null;
	private String third = null;
	private String fourth = null;

    public String getFirst() {
        return this.first;
    }

	
	public String getFourth() {
		return fourth;
	}

	public String getSecond() {
        return this.second;
    }

    public String getThird() {
        return this.third;
    }


    /**
     * The third constructor argument is stored as fourth, and the fourth argument is stored as
     * third.
     */
    public ReferenceInfo(String first, String second, String fourth, String third) {
        this.first = first;
        this.second = second;
		this.fourth = fourth;
        this.third = third;
    }
}
