/*
 * Data access for level domains, transaction-level-branch rows and transaction-type-to-node
 * mappings over MyBatis. Most methods get a session from the inherited getSqlSession() and call a
 * typed mapper, passing values in a parameter map under the keys "avmId", "branchId",
 * "trxTypeList" or "avmIdList" that the mapper SQL reads. getTrxType and
 * mapAVMAndTransactionRelationToBranch instead take an "avmEntity" session from BasicHelper and
 * call statements by id. Writing methods commit before closing, so an exception before the commit
 * leaves that call's changes uncommitted; reading methods never commit.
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
 * Each method opens its own session and closes it in finally. Any failure is logged and rethrown
 * as a DraritorException with ERROR_DATABASE_ACCESS, so callers see one error code whatever the
 * cause.
 */
public class MyBatisAVMLevelDomainDAO extends AVMAdapterMyBatisDAOHelper {

	private static final Logger logger = LogManager.getLogger(MyBatisAVMLevelDomainDAO.class);
	
	
	/**
	 * The caller's map goes to the mapper unchanged, so its keys must match what the level-domain
	 * query expects; a MyBatis list query with no matches gives an empty list.
	 */
	public List<AVMLevelDomain> getAVMLevelDomainList(Map<String, Object> parameterMap) throws DraritorException{
		SqlSession session = null;
		List<AVMLevelDomain> avmLevelDomainList = null;
		
		try{
			session = getSqlSession();
			AVMLevelDomainMapper mapper = session.getMapper(AVMLevelDomainMapper.class);
			
			avmLevelDomainList =  mapper.getAVMLevelDomains(parameterMap);
			
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			if(session!=null) session.close();
		}
		
		return avmLevelDomainList;
	}
	
	public int insertAVMTransactionAndLevelAndBranch(AVMTransactionAndLevelAndBranch mapping) throws DraritorException{
		SqlSession session = null;
		int result = 0;
		
		try{
			session = getSqlSession();
			AVMTransactionAndLevelAndBranchMapper mapper = session.getMapper(AVMTransactionAndLevelAndBranchMapper.class);
			
			result = mapper.insertNew(mapping);
			// The commit comes after the insert returns; the returned value is the mapper's
			// affected-row count.
			session.commit();
			
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			if(session!=null) 
				session.close();
		}
		
		return result;
	}
	
	public UUID getSubmitterBranchId(Map<String, Object> parameterMap) throws DraritorException{
		SqlSession session = null;
		UUID submitterBranchId = null;
		
		try{
			session = getSqlSession();
			AVMTransactionAndLevelAndBranchMapper mapper = session.getMapper(AVMTransactionAndLevelAndBranchMapper.class);
			
			// If no row matches, result is null and the lookup throws. That surfaces as the
			// database-access DraritorException, not as a null id.
			Map<String, Object> result = mapper.getSubmitterBranchId(parameterMap);
			// The "branchId" column must come back as a UUID; any other type fails the cast, which
			// is also reported as the database-access error.
			submitterBranchId = (UUID)result.get("branchId");
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			if(session!=null) session.close();
		}
		
		return submitterBranchId;
	}
	
	/**
	 * Uses the "avmEntity" session directly and declares no DraritorException.
	 */
	public Integer getTrxType(UUID avmId, UUID branchId){
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("avmId", avmId);
		parameterMap.put("branchId", branchId);
		
		SqlSession session = BasicHelper.getSqlSession("avmEntity");
		
		// A missing row gives null.
		Integer trxType;
		// With no catch here, exceptions from selectOne, including MyBatis TooManyResultsException
		// when more than one row matches, reach the caller unwrapped; the finally still closes the
		// session.
		try{
			trxType = session.selectOne("AVMTransactionTypeNodeMapping.getTrxType", parameterMap);
		}finally{
			session.close();
		}
		
		return trxType;
	}
	
	public AVMTransactionTypeNodeMapping mapAVMAndTransactionRelationToBranch(UUID avmId, int trxType, UUID branchId){
		SqlSession session = BasicHelper.getSqlSession("avmEntity");
		
		AVMTransactionTypeNodeMapping mapping = new AVMTransactionTypeNodeMapping();
		mapping.setAvmId(avmId);
		mapping.setTrxType(trxType);
		mapping.setBranchId(branchId);
		
		// Inserts by statement id on the "avmEntity" session and returns the mapping object built
		// from the arguments rather than a row count.
		session.insert("AVMTransactionTypeNodeMapping.insertNewAVMTransactionTypeNodeMapping", mapping);
		session.commit();
		session.close();
		
		return mapping;
	}
	
	public int mapAVMAndTransactionTypeAndBranch(AVMTransactionTypeNodeMapping mapping) throws DraritorException{
		SqlSession session = null;
		int result = 0;
		
		try{
			session = getSqlSession();
			AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
			
			// One insert and one commit; the result is the mapper's count for that single insert.
			result = mapper.insertNewMapping(mapping);
			session.commit();
			
			logger.info("done here");
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			if(session != null) 
				session.close();
		}
		
		return result;
	}
	
	public int insertMultipleNewMapping(List<AVMTransactionTypeNodeMapping> mappingList) throws DraritorException{
		SqlSession session = null;
		int result = 0;
		
		try{
			session = getSqlSession();
			AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
			
			// All inserts share one session and a single commit after the loop, so a failure on
			// any element means the commit is never reached. result is overwritten on each pass
			// and holds only the last insert's count: three mappings inserting one row each return
			// 1, not 3; an empty list inserts nothing and returns 0.
			for(AVMTransactionTypeNodeMapping mapping : mappingList){
				result = mapper.insertNewMapping(mapping);
			}
			
			session.commit();
			
			logger.info("done here");
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			if(session != null) 
				session.close();
		}
		
		return result;
	}
	
	public void deleteMappedAVMAndTrxTypeListAndBranch(UUID avmId, List<Integer> trxTypeList, UUID branchId) throws DraritorException{

		SqlSession session = null;
		

		
		try{
			session = getSqlSession();
			AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
			
			// Which rows are deleted is decided by the mapper's delete statement from these three
			// keys; the method returns nothing, so the caller gets no count of deleted rows.
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("avmId", avmId);
			parameterMap.put("trxTypeList", trxTypeList);
			parameterMap.put("branchId", branchId);
			
			mapper.deleteMappedAVMAndTrxTypeListAndBranch(parameterMap);
			session.commit();
			
			logger.info("done here");
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			if(session != null) 
				session.close();
		}
		

	}
	
	public List<AVMTransactionTypeNodeMapping> getMappedAVM(List<UUID> avmIdList) throws DraritorException{
		SqlSession session = null;
		List<AVMTransactionTypeNodeMapping> result = null;
		
		try{
			session = getSqlSession();
			AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
			
			// The whole id list goes under one key, so how several ids are matched is up to the
			// mapper SQL.
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("avmIdList", avmIdList);
			
			result = mapper.getMappedAVM(parameterMap);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			if(session != null)
				session.close();
		}
		
		return result;
	}
	
	public List<AVMTransactionTypeNodeMapping> searchMappedAVM(List<UUID> avmIdList, int offset, int limit) throws DraritorException{
		SqlSession session = null;
		List<AVMTransactionTypeNodeMapping> result = null;
		
		try{
			session = getSqlSession();
			AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
			
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("avmIdList", avmIdList);
			
			// RowBounds skips offset rows and returns at most limit of the rest: offset 20 and
			// limit 10 yields rows 21 to 30 in the query's result order.
			result = mapper.searchMappedAVMAndFunction(parameterMap, new RowBounds(offset, limit));
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			if(session != null)
				session.close();
		}
		
		return result;
	}
	
	public int countMappedAVM(List<UUID> avmIdList) throws DraritorException{
		SqlSession session = null;
		int result = 0;
		
		try{
			session = getSqlSession();
			AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
			
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			// Uses the same "avmIdList" key as searchMappedAVM, so a total count and a page can be
			// built from one id list.
			parameterMap.put("avmIdList", avmIdList);
			
			result = mapper.countMappedAVM(parameterMap);			
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			if(session != null)
				session.close();
		}
		
		return result;
	}
	
	public List<Integer> getTrxTypeListByAVMAndBranch(UUID avmId, UUID branchId) throws DraritorException{
		SqlSession session = null;
		List<Integer> result = null;
		
		try{
			session = getSqlSession();
			AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
			
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("avmId", avmId);
			parameterMap.put("branchId", branchId);
			
			// Returns the transaction types mapped for one avmId and branchId pair; no match gives
			// an empty list.
			result = mapper.getTrxTypeList(parameterMap);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			if(session != null)
				session.close();
		}
		
		return result;
	}
}
