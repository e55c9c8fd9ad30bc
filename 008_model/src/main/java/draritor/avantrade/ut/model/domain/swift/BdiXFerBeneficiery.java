/*
 * Beneficiary of a swift transfer: two corespondent bank strings, a nested BankInfo, and the
 * account, address, email, name and phone. It is nested in BdiXferXfInt; the capital F in its name
 * tells it apart from the rtgs BdiXferBeneficiery.
 */
package draritor.avantrade.ut.model.domain.swift;

import java.io.Serializable;

public class BdiXFerBeneficiery implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Two plain string slots, not a list, so at most two corespondent banks can be given.
	 */
	private String bankCorespondent1;
	private String bankCorespondent2;
	/**
	 * The swift BankInfo from this package; it stays null until a caller sets one.
	 */
	private BankInfo bankInfo;
	private String bdiBenfAcct;
	private String bdiBenfAddress;
	private String bdiBenfEmail;
	private String bdiBenfName;
	private String bdiBenfPhone;

	public String getBankCorespondent1() {
		return bankCorespondent1;
	}

	public void setBankCorespondent1(String bankCorespondent1) {
		this.bankCorespondent1 = bankCorespondent1;
	}

	public String getBankCorespondent2() {
		return bankCorespondent2;
	}

	public void setBankCorespondent2(String bankCorespondent2) {
		this.bankCorespondent2 = bankCorespondent2;
	}

	public BankInfo getBankInfo() {
		return bankInfo;
	}

	public void setBankInfo(BankInfo bankInfo) {
		this.bankInfo = bankInfo;
	}

	public String getBdiBenfAcct() {
		return bdiBenfAcct;
	}

	public void setBdiBenfAcct(String bdiBenfAcct) {
		this.bdiBenfAcct = bdiBenfAcct;
	}

	public String getBdiBenfAddress() {
		return bdiBenfAddress;
	}

	public void setBdiBenfAddress(String bdiBenfAddress) {
		this.bdiBenfAddress = bdiBenfAddress;
	}

	public String getBdiBenfEmail() {
		return bdiBenfEmail;
	}

	public void setBdiBenfEmail(String bdiBenfEmail) {
		this.bdiBenfEmail = bdiBenfEmail;
	}

	public String getBdiBenfName() {
		return bdiBenfName;
	}

	public void setBdiBenfName(String bdiBenfName) {
		this.bdiBenfName = bdiBenfName;
	}

	public String getBdiBenfPhone() {
		return bdiBenfPhone;
	}

	public void setBdiBenfPhone(String bdiBenfPhone) {
		this.bdiBenfPhone = bdiBenfPhone;
	}
}
