// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.dao.mybatis;

import draritor.DraritorException;
import draritor.avm.constants.AVMReturnCode;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMLevel;
import draritor.avm.domain.AVMRuleLookupDetail;
import draritor.avm.domain.AVMRuleMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data access of the AVM setup (session "avm"): approval models, levels, approvers, transaction
 * types and the rule vocabulary. Each public method is one unit of work; a database failure rolls it
 * back and comes out as DraritorException ERROR_DATABASE_ACCESS.
 */
public class MyBatisAVMDAO extends AVMMyBatisDAOSupport {

	private static final Logger logger = LogManager.getLogger(MyBatisAVMDAO.class);

	/** Enabled, the only AVM_TRX_TYPE.AVM_STATUS the application writes. */
	private static final int AVM_STATUS_ENABLED = 1;

	/** Number of AVMs with this name, ignoring case. */
	public long checkDuplicateRecords(String avmName) throws DraritorException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("avmName", avmName);
		Long count = selectOne("countAVMByName", parameters);
		return count == null ? 0 : count.longValue();
	}

	public List<AVM> getAVMByIdList(List<UUID> avmIdList) throws DraritorException {
		if (avmIdList == null || avmIdList.isEmpty()) {
			return new ArrayList<AVM>();
		}
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("avmIdList", avmIdList);
		return selectList("getAVMByIdList", parameters);
	}

	public AVM getAVMById(UUID avmId) throws DraritorException {
		return selectOne("getAVMById", avm(avmId));
	}

	/** AVMs whose name contains the text, ignoring case (all for null or ""), by name. */
	public List<AVM> findAVM(String name, RowBounds rowBounds) throws DraritorException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("name", name);
		try {
			return getSqlSession().selectList(SETUP + "findAVM", parameters, rowBounds);
		} catch (Exception e) {
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	public long countAVM(String name) throws DraritorException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("name", name);
		Long count = selectOne("countAVM", parameters);
		return count == null ? 0 : count.longValue();
	}

	/** Levels of the AVM by levelSequence. */
	public List<AVMLevel> getLevels(UUID avmId) throws DraritorException {
		return selectList("getLevels", avm(avmId));
	}

	public List<AVMApprover> getApprovers(UUID avmId) throws DraritorException {
		return selectList("getApprovers", avm(avmId));
	}

	public List<AVMApprover> getApproversByLevel(UUID avmId, int levelSequence) throws DraritorException {
		Map<String, Object> parameters = avm(avmId);
		parameters.put("levelSequence", levelSequence);
		return selectList("getApproversByLevel", parameters);
	}

	public void insertTemplate(AVM avm, List<AVMLevel> levels) throws DraritorException {
		try {
			SqlSession session = getSqlSession();
			session.insert(SETUP + "insertAVM", avm);
			for (AVMLevel level : levels) {
				session.insert(SETUP + "insertLevel", level);
			}
		} catch (Exception e) {
			rollbackSession();
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	public void updateAVM(AVM avm) throws DraritorException {
		try {
			getSqlSession().update(SETUP + "updateAVM", avm);
		} catch (Exception e) {
			rollbackSession();
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	/** Writes each level anew in place of the stored level of its AVM and sequence, if any. */
	public void updateLevels(List<AVMLevel> levels) throws DraritorException {
		try {
			SqlSession session = getSqlSession();
			for (AVMLevel level : levels) {
				session.delete(SETUP + "deleteLevel", level);
				session.insert(SETUP + "insertLevel", level);
			}
		} catch (Exception e) {
			rollbackSession();
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	/** Inserts the approvers; with replace, the earlier approvers of the AVMs they belong to go first. */
	public void insertApprovers(List<AVMApprover> approvers, List<UUID> replacedAvmIds) throws DraritorException {
		try {
			SqlSession session = getSqlSession();
			for (UUID avmId : replacedAvmIds) {
				session.delete(SETUP + "deleteApprovers", avm(avmId));
			}
			for (AVMApprover approver : approvers) {
				session.insert(SETUP + "insertApprover", approver);
			}
		} catch (Exception e) {
			rollbackSession();
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	/** Maps the AVM to the transaction types (enabled); types already mapped stay as they are. */
	public void insertTrxTypes(UUID avmId, List<Integer> trxTypes) throws DraritorException {
		try {
			SqlSession session = getSqlSession();
			for (Integer trxType : trxTypes) {
				Map<String, Object> parameters = avm(avmId);
				parameters.put("trxType", trxType);
				parameters.put("avmStatus", AVM_STATUS_ENABLED);
				session.insert(SETUP + "insertTrxType", parameters);
			}
		} catch (Exception e) {
			rollbackSession();
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	/** Unmaps the listed transaction types from the AVM, or all of them for a null list. */
	public void deleteTrxTypes(UUID avmId, List<Integer> trxTypes) throws DraritorException {
		Map<String, Object> parameters = avm(avmId);
		parameters.put("trxTypeList", trxTypes);
		try {
			getSqlSession().delete(SETUP + "deleteTrxTypes", parameters);
		} catch (Exception e) {
			rollbackSession();
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	public AVMRuleMapping getRuleMapping(String attributeKey) throws DraritorException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("attributeKey", attributeKey);
		return selectOne("getRuleMapping", parameters);
	}

	public AVMRuleLookupDetail getRuleLookupDetail(String lookupHeaderId, String lookupDetailValue)
			throws DraritorException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("lookupHeaderId", lookupHeaderId);
		parameters.put("lookupDetailValue", lookupDetailValue);
		return selectOne("getRuleLookupDetail", parameters);
	}

	public List<AVMRuleLookupDetail> getRuleLookupDetails(String lookupHeaderId) throws DraritorException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("lookupHeaderId", lookupHeaderId);
		return selectList("getRuleLookupDetails", parameters);
	}

	private <T> T selectOne(String statement, Map<String, Object> parameters) throws DraritorException {
		try {
			return getSqlSession().selectOne(SETUP + statement, parameters);
		} catch (Exception e) {
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	private <T> List<T> selectList(String statement, Map<String, Object> parameters) throws DraritorException {
		try {
			return getSqlSession().selectList(SETUP + statement, parameters);
		} catch (Exception e) {
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	private static Map<String, Object> avm(UUID avmId) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("avmId", avmId);
		return parameters;
	}

	private static DraritorException failure(Exception e) {
		logger.error(e.getMessage(), e);
		return new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
	}
}
