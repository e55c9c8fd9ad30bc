/*
 * Groups the stamp duty fee rows for one transaction date: the uploaded fee rows, the settlement
 * records, a row count and a rejection flag. Both lists start empty and are handed out and
 * replaced by reference.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StampDutyFeeList implements Serializable,Traversable{
	
	private static final long serialVersionUID = 1L;

	private Date trxDate;
	/**
	 * Stored separately from both lists, and nothing here updates it when the lists change, so it
	 * need not match either list's size.
	 */
	private Integer rows;
	/**
	 * Starts as an empty list, so the getter returns a non-null list until a setter replaces it.
	 * The getter returns the live list, so adding to the returned list changes this object.
	 */
	private List<StampDutyFeeUpload> listStampdutyFee = new ArrayList<StampDutyFeeUpload>();
	private List<StampDutyFeeSettlement> listStampDutyFeeSettlements=new ArrayList<StampDutyFeeSettlement>();	
	/**
	 * Defaults to false. isRejected() and setRejected follow the JavaBeans boolean naming for a
	 * property called rejected.
	 */
	private boolean isRejected = false;
	
	
	public Date getTrxDate() {
		return trxDate;
	}
	public void setTrxDate(Date trxDate) {
		this.trxDate = trxDate;
	}
	public Integer getRows() {
		return rows;
	}
	public void setRows(Integer rows) {
		this.rows = rows;
	}	
	public List<StampDutyFeeUpload> getListStampdutyFee() {
		return listStampdutyFee;
	}
	public void setListStampdutyFee(List<StampDutyFeeUpload> listStampdutyFee) {
		this.listStampdutyFee = listStampdutyFee;
	}
	public List<StampDutyFeeSettlement> getListStampDutyFeeSettlements() {
		return listStampDutyFeeSettlements;
	}
	public void setListStampDutyFeeSettlements(
			List<StampDutyFeeSettlement> listStampDutyFeeSettlements) {
		this.listStampDutyFeeSettlements = listStampDutyFeeSettlements;
	}
	public boolean isRejected() {
		return isRejected;
	}
	public void setRejected(boolean isRejected) {
		this.isRejected = isRejected;
	}
	/**
	 * Returns null for every instance because the class holds no identifier of its own.
	 */
	@Override
	public Object getId() {
		return null;
	}
	
}
