/*
 * Plain serializable holder with get/set pairs and no logic. Each lookup field comes as a code and
 * a display text (typeCode/type, maturityTypeCode/maturityType). The setters fill these
 * independently, so nothing keeps a code and its text in step.
 */
package draritor.infinity.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A product row of the infinity product admin pages: code, name, type, launch date and maturity.
 * row is the row number of a list query.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as a String, so comparing two rows directly orders them as text, where "10" comes
	 * before "9".
	 */
	private String row;
	private String code;
	private String name;
	private String typeCode;
	private String type;
	/**
	 * Date is mutable and the getter returns the stored instance, so a caller changing it changes
	 * this product too.
	 */
	private Date launchDate;
	private String maturityTypeCode;
	private String maturityType;
	/**
	 * May stay null; nothing here ties it to maturityTypeCode.
	 */
	private Date maturityDate;

	public String getRow() {
		return row;
	}

	public void setRow(String row) {
		this.row = row;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getLaunchDate() {
		return launchDate;
	}

	public void setLaunchDate(Date launchDate) {
		this.launchDate = launchDate;
	}

	public String getMaturityTypeCode() {
		return maturityTypeCode;
	}

	public void setMaturityTypeCode(String maturityTypeCode) {
		this.maturityTypeCode = maturityTypeCode;
	}

	public String getMaturityType() {
		return maturityType;
	}

	public void setMaturityType(String maturityType) {
		this.maturityType = maturityType;
	}

	public Date getMaturityDate() {
		return maturityDate;
	}

	public void setMaturityDate(Date maturityDate) {
		this.maturityDate = maturityDate;
	}
}
