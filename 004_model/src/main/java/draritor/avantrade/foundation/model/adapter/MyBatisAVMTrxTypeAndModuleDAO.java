/*
 * Answers transaction-type and module queries, builds per-module task summaries, and also carries
 * the AVM, transaction type and branch mapping operations with the same statement ids and mapper.
 * Each call opens one SqlSession, does its work, commits only for writes and closes the session;
 * the wrapped methods log failures and rethrow them as DraritorException with the database-access
 * code. countTaskPerModule is the involved path: it seeds a zero counter for every module of a
 * group, adds each summarized transaction's count to the module its transaction type belongs to,
 * then fetches one WorkspaceTask per module whose total is above zero. No state is kept between
 * calls.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.domain.WorkspaceTask;
import draritor.avm.constants.AVMActionType;
import draritor.avm.constants.AVMReturnCode;
import draritor.avm.constants.TransactionStatusType;
import draritor.avm.domain.AVMSummarizedTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MyBatisAVMTrxTypeAndModuleDAO extends AVMAdapterMyBatisDAOHelper {

  private static final Logger logger = LogManager.getLogger(MyBatisAVMTrxTypeAndModuleDAO.class);

  /**
   * get trx types per module group
   *
   * @param moduleGroupId module group
   * @return
   * @throws DraritorException
   */
  public List<Integer> getTrxTypeListPerModuleGroup(int moduleGroupId) throws DraritorException {
    List<Integer> trxTypeList = null;
    SqlSession session = null;
    try {

      session = getSqlSession();
      TransactionAndModuleMapper mapper = session.getMapper(TransactionAndModuleMapper.class);
      // The module group id goes to the mapper as a bare int parameter rather than through a map.
      trxTypeList = mapper.getTrxTypeListPerModuleGroup(moduleGroupId);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
    return trxTypeList;
  }

  public List<HashMap<String, Object>> getListModule() throws DraritorException {
    List<HashMap<String, Object>> modules = null;
    SqlSession session = null;
    try {
      session = getSqlSession();
      TransactionAndModuleMapper mapper = session.getMapper(TransactionAndModuleMapper.class);
      // Each module row comes back as a HashMap of column name to value, with no conversion to a
      // domain type.
      modules = mapper.listModules();
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
    return modules;
  }

  /**
   * get summary per module
   *
   * @param avmSummarizedTransactionList  summarized transaction
   * @param moduleCode module group code
   * @return
   * @throws DraritorException
   */
  public List<WorkspaceTask> countTaskPerModule(List<AVMSummarizedTransaction> avmSummarizedTransactionList, int moduleCode) throws DraritorException {
    SqlSession session = null;
    List<WorkspaceTask> workspaceTaskList = null;
    try {

      session = getSqlSession();
      TransactionAndModuleMapper mapper = session.getMapper(TransactionAndModuleMapper.class);
      Map<String, Object> parameterMap = new HashMap<>();
      // These three entries, plus taskType and moduleId added later, form the parameters of every
      // getWorkspaceTask call in this method.
      parameterMap.put("readyForApprovalState", AVMActionType.READY_TO_APPROVE.getCode());
      parameterMap.put("inProgressState", TransactionStatusType.IN_PROGRESS.getCode());
      parameterMap.put("moduleGroup", moduleCode);

      // get module list, disini asumsi keys clash tidak ada
      List<Integer> moduleListPerGroup = mapper.getModulesPerModuleGroup(moduleCode);
      Map<String, Integer> summaryPerModule = new HashMap<>();
      for (Integer module : moduleListPerGroup) {
        // Every module of the group starts at 0 under its decimal string key, so modules with no
        // transactions are present but are skipped later.
        summaryPerModule.put(module.toString(), 0);
      }

      // One getModuleFromTrxType query runs per summary entry inside the same session. Example:
      // group modules 3 and 5; transaction types 10 (count 2) and 11 (count 4) in module 3; type
      // 12 (count 7) in module 9. The totals come out as 6 for module 3 and 0 for module 5, and
      // type 12 is dropped because module 9 is not in the group.
      for (AVMSummarizedTransaction summary : avmSummarizedTransactionList) {
        Integer moduleId = mapper.getModuleFromTrxType(summary.getTrxType());
        // A transaction type with no module, or with a module outside the seeded keys, is ignored
        // rather than getting a new counter.
        if (moduleId != null && summaryPerModule.containsKey(moduleId.toString())) {
          summaryPerModule.put(moduleId.toString(), summaryPerModule.get(moduleId.toString()) + summary.getCount());
        }
      }

      // Set once before the loop, using the same READY_TO_APPROVE code as readyForApprovalState.
      parameterMap.put("taskType", AVMActionType.READY_TO_APPROVE.getCode());
      workspaceTaskList = new ArrayList<>();
      // Iteration follows HashMap order, so the returned list has no defined order, and callers
      // that need one must sort it.
      Object[] keySet = summaryPerModule.keySet().toArray();
      for (int i = 0; i < keySet.length; i++) {
        int taskCount = summaryPerModule.get((String) keySet[i]);
        if (taskCount > 0) {
          // The shared map's moduleId is overwritten on each pass, so each query sees only the
          // current module, passed as a String.
          parameterMap.put("moduleId", ((String) keySet[i]));
          WorkspaceTask workspaceTask = mapper.getWorkspaceTask(parameterMap);
          // A module with a positive count but no workspace task row is left out; a found task
          // gets the total computed above, e.g. 6 for module 3.
          if (workspaceTask != null) {
            workspaceTask.setTaskCount(taskCount);
            workspaceTaskList.add(workspaceTask);
          }
        }
      }
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      if (session != null) {
        session.close();
      }
    }
    // On a normal return this is never null, because the list is created before the loop; with no
    // positive totals it is empty.
    return workspaceTaskList;
  }

  /**
   * Opens its own "avmEntity" session with no wrapping. A missing row gives null, and multiple
   * rows make selectOne throw.
   */
  public Integer getTrxType(UUID avmId, UUID branchId) {
    Map<String, Object> parameterMap = new HashMap<>();
    parameterMap.put("avmId", avmId);
    parameterMap.put("branchId", branchId);

    // Closed in the finally block whether selectOne returns or throws.
    SqlSession session = BasicHelper.getSqlSession("avmEntity");
    try {
      Integer trxType = session.selectOne("AVMTransactionTypeNodeMapping.getTrxType", parameterMap);
      return trxType;
    } finally {
      session.close();
    }
  }

  /**
   * Builds the mapping from the arguments, inserts it by statement id, commits and returns the
   * same object; exceptions pass through unwrapped.
   */
  public AVMTransactionTypeNodeMapping mapAVMAndTransactionRelationToBranch(UUID avmId, int trxType, UUID branchId) {
    SqlSession session = BasicHelper.getSqlSession("avmEntity");
    AVMTransactionTypeNodeMapping mapping = new AVMTransactionTypeNodeMapping();
    mapping.setAvmId(avmId);
    mapping.setTrxType(trxType);
    mapping.setBranchId(branchId);

    session.insert("AVMTransactionTypeNodeMapping.insertNewAVMTransactionTypeNodeMapping", mapping);
    // The commit comes before close, since close would roll back the uncommitted insert.
    session.commit();
    session.close();
    return mapping;
  }

  /**
   * @param mapping
   * @return
   * @throws DraritorException
   */
  public int mapAVMAndTransactionTypeAndBranch(AVMTransactionTypeNodeMapping mapping) throws DraritorException {
    SqlSession session = null;
    int result = 0;
    try {
      session = getSqlSession();
      AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
      result = mapper.insertNewMapping(mapping);
      // The returned number is the affected-row count of this single insert.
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
   * @param mappingList
   * @return
   * @throws DraritorException
   */
  public int insertMultipleNewMapping(List<AVMTransactionTypeNodeMapping> mappingList) throws DraritorException {
    SqlSession session = null;
    int result = 0;
    try {
      session = getSqlSession();
      AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
      // One commit after the loop makes the batch all-or-nothing within the session; result ends
      // as the last insert's count, e.g. 1 after three inserts, and 0 for an empty list.
      for (AVMTransactionTypeNodeMapping mapping : mappingList) {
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
      Map<String, Object> parameterMap = new HashMap<>();
      parameterMap.put("avmId", avmId);
      parameterMap.put("trxTypeList", trxTypeList);
      parameterMap.put("branchId", branchId);
      // trxTypeList is passed whole under one key together with the AVM and branch ids, and the
      // commit that follows makes the delete persist.
      mapper.deleteMappedAVMAndTrxTypeListAndBranch(parameterMap);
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
  }

  /**
   * @param avmIdList
   * @return
   * @throws DraritorException
   */
  public List<AVMTransactionTypeNodeMapping> getMappedAVM(List<UUID> avmIdList) throws DraritorException {
    SqlSession session = null;
    List<AVMTransactionTypeNodeMapping> result = null;
    try {
      session = getSqlSession();
      AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
      Map<String, Object> parameterMap = new HashMap<>();
      parameterMap.put("avmIdList", avmIdList);
      // Read-only query, so the session closes without a commit.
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
      // RowBounds skips offset rows and caps the result at limit, e.g. offset 0 and limit 25 give
      // the first 25 rows.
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
      // Same "avmIdList" key as searchMappedAVM, giving the total for paging.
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
   * @param avmId   {@link UUID}
   * @param branchId {@link UUID}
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
      // Returns every transaction type for the AVM and branch pair, unlike getTrxType, which
      // expects at most one.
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
}
