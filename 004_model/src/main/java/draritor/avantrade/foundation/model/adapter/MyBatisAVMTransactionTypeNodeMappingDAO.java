/*
 * Stores and reads rows that tie an AVM id, a transaction type code and a branch id together,
 * using MyBatis. Every method opens its own SqlSession, runs one statement or mapper call (or a
 * loop of inserts), commits only when it writes, and closes the session before returning. The
 * mapper-based methods log any exception and rethrow it as DraritorException carrying the
 * database-access return code. getTrxType and mapAVMAndTransactionRelationToBranch instead use
 * BasicHelper with the "avmEntity" name and let MyBatis exceptions propagate. Apart from the
 * static logger no state is shared, so the methods can be called in any order.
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
 * class untuk mapping AVM transaction to node (cabang)
 */
public class MyBatisAVMTransactionTypeNodeMappingDAO extends AVMAdapterMyBatisDAOHelper {

  private static final Logger logger = LogManager.getLogger(MyBatisAVMTransactionTypeNodeMappingDAO.class);


  /**
   * Runs outside the shared helper session and the DraritorException wrapping. With no matching row
   * it returns null. MyBatis selectOne throws if more than one row matches.
   */
  public Integer getTrxType(UUID avmId, UUID branchId) {
    // The keys "avmId" and "branchId" are the parameter names the mapped statement reads, so
    // renaming them here breaks the query binding.
    Map<String, Object> parameterMap = new HashMap<>();
    parameterMap.put("avmId", avmId);
    parameterMap.put("branchId", branchId);

    // Closed in the finally block, so the session is released whether selectOne returns or throws.
    SqlSession session = BasicHelper.getSqlSession("avmEntity");
    try {
      Integer trxType = session.selectOne("AVMTransactionTypeNodeMapping.getTrxType", parameterMap);
      return trxType;
    } finally {
      session.close();
    }
  }

  /**
   * Builds a mapping object from the three arguments, inserts it through the named statement,
   * commits and returns that same object; exceptions from insert or commit reach the caller
   * unwrapped.
   */
  public AVMTransactionTypeNodeMapping mapAVMAndTransactionRelationToBranch(UUID avmId, int trxType, UUID branchId) {
    SqlSession session = BasicHelper.getSqlSession("avmEntity");
    AVMTransactionTypeNodeMapping mapping = new AVMTransactionTypeNodeMapping();
    mapping.setAvmId(avmId);
    mapping.setTrxType(trxType);
    mapping.setBranchId(branchId);

    session.insert("AVMTransactionTypeNodeMapping.insertNewAVMTransactionTypeNodeMapping", mapping);
    // The commit must come before close, because closing a MyBatis session with uncommitted
    // changes rolls them back and the row would not persist.
    session.commit();
    session.close();
    return mapping;
  }

  /**
   * mapping transaksi, avm dan branch
   *
   * @param mapping transaksi, avm dan branch
   * @return
   * @throws DraritorException
   */
  public int mapAVMAndTransactionTypeAndBranch(AVMTransactionTypeNodeMapping mapping) throws DraritorException {
    // Starts as null so the finally block can tell whether getSqlSession succeeded before closing.
    SqlSession session = null;
    int result = 0;
    try {
      session = getSqlSession();
      AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
      // setiap mapping di insertion
      result = mapper.insertNewMapping(mapping);
      // The commit sits inside try, so a failing commit is also logged and wrapped; result holds
      // the affected-row count reported by the insert, e.g. 1 for one new row.
      session.commit();
      logger.info("done here");
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      // Catching Exception turns every failure, checked or runtime, into one DraritorException
      // with the ERROR_DATABASE_ACCESS code, keeping the original as its cause.
      throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
    return result;
  }

  /**
   * insert banyak mapping
   *
   * @param mappingList list of mapping
   * @return
   * @throws DraritorException
   */
  public int insertMultipleNewMapping(List<AVMTransactionTypeNodeMapping> mappingList) throws DraritorException {
    SqlSession session = null;
    int result = 0;
    try {
      session = getSqlSession();
      AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
      // All inserts share one session and one commit, so if the third of five inserts throws, the
      // commit is skipped and the first two are rolled back when the session closes; an empty list
      // commits nothing and returns 0.
      for (AVMTransactionTypeNodeMapping mapping : mappingList) {
        // result is overwritten on each pass, so the return value is the row count of the last
        // insert only, e.g. 1 after inserting three mappings, not 3.
        result = mapper.insertNewMapping(mapping);
      }
      session.commit();
      logger.info("done here");
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
    return result;
  }

  /**
   * @param avmId
   * @param trxTypeList
   * @throws DraritorException
   */
  public void deleteMappedAVMAndTrxTypeListAndBranch(UUID avmId, List<Integer> trxTypeList, UUID branchId) throws DraritorException {
    SqlSession session = null;
    try {
      session = getSqlSession();
      AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
      // The whole trxTypeList goes in as one map entry, next to the AVM and branch ids that narrow
      // the delete.
      Map<String, Object> parameterMap = new HashMap<>();
      parameterMap.put("avmId", avmId);
      parameterMap.put("trxTypeList", trxTypeList);
      parameterMap.put("branchId", branchId);
      mapper.deleteMappedAVMAndTrxTypeListAndBranch(parameterMap);
      // The delete only persists once this commit succeeds; a failure before it leaves the rows
      // unchanged after close.
      session.commit();
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * Read-only, so there is no commit; the list comes straight from the mapper for the AVM ids
   * passed under "avmIdList".
   */
  public List<AVMTransactionTypeNodeMapping> getMappedAVM(List<UUID> avmIdList) throws DraritorException {
    SqlSession session = null;
    List<AVMTransactionTypeNodeMapping> result = null;
    try {
      session = getSqlSession();
      AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
      Map<String, Object> parameterMap = new HashMap<>();
      parameterMap.put("avmIdList", avmIdList);
      result = mapper.getMappedAVM(parameterMap);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
    return result;
  }

  /**
   * @param avmIdList
   * @param offset
   * @param limit
   * @return
   * @throws DraritorException
   */
  public List<AVMTransactionTypeNodeMapping> searchMappedAVM(List<UUID> avmIdList, int offset, int limit) throws DraritorException {
    SqlSession session = null;
    List<AVMTransactionTypeNodeMapping> result = null;
    try {
      session = getSqlSession();
      AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
      Map<String, Object> parameterMap = new HashMap<>();
      parameterMap.put("avmIdList", avmIdList);
      // RowBounds makes MyBatis skip offset rows and return at most limit rows, e.g. offset 20 and
      // limit 10 yield rows 21 to 30 of the result.
      result = mapper.searchMappedAVMAndFunction(parameterMap, new RowBounds(offset, limit));
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
    return result;
  }

  /**
   * @param avmIdList
   * @return
   * @throws DraritorException
   */
  public int countMappedAVM(List<UUID> avmIdList) throws DraritorException {
    SqlSession session = null;
    int result = 0;
    try {
      session = getSqlSession();
      AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
      Map<String, Object> parameterMap = new HashMap<>();
      parameterMap.put("avmIdList", avmIdList);
      // Uses the same "avmIdList" key as searchMappedAVM, so this count is the total a caller
      // pages through with offset and limit.
      result = mapper.countMappedAVM(parameterMap);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
    return result;
  }

  /**
   * get trx type based on avm and branch
   *
   * @param avmId    avm id
   * @param branchId branch id
   * @return
   * @throws DraritorException
   */
  public List<Integer> getTrxTypeListByAVMAndBranch(UUID avmId, UUID branchId) throws DraritorException {
    SqlSession session = null;
    List<Integer> result = null;
    try {
      session = getSqlSession();
      AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
      Map<String, Object> parameterMap = new HashMap<>();
      parameterMap.put("avmId", avmId);
      parameterMap.put("branchId", branchId);
      result = mapper.getTrxTypeList(parameterMap);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
    return result;
  }

  /**
   * @param avmId
   * @param branchId
   * @param trxTypeList
   * @return
   * @throws DraritorException
   */
  public int checkAvailableTrxTypeAtAnotherBranch(UUID avmId, UUID branchId, List<Integer> trxTypeList) throws DraritorException {
    SqlSession session = null;
    int result = 0;
    try {
      session = getSqlSession();
      AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
      Map<String, Object> parameterMap = new HashMap<>();
      parameterMap.put("avmId", avmId);
      parameterMap.put("branchId", branchId);
      parameterMap.put("trxTypeList", trxTypeList);
      // The count from countMappedTrxTypeAtAnotherBranch, built from all three keys, is returned
      // as is.
      result = mapper.countMappedTrxTypeAtAnotherBranch(parameterMap);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
    return result;
  }
}
