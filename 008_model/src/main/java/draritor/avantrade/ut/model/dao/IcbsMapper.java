/*
 * Mapper contract for reading, inserting, updating and checking uniqueness of IcbsFile and
 * TransactionIcbs records.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.IcbsFile;
import draritor.avantrade.ut.model.domain.TransactionIcbs;

public interface IcbsMapper {
	IcbsFile selectIcbsFiles(Object[] parameters);
	int insertIcbsFile(TransactionIcbs transactionIcbs);
	int updateIcbsFile(IcbsFile icbsFile);
	boolean isIcbsUnique(IcbsFile icbsFile);
	int insertOrUpdateIcbsFile(TransactionIcbs transactionIcbs);
}
