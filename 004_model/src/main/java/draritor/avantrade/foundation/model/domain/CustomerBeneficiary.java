/*
 * Serializable holder for one beneficiary: a UUID key, a name, a type held as a UUID, a birth date
 * and a Long sequence number, each read and written directly.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class CustomerBeneficiary implements Serializable {

	private static final long serialVersionUID = 1L;

	private String beneficiaryName;
	private UUID beneficiaryType;
	/**
	 * The birth date is a mutable Date kept by reference, so later changes to that Date show
	 * through this object.
	 */
	private Date birthDate;
	private UUID beneficiaryId;
	private Long seq;

	public String getBeneficiaryName() {
		return beneficiaryName;
	}

	public void setBeneficiaryName(String beneficiaryName) {
		this.beneficiaryName = beneficiaryName;
	}

	public UUID getBeneficiaryType() {
		return beneficiaryType;
	}

	public void setBeneficiaryType(UUID beneficiaryType) {
		this.beneficiaryType = beneficiaryType;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public UUID getBeneficiaryId() {
		return beneficiaryId;
	}

	public void setBeneficiaryId(UUID beneficiaryId) {
		this.beneficiaryId = beneficiaryId;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}
}
