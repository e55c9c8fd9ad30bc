/*
 * Declares the MyBatis statements used by UploadSubscriptionFileDAO for inserting an uploaded
 * subscription file and its details, updating its status, counting reference matches, fetching a
 * product or customer, creating transactions and settlements, and clearing staging rows.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFileDetail;

import java.util.UUID;

import org.apache.ibatis.annotations.Param;

/**
 * Represents interface of data access for uploading subscription file.
 *
 */
public interface UploadSubscriptionFileMapper {

	public int insertToTrxSubscriptionUploadDetails(UploadSubscriptionFileDetail subscription);
	public int updateUploadSubscriptionFileStatus(Object[] param);
	public int insertToTrxSubscriptionUploadFiles(Object[] param);
	public int deleteStagingData(Object[] param);
	public long countSubscriptionIntegrityInProduct(Object[] param);	
	public long countSubscriptionIntegrityInBranch(Object[] param);
	public long countSubscriptionIntegrityInSales(Object[] param);
	public long countSubscriptionIntegrityInCustomer(Object[] param);
	public long countSubscriptionIntegrityInLookup(Object[] param);
	public Product getSubscriptionProduct(Object[] param);
	Customer getSubscriptionCustomer(Object[] param);
	public int insertTrxAndSettlement(@Param("fileUploadId")UUID fileUploadId);
}
