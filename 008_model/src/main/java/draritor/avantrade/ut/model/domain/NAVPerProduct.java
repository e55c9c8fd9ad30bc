/*
 * Holds one NAV figure for a product as plain strings for the date, product name and value, plus a
 * note. Nothing is parsed, so any text, including an empty or malformed number, is accepted as it
 * stands.
 */
package draritor.avantrade.ut.model.domain;

public class NAVPerProduct {
    private String navDate;
    private String productName;
    private String navValue;
    //log yang berhubungan dengan perubahan nilai NAV 
    private String note;
	public String getNavDate() {
		return navDate;
	}
	public void setNavDate(String navDate) {
		this.navDate = navDate;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getNavValue() {
		return navValue;
	}
	public void setNavValue(String navValue) {
		this.navValue = navValue;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
    
}
