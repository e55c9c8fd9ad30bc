package draritor.avantrade.foundation.model.adapter;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AVMTransactionAndBranchMappingDAO extends AVMAdapterMyBatisDAOHelper {
	
	private static final Logger  logger = LogManager.getLogger(AVMTransactionAndBranchMappingDAO.class);

	public AVMTransactionAndBranchMappingDAO() {
		super();
	}



	/**
	 * Takes its session from BasicHelper rather than getSqlSession, and commits the insert in that
	 * session before closing it.
	 */
	public void insertNewAVMTransactionAndBranchMapping(AVMTransactionAndBranchMapping entity) {
		SqlSession session = BasicHelper.getSqlSession("avmEntity");
		session.insert("AVMTransactionAndBranchMapping.insertNewAVMTransactionAndBranchMapping", 
				entity);
		session.commit();
		session.close();
	}


	/**
	 * Returns null when no mapping row exists. Database errors are wrapped in DraritorException with
	 * ERROR_DATABASE_ACCESS, and the session is closed on every path.
	 */
	public UUID getBranchId(UUID avmTrxId) throws DraritorException	{
				
		SqlSession session = null;
		UUID branchId = null;
		
		try {
			session = this.getSqlSession();
			AVMTransactionAndBranchMapper aVMTransactionAndBranchMapper = 
					session.getMapper(AVMTransactionAndBranchMapper.class);
			
			Map<String,Object> paramMap = new HashMap<String,Object>();
			paramMap.put("avmTrxId", avmTrxId);
			Map<String,Object> resultMap = aVMTransactionAndBranchMapper.getBranchId(paramMap);
			if (null != resultMap)  {
				// The value under "branchId" is cast straight to UUID, so a row with a different
				// type throws and is rethrown as DraritorException.
				branchId = (UUID)resultMap.get("branchId");
			}
		}
		catch (Exception e)	{
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}
		finally {
			if (null != session) {
				session.close();
			}
		}
			
		return branchId;

	}
	
		
}
