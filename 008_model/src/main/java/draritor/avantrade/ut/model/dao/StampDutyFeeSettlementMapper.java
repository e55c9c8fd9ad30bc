package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.StampDutyFeeList;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlement;
import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;

import java.util.List;
import java.util.Map;

/**
 * Mapper for the stamp duty fee settlement statements. Methods that take Object[] bind their
 * parameters by position, so callers must keep the order the statement expects. Methods that
 * return int give the count reported for the update or insert.
 */
public interface StampDutyFeeSettlementMapper {
	// untuk get data StampDutyFee
	List<StampDutyFeeUpload> selectStampDutyFeeByTrxDate(Object[] sdfTtrxDateParam);

	// get TrxDate from SDF_UPLOAD
	List<StampDutyFeeUpload> selectTrxDate(Object[] sdfUploadTrxDateParam);

	// select SDF UPLOAD only for Subscription and Redemption and get the lastest STAN
	List<StampDutyFeeUpload> selectSettlementAccountForSubsRedemp(Object[] selectStampDutyFeeSettlementParam);

	// select SDF UPLOAD only for switching and get the lastest STAN
	List<StampDutyFeeUpload> selectSettlementAccountForSwitching(Object[] selectStampDutyFeeSettlementParam);

	// insert Settlement
	int insertSettlementStampDutyFee(StampDutyFeeSettlement sdfSettle);

	// get trxDate For Stamp duty Settlement
	List<StampDutyFeeList> getTrxDateApproval(Map<String, Object> paramMap);

	// get trxSettlement For Stamp duty Settlement
	List<StampDutyFeeSettlement> getTrxSettlementData(Map<String, Object> paramMap);

	// select StampDutyFeeDetailApproval by sdfId
	List<StampDutyFeeUpload> selectStampDutyFeeDetailApproval(Object[] sdfIdParam);

	// update StampDutyFeeSettlementApproval
	int updateStampDutyFeeSettlementApproval(StampDutyFeeSettlement sdfSettle);

	// get trxDate For Stamp duty Settlement outgoing
	List<StampDutyFeeList> getTrxDateApprovalOutgoing(Map<String, Object> paramMap);

	// get trxSettlement For Stamp duty Settlement outgoing
	List<StampDutyFeeSettlement> getTrxSettlementDataOutgoing(Map<String, Object> paramMap);

	// get sdfSequence from SDF_SEQUENCES
	long selectSequenceForSequences();

	// select StampDutyFeeBySdfId
	StampDutyFeeSettlement selectStampDutyFeeBySdfId(Object[] sdfIdParam);

	// update SettlementAfterReject
	int updateSettlementAfterReject(StampDutyFeeSettlement sdfSettle);

	// update Stamp Duty Fee Settlement remarks
	int updateStampDutyFeeSettlementRemarks(Object[] updateStampDutyParam);

	// cancel Stamp Duty Fee
	int cancelStampDutyFeeSettlement(Object[] idCancelParam);

	// Approve REject Stamp Duty Fee
	int approveRejectedStampDutyFee(StampDutyFeeSettlement sdfSettle);

	/**
	 * Takes only the SID, at position 0.
	 */
	List<StampDutyFeeUpload> selectSettlementAccountForSwitchingUSDValidate(Object[] sidPrepareSdfParam);

	/**
	 * Takes only the SID, at position 0. The caller gets a list and must choose among the rows
	 * itself.
	 */
	List<StampDutyFeeUpload> selectSettlementAccountForLatestActive(Object[] sidPrepareSdfParam);

}
