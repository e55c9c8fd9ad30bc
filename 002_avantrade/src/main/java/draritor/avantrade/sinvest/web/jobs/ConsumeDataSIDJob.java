/*
 * Consumes pipe-delimited SID response files from a local download folder, records a success or
 * failure for each customer through the DAOs, and moves handled files to an archive folder as
 * encrypted copies. updateCustomerSID drives a run. It first archives files outside the three
 * consumed prefixes. It then takes each KYC-ID-UP or KYC-IS-UP .txt that has a .fns partner,
 * splits its rows by status with processData, and pairs OK rows with the rows of the first IFU-KYC
 * file holding a matching client code. importSidIfuaCustomer writes SID uploads, fund unit account
 * numbers, queue statuses and fail reports, and its return code decides whether the matched files
 * are archived. encryptOnArchived writes the encrypted copy and deletes the plain file, so later
 * existence checks in the same run skip it.
 */
package draritor.avantrade.sinvest.web.jobs;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.dao.SingleIdentityDAO;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SingleIdentityFile;
import draritor.avantrade.foundation.model.domain.SingleIdentityUpload;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.UploadFailSidReport;
import draritor.avantrade.foundation.model.engine.AES256Encrypt;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.sinvest.model.dao.ExportDataDAO;
import draritor.avantrade.sinvest.model.dao.ImportDataDAO;
import draritor.avantrade.sinvest.model.dao.SinvestHtHImportFileDAO;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountUpload;
import draritor.avantrade.sinvest.model.domain.SinvestRegistrationData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps its DAOs and the SID upload state in instance fields, so sidFile lives as long as the
 * instance and is refilled on each import that carries success data.
 */
public class ConsumeDataSIDJob extends CommonEngine {
    private static final String KYC = "KYC";
    /**
     * Rows of these files are read at the matching step as SID, fund unit account number, name and
     * client code in columns 2 to 5.
     */
    private static final String IFU_KYC = "IFU-KYC";
    private static final String IFU = "IFU";
    /**
     * This prefix and KYC_IS_UP mark the response files whose rows end in client code and status;
     * only these start an import.
     */
    private static final String KYC_ID_UP = "KYC-ID-UP";
    private static final String KYC_IS_UP = "KYC-IS-UP";
    private static final String UP = "UP";
    private static final String DW = "DW";
    /**
     * Pairing a .txt with its .fns marker uses String.replace, which swaps every "txt" in the name
     * and not only the extension; e.g. KYC-ID-UP-1.txt pairs with KYC-ID-UP-1.fns.
     */
    private static final String TXT = "txt";
    private static final String FNS = "fns";
    private final ImportDataDAO importDataDAO = new ImportDataDAO();
    static final Logger logger = LogManager.getLogger(ConsumeDataSIDJob.class);
    /**
     * Shared by all imports on this instance; importSidIfuaCustomer sets its uploads, file name
     * and audit fields before insertSid.
     */
    private SingleIdentityFile sidFile = new SingleIdentityFile();
    /**
     * Replaced with a fresh list at the start of each import with success data, then attached to
     * sidFile.
     */
    private List<SingleIdentityUpload> sidUploads = new ArrayList<>();
    private final SinvestHtHImportFileDAO sinvestHtHImportFileDAO = new SinvestHtHImportFileDAO();
    private final ExportDataDAO exportDataDAO = new ExportDataDAO();

    public void updateCustomerSID () throws DraritorException, IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        ReferenceLookupDAO referenceLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
        String filePath = (referenceLookupDao.getSysParamById(SysParamId.LOCAL_DOWNLOAD_FOLDER).getParamValue());
        // A folder parameter may lack a trailing slash; one is added so file names can be appended
        // by plain concatenation, e.g. /data/in becomes /data/in/.
        filePath =  filePath.endsWith("/") ? filePath : new StringBuilder(filePath).append("/").toString();
        String archivePath = (referenceLookupDao.getSysParamById(SysParamId.LOCAL_ARCHIVE_DOWNLOAD_FOLDER).getParamValue());
        // The archive path gets the same trailing-slash rule, since archived names are built the
        // same way.
        archivePath =  archivePath.endsWith("/") ? archivePath : new StringBuilder(archivePath).append("/").toString();
        List<Object[]> kycData = null;
        List<Object[]> ifuKycData = null;
        File source = new File(filePath);
        // File.listFiles gives no fixed order, so which KYC and IFU-KYC file is handled first
        // follows the file system.
        File importedFiles[] = source.listFiles();
        // A random trace code ties together all log lines of one run.
        String traceCode = UUID.randomUUID().toString();
        logger.info("[{}] [JOB] files exist: {}",traceCode, importedFiles.length);
        // kycFile and ifuKycFile live outside the loop, so they keep values from earlier KYC files
        // in the same run.
        String kycFile = "";
        String ifuKycFile = "";
        if (importedFiles.length != 0){
            ReturnCode result = null;
            for (File file: importedFiles){
                // First pass: .fns partners share these prefixes and stay in place; every other
                // file is encrypted to the archive and deleted before any parsing.
                if(!file.getName().startsWith(IFU_KYC) && !file.getName().startsWith(KYC_ID_UP) && !file.getName().startsWith(KYC_IS_UP)){
                    logger.debug("[{}] [JOB] archiving unconsumed files {}",traceCode, file.getName());
                    encryptOnArchived(filePath+file.getName(), archivePath+file.getName(), traceCode);
                }
            }
            for (File file : importedFiles) {
                // The array was listed before the first pass, so this check skips files deleted
                // there or archived earlier in this loop.
                if (file.exists()) {
                    List<String[]> sidIfua = new ArrayList<>();
                    File fns = new File(filePath+file.getName().replace(TXT,FNS));
                    // A .txt without its .fns is left in the download folder, so the next run
                    // lists it again.
                    if((file.getName().startsWith(KYC_ID_UP) || file.getName().startsWith(KYC_IS_UP)) && file.getName().endsWith(TXT) && (fns.exists())){
                        List<String[]>  kycSuccessStatus = new ArrayList<>();
                        List<String[]> kycFailedStatus = new ArrayList<>();
                        kycData = processData(file.getPath());
                        kycFile = file.getName();
                        logger.debug("[{}] [JOB] getting the client code and response code from {}",traceCode,kycFile);
                        if(!kycData.isEmpty()){
                            for(Object[] data : kycData){
                                // Joins columns 3 to 5 with single spaces, e.g. Ana, M and Lee
                                // give "Ana M Lee"; the last two columns are client code and
                                // status.
                                String fullname = data[3] + " " +data[4]+" "+data[5];
                                // Only the exact text "OK" counts as success. Any other status is
                                // kept as the fail reason, giving rows of {client code, status or
                                // reason, full name}, the layout importSidIfuaCustomer reads for
                                // failed rows.
                                if(data[data.length-1].equals("OK")){
                                    kycSuccessStatus.add(new String[]{(String) data[data.length-2], (String) data[data.length-1], fullname});
                                } else {
                                    kycFailedStatus.add(new String[]{(String) data[data.length-2], (String) data[data.length-1], fullname});
                                }
                            }

                        }
                        logger.debug("[{}] [JOB] {} success sid {}; fail sid {}",traceCode,kycFile,kycSuccessStatus.size(),kycFailedStatus.size());
                        // Set per KYC file; it becomes true once any success row matches an
                        // IFU-KYC row.
                        boolean dataMatch = false;
                        if(!kycSuccessStatus.isEmpty()){
                            logger.debug("[{}] [JOB] kyc success not empty",traceCode);
                            // Collects success rows with no matching client code; it is rebuilt
                            // for each non-empty IFU-KYC file read.
                            List<String[]> kycSuccessRemoved = new ArrayList<>();
                            // look for the first IFU-KYC file holding a matching client code
                            for (File ifuFile : importedFiles) {
                                File ifuFns = new File(filePath+ifuFile.getName().replace(TXT,FNS));
                                // Only IFU-KYC .txt files with their .fns partner are read, and
                                // each one is parsed again for every KYC file.
                                if (ifuFile.getName().startsWith(IFU_KYC) && ifuFile.getName().endsWith(TXT) && (ifuFns.exists())) {
                                    logger.debug("[{}] [JOB] getting the sid and ifua from {}",traceCode,ifuFile.getName());
                                    ifuKycData = processData(ifuFile.getPath());
                                    if(!ifuKycData.isEmpty()){
                                        // Each success row is added before the scan and removed
                                        // again when it matches. Whatever remains has no matching
                                        // client code in the last non-empty file read.
                                        kycSuccessRemoved.clear();
                                        for(String[] successKyc : kycSuccessStatus){
                                            kycSuccessRemoved.add(successKyc);
                                            for(Object[] data : ifuKycData){
                                                // The client code is compared with column 5. One
                                                // success row can match several IFU-KYC rows, and
                                                // each match adds its own sidIfua entry.
                                                if(successKyc[0].equals(data[5])){
                                                    // Reorders to {client code, SID, fund unit account
                                                    // number, name}, the positions importSidIfuaCustomer
                                                    // reads as data[0] to data[3].
                                                    String[] matchedData = {(String) data[5], (String) data[2],(String) data[3], (String) data[4]};
                                                    sidIfua.add(matchedData);
                                                    ifuKycFile = ifuFile.getName();
                                                    dataMatch = true;
                                                    // List.remove compares arrays by identity, so it
                                                    // drops the row added just above; a second match for
                                                    // the same row finds nothing left to remove.
                                                    kycSuccessRemoved.remove(successKyc);
                                                }
                                            }
                                        }

                                    }
                                    // Stops only after a file with a match; files without one are
                                    // passed over and the next IFU-KYC file is tried.
                                    if(dataMatch){
                                        break;
                                    }
                                }
                            }
                            // When no IFU-KYC file was read, or every one was empty, the list is
                            // still empty although nothing matched. Refilling it with all success
                            // rows lets the branch below turn each into a failed row; e.g. 3 OK
                            // rows and no IFU-KYC file give 3 failed rows with empty reasons.
                            if (sidIfua.isEmpty() && kycSuccessRemoved.isEmpty()){
                                kycSuccessRemoved.addAll(kycSuccessStatus);
                            }
                            // Matched rows are imported here, and unmatched success rows are
                            // imported as failed rows with an empty reason. The four files are
                            // archived only when the import returns DATA_SUCCESSFULLY_UPDATE.
                            if(dataMatch){
                                for(String[] successButFailed : kycSuccessRemoved){
                                    // Unmatched success rows take an empty reason and keep the
                                    // name at index 2, the failed-row layout.
                                    kycFailedStatus.add(new String[]{successButFailed[0],"",successButFailed[2]});
                                }
                                result = importSidIfuaCustomer(kycFile, ifuKycFile, sidIfua, kycFailedStatus, traceCode);
                                logger.info("[{}] [JOB] returncodefromimportsidifuacustomer{}",traceCode,result);
                                // On any other return code, all four files stay in the download
                                // folder.
                                if(result.equals(ReturnCode.DATA_SUCCESSFULLY_UPDATE)){
                                    logger.debug("[{}] [JOB] archiving {} and {}",traceCode,kycFile,ifuKycFile);
                                    encryptOnArchived(filePath+kycFile, archivePath + kycFile, traceCode);
                                    // The .fns partners are archived along with the data files, so
                                    // the pair is not picked up again.
                                    encryptOnArchived(filePath+kycFile.replace(TXT,FNS), archivePath+kycFile.replace(TXT,FNS), traceCode);
                                    encryptOnArchived(filePath+ifuKycFile, archivePath+ifuKycFile, traceCode);
                                    encryptOnArchived(filePath+ifuKycFile.replace(TXT,FNS), archivePath+ifuKycFile.replace(TXT,FNS), traceCode);
                                }
                            } else {
                                logger.info("[{}] [JOB] No IFU-KYC files matched in {}", traceCode, kycFile);
                                logger.info("[{}] [JOB] kycsucessRemoved {}",traceCode,kycSuccessRemoved);
                                if(!kycSuccessRemoved.isEmpty()){
                                    for(String[] successButFailed : kycSuccessRemoved){
                                        // Removed by identity from the success list; each removed
                                        // row then joins the failed rows with an empty reason.
                                        kycSuccessStatus.remove(successButFailed);
                                        String[] kycRemovedToFailed = {successButFailed[0],"",successButFailed[2]};
                                        kycFailedStatus.add(kycRemovedToFailed);
                                    }
                                }
                            }
                        }
                        // Reached when nothing matched, including when the file had no OK rows.
                        // With null success data the import's result stays 0, so it returns
                        // DATA_FAILED_UPDATE, and that result is not checked; the KYC pair is
                        // archived anyway. A file with no rows at all is not archived.
                        if (!dataMatch && !kycFailedStatus.isEmpty()){
                            logger.debug("[{}] [JOB] kyc failed not empty : {}",traceCode, kycFailedStatus);
                            importSidIfuaCustomer(kycFile, null, null, kycFailedStatus,traceCode);
                            logger.debug("[{}] [JOB] archiving {}",traceCode,kycFile);
                            encryptOnArchived(filePath+kycFile, archivePath+kycFile,traceCode);
                            encryptOnArchived(filePath+kycFile.replace(TXT,FNS), archivePath+kycFile.replace(TXT,FNS),traceCode);
                        }
                    }
                }

            }
        }
    }
    /**
     * Opening errors (FileNotFoundException) reach the caller. An IOException while reading is
     * logged, and the rows read up to that point are returned.
     */
    private List<Object[]> processData(String filePath) throws FileNotFoundException {
        FileReader reader = new FileReader(filePath);
        BufferedReader br = new BufferedReader(reader);
        List<Object[]> data = new ArrayList<>();
        try {
            String currentLine;
            // The counter only marks the first line, so exactly one header line is skipped, even
            // in a file that holds only a header.
            int header = 1;
            int rowNum = 0;
            while ((currentLine = br.readLine()) != null) {
                if(header==1){
                    header++;
                } else {
                    // The pipe is escaped because split takes a regex. String.split drops trailing
                    // empty fields, so "C01|OK||" yields two elements, and callers indexing from
                    // the end see the last non-empty field.
                    String[] _row = currentLine.split("\\|");
                    data.add(_row);
                    rowNum++;
                }
                // Logs the whole accumulated list on every line, so the output grows with the
                // file.
                logger.info("current data {}",data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("ERROR PROCESSING DATA: ", e);
        } finally {
            try {
                // Both readers are closed in finally whatever happened while reading; close
                // failures are ignored.
                br.close();
            } catch (IOException ignored) {
                // ignored
            }
            try {
                reader.close();
            } catch (IOException ignored) {
                // ignored
            }
        }
        return data;
    }
    /**
     * Records one KYC response: success rows are {client code, SID, fund unit account number,
     * name} and failed rows are {client code, reason, name}. Null successKycData means a
     * failed-only import with no SID or fund account writes. Returns DATA_SUCCESSFULLY_UPDATE only
     * when the insert counts sum above zero and the queue status is not an error.
     */
    private ReturnCode importSidIfuaCustomer(String kycFile, String ifuKycFile, List<String[]> successKycData, List<String[]> failedKycData, String traceCode) {
        // Sums the counts returned by insertSid and updateInvFundUnitAccount.
        int result = 0;
        ReturnCode statusResult = null;
        try {
            InvestmentAccountMapping invAccountMapping = new InvestmentAccountMapping();
            List<InvestmentAccountUpload> invAccountUploadList = new ArrayList<>();
            List<UUID> processedCustomerUuidList = new ArrayList<>();
            List<UploadFailSidReport> failReport = new ArrayList<>();
            if(successKycData != null){
                sidUploads = new ArrayList<>();
                for(String[] data : successKycData) {
                    for(int i=0;i<data.length;i++){
                        logger.info("[{}] [JOB] data[{}] {}",traceCode, i,data[i]);
                    }

                    String clientCode = data[0];
                    String clientFullName = data[3];
                    // The name is trimmed and tried first together with the code. The code-only
                    // fallback keeps a row whose name differs, and a row with no customer is
                    // skipped and not counted as processed.
                    clientFullName = clientFullName.trim();
                    Customer customer = getCustomerByClientCode(clientCode,clientFullName);
                    if (customer == null) {
                        customer = getCustomerByClientCode(clientCode,null);
                        if (customer == null) {
                            logger.info("[{}] [JOB] Client Code {} Not Registered",traceCode, clientCode);
                            continue;
                        }
                    }
                    String sid = data[1];
                    String ifua = data[2];

                    logger.info("[{}] [JOB] customer : {}", traceCode, customer);
                    SingleIdentityUpload sidUpload = new SingleIdentityUpload();
                    // Each upload points at the current sidFile's id and gets its own random id.
                    sidUpload.setSingleIdentityFileId(sidFile.getSingleIdentityFileId());
                    sidUpload.setSingleIdentityId(UUID.randomUUID());
                    sidUpload.setCIF(customer.getCifBank());
                    sidUpload.setSID(sid);
                    sidUpload.setStatus("SUCCESS");
                    sidUpload.setDescription("");
                    // sidUploads is an instance field that is renewed on each call with success
                    // data, and its uploads are attached to sidFile below.
                    sidUploads.add(sidUpload);

                    // The file's fund unit account number is kept only when the client has at
                    // least one fund entry with an empty number; e.g. entries {"", "A1"} add an
                    // upload, while {"A1"} or no entries blank ifua.
                    List<String> invFund = importDataDAO.getInvFundByClientCode(clientCode);
                    boolean isContainEmptyIfuaNo = false;
                    for (String inv : invFund) {
                        if (StringUtil.isNullStr(inv)) {
                            isContainEmptyIfuaNo = true;
                            break;
                        }
                    }

                    if(!invFund.isEmpty()){
                        logger.info("[{}] [JOB] Processing client code : {}",traceCode,clientCode);
                        if(isContainEmptyIfuaNo){
                            InvestmentAccountUpload invAccountUpload = new InvestmentAccountUpload();
                            invAccountUpload.setClientCode(clientCode);
                            invAccountUpload.setInvFundUnitAccountNo(ifua);
                            invAccountUploadList.add(invAccountUpload);
                        } else {
                            logger.info("[{}] [JOB] Client code {} Already Have Investor Fund Unit Account",traceCode,clientCode);
                            ifua = "";
                        }

                    } else {
                        logger.info("[{}] [JOB] Client code {}{ Not found in sinvest mapping.",traceCode,clientCode);
                        ifua = "";
                    }
                    // Marks the queue mapping SUCCESS with the SID and whatever ifua is left,
                    // which is empty when no account was assigned.
                    exportDataDAO.updateKycQueueMappingStatus(customer.getCustomerId(), kycFile, sid, ifua, "SUCCESS", "","SCHEDULER");
                    logger.info("[{}] [JOB] SID Success {}",traceCode,clientCode);
                    processedCustomerUuidList.add(customer.getCustomerId());

                    // get last failed data report
                    SinvestRegistrationData sidFailedReport = exportDataDAO.selectSidFailedReport(customer.getCif());
                    // A report is built only for a customer with an earlier failed report. It
                    // keeps that report's date, is marked Success and has no reason.
                    if(sidFailedReport != null){
                        UploadFailSidReport report = new UploadFailSidReport();
                        report.setCif(customer.getCif());
                        report.setReportDate(sidFailedReport.getFailedReportDate());
                        report.setSidRegisterDate(new Date());
                        report.setSid(sid);
                        report.setFailedReason(null);
                        report.setRegistrationStatus("Success");
                        report.setIfua(ifua);

                        failReport.add(report);
                    }
                }
            }


            if(!failedKycData.isEmpty()){
                // Fail reasons are cut to 100 characters; e.g. a 130-character reason keeps its
                // first 100.
                int maxLengthReason = 100;
                for(String[] data : failedKycData) {
                    for(int i=0;i<data.length;i++){
                        logger.info("[{}] [JOB] data[{}] {}",traceCode, i,data[i]);
                    }

                    String clientCode = data[0];
                    String failedReason = data[1];
                    String clientFullName = data[2];
                    clientFullName = clientFullName.trim();
                    if(!StringUtil.isNullStr(failedReason) && failedReason.length() > maxLengthReason){
                        failedReason = failedReason.substring(0, maxLengthReason);
                    }
                    Customer customer = getCustomerByClientCode(clientCode,clientFullName);
                    if (customer == null) {
                        customer = getCustomerByClientCode(clientCode,null);
                        if (customer == null) {
                            logger.info("[{}] [JOB] Client Code {} Not Registered",traceCode, clientCode);
                            continue;
                        }
                    }

                    // Check if SID is already success registered based on
                    // response at SID Response File
                    SinvestRegistrationData regisData = exportDataDAO.selectKycStatusMapping(traceCode,
                            customer.getCustomerId(), kycFile);

                    // A null mapping is taken to mean the SID is already registered, and only a
                    // non-null one is set to FAILED. The customer is counted as processed either
                    // way.
                    if(regisData == null){
                        logger.info("[{}] [JOB] SID already success registered based on previous file response for {}",traceCode,clientCode);
                    } else {
                        logger.info("[{}] [JOB] SID Failed {}",traceCode, clientCode);
                        exportDataDAO.updateKycQueueMappingStatus(customer.getCustomerId(), kycFile, "", "", "FAILED", failedReason, "SCHEDULER");
                    }
                    processedCustomerUuidList.add(customer.getCustomerId());
                }
            }

            if(successKycData != null){
                // The SID file is named after the IFU-KYC file, since that file supplied the SIDs.
                sidFile.setSidUploads(sidUploads);
                sidFile.setFilename(ifuKycFile);
                sidFile.setCreatedBy("Scheduler");
                sidFile.setCreatedDate(new Date());
                sidFile.setLastUpdatedBy("Scheduler");
                sidFile.setLastUpdatedDate(new Date());
                sidFile.setLastApprovedBy("Scheduler");
                sidFile.setLastApprovedDate(new Date());
                sidFile.setLastVersionDate(new Date());
                // The fund account mapping gets a fresh random id and carries only the uploads
                // collected above.
                invAccountMapping.setMappingId(UUID.randomUUID());
                invAccountMapping.setFileName(ifuKycFile);
                invAccountMapping.setInvUploads(invAccountUploadList);
                invAccountMapping.setCreatedBy("Scheduler");
                invAccountMapping.setCreatedDate(new Date());
                invAccountMapping.setLastUpdatedBy("Scheduler");
                invAccountMapping.setLastUpdatedDate(new Date());
                SingleIdentityDAO singleIdentityDAO = (SingleIdentityDAO) ContextHelper.getApplicationContext().getBean("singleIdentityDAO");
                logger.info("[{}] [JOB] inserting new sid",traceCode);
                // Both write counts add into result, so one positive count is enough for the
                // success branch of the return.
                result += singleIdentityDAO.insertSid(sidFile);
                logger.info("[{}] [JOB] inserting new ifua",traceCode);
                result += importDataDAO.updateInvFundUnitAccount(invAccountMapping);
            }

            // Every customer found, success or failed, has its last-update data refreshed.
            if (!processedCustomerUuidList.isEmpty()){
                logger.info("[{}] [JOB] updating customer generated status",traceCode);
                exportDataDAO.updateLastUpdateCustomerDataWithoutSID(processedCustomerUuidList, "SCHEDULER");
                if (!failReport.isEmpty()) {
                    int maxLengthFailedReason = 100;
                    for (UploadFailSidReport uploadFailSidReport : failReport) {
                        uploadFailSidReport.setLastUpdatedBy("SCHEDULER");
                        uploadFailSidReport.setLastUpdatedDate(new Date());
                        // The same 100-character limit is applied to report reasons before they
                        // are inserted.
                        if(!StringUtil.isNullStr(uploadFailSidReport.getFailedReason()) && uploadFailSidReport.getFailedReason().length() > maxLengthFailedReason){
                            String newReason = uploadFailSidReport.getFailedReason().substring(0, maxLengthFailedReason);
                            uploadFailSidReport.setFailedReason(newReason);
                        }
                    }

                    importDataDAO.insertFailSidGenerationData(failReport);
                }
            }
            logger.info("[{}] [JOB] updating queue status",traceCode);
            // The queue entry for the KYC file is marked consumed whenever no exception came
            // first, for success and failed-only imports alike.
            statusResult = sinvestHtHImportFileDAO.updateSinvestHtHQueueStatusConsumed(kycFile);

        } catch (DraritorException e) {
            // A DraritorException is logged and not rethrown, so the caller sees only the return
            // code.
            logger.error("[{}] [JOB] there is exception cause by {}", traceCode,e.getMessage());
        }
        // With result at 0 the check stops there and returns DATA_FAILED_UPDATE without reading
        // statusResult.
        return ((result > 0) && !Objects.requireNonNull(statusResult).isError()) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE ;
    }


    /**
     * A non-null name is passed through StringUtil.wrappedByWildCard for the combined lookup; a
     * null name means a lookup by code only. DraritorException propagates unchanged. Any other
     * exception is logged and wrapped with the ERROR_MANAGER code.
     */
    public Customer getCustomerByClientCode(String clientCode, String clientFullName) throws DraritorException {
        try {
            Customer result;
            if(clientFullName!=null){
                // StringUtil.wrappedByWildCard is applied to the name passed in; the calls in this
                // class pass it already trimmed.
                result = importDataDAO.getCustomerByClientCodeAndName(clientCode,StringUtil.wrappedByWildCard(clientFullName));
            }else {
                result = importDataDAO.getCustomerByClientCode(clientCode);
            }
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Writes an encrypted copy and only then deletes the plain file. If the password lookup or the
     * encryptor throws, the method exits before the delete and the plain file stays.
     */
    private void encryptOnArchived(String pathPlain, String pathEncrypt, String traceCode) throws DataAccessException, NoSuchAlgorithmException, InvalidKeySpecException {
        ReferenceLookupDAO referenceLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
        // The password is read again from the system parameters on every call.
        SysParam password = referenceLookupDao.getSysParamById(SysParamId.ARCHIVED_ENCRYPT_PASSWORD);
        AES256Encrypt encryptor = new AES256Encrypt(password.getParamValue());
        encryptor.encrypt(pathPlain, pathEncrypt);
        File file = new File(pathPlain);
        // A failed delete is only logged; the plain file stays in the download folder and the next
        // run's listing picks it up again.
        boolean success = file.delete();
        if (logger.isDebugEnabled()){
            logger.info("[{}] [JOB] encryptOnArchived {} result: {}",traceCode,pathPlain,success);
        }
        if (success) {
            logger.debug("[{}] [JOB] file plain deleted",traceCode);
        } else {
            logger.debug("[{}] [JOB] file plain fail deleted",traceCode);
        }
    }
}
