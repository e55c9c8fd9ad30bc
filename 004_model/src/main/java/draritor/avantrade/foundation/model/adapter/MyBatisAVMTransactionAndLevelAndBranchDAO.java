/*
 * Stores and reads links between an AVM, a transaction type and a branch through MyBatis. Most
 * methods get a session from the inherited getSqlSession and look up a mapper interface. They run
 * one statement and commit only when they write. getTrxType and
 * mapAVMAndTransactionRelationToBranch instead take a BasicHelper session named "avmEntity" and
 * call statements by their namespaced id. The only shared state is the static logger, so the
 * methods can be called in any order.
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
 * Data access for AVM transaction-type and branch mappings. Each method opens its own session and
 * closes it in finally, so no transaction spans two calls. Checked methods log any failure and
 * rethrow it as a DraritorException carrying the database-access return code.
 */
public class MyBatisAVMTransactionAndLevelAndBranchDAO extends AVMAdapterMyBatisDAOHelper {
	private static final Logger logger = LogManager.getLogger (MyBatisAVMTransactionAndLevelAndBranchDAO.class);

	/**
	 * Inserts one row through AVMTransactionAndLevelAndBranchMapper.insertNew and returns the
	 * count it reports. The commit comes after the insert, so if insertNew throws, the commit is
	 * skipped and this method never commits the row.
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
			MyBatisAVMTransactionAndLevelAndBranchDAO.logger.error (e.getMessage (), e);
			throw new DraritorException (AVMReturnCode.ERROR_DATABASE_ACCESS.getCode (), e);
		} finally {
			if (session != null)
				session.close ();
		}
		return result;
	}

	/**
	 * The parameter map goes to the mapper unchanged, so its keys must match what the
	 * getSubmitterBranchId statement reads. A "branchId" value that is not a UUID fails the cast
	 * with ClassCastException, and that is also wrapped as the database-access error.
	 */
	public UUID getSubmitterBranchId (Map<String, Object> parameterMap) throws DraritorException {
		SqlSession session = null;
		UUID submitterBranchId = null;
		try {
			session = this.getSqlSession();
			AVMTransactionAndLevelAndBranchMapper mapper = session.getMapper (AVMTransactionAndLevelAndBranchMapper.class);
			Map<String, Object> result = mapper.getSubmitterBranchId (parameterMap);
			// The mapper returns a column map, so the id is read by its "branchId" key and cast to
			// UUID. When no row matches, the map is null and the resulting exception surfaces as
			// the database-access DraritorException.
			submitterBranchId = (UUID) result.get ("branchId");
		} catch (Exception e) {
			MyBatisAVMTransactionAndLevelAndBranchDAO.logger.error (e.getMessage (), e);
			throw new DraritorException (AVMReturnCode.ERROR_DATABASE_ACCESS.getCode (), e);
		} finally {
			if (session != null)
				session.close ();
		}
		return submitterBranchId;
	}
	
	/**
	 * Looks up the transaction type for one AVM and branch under the keys "avmId" and "branchId",
	 * which the named statement reads. The result is a boxed Integer, so a caller that unboxes it
	 * to int gets a NullPointerException when no row matched.
	 */
	public Integer getTrxType(UUID avmId, UUID branchId) {
		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("avmId", avmId);
		parameterMap.put("branchId", branchId);

		// The session comes from BasicHelper under "avmEntity", not from this.getSqlSession.
		// Nothing here catches, so errors reach the caller unwrapped rather than as
		// DraritorException.
		SqlSession session = BasicHelper.getSqlSession("avmEntity");
		try {
			// A query that finds no row gives null. selectOne throws when more than one row matches.
			Integer trxType = session.selectOne("AVMTransactionTypeNodeMapping.getTrxType", parameterMap);
			return trxType;
		} finally {
			session.close();
		}
	}
	
	/**
	 * Builds the mapping from the three arguments before the try, then inserts and commits it
	 * through the "avmEntity" session. The returned object is the same instance passed to insert,
	 * and it is returned whatever row count the insert produced. An insert failure skips the
	 * commit and propagates unwrapped.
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
	 * Inserts one prepared mapping through AVMTransactionTypeNodeMapper.insertNewMapping and
	 * returns its row count. The "done here" info line is logged only after a successful commit.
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
			MyBatisAVMTransactionAndLevelAndBranchDAO.logger.error (e.getMessage (), e);
			throw new DraritorException (AVMReturnCode.ERROR_DATABASE_ACCESS.getCode (), e);
		} finally {
			if (session != null)
				session.close ();
		}
		return result;
	}
	
	/**
	 * All inserts share one session and a single commit after the loop, so a failure at any
	 * element skips the commit and none of the list is committed here. For three mappings that
	 * each report 1, the method returns 1, not 3. An empty list runs no insert and returns 0. A
	 * null list throws NullPointerException at the loop, which is wrapped as the database-access
	 * error.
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
	 * Deletes through one parameter map with the keys "avmId", "trxTypeList" and "branchId". How
	 * the list limits the delete is set by the mapper statement. The mapper's return value is
	 * ignored, so the caller cannot tell whether any row matched.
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
	 * This method only reads: the AVM id list goes under the "avmIdList" key, and the session
	 * closes without a commit.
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
	 * RowBounds makes MyBatis skip offset rows and return at most limit rows, so offset 20 with
	 * limit 10 gives the 21st to 30th matching rows. The filter list uses the same "avmIdList" key
	 * as countMappedAVM.
	 */
	public List<AVMTransactionTypeNodeMapping> searchMappedAVM (List<UUID> avmIdList, int offset, int limit) throws DraritorException {
        SqlSession session = null;
        List<AVMTransactionTypeNodeMapping> result = null;
        try {
            session = this.getSqlSession();
            AVMTransactionTypeNodeMapper mapper = session.getMapper (AVMTransactionTypeNodeMapper.class);
            Map<String,Object> parameterMap = new HashMap<>();
            parameterMap.put ("avmIdList",avmIdList);
            result = mapper.searchMappedAVMAndFunction (parameterMap, new RowBounds (offset, limit));
        } catch (Exception e) {
			logger.error (e.getMessage (),e);
            throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(),e);
        } finally {
            if (session != null) session.close ();
        }
        return result;
    }
	
	/**
	 * Any failure throws instead of returning, so a returned 0 is the mapper's own count.
	 */
	public int countMappedAVM (List<UUID> avmIdList) throws DraritorException {
        SqlSession session = null;
        int result = 0;
        try {
            session = this.getSqlSession ();
            AVMTransactionTypeNodeMapper mapper = session.getMapper (AVMTransactionTypeNodeMapper.class);
            Map<String,Object> parameterMap = new HashMap<>();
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
	 * Unlike getTrxType, this returns every transaction type for the AVM and branch as a list. It
	 * uses the inherited session and wraps failures as DraritorException.
	 */
	public List<Integer> getTrxTypeListByAVMAndBranch(UUID avmId, UUID branchId) throws DraritorException {
		SqlSession session = null;
		List<Integer> result = null;
		try {
			session = this.getSqlSession ();
			AVMTransactionTypeNodeMapper mapper = session.getMapper (AVMTransactionTypeNodeMapper.class);
			Map<String,Object> parameterMap = new HashMap<>();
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
