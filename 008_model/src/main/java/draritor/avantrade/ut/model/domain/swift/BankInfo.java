/*
 * Beneficiary bank details as four strings, nested as bankInfo in the swift BdiXFerBeneficiery;
 * its fields differ from those of the rtgs BankInfo of the same simple name, so code copying
 * between the two must map each field by hand.
 */
package draritor.avantrade.ut.model.domain.swift;

import java.io.Serializable;

public class BankInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bdiBenfBAddress;
	private String bdiBenfBCountry;
	private String bdiBenfBName;
	private String bdiBenfId;

	public String getBdiBenfBAddress() {
		return bdiBenfBAddress;
	}

	public void setBdiBenfBAddress(String bdiBenfBAddress) {
		this.bdiBenfBAddress = bdiBenfBAddress;
	}

	public String getBdiBenfBCountry() {
		return bdiBenfBCountry;
	}

	public void setBdiBenfBCountry(String bdiBenfBCountry) {
		this.bdiBenfBCountry = bdiBenfBCountry;
	}

	public String getBdiBenfBName() {
		return bdiBenfBName;
	}

	public void setBdiBenfBName(String bdiBenfBName) {
		this.bdiBenfBName = bdiBenfBName;
	}

	public String getBdiBenfId() {
		return bdiBenfId;
	}

	public void setBdiBenfId(String bdiBenfId) {
		this.bdiBenfId = bdiBenfId;
	}
}
