/*
 * Reads AVM level domains, and reads and writes AVM, transaction-type and branch mappings with
 * MyBatis. Mapper-based methods take the inherited getSqlSession, call one mapper method and
 * commit only after writes. getTrxType and mapAVMAndTransactionRelationToBranch call namespaced
 * statements on a BasicHelper "avmEntity" session and let exceptions pass unwrapped. Calls share
 * nothing but the static logger, so their order does not matter.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.DraritorException;
import draritor.avm.constants.AVMReturnCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data access for AVM level domains and for transaction-type and branch mappings. Every method
 * uses a fresh session that is closed before it returns. Checked methods wrap any failure,
 * including a mapper lookup failure, in a DraritorException with the database-access code after
 * logging it.
 */
public class MyBatisAVMTransactionAndModuleDAO extends AVMAdapterMyBatisDAOHelper{
    private static final Logger logger = LogManager.getLogger (MyBatisAVMTransactionAndModuleDAO.class);

    /**
     * Passes the caller's parameter map straight to AVMLevelDomainMapper.getAVMLevelDomains and
     * returns its list. Nothing is written, so the session closes with no commit.
     */
    public List<AVMLevelDomain> getAVMLevelDomainList(Map<String,Object> parameterMap) throws DraritorException {
        SqlSession session = null;
        List<AVMLevelDomain> avmLevelDomainList = null;
        try {
        	session = this.getSqlSession ();
            AVMLevelDomainMapper mapper = session.getMapper (AVMLevelDomainMapper.class);
            avmLevelDomainList = mapper.getAVMLevelDomains (parameterMap);
        } catch (Exception e) {
            MyBatisAVMTransactionAndModuleDAO.logger.error(e.getMessage(),e);
            throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(),e);
        } finally {
            if (session != null) session.close ();
        }
        return avmLevelDomainList;
    }

	/**
	 * Commits only after insertNew returns. An exception from the insert bypasses the commit and
	 * is logged and rethrown as the database-access error, and the finally block still closes the
	 * session.
	 */
	public int insertAVMTransactionAndLevelAndBranch(AVMTransactionAndLevelAndBranch mapping)
			throws DraritorException {
		SqlSession session = null;
		int result = 0;
		try {
			session = this.getSqlSession();
			AVMTransactionAndLevelAndBranchMapper mapper = session.getMapper (AVMTransactionAndLevelAndBranchMapper.class);
			result = mapper.insertNew (mapping);
			session.commit ();
		} catch (Exception e) {
			MyBatisAVMTransactionAndModuleDAO.logger.error (e.getMessage (), e);
			throw new DraritorException (AVMReturnCode.ERROR_DATABASE_ACCESS.getCode (), e);
		} finally {
			if (session != null)
				session.close ();
		}
		return result;
	}

	/**
	 * The caller's map reaches the mapper as is, so its keys must fit the statement. The cast to
	 * UUID throws ClassCastException if the column holds another type, and that failure also
	 * becomes the database-access DraritorException.
	 */
	public UUID getSubmitterBranchId (Map<String, Object> parameterMap) throws DraritorException {
		SqlSession session = null;
		UUID submitterBranchId = null;
		try {
			session = this.getSqlSession();
			AVMTransactionAndLevelAndBranchMapper mapper = session.getMapper (AVMTransactionAndLevelAndBranchMapper.class);
			Map<String, Object> result = mapper.getSubmitterBranchId (parameterMap);
			// The branch id is taken from the returned row map by its "branchId" key. A missing
			// row leaves the map null, and the failure is reported as the database-access
			// DraritorException.
			submitterBranchId = (UUID) result.get ("branchId");
		} catch (Exception e) {
			MyBatisAVMTransactionAndModuleDAO.logger.error (e.getMessage (), e);
			throw new DraritorException (AVMReturnCode.ERROR_DATABASE_ACCESS.getCode (), e);
		} finally {
			if (session != null)
				session.close ();
		}
		return submitterBranchId;
	}
	
	/**
	 * Fetches the transaction type for the AVM and branch under the keys "avmId" and "branchId".
	 * The return type is the boxed Integer, so unboxing a null result to int at a call site throws
	 * NullPointerException.
	 */
	public Integer getTrxType(UUID avmId, UUID branchId) {
		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("avmId", avmId);
		parameterMap.put("branchId", branchId);

		// This uses the "avmEntity" session from BasicHelper. With no catch block here, exceptions
		// propagate unwrapped.
		SqlSession session = BasicHelper.getSqlSession("avmEntity");
		try {
			// No matching row gives null. Several matching rows make selectOne throw.
			Integer trxType = session.selectOne("AVMTransactionTypeNodeMapping.getTrxType", parameterMap);
			return trxType;
		} finally {
			session.close();
		}
	}
	
	/**
	 * The mapping object is filled before the try and returned after the commit; it is the same
	 * instance given to insert. If insert throws, the commit is skipped, and the exception leaves
	 * unwrapped once the session closes.
	 */
	public AVMTransactionTypeNodeMapping mapAVMAndTransactionRelationToBranch(UUID avmId, int trxType, UUID branchId) {
		SqlSession session = BasicHelper.getSqlSession("avmEntity");
		AVMTransactionTypeNodeMapping mapping = new AVMTransactionTypeNodeMapping();
		mapping.setAvmId(avmId);
		mapping.setTrxType(trxType);
		mapping.setBranchId(branchId);
		try {
			session.insert("AVMTransactionTypeNodeMapping.insertNewAVMTransactionTypeNodeMapping", mapping);

			session.commit();
		} finally {
			session.close();
		}
		return mapping;
	}

	/**
	 * Returns the row count from insertNewMapping. "done here" is logged at info level only when
	 * the commit succeeded.
	 */
	public int mapAVMAndTransactionTypeAndBranch(AVMTransactionTypeNodeMapping mapping)
			throws DraritorException {
		SqlSession session = null;
		int result = 0;
		try {
			session = this.getSqlSession();
			AVMTransactionTypeNodeMapper mapper = session.getMapper (AVMTransactionTypeNodeMapper.class);
			result = mapper.insertNewMapping (mapping);
			session.commit ();
			logger.info("done here");
		} catch (Exception e) {
			MyBatisAVMTransactionAndModuleDAO.logger.error (e.getMessage (), e);
			throw new DraritorException (AVMReturnCode.ERROR_DATABASE_ACCESS.getCode (), e);
		} finally {
			if (session != null)
				session.close ();
		}
		return result;
	}
	
	/**
	 * One commit covers the whole loop, so an exception on the second of three mappings leaves
	 * none of them committed by this method. If each insert reports 1, the returned value is 1. An
	 * empty list inserts nothing and returns 0. A null list fails at the loop, and the failure is
	 * wrapped.
	 */
	public int insertMultipleNewMapping (List<AVMTransactionTypeNodeMapping> mappingList) throws DraritorException {
        SqlSession session = null;
        int result = 0;
        try {
            session = this.getSqlSession ();
            AVMTransactionTypeNodeMapper mapper = session.getMapper (AVMTransactionTypeNodeMapper.class);
            // result holds the row count of the last insert only
            for(AVMTransactionTypeNodeMapping mapping : mappingList)
            	result = mapper.insertNewMapping (mapping);
            session.commit ();
            logger.info("done here");
        } catch (Exception e) {
        	logger.error(e.getMessage(),e);
            throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(),e);
        } finally {
            if (session != null) session.close ();
        }
        return result;
    }

	/**
	 * The three filter values share a single map under "avmId", "trxTypeList" and "branchId", and
	 * the mapper decides how the list is applied. No row count is returned, so a delete that
	 * matched nothing looks the same as one that removed rows.
	 */
	public void deleteMappedAVMAndTrxTypeListAndBranch(UUID avmId, List<Integer> trxTypeList, UUID branchId) throws DraritorException {
        SqlSession session = null;
        try {
            session = this.getSqlSession ();
            AVMTransactionTypeNodeMapper mapper = session.getMapper (AVMTransactionTypeNodeMapper.class);
            Map<String,Object> parameterMap = new HashMap<String,Object>();
            parameterMap.put ("avmId",avmId);
            parameterMap.put ("trxTypeList",trxTypeList);
            parameterMap.put ("branchId", branchId);
            mapper.deleteMappedAVMAndTrxTypeListAndBranch(parameterMap);
            session.commit ();
            logger.info("done here");
        } catch (Exception e) {
        	logger.error(e.getMessage(),e);
            throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(),e);
        } finally {
            if (session != null) session.close ();
        }
    }
	
	
	/**
	 * Only reads the mappings for the ids passed under "avmIdList", so nothing is committed.
	 */
	public List<AVMTransactionTypeNodeMapping> getMappedAVM (List<UUID> avmIdList) throws DraritorException {
        SqlSession session = null;
        List<AVMTransactionTypeNodeMapping> result = null;
        try {
            session = this.getSqlSession();
            AVMTransactionTypeNodeMapper mapper = session.getMapper (AVMTransactionTypeNodeMapper.class);
            Map<String,Object> parameterMap = new HashMap<String,Object>();
            parameterMap.put ("avmIdList",avmIdList);
            result = mapper.getMappedAVM (parameterMap);
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(),e);
        } finally {
            if (session != null) session.close ();
        }
        return result;
    }


	
	/**
	 * Paging comes from RowBounds: offset rows are skipped and at most limit rows are returned, so
	 * offset 0 with limit 25 yields the first 25 matches. countMappedAVM takes the same
	 * "avmIdList" key and can be called alongside this method.
	 */
	public List<AVMTransactionTypeNodeMapping> searchMappedAVM (List<UUID> avmIdList, int offset, int limit) throws DraritorException {
        SqlSession session = null;
        List<AVMTransactionTypeNodeMapping> result = null;
        try {
            session = this.getSqlSession();
            AVMTransactionTypeNodeMapper mapper = session.getMapper (AVMTransactionTypeNodeMapper.class);
            Map<String,Object> parameterMap = new HashMap<String,Object>();
            parameterMap.put ("avmIdList",avmIdList);
            result = mapper.searchMappedAVMAndFunction (parameterMap, new RowBounds (offset, limit));
        } catch (Exception e) {
			MyBatisAVMTransactionAndModuleDAO.logger.error (e.getMessage (),e);
            throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(),e);
        } finally {
            if (session != null) session.close ();
        }
        return result;
    }
	
	/**
	 * Failures throw rather than return, so a 0 result is the count the mapper itself reported.
	 */
	public int countMappedAVM (List<UUID> avmIdList) throws DraritorException {
        SqlSession session = null;
        int result = 0;
        try {
            session = this.getSqlSession ();
            AVMTransactionTypeNodeMapper mapper = session.getMapper (AVMTransactionTypeNodeMapper.class);
            Map<String,Object> parameterMap = new HashMap<String,Object>();
            parameterMap.put ("avmIdList",avmIdList);
            result = mapper.countMappedAVM (parameterMap);
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(),e);
        } finally {
            if (session != null) session.close ();
        }
        return result;
    }

	/**
	 * Gives all transaction types for the AVM and branch as a list, through the inherited session
	 * and with DraritorException wrapping. getTrxType, by contrast, expects a single value.
	 */
	public List<Integer> getTrxTypeListByAVMAndBranch(UUID avmId, UUID branchId) throws DraritorException {
		SqlSession session = null;
		List<Integer> result = null;
		try {
			session = this.getSqlSession ();
			AVMTransactionTypeNodeMapper mapper = session.getMapper (AVMTransactionTypeNodeMapper.class);
			Map<String,Object> parameterMap = new HashMap<String,Object>();
			parameterMap.put ("avmId", avmId);
			parameterMap.put ("branchId", branchId);
			result = mapper.getTrxTypeList(parameterMap);
		} catch (Exception e) {
			logger.error (e.getMessage (), e);
			throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null) session.close ();
		}
		return result;
	}
}
