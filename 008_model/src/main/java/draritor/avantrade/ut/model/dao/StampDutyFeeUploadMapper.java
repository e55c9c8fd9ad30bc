package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;

import java.util.List;

/**
 * Mapper for the upload table. The Object[] parameters are bound by position.
 */
public interface StampDutyFeeUploadMapper {
	// insert
	int insertStampDutyFeeUpload(StampDutyFeeUpload sdfInsert);

	// check Existing Trx Date
	List<StampDutyFeeUpload> checkExistingTrxDate(Object[] sdfExisUploadTrxDateParam);

	// update upload status
	int updateStampDutyFeeUploadStatus(Object[] posParam);

}
