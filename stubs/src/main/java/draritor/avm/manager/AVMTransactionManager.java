// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.manager;

import draritor.DraritorException;
import draritor.avm.constants.TransactionStatusType;
import draritor.avm.dao.mybatis.MyBatisAVMTransactionDAO;
import draritor.avm.domain.AVMApplicationData;
import draritor.avm.domain.AVMOutgoingReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Reads over the AVM transactions for the application (bean "avmTransactionManager"). Its DAO may
 * be a subclass of MyBatisAVMTransactionDAO given in the configuration.
 */
public class AVMTransactionManager {

	private MyBatisAVMTransactionDAO avmTransactionDAO = new MyBatisAVMTransactionDAO();

	public MyBatisAVMTransactionDAO getAvmTransactionDAO() {
		return avmTransactionDAO;
	}

	public void setAvmTransactionDAO(MyBatisAVMTransactionDAO avmTransactionDAO) {
		this.avmTransactionDAO = avmTransactionDAO;
	}

	/** Removes the stored data of the transaction; non-null when there was data to remove. */
	public Object pullApplicationData(UUID avmTrxId) throws DraritorException {
		return avmTransactionDAO.pullApplicationData(avmTrxId);
	}

	/** Progress of the submitter's in-progress transactions of the type. */
	public List<AVMOutgoingReport> getAVMOutgoingReport(UUID submitterId, int trxType) throws DraritorException {
		return avmTransactionDAO.getOutgoingReport(submitterId, trxType);
	}

	/**
	 * All in-progress transactions of the types, of every submitter, keyed by String.valueOf(trxType);
	 * a type with none has no key.
	 */
	public Map<String, List<AVMApplicationData>> getPendingTransactions(List<Integer> trxTypes)
			throws DraritorException {
		Map<String, List<AVMApplicationData>> pending = new HashMap<String, List<AVMApplicationData>>();
		if (trxTypes == null || trxTypes.isEmpty()) {
			return pending;
		}
		for (AVMApplicationData data : avmTransactionDAO.getTransactions(TransactionStatusType.IN_PROGRESS, null, null,
				trxTypes)) {
			String key = String.valueOf(data.getTrxType());
			List<AVMApplicationData> list = pending.get(key);
			if (list == null) {
				list = new ArrayList<AVMApplicationData>();
				pending.put(key, list);
			}
			list.add(data);
		}
		return pending;
	}
}
