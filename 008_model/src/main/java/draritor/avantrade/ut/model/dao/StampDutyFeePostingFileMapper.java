/*
 * MyBatis mapper used by StampDutyFeePostingFileDao. Both selects take a one-element array holding
 * a dd-MM-yyyy date string, the updates take positional Object arrays, and the insert takes a
 * process record.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.StampDutyFeeSettlement;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlementProcesses;

import java.util.List;

public interface StampDutyFeePostingFileMapper {
	List<StampDutyFeeSettlement> selectStampDutyFeeSettlentForPosting(Object[] obj);

	int updateFileNameForStampDutyFee(Object[] obj);

	int updateStatusOngoingPosted(Object[] obj);

	List<StampDutyFeeSettlementProcesses> selectStampDutyFeeProcesses(Object[] obj);

	int updateStatusPostingStampDutyFee(Object[] obj);

	int insertStampDutyFeeProcesses(StampDutyFeeSettlementProcesses sdfProcess);
}
