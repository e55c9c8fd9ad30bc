/*
 * Builds encrypted posting files for unit trust redemptions and maps ICBS result rows back into
 * TransactionIcbs entries. generateRedemptionPostingFile loads pending and retry redemptions and
 * converts each into a RedemptionData record carrying the accounts and amount for its phase. It
 * then groups the records by currency and, for each group, writes one file, records a
 * SettlementProcess with one Settlement per record, encrypts the file and persists the batch
 * through PostingFileDAO. Redeemed dividends get their own file; other redemptions go to the P1,
 * P2 or P3 file by their current phase and retry flag. Dates are shifted forward by a configured
 * day offset when files are built, and shifted back when result rows are read.
 */
package draritor.avantrade.ut.model.helper;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.PostingFilePhase;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AES128Encrypt;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.ut.model.batch.ncbs.IHasCurrencyCodeProperty;
import draritor.avantrade.ut.model.batch.ncbs.RedemptionData;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsFile;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsProfileName;
import draritor.avantrade.ut.model.constant.BatchType;
import draritor.avantrade.ut.model.constant.BdgwCode;
import draritor.avantrade.ut.model.constant.IcbsCode;
import draritor.avantrade.ut.model.constant.SettlementType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.PostingFileDAO;
import draritor.avantrade.ut.model.dao.UTReferenceLookupDAO;
import draritor.avantrade.ut.model.domain.IcbsFile;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionIcbs;
import draritor.avantrade.ut.model.domain.TransactionPostingFile;
import draritor.avantrade.ut.model.engine.PostingFileEngine;
import draritor.avantrade.ut.model.util.TransactionFlowUtil;
import draritor.avantrade.ut.model.util.TransactionNoGenerator;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.context.ApplicationContext;

/**
 * Holds no state of its own: every DAO, generator and encryptor comes in as an argument, so the
 * static methods depend only on what callers pass and on the shared lookup tables they read.
 */
public class PostingFileGeneratorForRedmHelper {
    private static final Logger logger = LogManager.getLogger(PostingFileGeneratorForRedmHelper.class);
    private static final String EMPTY_STRING = "";
    private static final String SPACE = " ";
    /**
     * REMARK_REDEMPTION and REMARK_DIVIDEND become the second token of the description remark,
     * after REMARK_PREFIX, in getRemarkBatchOrder.
     */
    private static final String REMARK_REDEMPTION = "RED";
    private static final String REMARK_DIVIDEND = "DIV";
    private static final String ENGINE = "Engine";
    /**
     * Appended after the file-name prefix and the generated sequence number to form each batch
     * file name.
     */
    private static final String FILE_EXTENSION_HIT = ".HIT";
    private static final String REMARK_PREFIX = "MF";

    /**
     * Loads redemptions waiting for file generation and those stuck at status update, splits off
     * redeemed dividends, and writes the dividend file and the P1/P2/P3 files. It returns every
     * SettlementProcess created. Any failure other than a DraritorException is wrapped in one with
     * the manager error code.
     */
    public static List<SettlementProcess> generateRedemptionPostingFile(
            List<Short> trxTypes, Date settlementDate, String traceCode, AES128Encrypt encryptor, ApplicationContext applicationContext, String username)
            throws DraritorException {
        // Collects one SettlementProcess per written file, dividend files first and then the P1,
        // P2 and P3 files, in the order they are created.
        List<SettlementProcess> settlementProcesses = new ArrayList<>();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("{} BEGIN PostingFileGeneratorRedmHelper.generateRedemptionPostingFile", constructLogPrefix(traceCode, ENGINE));
                logger.debug("{} settlementDate: {}", constructLogPrefix(traceCode, ENGINE), settlementDate);
            }

            // get by application context
            PostingFileDAO postingFileDao = (PostingFileDAO) applicationContext.getBean("UTPostingFileDAO");
            ReferenceLookupDAO referenceLookupDao = (ReferenceLookupDAO) applicationContext.getBean("ReferenceLookupDAO");
            TransactionNoGenerator refFileNoGen = (TransactionNoGenerator) applicationContext.getBean("UTTransactionNoGenerator");
            ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) applicationContext.getBean("UTTransactionNoGenerator");

            // prepare data
            List<String> postingFilePhases = new ArrayList<>();
            postingFilePhases.add(PostingFilePhase.REDM_PF_P1_PRODUCT_POOL_TO_ESCROW.getCode());
            postingFilePhases.add(PostingFilePhase.REDM_PF_P2_ESCROW_TO_CUSTOMER.getCode());
            postingFilePhases.add(PostingFilePhase.REDM_PF_P3_ESCROW_TO_BRANCH_GL.getCode());


            SysParam redmP1FileNameSyspar = referenceLookupDao.getSysParamById(SysParamId.FILE_NAME_RED_P1_PRODUCT_POOL_TO_ESCROW);
            SysParam redmP2FileNameSyspar = referenceLookupDao.getSysParamById(SysParamId.FILE_NAME_RED_P2_ESCROW_TO_CUSTOMER);
            SysParam redmP3FileNameSyspar = referenceLookupDao.getSysParamById(SysParamId.FILE_NAME_RED_P3_ESCROW_TO_BRANCH_GL);
            SysParam redmDivFileNameSyspar = referenceLookupDao.getSysParamById(SysParamId.FILE_NAME_RED_DIV);

            // Index order matters: 0 is the dividend file name and 1, 2 and 3 are the P1, P2 and
            // P3 names that processNonDividendPostingFile reads by position.
            String[] redemptionFileNameList = { redmDivFileNameSyspar.getParamValue(),redmP1FileNameSyspar.getParamValue(),redmP2FileNameSyspar.getParamValue(),redmP3FileNameSyspar.getParamValue() };

            // Redemptions waiting for file generation and redemptions left at status update are
            // merged into one list, so both are written again in this run.
            List<TransactionPostingFile> redmList = getTransactionPostingFileRedemptionByPhases(
                    trxTypes, ProcessStatus.PRE_FILE_GENERATION.getCode(),postingFilePhases, postingFileDao, settlementDate, traceCode);

            List<TransactionPostingFile> redmRetryList = getTransactionPostingFileRedemptionByPhases(
                    trxTypes, ProcessStatus.PRE_UPDATE_STATUS.getCode(),postingFilePhases, postingFileDao, settlementDate, traceCode);

            if(redmRetryList != null && !redmRetryList.isEmpty()) redmList.addAll(redmRetryList);

            // Dividends are picked out by transaction type before the removeAll below, so each
            // redemption lands in exactly one of the two file families.
            List<TransactionPostingFile> redmDividendList =
                    redmList.stream().filter(red -> red.getTrxType().equals(TrxType.REDEEMED_DIVIDEND.getCode()))
                            .collect(Collectors.toList());

            // With isNcbsDate false the configured offset is added; with an offset of 1, a
            // settlement date of the 10th gives a file business date of the 11th. This shifted
            // date, not settlementDate, is what the file builders receive.
            Date ncbsDate = computeNcbsDate(settlementDate, traceCode, referenceLookupDao,false);

            // put into dividend file
            if(!redmDividendList.isEmpty()){
                // removeAll relies on equals of TransactionPostingFile to take the dividend
                // entries out of the non-dividend list.
                redmList.removeAll(redmDividendList);
                processDividendPostingFile(ncbsDate,traceCode,encryptor,username,
                        redmDividendList,referenceLookupDao,refFileNoGen, redemptionFileNameList[0],settlementProcesses,refNoGen, postingFileDao);
            }

            processNonDividendPostingFile(ncbsDate,traceCode,encryptor,username,
                    redmList,referenceLookupDao,refFileNoGen, settlementProcesses,refNoGen, postingFileDao,redemptionFileNameList);
        } catch (DraritorException ex) {
            logger.error("{} generateRedemptionPostingFile catch exception", constructLogPrefix(traceCode, ENGINE));
            logger.error(ex.getMessage(), ex);
            throw ex;
        } catch (Exception ex) {
            logger.error("{} generateRedemptionPostingFile catch exception", constructLogPrefix(traceCode, ENGINE));
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return settlementProcesses;
    }

    /**
     * The settlementDate parameter here receives the shifted file business date from
     * generateRedemptionPostingFile. Per currency, this method can write up to three files: P1 for
     * new and P1-retry records, and one retry file each for P2 and P3.
     */
    private static void processNonDividendPostingFile(Date settlementDate, String traceCode, AES128Encrypt encryptor,
                                                      String username, List<TransactionPostingFile> redmList, ReferenceLookupDAO referenceLookupDao,
                                                      TransactionNoGenerator refFileNoGen,List<SettlementProcess> settlementProcesses,ReferenceNoGenerator refNoGen,
                                                      PostingFileDAO postingFileDao,String[] nonDividendRedmFileName) throws DraritorException {

        // Each record's phase and retry flag are fixed during conversion and decide both its
        // amount and which pick below selects it.
        List<RedemptionData> redemptionDataList = convertTransactionPostingDataToNcbsData(redmList, settlementDate, referenceLookupDao);
        Map<String, List<RedemptionData>> recordListByCcy = groupByCurrencyCode(redemptionDataList);

        String redmFileNameP1 = nonDividendRedmFileName[1];
        String redmFileNameP2 = nonDividendRedmFileName[2];
        String redmFileNameP3 = nonDividendRedmFileName[3];

        // The map is a HashMap, so the order in which currencies are processed, and hence the file
        // and batch numbers they receive, is not fixed.
        for (Iterator<String> ccyIterator = recordListByCcy.keySet().iterator(); ccyIterator.hasNext(); ) {
            String ccy = ccyIterator.next();
            List<RedemptionData> dataList = recordListByCcy.get(ccy);

            // P1 = new (no phase) or P1 retry | P2, P3 = retry only
            if (!redmList.isEmpty()) {
                // Each pick is an exact match on the pair (current phase, retry flag). New records
                // have no phase, with a retry flag of null or 0. Retries carry their phase with a
                // flag of -1. A record matching none of these pairs, such as a P2 record with flag
                // 0, is written to no file.
                List<RedemptionData> redmP1newList = pickRedemptionsByPostingFilePhase(dataList, null, null);
                List<RedemptionData> redmP1newList2 = pickRedemptionsByPostingFilePhase(dataList, null, 0);
                List<RedemptionData> redmP1RetryList = pickRedemptionsByPostingFilePhase(dataList, PostingFilePhase.REDM_PF_P1_PRODUCT_POOL_TO_ESCROW.getCode(), -1);
                List<RedemptionData> redmP2RetryList = pickRedemptionsByPostingFilePhase(dataList, PostingFilePhase.REDM_PF_P2_ESCROW_TO_CUSTOMER.getCode(), -1);
                List<RedemptionData> redmP3RetryList = pickRedemptionsByPostingFilePhase(dataList, PostingFilePhase.REDM_PF_P3_ESCROW_TO_BRANCH_GL.getCode(), -1);

                List<RedemptionData> redmP1List = new ArrayList<>();
                redmP1List.addAll(redmP1newList);
                redmP1List.addAll(redmP1newList2);
                redmP1List.addAll(redmP1RetryList);

                // The P1 file goes through prepareAndGenerateFilePosting, which also copies the
                // record data into Transaction rows. The P2 and P3 retries below persist the
                // settlement process only, without transaction rows.
                if (!redmP1List.isEmpty()) { prepareAndGenerateFilePosting(settlementDate, traceCode, encryptor, username, refFileNoGen, redmFileNameP1, settlementProcesses, refNoGen, postingFileDao, redmP1List,false);}
                // generate retry file p2
                prepareAndGenerateFilePostingRetry(settlementDate, traceCode, encryptor, username, redmP2RetryList, refFileNoGen, redmFileNameP2, settlementProcesses, refNoGen, postingFileDao);
                // generate retry file p3
                prepareAndGenerateFilePostingRetry(settlementDate, traceCode, encryptor, username, redmP3RetryList, refFileNoGen, redmFileNameP3, settlementProcesses, refNoGen, postingFileDao);
            }
        }

    }

    /**
     * The order of steps matters. prepareSettlementProcess sets the flow and process status on
     * records that have no phase. Those statuses are then carried into the Transaction copies that
     * the DAO persists, together with the new settlement process. The encrypted file is written
     * before the database update.
     */
    private static void prepareAndGenerateFilePosting(Date settlementDate, String traceCode, AES128Encrypt encryptor, String username,
                                                      TransactionNoGenerator refFileNoGen, String redmFileName, List<SettlementProcess> settlementProcesses,
                                                      ReferenceNoGenerator refNoGen, PostingFileDAO postingFileDao,
                                                      List<RedemptionData> redmList,boolean isDividend) throws DraritorException{
        NcbsFile ncbsFile = prepareRedmNcbsFile(settlementDate, traceCode, refFileNoGen, redmFileName, redmList);
        SettlementProcess settlementProcess = SettlementProcess.spawn();
        prepareSettlementProcess(settlementProcesses, refNoGen, settlementProcess, redmList, ncbsFile, isDividend,username, traceCode, ProcessStatus.PRE_FILE_GENERATION);
        generateAndEncryptPostingFile(traceCode, ncbsFile, encryptor);
        // Must run after prepareSettlementProcess so that the copied transactions carry the
        // GENERATED flow status and PRE_FILE_POSTING process status set there.
        List<Transaction> transactions = updatedTransactionForNewAndDiv(redmList,traceCode);
        postingFileDao.updateSettlementRedemptionGeneratePostingFile(settlementProcess, transactions, traceCode);
    }

    /**
     * Copies properties with Spring BeanUtils by matching name and type, so only the
     * RedemptionData properties that Transaction also declares are carried over. An empty input
     * gives an empty list.
     */
    private static List<Transaction> updatedTransactionForNewAndDiv(List<RedemptionData> dataList, String traceCode){
        //to copy all redemption data into transaction properties for P1 and dividend
        List<Transaction> transactions = new ArrayList<>();
        if(!dataList.isEmpty()){
            for (RedemptionData trxPosting : dataList){
                Transaction transaction = Transaction.spawn();
                BeanUtils.copyProperties(trxPosting,transaction);
                if (logger.isDebugEnabled()) {logger.info("{} copied transaction property {}", constructLogPrefix(traceCode, ENGINE), transaction);}
                transactions.add(transaction);
            }

        }
        return transactions;
    }


    /**
     * The dividend path writes one dividend file per currency. Records are flagged as dividends,
     * so their settlements keep no P1 phase.
     */
    private static void processDividendPostingFile(Date settlementDate, String traceCode, AES128Encrypt encryptor,
                                                   String username, List<TransactionPostingFile> redmDivList, ReferenceLookupDAO referenceLookupDao,
                                                   TransactionNoGenerator refFileNoGen, String redmDivFileName,List<SettlementProcess> settlementProcesses, ReferenceNoGenerator refNoGen,
                                                   PostingFileDAO postingFileDao) throws DraritorException {

        List<RedemptionData> redemptionDataList = convertTransactionPostingDataToNcbsData(redmDivList, settlementDate, referenceLookupDao);
        Map<String, List<RedemptionData>> recordListByCcy = groupByCurrencyCode(redemptionDataList);

        for (Iterator<String> ccyIterator = recordListByCcy.keySet().iterator(); ccyIterator.hasNext();) {
            String ccy = ccyIterator.next();
            List<RedemptionData> dataList = recordListByCcy.get(ccy);
            // groupByCurrencyCode only creates a list when it adds an item, so this guard only
            // matters for the empty input case.
            if(dataList != null && !dataList.isEmpty()){
                prepareAndGenerateFilePosting(settlementDate, traceCode, encryptor, username, refFileNoGen, redmDivFileName, settlementProcesses, refNoGen, postingFileDao, dataList,true);
            }
        }
    }

    /**
     * Writes a retry file for P2 or P3 records and adds the new SettlementProcess to the shared
     * list. It passes null as the transaction list, so only the settlement side is persisted. Null
     * or empty input writes nothing and adds nothing.
     */
    public static void prepareAndGenerateFilePostingRetry(Date settlementDate, String traceCode, AES128Encrypt encryptor,
                                                          String username, List<RedemptionData> redmRetryList, TransactionNoGenerator refFileNoGen,
                                                          String redmFileName, List<SettlementProcess> settlementProcesses,ReferenceNoGenerator refNoGen, PostingFileDAO postingFileDao
    ) throws DraritorException {
        if(redmRetryList != null && !redmRetryList.isEmpty()){
            NcbsFile ncbsFile = prepareRedmNcbsFile(settlementDate, traceCode, refFileNoGen, redmFileName, redmRetryList);
            SettlementProcess settlementProcess = SettlementProcess.spawn();
            prepareSettlementProcess(settlementProcesses, refNoGen, settlementProcess, redmRetryList, ncbsFile, false, username, traceCode, ProcessStatus.PRE_FILE_GENERATION);
            generateAndEncryptPostingFile(traceCode, ncbsFile, encryptor);
            postingFileDao.updateSettlementRedemptionGeneratePostingFile(settlementProcess, null, traceCode);
        }
    }

    /**
     * Scheduler variant: the process status is PRE_FILE_POSTING rather than PRE_FILE_GENERATION,
     * and the process is returned instead of being added to a list. With null or empty input, it
     * returns a freshly spawned process with no fields filled and writes nothing.
     */
    public static SettlementProcess prepareAndGenerateFilePostingForScheduler(Date settlementDate, String traceCode, AES128Encrypt encryptor,
                                                                              String username, List<RedemptionData> redmRetryList, TransactionNoGenerator refFileNoGen,
                                                                              String redmFileName, ReferenceNoGenerator refNoGen, PostingFileDAO postingFileDao) throws DraritorException {

        SettlementProcess settlementProcess = SettlementProcess.spawn();
        if(redmRetryList != null && !redmRetryList.isEmpty()){
            NcbsFile ncbsFile = prepareRedmNcbsFile(settlementDate, traceCode, refFileNoGen, redmFileName, redmRetryList);
            // Passing null as the list makes prepareSettlementProcess skip adding the process to
            // any collection.
            prepareSettlementProcess(null, refNoGen, settlementProcess, redmRetryList, ncbsFile, false, username, traceCode, ProcessStatus.PRE_FILE_POSTING);
            generateAndEncryptPostingFile(traceCode, ncbsFile, encryptor);
            postingFileDao.updateSettlementRedemptionGeneratePostingFile(settlementProcess, null, traceCode);
        }
        return settlementProcess;
    }

    /**
     * Each call draws a new number from the file generation sequence, so two files never share a
     * name even within one currency. For example, a prefix P with sequence 0007 gives P0007.HIT.
     */
    private static NcbsFile prepareRedmNcbsFile(Date settlementDate, String traceCode, TransactionNoGenerator refFileNoGen, String redmFileName,
                                                List<RedemptionData> redmList) throws DraritorException {
        String lineSeparator = System.lineSeparator();
        String fileNo = refFileNoGen.generateFileGenNoSequence();
        String batchFileName = redmFileName + fileNo + FILE_EXTENSION_HIT;
        NcbsFile ncbsFile = NcbsFile.spawn(batchFileName, lineSeparator, EMPTY_STRING);
        ncbsFile.insertRedemptionRecords(redmList);

        if (logger.isDebugEnabled()) {
            logger.debug("{} redemption ncbsFile: {}", constructLogPrefix(traceCode, ENGINE), ncbsFile);
        }
        return ncbsFile;
    }

    /**
     * Fills the given process in place and builds one Settlement per record. It also changes the
     * records themselves: any record without a current phase gets the GENERATED flow status and
     * PRE_FILE_POSTING process status, which later callers copy into transactions.
     */
    private static void prepareSettlementProcess(List<SettlementProcess> settlementProcesses, ReferenceNoGenerator refNoGen,
                                                 SettlementProcess settlementProcessOnPhase, List<RedemptionData> redmDataList, NcbsFile ncbsFile,
                                                 boolean isDividend, String username,
                                                 String traceCode, ProcessStatus currentProcessStatus) throws DraritorException {
        UUID settlementId = UUID.randomUUID();
        String settlementNo = refNoGen.generateBatchNo(BatchType.SETTLEMENT_BATCH.getCode());
        // The serialized record list is stored on the process as its batch file, alongside the
        // file name, so the batch contents live both on disk and with the settlement.
        byte[] serializedData = PostingFileEngine.serializeObject(ncbsFile.getRecords());

        // The process status is looked up from the transaction flow table using the settlement trx
        // type and the given process status, so both generation and scheduler paths share one
        // mapping.
        String settlementProcessStatus = TransactionFlowUtil.getInstance().getFlowStatusByInputState(TrxType.SETTLEMENT.getCode(),
                currentProcessStatus.getCode());

        settlementProcessOnPhase.setSettlementId(settlementId);
        settlementProcessOnPhase.setModuleId(TransactionId.UT.toString());
        settlementProcessOnPhase.setSettlementType(SettlementType.REDEMPTION.getCode());
        settlementProcessOnPhase.setSettlementNo(settlementNo);
        settlementProcessOnPhase.setBatchFileName(ncbsFile.getFileName());
        settlementProcessOnPhase.setBatchFile(serializedData);
        settlementProcessOnPhase.setStatus(settlementProcessStatus);
        Date now = DateUtil.getTodaysDate();
        settlementProcessOnPhase.setCreatedDate(now);
        settlementProcessOnPhase.setCreatedBy(username);
        settlementProcessOnPhase.setLastUpdatedDate(now);
        settlementProcessOnPhase.setLastUpdatedBy(username);

        // prepare settlement
        List<Settlement> settlements = new ArrayList<>();
        // Every settlement in a newly written file starts as Generated with a retry flag of 0,
        // whether it came from a new or a retry record.
        short settlementStatus = SettlementStatus.Generated.getCode();
        short needRetry = 0;
        // trx flow & process status for the transaction after generating the p1/div file
        String trxFlowStatus = TransactionFlowStatus.GENERATED.getCode();
        String trxProcessStatus = ProcessStatus.PRE_FILE_POSTING.getCode();

        for (RedemptionData redemptionData : redmDataList) {
            Settlement settlement = new Settlement();
            BeanUtils.copyProperties(redemptionData, settlement);
            if (logger.isDebugEnabled()) {
                logger.info("{} copied settlement property {}", constructLogPrefix(traceCode, ENGINE),settlement);
            }
            settlement.setSettlementStatus(settlementStatus);
            settlement.setPostingFilePhaseNeedRetry(needRetry);

            // khusus untuk pembuatan file p1, currentPostingFilePhase null
            if(redemptionData.getCurrentPostingFilePhase() == null){
                if(!isDividend){
                    settlement.setPostingFilePhase(PostingFilePhase.REDM_PF_P1_PRODUCT_POOL_TO_ESCROW.getCode());
                }

                redemptionData.setTrxFlowStatus(trxFlowStatus);
                redemptionData.setProcessStatus(trxProcessStatus);
            } else settlement.setPostingFilePhase(redemptionData.getCurrentPostingFilePhase());
            if (logger.isDebugEnabled()) {logger.info("{} updated settlement property {}", constructLogPrefix(traceCode, ENGINE), settlement);}

            settlements.add(settlement);
        }
        settlementProcessOnPhase.setSettlements(settlements);

        // Null is passed only by the scheduler path, which returns the process itself instead.
        if(settlementProcesses != null) settlementProcesses.add(settlementProcessOnPhase);
    }


    /**
     * The same DAO query serves both the pending and the retry loads; only processStatus differs
     * between the two calls. Failures other than DraritorException are wrapped with the manager
     * error code.
     */
    public static List<TransactionPostingFile> getTransactionPostingFileRedemptionByPhases(List<Short> trxTypes,
                                                                                           String processStatus,
                                                                                           List<String> pfPhase,
                                                                                           PostingFileDAO postingFileDao, Date settlementDate,
                                                                                           String traceCode) throws DraritorException {
        List<TransactionPostingFile> list;
        try {
            if (logger.isDebugEnabled()) { logger.debug("{} start getTransactionPreFileGenWithNoPhase", constructLogPrefix(traceCode, ENGINE)); }
            list = postingFileDao.loadRedemptionsForP1OrP2Retry(trxTypes,processStatus, pfPhase, settlementDate);
        } catch (DraritorException ex) {
            logger.error("{} getTransactionPostingFileRedemptionByPhases catch exception", constructLogPrefix(traceCode, ENGINE));
            logger.error(ex.getMessage(), ex);
            throw ex;
        } catch (Exception ex) {
            logger.error("{} getTransactionPostingFileRedemptionByPhases catch exception", constructLogPrefix(traceCode, ENGINE));
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        if (logger.isDebugEnabled()) { logger.debug("{} end getTransactionPreFileGen", constructLogPrefix(traceCode, ENGINE)); }
        return list;
    }


    /**
     * Objects.equals lets null match null for both the phase and the retry flag. Passing (null,
     * null) therefore selects records whose flag is null, not those whose flag is 0.
     */
    private static List<RedemptionData> pickRedemptionsByPostingFilePhase(List<RedemptionData> redmList, String postingFilePhaseCode,Integer needRetry) {
        return redmList.stream()
                .filter(redm -> Objects.equals(redm.getCurrentPostingFilePhase(), postingFilePhaseCode)
                        && Objects.equals(redm.getCurrentPostingFilePhaseNeedRetry(), needRetry))
                .collect(Collectors.toList());
    }

    /**
     * The plain file is written under the plain-file resource directory, and its encrypted copy is
     * written under the posting output directory with the same name. The plain file is then
     * deleted; a failed delete is only logged and does not stop the run.
     */
    private static void generateAndEncryptPostingFile(String traceCode, NcbsFile ncbsFile, AES128Encrypt encryptor) throws DraritorException{
        String pathPlain = ContextHelper.getWorkingDirectory(ResourceHelper.getSettlementResource("enum.file.plain.file") +"/" + ncbsFile.getFileName()).getPath();
        String pathEncrypt = ContextHelper.getWorkingDirectory(ResourceHelper.getSettlementResource("enum.settlement.posting.file.out") +"/" + ncbsFile.getFileName()).getPath();
        FileUtil.writeFileNcbs(pathPlain, ncbsFile.generateTextContent(), traceCode);
        encryptor.encrypt(pathPlain, pathEncrypt);
        File file = new File(pathPlain);
        boolean success = file.delete();
        if (logger.isDebugEnabled()) { logger.info("{} generateAndEncryptPostingFile result: ", constructLogPrefix(traceCode, ENGINE)); }
        if (success) {logger.debug("file plain deleted");} else {logger.debug("file plain fail deleted");}
    }

    /**
     * Builds one record per transaction. The escrow and head office lookups are read once before
     * the loop, while the branch is read for every transaction. Any lookup that returns null here
     * fails with a NullPointerException, which generateRedemptionPostingFile wraps.
     */
    private static List<RedemptionData> convertTransactionPostingDataToNcbsData(List<TransactionPostingFile> trxList, Date settlementDate, ReferenceLookupDAO referenceLookupDao) throws DataAccessException {
        String ESCROW_ACCT_NO_IDR = "ESCROW_ACCT_NO_IDR";
        String ESCROW_ACCT_NO_USD = "ESCROW_ACCT_NO_USD";

        // Caches the GL branch lookup per upper-cased currency, so each currency queries the
        // ACCOUNT_CODE table only once per call.
        Map<String, LookupDetail> loadedLookupGlBranch = new HashMap<>();
        LookupDetail lookupEscrowIdr = referenceLookupDao.getLookupByCategoryAndCode(LookupCategory.JOURNAL, ESCROW_ACCT_NO_IDR);
        LookupDetail lookupBranchTypeHQ = referenceLookupDao.getLookupByCategoryAndCode(LookupCategory.BRANCH_TYPE, "KP");

        String accNoEscrowIdr = lookupEscrowIdr.getLookupValue();
        LookupDetail lookupEscrowUsd = referenceLookupDao.getLookupByCategoryAndCode(LookupCategory.JOURNAL, ESCROW_ACCT_NO_USD);

        String accNoEscrowUsd = lookupEscrowUsd.getLookupValue();
        List<RedemptionData> ncbsDataList = new ArrayList<>();
        for (TransactionPostingFile transaction : trxList) {
            RedemptionData data = RedemptionData.spawn();
            data.setTrxSettlementId(transaction.getTrxSettlementId());
            data.setTrxId(transaction.getTrxId());
            data.setProfileName(NcbsProfileName.IFSD2MC.getValue());
            data.setBusinessDate(settlementDate);
            data.setInterfaceType(NcbsProfileName.IFSD2MC.getInterfaceType());
            data.setGlNumber(null);
            Branch trxBranch = referenceLookupDao.getBranchById(transaction.getTrxBranchId());
            data.setCostCenter(trxBranch.getBranchCode());

            // Branches whose class equals the head office branch type use the BRANCH_DEFAULT_HQ
            // sysparam as cost center. If that sysparam is missing, the branch code stays.
            if(trxBranch.getBranchClass().equals(lookupBranchTypeHQ.getLookupDtlId())){
                SysParam branchDefault = referenceLookupDao.getSysParamById(SysParamId.BRANCH_DEFAULT_HQ);
                if(branchDefault != null) data.setCostCenter(branchDefault.getParamValue());
            }

            String applicationCode = "00";
            String applicationCodeDetail = "00";
            String ccy = transaction.getCurrencyCode().toUpperCase();
            data.setCurrencyCode(ccy);
            // GL branch account no per currency (P3)
            String accNoGlBranch = null;
            if (!loadedLookupGlBranch.containsKey(ccy)) {
                // The lookup code is the GL_BRANCH code, an underscore and the currency; for IDR
                // it is the GL_BRANCH code followed by _IDR.
                LookupDetail lookupGlBranch = referenceLookupDao.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_CODE, BdgwCode.GL_BRANCH.getCode().concat("_").concat(ccy));
                accNoGlBranch = lookupGlBranch.getLookupValue();
                loadedLookupGlBranch.put(ccy, lookupGlBranch);
            } else {
                accNoGlBranch = (loadedLookupGlBranch.get(ccy) == null)? null :loadedLookupGlBranch.get(ccy).getLookupValue();
            }

            // Only IDR uses the IDR escrow account; every other currency falls back to the USD
            // escrow account, both as source here and as target below.
            String accNoFrom = ("IDR".equals(ccy)) ? accNoEscrowIdr : accNoEscrowUsd;
            String currentPostingFilePhase = transaction.getPostingFilePhase();
            data.setCurrentPostingFilePhase(currentPostingFilePhase);

            // A null retry flag is stored as 0, so records from this method always carry a
            // non-null flag for the picks in processNonDividendPostingFile.
            int currentPostingFilePhaseNeedRetry = transaction.getPostingFilePhaseNeedRetry() != null ? transaction.getPostingFilePhaseNeedRetry()  : 0;
            data.setCurrentPostingFilePhaseNeedRetry(currentPostingFilePhaseNeedRetry);

            // P1 moves money out of the product redemption account, so new and P1 records are
            // debited there. P2, P3 and other phases are debited from escrow.
            if(currentPostingFilePhase == null || currentPostingFilePhase.equals(PostingFilePhase.REDM_PF_P1_PRODUCT_POOL_TO_ESCROW.getCode())){
                // if p1 or null, phase is p1. assign product redemption account no to accFrom
                accNoFrom = transaction.getProductRedAccountNo();
            }

            data.setAccountNoFrom(accNoFrom);
            data.setCurrencyNumericCode(transaction.getNumericCode() == null ? "000" : transaction.getNumericCode());

            // get data
            BigDecimal netAmount = transaction.getNetAmount().setScale(2, RoundingMode.HALF_UP);;
            BigDecimal feeAmount = transaction.getFeeAmount() != null ? transaction.getFeeAmount().setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
            BigDecimal settlementAmount = netAmount.add(feeAmount).setScale(2, RoundingMode.HALF_UP);

            BigDecimal taxAmount = transaction.getTaxAmount() != null ? transaction.getTaxAmount().setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
            BigDecimal feeAmountExcTax = feeAmount.subtract(taxAmount);

            BigDecimal amount = null;
            String productName = transaction.getProductName();
            String productExtCode = transaction.getProductExternalCode();
            data.setProductName(productName);

            String accNoTo = ("IDR".equals(ccy)) ? accNoEscrowIdr : accNoEscrowUsd;

            // Phase routing: P1 goes into escrow; P2 goes from escrow to the customer's settlement
            // account; P3 goes from escrow to the GL branch account and marks the detail code as
            // general ledger. Any other phase posts zero from escrow to escrow.
            if(currentPostingFilePhase ==null || currentPostingFilePhase.equals(PostingFilePhase.REDM_PF_P1_PRODUCT_POOL_TO_ESCROW.getCode())){
                amount = settlementAmount;
            } else if(currentPostingFilePhase != null && currentPostingFilePhase.equals(PostingFilePhase.REDM_PF_P2_ESCROW_TO_CUSTOMER.getCode())){
                amount = netAmount;
                accNoTo = transaction.getStlAccountNo();
            } else if(currentPostingFilePhase != null && currentPostingFilePhase.equals(PostingFilePhase.REDM_PF_P3_ESCROW_TO_BRANCH_GL.getCode())){
                accNoTo = accNoGlBranch;
                amount = feeAmountExcTax;
                applicationCodeDetail = IcbsCode.GENERAL_LEDGER.getCode();
            } else {
                amount = BigDecimal.ZERO;
            }

            // dividend always goes to the settlement account
            if(transaction.getTrxType().equals(TrxType.REDEEMED_DIVIDEND.getCode())) accNoTo = transaction.getStlAccountNo();

            data.setAccountNoTo(accNoTo);
            data.setAmount(amount);
            // Hyphens are removed from the transaction number; for example, AB-123 becomes AB123.
            // convertToNcbsDataScheduler and setTransactionIcbsData rebuild the number by putting
            // a hyphen back after the second character.
            String reference = transaction.getTrxNo().replace("-", EMPTY_STRING);


            data.setReference(reference);
            String remarkBatchOrder = transaction.getTrxType().equals(TrxType.REDEEMED_DIVIDEND.getCode()) ?
                    getRemarkBatchOrder(productExtCode, REMARK_DIVIDEND, transaction.getTrxNo()) :
                    getRemarkBatchOrder(productExtCode, REMARK_REDEMPTION, transaction.getTrxNo());

            data.setApplicationCode(applicationCode);
            data.setApplicationCodeDetail(applicationCodeDetail);
            data.setRemarkForDescription(remarkBatchOrder);

            ncbsDataList.add(data);
        }
        return ncbsDataList;
    }

    /**
     * The result is MF, a space, the type token, a space, the reference, two spaces and the
     * product code. For product ABC and reference AB-123, this gives "MF RED AB-123  ABC". The
     * reference keeps at most 22 characters and the product code at most 31. A null product code
     * leaves a single space after the two spaces.
     */
    private static String getRemarkBatchOrder(String productExternalCode, String remarkTrxType, String reference) {
        String referenceTrunc = reference.length() > 21 ? reference.substring(0, 22) : reference;
        String productExtCodeTrunc = SPACE;
        if(productExternalCode != null) productExtCodeTrunc = productExternalCode.length() > 30 ? productExternalCode.substring(0, 31) : productExternalCode;

        return new StringBuilder().append(REMARK_PREFIX).append(SPACE).append(remarkTrxType).append(SPACE).append(referenceTrunc).append(SPACE).append(SPACE).append(productExtCodeTrunc).toString();
    }

    /**
     * Rebuilds records for one phase from ICBS rows, using the escrow and branch GL accounts
     * passed in under the keys branchGl, escrowIdr and escrowUsd. Rows whose rebuilt transaction
     * number has no settlement are skipped. The business date is shifted forward by the same
     * offset used for new files.
     */
    public static List<RedemptionData> convertToNcbsDataScheduler(List<TransactionIcbs> transactionIcbsList,
                                                                  Date settlementDate,
                                                                  String currentPhase,
                                                                  Map<String, String> lookupAccountEscrowAndBranchGl,
                                                                  UTReferenceLookupDAO utReferenceLookupDao,
                                                                  String traceCode,
                                                                  ReferenceLookupDAO referenceLookupDao) throws DataAccessException {

        String accNoBranchGl = lookupAccountEscrowAndBranchGl.get("branchGl");
        List<RedemptionData> ncbsDataList = new ArrayList<>();
        Date ncbsDate = computeNcbsDate(settlementDate, traceCode, referenceLookupDao,false);

        for (TransactionIcbs icbs : transactionIcbsList) {
            // The reference must be at least two characters long. The hyphen is put back after the
            // second character, so AB123 becomes AB-123 for the settlement lookup.
            String trxNo = icbs.getReference().substring(0, 2) + "-" + icbs.getReference().substring(2);
            Settlement settlement = utReferenceLookupDao.getSettlementByUTTrxNo(trxNo);
            if (settlement != null) {
                Transaction transaction = utReferenceLookupDao.getTransactionDetailByTrxId(settlement.getTrxId());
                String settlementAccountNo = utReferenceLookupDao.getSettlementAccountNobyTrxId(settlement.getTrxId());

                // The fee is used unrounded but the tax is rounded to 2 decimals. The P3 skip test
                // below compares the fee itself, not the fee minus tax, with zero.
                BigDecimal feeAmount = transaction.getFeeAmount() != null ? transaction.getFeeAmount() : BigDecimal.ZERO;
                BigDecimal taxAmount = transaction.getTaxAmount() != null ? transaction.getTaxAmount().setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
                BigDecimal feeAmountExcTax = feeAmount.subtract(taxAmount);
                // if fee = 0 and phase = p3, skip it so no p3 record is generated
                if(PostingFilePhase.REDM_PF_P3_ESCROW_TO_BRANCH_GL.getCode().equals(currentPhase) && feeAmount.compareTo(BigDecimal.ZERO) == 0){
                    continue;
                }

                RedemptionData data = RedemptionData.spawn();
                data.setTrxSettlementId(settlement.getTrxSettlementId());
                data.setTrxId(transaction.getTrxId());
                data.setProfileName(NcbsProfileName.IFSD2MC.getValue());
                data.setBusinessDate(ncbsDate);
                data.setInterfaceType(NcbsProfileName.IFSD2MC.getInterfaceType());
                data.setGlNumber(null);
                data.setCostCenter(icbs.getCostCenter());
                data.setApplicationCode(icbs.getApplicationCode());
                // The detail code starts equal to the application code. Only the P3 branch below
                // replaces it with the general ledger code.
                data.setApplicationCodeDetail(icbs.getApplicationCode());
                data.setCurrencyCode(icbs.getCurrencyCode());
                data.setCurrentPostingFilePhase(currentPhase);
                data.setCurrentPostingFilePhaseNeedRetry(0);

                data.setAccountNoFrom(icbs.getAccountNo());
                // The currency code from the ICBS row is stored as the numeric currency code too,
                // with 000 when it is missing.
                data.setCurrencyNumericCode(icbs.getCurrencyCode() == null ? "000" : icbs.getCurrencyCode());

                BigDecimal amount = transaction.getNetAmount().setScale(2, RoundingMode.HALF_UP);
                String productName = icbs.getProductName();
                data.setProductName(productName);
                String accNoTo;

                if(PostingFilePhase.REDM_PF_P3_ESCROW_TO_BRANCH_GL.getCode().equals(currentPhase)) {
                    // phase p3, amount is fee amount excluding tax
                    // acc no from escrow, acc no to branch gl
                    String accNoFrom = "";
                    // On P3, the escrow source account is chosen by the row's currency code: 360
                    // selects escrowIdr, 840 selects escrowUsd, and any other code leaves an empty
                    // account number.
                    if("360".equals(icbs.getCurrencyCode())){
                        accNoFrom = lookupAccountEscrowAndBranchGl.get("escrowIdr");
                    } else if("840".equals(icbs.getCurrencyCode())){
                        accNoFrom = lookupAccountEscrowAndBranchGl.get("escrowUsd");
                    }

                    data.setAccountNoFrom(accNoFrom);
                    accNoTo = accNoBranchGl;
                    amount = feeAmountExcTax.setScale(2, RoundingMode.HALF_UP);
                    data.setApplicationCodeDetail(IcbsCode.GENERAL_LEDGER.getCode());
                } else accNoTo = settlementAccountNo;

                data.setAmount(amount);
                data.setAccountNoTo(accNoTo);

                String reference = icbs.getReference();
                data.setReference(reference);
                // The remark always uses the redemption token and the hyphenated transaction
                // number, even for rows whose transaction is a dividend.
                String remarkBatchOrder = getRemarkBatchOrder(icbs.getExternalCode(), REMARK_REDEMPTION, trxNo);
                data.setRemarkForDescription(remarkBatchOrder);

                ncbsDataList.add(data);
            }
        }
        return ncbsDataList;
    }

    /**
     * Parses one ICBS result row per map and appends a TransactionIcbs to icbsFile for each row
     * whose transaction has a settlement. Posted and rejected transaction numbers are collected
     * into trxNos and failedTrxNos. Every key read with toString must be present, except
     * minimumAmount and amountAccountCurrency, which are optional.
     */
    public static void setTransactionIcbsData(
            Map<String, Object>[] maps, BigDecimal decimal,
            List<String> trxNos, List<String> failedTrxNos,
            IcbsFile icbsFile, String traceCode, 
            ReferenceLookupDAO referenceLookupDAO, UTReferenceLookupDAO utReferenceLookupDAO, String currentPostingFilePhase) throws ParseException, DataAccessException {

        for (Map<String, Object> map : maps) {
            TransactionIcbs transactionIcbs = TransactionIcbs.spawn();
            transactionIcbs.setTrxUtIcbsId(UUID.randomUUID());
            transactionIcbs.setAccountNo(map.get("accountNo").toString());

            // Raw amounts are scaled by the decimal divisor; a raw 000000012345 with decimal 100
            // gives 123.45. BigDecimal.divide without a rounding mode throws ArithmeticException
            // when the quotient does not terminate, so the divisor must divide exactly, as a power
            // of ten does.
            BigDecimal transactionAmount = new BigDecimal(map.get("transactionAmount").toString().trim());
            transactionIcbs.setTransactionAmount(transactionAmount.divide(decimal));
            transactionIcbs.setCurrencyCode(map.get("currency").toString());
            transactionIcbs.setBranchCode(map.get("branchCode").toString());
            transactionIcbs.setCostCenter(map.get("costCenter").toString());
            transactionIcbs.setNoteCode(map.get("kodeNota").toString());
            transactionIcbs.setTransactionCode(map.get("transactionCode").toString());
            transactionIcbs.setApplicationCode(map.get("applicationCode").toString());
            transactionIcbs.setTransactionType(map.get("transactionType").toString());
            transactionIcbs.setReference(map.get("reference").toString());
            transactionIcbs.setTransactionStatus(map.get("status").toString());
            // The reference is trimmed before the hyphen is put back, while the stored reference
            // above keeps its original spacing.
            String trxNo = map.get("reference").toString().trim();
            trxNo = trxNo.substring(0, 2) + "-" + trxNo.substring(2);
            Settlement settlement = utReferenceLookupDAO.getSettlementByUTTrxNo(trxNo);
            if (settlement != null) {
            	transactionIcbs.setTrxSettlementId(settlement.getTrxSettlementId());
                // Only POSTED and REJECTED statuses are kept and collected into the two lists. Any
                // other status clears the row's transaction status, and its number goes into
                // neither list.
                if (map.get("status").toString().equals(IcbsCode.POSTED.getCode())) {
                    transactionIcbs.setTransactionStatus(map.get("status").toString());
                    trxNos.add(trxNo);
                } else if (map.get("status").toString().equals(IcbsCode.REJECTED.getCode())) {
                    transactionIcbs.setTransactionStatus(map.get("status").toString());
                    failedTrxNos.add(trxNo);
                } else {
                    transactionIcbs.setTransactionStatus(null);
                }

                // A blank reject code is stored as null, so callers can test the code for null
                // instead of for blanks.
                transactionIcbs.setRejectCode(map.get("rejectCode").toString().trim().isEmpty() ? null : map.get("rejectCode").toString().trim());
                transactionIcbs.setTransactionStatus1(map.get("status1").toString());
                transactionIcbs.setRejectCode1(map.get("rejectCode1").toString().trim().isEmpty() ? null : map.get("rejectCode1").toString().trim());

                // Dates arrive as ddMMyy, for example 150324 for the 15th of March 2024. They are
                // shifted back with isNcbsDate true, which undoes the offset added when the file
                // was built.
                Date ncbsTransactiondDate = new SimpleDateFormat("ddMMyy").parse(map.get("date").toString());
                Date realTransactionDate = computeNcbsDate(ncbsTransactiondDate, traceCode, referenceLookupDAO,true);
                transactionIcbs.setTransactionDate(realTransactionDate);

                if (map.get("minimumAmount") != null && !map.get("minimumAmount").toString().isEmpty()) {
                    BigDecimal minimumAmount = new BigDecimal(map.get("minimumAmount").toString());
                    transactionIcbs.setMinimumAmount(minimumAmount.divide(decimal));
                }

                transactionIcbs.setChequeNo(map.get("chequeNo").toString());

                Date ncbsPostingDate = new SimpleDateFormat("ddMMyy").parse(map.get("postingDate").toString());
                Date realPostingDate = computeNcbsDate(ncbsPostingDate, traceCode, referenceLookupDAO,true);

                transactionIcbs.setPostingDate(realPostingDate);
                transactionIcbs.setUserId(map.get("userId").toString());
                transactionIcbs.setSupervisorId(map.get("supervisorId").toString());
                transactionIcbs.setRemarks(map.get("remarks").toString());
                transactionIcbs.setCustomerName(map.get("name").toString());

                BigDecimal exchangeRate = new BigDecimal(map.get("exchangeRate").toString().trim());
                transactionIcbs.setExchangeRate(exchangeRate.divide(decimal));

                if (map.get("amountAccountCurrency") != null && !map.get("amountAccountCurrency").toString().isEmpty()) {
                    BigDecimal amountCurrency = new BigDecimal(map.get("amountAccountCurrency").toString().trim());
                    transactionIcbs.setAmountCurrency(amountCurrency.divide(decimal));
                }

                transactionIcbs.setIcbsCurrencyCode(map.get("icbsAccountCurrency").toString());

                // The actual posted amount is read only when the secondary status is P; otherwise
                // it is recorded as zero.
                if (transactionIcbs.getTransactionStatus1().equals("P")) {
                    BigDecimal actualAmount = new BigDecimal(map.get("actualAmountPosted").toString().trim());
                    transactionIcbs.setActualAmountPosted(actualAmount.divide(decimal));
                } else transactionIcbs.setActualAmountPosted(new BigDecimal(0));

                transactionIcbs.setActualFeePosted(new BigDecimal(0));

                // On P3 the whole transaction amount counts as the fee posted; on other phases the
                // fee posted stays zero.
                if(PostingFilePhase.REDM_PF_P3_ESCROW_TO_BRANCH_GL.getCode().equals(currentPostingFilePhase)){
                    transactionIcbs.setActualFeePosted(transactionAmount.divide(decimal));
                }

                transactionIcbs.setProductName(map.get("productName").toString());
                transactionIcbs.setIcbsFileName(icbsFile.getFileName());
                // Copies the final transaction status, after the POSTED or REJECTED check, so rows
                // with other statuses get a null file status.
                transactionIcbs.setIcbsFileStatus(transactionIcbs.getTransactionStatus());

                icbsFile.getTransactionIcbs().add(transactionIcbs);
            } else {
                logger.debug("{} transaction with reference {} is not exist.", constructLogPrefix(traceCode, ENGINE), trxNo);
            }
        }
    }


    /**
     * A missing NCBS_BUSINESS_DATE_DIFF sysparam means no shift. A non-numeric value throws
     * NumberFormatException. With a diff of 2, an outgoing date of the 10th becomes the 12th, and
     * an incoming 12th becomes the 10th again.
     */
    private static Date computeNcbsDate(final Date currentDate, final String traceCode, ReferenceLookupDAO refLookupDAO, boolean isNcbsDate) throws DataAccessException, NumberFormatException {
        final SysParam ncbsBusinessDateDiffSysPar = refLookupDAO.getSysParamById(SysParamId.NCBS_BUSINESS_DATE_DIFF);
        int ncbsBusinessDateDiff = ((ncbsBusinessDateDiffSysPar == null) ? 0 : Integer.parseInt(ncbsBusinessDateDiffSysPar.getParamValue()));
        if (logger.isDebugEnabled()) {
            logger.debug("{} ncbsBusinessDateDiffSysPar: {}", constructLogPrefix(traceCode, ENGINE), ncbsBusinessDateDiffSysPar);
            logger.debug("{} ncbsBusinessDateDiff: {}", constructLogPrefix(traceCode, ENGINE), ncbsBusinessDateDiff);
            logger.debug("{} currentDate: {}", constructLogPrefix(traceCode, ENGINE), currentDate);
        }

        // dates coming from ncbs are converted back, so the diff is applied in the opposite direction
        if(isNcbsDate) ncbsBusinessDateDiff = ncbsBusinessDateDiff * -1;
        final Date ncbsDate = DateUtil.addDays(currentDate, ncbsBusinessDateDiff);
        if (logger.isDebugEnabled()) {
            logger.debug("{} ncbsDate: {}", constructLogPrefix(traceCode, ENGINE), ncbsDate);
        }
        return ncbsDate;
    }

    /**
     * A null currency code becomes its own HashMap key. Lists keep the input order within each
     * currency, but the order of the currencies is not fixed.
     */
    private static <T extends IHasCurrencyCodeProperty> Map<String, List<T>> groupByCurrencyCode(final List<T> recordList) {
        final Map<String, List<T>> map = spawnEmptyHashMap();
        for (final T item : recordList) {
            final String ccy = item.getCurrencyCode();
            final List<T> list = map.computeIfAbsent(ccy, k -> spawnEmptyArrayList());
            list.add(item);
        }
        return map;
    }

    /**
     * Builds a prefix such as [T1][Engine]. traceCode must not be null, because String.concat
     * throws a NullPointerException on a null argument.
     */
    private static String constructLogPrefix(final String traceCode, final String layer) {
        return "[".concat(traceCode).concat("][").concat(layer).concat("]");
    }

    private static <T> List<T> spawnEmptyArrayList() {
        return new ArrayList<T>();
    }

    private static <K, V> Map<K, V> spawnEmptyHashMap() {
        return new HashMap<K, V>();
    }
}
