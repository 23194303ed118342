/*
 * Mutable holder pairing two lists of NameEntryInfo, one for the mandatary and one for the
 * mandant. Both lists start empty; the getters return the live lists and the setters replace them.
 */
package com.brisarex.dortara.x509;

import java.util.ArrayList;

public class MandateCertificateInfo {

	private ArrayList<NameEntryInfo> mandatary = new ArrayList<>();
	private ArrayList<NameEntryInfo> mandant = new ArrayList<>();

	public ArrayList<NameEntryInfo> getMandatary() {
		return mandatary;
	}

	public void setMandatary(ArrayList<NameEntryInfo> mandatary) {
		this.mandatary = mandatary;
	}

	public ArrayList<NameEntryInfo> getMandant() {
		return mandant;
	}

	public void setMandant(ArrayList<NameEntryInfo> mandant) {
		this.mandant = mandant;
	}

}
