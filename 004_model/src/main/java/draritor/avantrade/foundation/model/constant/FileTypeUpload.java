/*
 * Identifies five upload file kinds by int codes 1 to 5, each paired with a label key for its file
 * name.
 */
package draritor.avantrade.foundation.model.constant;

public enum FileTypeUpload {
	PERSONAL(1, "filename.personal.customer"),
	CORPORATE(2, "filename.corporate.customer"),
	CUSTOMER_ID(3, "filename.customer.id"),
	BANK_ACCOUNT(4, "filename.customer.bank.account"),
	CUSTOMER_BEC(5, "filename.customer.bec");
	
	private int code;
	private String labelCode;
	
	private FileTypeUpload(int code, String labelCode) {
		this.code = code;
		this.labelCode = labelCode;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getLabelCode() {
		return labelCode;
	}
}
