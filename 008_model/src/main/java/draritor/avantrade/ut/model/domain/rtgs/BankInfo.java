/*
 * Three text values for a bank, nested as bankInfo in the rtgs beneficiary; the class shares its
 * simple name with the swift BankInfo, so imports must name the right package.
 */
package draritor.avantrade.ut.model.domain.rtgs;

import java.io.Serializable;

public class BankInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String biCode;
	private String cocCode;
	private String name;

	public String getBiCode() {
		return biCode;
	}

	public void setBiCode(String biCode) {
		this.biCode = biCode;
	}

	public String getCocCode() {
		return cocCode;
	}

	public void setCocCode(String cocCode) {
		this.cocCode = cocCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
