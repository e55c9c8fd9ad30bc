/*
 * Declares the disbursement queries and writes that DisbursementDAO uses. The Object[] methods
 * take positional arguments, for example product id then disbursement date for
 * getDisbursementByDate and countDisbursementByCode.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.Disbursement;

import java.util.Date;

public interface DisbursementMapper {

	public Disbursement selectDisbursementById(Object[] params);
	
	public int insertDisbursement(Disbursement disbursement);
	
	public int updateDisbursement(Disbursement disbursement);

	public Disbursement getDisbursementByDate(Object[] params);

	public long countDisbursementByCode(Object[] params);

	public Date getDisbursementVersionDate(Object[] params);
	
	public CutOff getCutOff(Object[] params);
}
