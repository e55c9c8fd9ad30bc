/*
 * Declares four queries that return SubscriptionForPostingFile rows: two take one Date and two
 * take a positional Object[] of parameters. Their names pair a settlement date with a P1, P2 or
 * retry selection, and two of them add a batch file name.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.SubscriptionForPostingFile;

import java.util.Date;
import java.util.List;

/**
 * The Object[] methods take their parameters in array order, so callers must build each array in
 * the order its query reads it.
 */
public interface SubscriptionForPostingFileMapper {

	/**
	 * selectSubscriptionForPostingFileP1RetryAndP2RetryBySettlementDate
	 * 
	 * @param currentDate
	 * @return list
	 */
	List<SubscriptionForPostingFile> selectSubscriptionForPostingFileP1RetryAndP2RetryBySettlementDate(Date currentDate);

	/**
	 * selectSubscriptionForPostingFileP1BySettlementDateAndBatchFileName
	 * 
	 * @param subsParam
	 * @return list
	 */
	List<SubscriptionForPostingFile> selectSubscriptionForPostingFileP1BySettlementDateAndBatchFileName(
			Object[] subsParam);

	/**
	 * selectRspForPostingFileP1BySettlementDate
	 * 
	 * @param currentDate
	 * @return list
	 */
	List<SubscriptionForPostingFile> selectRspForPostingFileP1BySettlementDate(Date currentDate);

	/**
	 * selectSubscriptionForPostingFileP2BySettlementDateAndBatchFileName
	 * 
	 * @param subsParam
	 * @return list
	 */
	List<SubscriptionForPostingFile> selectSubscriptionForPostingFileP2BySettlementDateAndBatchFileName(
			Object[] subsParam);

}
