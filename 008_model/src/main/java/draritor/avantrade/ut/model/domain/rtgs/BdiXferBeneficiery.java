/*
 * Groups the beneficiary side of an RTGS transfer: a nested BankInfo plus six text fields, all
 * passed through unchecked. It sits under BdiXferXFOff in RTGSRequest, so its getter names become
 * nested JSON keys in the request.
 */
package draritor.avantrade.ut.model.domain.rtgs;

import java.io.Serializable;

public class BdiXferBeneficiery implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The rtgs BankInfo, not the swift class of the same name; it is a separate object that stays
	 * null unless a caller builds and sets one.
	 */
	private BankInfo bankInfo;
	private String bdiBenCitizen;
	private String bdiBenStatus;
	private String bdiBenfAcct;
	private String bdiBenfAddress;
	private String bdiBenfID;
	private String bdiBenfName;

	public BankInfo getBankInfo() {
		return bankInfo;
	}

	public void setBankInfo(BankInfo bankInfo) {
		this.bankInfo = bankInfo;
	}

	public String getBdiBenCitizen() {
		return bdiBenCitizen;
	}

	public void setBdiBenCitizen(String bdiBenCitizen) {
		this.bdiBenCitizen = bdiBenCitizen;
	}

	public String getBdiBenStatus() {
		return bdiBenStatus;
	}

	public void setBdiBenStatus(String bdiBenStatus) {
		this.bdiBenStatus = bdiBenStatus;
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

	public String getBdiBenfID() {
		return bdiBenfID;
	}

	public void setBdiBenfID(String bdiBenfID) {
		this.bdiBenfID = bdiBenfID;
	}

	public String getBdiBenfName() {
		return bdiBenfName;
	}

	public void setBdiBenfName(String bdiBenfName) {
		this.bdiBenfName = bdiBenfName;
	}
}
