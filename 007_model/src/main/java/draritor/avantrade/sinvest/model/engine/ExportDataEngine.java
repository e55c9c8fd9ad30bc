/*
 * Builds pipe-delimited text exports from customer, account, transaction and dividend data, and
 * pushes scheduled KYC files to a remote SFTP host. processExportFile and
 * generateAndExportKycToSinvest are the entry points. Before generating anything, both load the
 * company profile and its bank into the shared companyProfile and bank fields, which several row
 * builders read for BI member codes and the bank country. Each generator fetches records through
 * the DAO-backed helpers and maps internal codes through getMappingValue and the lookup helpers.
 * It appends one CRLF-terminated line per record to a string that starts with an empty line, and
 * hands the whole text to writeFile. For scheduled KYC, generateKYCData writes GENERATED-prefixed
 * .txt files with empty .fns markers into the local upload folder; uploadFileToStH then sends one
 * complete pair, archives it encrypted, queues it and renames it in the database, and
 * checkExistingProgress decides whether an upload may start.
 */
package draritor.avantrade.sinvest.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.CustomerContactType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.dao.SingleIdentityDAO;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.UploadFailSidReport;
import draritor.avantrade.foundation.model.engine.AES256Encrypt;
import draritor.avantrade.foundation.model.engine.AriaEngine;
import draritor.avantrade.foundation.model.engine.BankEngine;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.CompanyProfileEngine;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.file.SFTPClient;
import draritor.avantrade.sinvest.model.constant.SinvestMappingCategories;
import draritor.avantrade.sinvest.model.dao.ExportDataDAO;
import draritor.avantrade.sinvest.model.dao.InvestmentAccountMappingDAO;
import draritor.avantrade.sinvest.model.dao.SinvestHtHImportFileDAO;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.domain.KycQueueData;
import draritor.avantrade.sinvest.model.domain.OptionalReinvestDividend;
import draritor.avantrade.sinvest.model.domain.ReinvestedGenerate;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zul.Messagebox;

/**
 * Extends CommonEngine, whose setCreatedDate and setLastUpdatedDate stamp the queue record in
 * addKycQueue. Besides the two DAOs, the only instance state is companyProfile and bank. Both are
 * reassigned on every processExportFile call and on the generate branch of
 * generateAndExportKycToSinvest, so concurrent calls on one instance overwrite each other's
 * values.
 */
public class ExportDataEngine extends CommonEngine {
	
	/**
	 * Created directly and replaceable through setExportDataDAO. Almost every query, queue insert
	 * and status update in this class goes through it, so a replacement must support all of those
	 * calls.
	 */
	private ExportDataDAO exportDataDAO = new ExportDataDAO();
	
	/**
	 * Read only by checkExistingProgress, which takes the next generated file name from it and
	 * checks the date embedded in that name.
	 */
	private final SinvestHtHImportFileDAO sinvestHtHImportFileDAO = new SinvestHtHImportFileDAO();
	/**
	 * File type codes accepted by processExportFile. They are compared ignoring case, so "kyc_new"
	 * selects the same branch as KYC_NEW.
	 */
	private static final String KYC_NEW = "KYC_NEW";
	private static final String KYC_EDIT = "KYC_EDIT";
	private static final String INV = "INV";
	private static final String RED = "RED";
	private static final String TRX = "TRX";
	private static final String SWC = "SWC";
	private static final String ARIA = "ARIA";
	
	/**
	 * The dotted extensions are used to build and rewrite file names. TXT and FNS below have no
	 * dot: they are compared with FilenameUtils.getExtension and passed to writeFile as its file
	 * type.
	 */
	private static final String EXT_TXT = ".txt";
	private static final String EXT_FNS = ".fns";

	/**
	 * Base names for the manual KYC exports. generateKYCData appends its fileType argument, so a
	 * KYC_NEW export writes KYC_Data_Upload_Personal_New.txt and
	 * KYC_Data_Upload_Corporate_New.txt.
	 */
	private static final String KYC_DATA_UPLOAD_PERSONAL = "KYC_Data_Upload_Personal_";
	private static final String KYC_DATA_UPLOAD_CORPORATE = "KYC_Data_Upload_Corporate_";

	/**
	 * Personal and corporate markers. A generated local file ends in the marker plus .txt, and the
	 * uploaded remote file starts with it. checkExistingProgress reads the eight characters right
	 * after the marker as a yyyyMMdd date, so upload names must keep the timestamp directly after
	 * the prefix.
	 */
	private static final String KYC_ID_UP = "KYC-ID-UP-";
	private static final String KYC_IS_UP = "KYC-IS-UP-";
	/**
	 * Prefix of locally generated KYC files that still await upload. uploadFileToStH ignores every
	 * upload-folder file whose name does not start with it.
	 */
	private static final String GENERATED = "GENERATED";
	private static final String TXT = "txt";
	private static final String FNS = "fns";

	/**
	 * Folder writeFile uses when given an empty customPath, which is the case for every manual
	 * export in this class.
	 */
	private static final String SINVEST_EXPORT_PATH = "/home/avantradeapps/files/exported/SINVEST/";
	
	private static final int SKNBI = 1;
	private static final int RTGS = 2;
	private static final int NA = 3;
	
	/**
	 * Document type codes passed to getCustomerIdByIdType. KTP holds "NID" and is used with PAS
	 * for personal customers, depending on citizenship; SIUP is used for corporate customers.
	 */
	private final String KTP = "NID";
	private final String PAS = "PAS";
	private final String NPWP = "NPWP";
	private final String SIUP = "SIUP";
	
	/**
	 * Currency filter for the settlement accounts included in a KYC row. generateKYCData passes
	 * all three to loadSettAccByCustIdAndCurrency for each customer.
	 */
	private final String IDR = "IDR";
	private final String USD = "USD";
	private final String EUR = "EUR";
	
	static final Logger logger = LogManager.getLogger(ExportDataEngine.class);
	
	/**
	 * Assigned by the entry points before any generator runs. generateKYCData,
	 * generateSettAccountData and generateTransactionData read bank for the BI member and BIC
	 * codes; the first two also read companyProfile for the country written with each settlement
	 * account.
	 */
	CompanyProfile companyProfile;
	Bank bank;
	
	private static final String DIV = "DIV";
	/**
	 * Every generated body starts with this line break, so each export file begins with an empty
	 * line. generateKYCData also compares its accumulated text against it to tell whether any row
	 * was appended.
	 */
	private static final String EMPTY_LINE = "\r\n";
	
	/**
	 * Values written into the fee charge fund column of switching rows. OUT is the default; IN is
	 * used when determineFeeChargeFundType finds the switch-out product flagged for switch-in
	 * charging.
	 */
	private static final String SWITCHING_FEE_CHARGE_FUND_OUT = "1";
	private static final String SWITCHING_FEE_CHARGE_FUND_IN = "2";

	/**
	 * Replaces the DAO used for all reads and writes here; sinvestHtHImportFileDAO stays the
	 * instance created with this object.
	 */
	public void setExportDataDAO(ExportDataDAO exportDataDAO) {
		this.exportDataDAO = exportDataDAO;
	}
	
	/**
	 * Loads the company profile and bank into the shared fields, then runs one generator chosen by
	 * fileType and returns its result code. An unrecognised fileType writes nothing and returns
	 * null. beginDate and endDate bound the selection for every type. invManagerId and
	 * invManagerCode are passed on only for ARIA, and productId and reinvestType only for DIV.
	 */
	public ReturnCode processExportFile(String fileType, Date beginDate, Date endDate, UUID invManagerId, String invManagerCode, UUID productId, Short reinvestType, String traceCode) throws DraritorException, FileNotFoundException, IOException {
		ReturnCode result = null;
		// These lookups run before the type check, so even an unknown fileType needs a loadable
		// company profile and bank.
		companyProfile = ((CompanyProfileEngine)ContextHelper.getApplicationContext().getBean(
				"companyProfileEngine")).getCompanyProfile();
		BankEngine bankEngine = (BankEngine)ContextHelper
				.getApplicationContext().getBean("bankEngine");
		bank = bankEngine.loadBankDetail(companyProfile.getBankId());
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		logger.info("[{}] [ENGINE] {}", new Object[] { traceCode, "fileType : " + fileType });
		// KYC_NEW and KYC_EDIT differ only in which customers they select and in the word appended
		// to the file names. Both run generateKYCData in manual mode, writing to
		// SINVEST_EXPORT_PATH rather than the upload folder.
		if (fileType.equalsIgnoreCase(KYC_NEW)) {
			List customerList = searchCustomerWithoutSid(beginDate, endDate, traceCode);
			logger.info("[{}] [ENGINE] customer list size for kyc new {}", traceCode, customerList.toString());
			result = generateKYCData(customerList, "New", false, traceCode);
		} else if (fileType.equalsIgnoreCase(KYC_EDIT)) {
			List customerList = searchCustomerWithSid(beginDate, endDate, traceCode);
			logger.info("[{}] [ENGINE] customer list size for kyc amendement {}", traceCode, customerList.toString());
			result = generateKYCData(customerList, "Amendement", false, traceCode);
		} else if (fileType.equalsIgnoreCase(INV)) {
			List invAccountList = searchInvAccountByDate(beginDate, endDate, traceCode);
			result = generateInvAccountData(invAccountList);
		} else if (fileType.equalsIgnoreCase(RED)){
			// Redemption payment accounts are exported for every currency the reference lookup
			// returns, whereas KYC generation limits settlement accounts to IDR, USD and EUR.
			List<String> currencyCode = new ArrayList<String>();
			List<Currency> currencyList = referenceLookupEngine.getCurrencies();
			for(Currency currency: currencyList){
				currencyCode.add(currency.getCurrencyCode());
			}
			List settAccountList = loadSettAccByDateAndCurrency(beginDate, endDate, currencyCode);
			result = generateSettAccountData(settAccountList);
		} else if (fileType.equalsIgnoreCase(TRX)) {
			// Subscription, redemption and RSP transactions go into one order file, which
			// generateTransactionData writes from this list.
			List trxTypes = new ArrayList();
			
			trxTypes.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
			trxTypes.add(Short.valueOf(TrxType.REDEMPTION.getCode()));
			trxTypes.add(Short.valueOf(TrxType.RSP.getCode()));
			
			List transactionList = listTransactionByDate(beginDate, endDate, trxTypes, traceCode);
			result = generateTransactionData(transactionList);
		} else if (fileType.equalsIgnoreCase(SWC)) {
			// Both switching legs are selected. generateSwitchingData keeps only the switch-out
			// rows and fetches each matching switch-in leg itself by switching id.
			List trxTypes = new ArrayList();
			
			trxTypes.add(Short.valueOf(TrxType.SWITCHING_IN.getCode()));
			trxTypes.add(Short.valueOf(TrxType.SWITCHING_OUT.getCode()));
			
			List transactionList = listTransactionByDate(beginDate, endDate, trxTypes, traceCode);
			result = generateSwitchingData(transactionList);
		} else if (fileType.equalsIgnoreCase(ARIA)) {
			
			// True is passed for custWithNoBalance, and generateAriaFile forwards it to
			// loadCustomerList for both customer types.
			result = generateAriaFile(invManagerId, beginDate, endDate, true, invManagerCode);
		}
		// DIV is tested in a separate if rather than in the else-if chain. It cannot match any
		// earlier code, so the outcome is the same as one more branch.
		if(fileType.equalsIgnoreCase(DIV)){
			List<OptionalReinvestDividend> list = generateOptionalReinvest(reinvestType, productId, beginDate, endDate);
			result = generateOptionalReinvestedDividend(list);
		}
		return result;
	}

	/**
	 * Lists customers by date with flag 1, where searchCustomerWithSid passes 2; the DAO applies
	 * the flag. A DraritorException passes through unchanged. Any other exception is logged and
	 * wrapped with ERROR_MANAGER.
	 */
	public List<Customer> searchCustomerWithoutSid(Date begin, Date end, String traceCode) throws DraritorException {
		List<Customer> result = null;
		
		try {
			result = this.exportDataDAO.listCustomerByDate(begin, end, 1);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		ExportDataEngine.logger.info("[{}] [ENGINE] [searchCustomerWithoutSID] return list size {}", traceCode, Integer.valueOf(result.size()));

		return result;
	}
	
	/**
	 * Same as searchCustomerWithoutSid but with flag 2. processExportFile uses it for KYC
	 * amendment exports.
	 */
	public List<Customer> searchCustomerWithSid(Date begin, Date end, String traceCode) throws DraritorException {
		List<Customer> result = null;
		
		try {
			result = this.exportDataDAO.listCustomerByDate(begin, end, 2);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		ExportDataEngine.logger.info("[{}] [ENGINE] [searchCustomerWithSID] return list size {}", traceCode, Integer.valueOf(result.size()));

		return result;
	}
	
	/**
	 * Returns every customer the DAO reports as having no SID, with no date range, for the
	 * scheduled export. Failures other than DraritorException are logged and wrapped with
	 * ERROR_MANAGER.
	 */
	public List<Customer> searchAllCustomersWithoutSid(String traceCode) throws DraritorException {
		List<Customer> result = null;

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		String uploadFolder = referenceLookupEngine.getSysParamById(SysParamId.LOCAL_UPLOAD_FOLDER).getParamValue();
		File source = new File(uploadFolder);
		File[] content = source.listFiles();

		try {
			result = exportDataDAO.listCustomersWithoutSID();
			if ((!result.isEmpty()) && (content.length == 0)) {
				List<UUID> customerIdList = new ArrayList<UUID>();
				for (Customer cust : result) {
					customerIdList.add(cust.getCustomerId());
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		ExportDataEngine.logger.info("[{}] [ENGINE] [searchAllCustomersWithoutSid] return list size:  {}", traceCode,
				Integer.valueOf(result.size()));

		return result;
	}
	
	/**
	 * Returns the investment accounts the DAO finds between the two dates. Only the list size is
	 * logged, under the trace code.
	 */
	public List searchInvAccountByDate(Date begin, Date end, String traceCode) throws DraritorException {
		List result = null;
		
		try {
			result = this.exportDataDAO.listInvAccountByDate(begin, end);
		} catch (DraritorException ex) { 
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		ExportDataEngine.logger.info("[{}] [ENGINE] [searchInvAccountByDate] return list size:  {}", traceCode, Integer.valueOf(result.size()));

		return result;
	}

	/**
	 * Unlike the other search helpers, this one also wraps a DraritorException from the DAO, so
	 * callers see ERROR_MANAGER for any failure here.
	 */
	public List loadSettAccByDateAndCurrency(Date begin, Date end, List currencyCode) throws DraritorException {
		List settlementAccounts = null;
		
		try {
			settlementAccounts = exportDataDAO.loadSettAccByDateAndCurrency(begin, end, currencyCode);
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return settlementAccounts;
	}
	
	/**
	 * trxTypes holds the Short codes built by the caller and reaches the DAO unchanged.
	 */
	public List listTransactionByDate(Date begin, Date end, List trxTypes, String traceCode) throws DraritorException {
		List result = null;
		
		try {
			result = this.exportDataDAO.listTransactionByDate(begin, end, trxTypes);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		ExportDataEngine.logger.info("[{}] [ENGINE] [listTransactionByDate] return list size:  {}", traceCode, Integer.valueOf(result.size()));

		return result;
	}
	
	/**
	 * Scheduled entry point. It first tries to upload an already generated pair and generates new
	 * KYC files only when nothing was uploaded. Generation runs generateKYCData in system mode,
	 * which calls uploadFileToStH again after writing, so one run can both generate and upload.
	 * The trace code is a fresh random UUID that only ties the log lines together.
	 */
	public void generateAndExportKycToSinvest() throws DraritorException {
		String traceCode = UUID.randomUUID().toString();

		ExportDataEngine.logger.info("[{}] [ENGINE] generate and export kyc to sinvest start at {} ", traceCode, new Date());
		
		boolean isUploaded = uploadFileToStH(traceCode);

		// Profile and bank are loaded only on this branch, because the upload path reads neither
		// field.
		if (!isUploaded) {
			companyProfile = ((CompanyProfileEngine)ContextHelper.getApplicationContext().getBean(
					"companyProfileEngine")).getCompanyProfile();
			BankEngine bankEngine = (BankEngine)ContextHelper
					.getApplicationContext().getBean("bankEngine");
			bank = bankEngine.loadBankDetail(companyProfile.getBankId());
			
			List<Customer> customerList = searchAllCustomersWithoutSid(traceCode);
			List<Customer> personalList = new ArrayList<Customer>();
			List<Customer> instituteList = new ArrayList<Customer>();

			if (customerList.isEmpty()) {
				ExportDataEngine.logger.info("[{}] No customers to be generated.", new Object[] { traceCode });
			} else {
				// Customers are split so each type is generated in its own call. Any type other
				// than PERSONAL goes to the corporate list.
				for (Customer cust : customerList) {
					if (cust.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()) {
						personalList.add(cust);
					} else {
						instituteList.add(cust);
					}
				}
				ExportDataEngine.logger.info("[{}] [ENGINE] not yet generated customer data without SID found: {}", traceCode,
						Integer.valueOf(customerList.size()));

				if (!personalList.isEmpty()) {
					ExportDataEngine.logger.info("[{}] [ENGINE] process personal customer: {}", traceCode,
							Integer.valueOf(personalList.size()));

					// With bySystem true, output goes to GENERATED files in the local upload
					// folder. The empty fileType is not used in any file name on this path.
					ReturnCode result = generateKYCData(personalList, "", true, traceCode);
					ExportDataEngine.logger.info("[{}] generate customer personal result {}", traceCode, result);
				}

				if (!instituteList.isEmpty()) {
					ExportDataEngine.logger.info("[{}] [ENGINE] corporate customer: {}", traceCode,
							Integer.valueOf(instituteList.size()));

					ReturnCode result = generateKYCData(instituteList, "", true, traceCode);
					ExportDataEngine.logger.info("[{}] generate customer institute result {}", traceCode, result);
				}
			}
		}
	}

	/**
	 * Uploads at most one complete generated pair per call and reports whether it did. Each
	 * GENERATED .txt with an existing sibling .fns is sent under a new remote name, with up to
	 * three attempts. On the first success, both files are encrypted into the archive folder, a
	 * queue record is inserted and the database file name is updated, and the method returns true
	 * without visiting further files. GENERATED files missing their partner are marked failed and
	 * deleted. When checkExistingProgress refuses, nothing is touched and false is returned.
	 */
	private boolean uploadFileToStH(String traceCode) throws DraritorException {
		boolean isUpload = false;
		boolean allowedToProcess = checkExistingProgress();

		if (allowedToProcess) {
			try {
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
				ReferenceLookupDAO referenceLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupDAO");
				// Connection settings are read through the DAO bean, while folder paths come
				// through the lookup engine. All of them are fetched again on every call.
				String sinvestHost = referenceLookupDao.getSysParamById(SysParamId.SINVEST_URL_HOST).getParamValue();
				String sinvestPort = referenceLookupDao.getSysParamById(SysParamId.SINVEST_URL_PORT).getParamValue();
				String sinvestUser = referenceLookupDao.getSysParamById(SysParamId.SINVEST_USERNAME).getParamValue();
				String sinvestPpk = referenceLookupDao.getSysParamById(SysParamId.SINVEST_PPK).getParamValue();
				String uploadFolder = referenceLookupEngine.getSysParamById(SysParamId.LOCAL_UPLOAD_FOLDER)
						.getParamValue();
				// A slash is added where missing, so file names can be appended directly; a folder
				// value of "up" becomes "up/". The remote and archive folders get the same
				// treatment.
				uploadFolder = uploadFolder.endsWith("/") ? uploadFolder : new StringBuilder(uploadFolder).append("/")
						.toString();
				String sftpUploadFolder = referenceLookupEngine.getSysParamById(SysParamId.SINVEST_UPLOAD_FOLDER)
						.getParamValue();
				sftpUploadFolder = sftpUploadFolder.endsWith("/") ? sftpUploadFolder : new StringBuilder(
						sftpUploadFolder).append("/").toString();
				String archiveFolder = referenceLookupEngine.getSysParamById(SysParamId.LOCAL_ARCHIVE_UPLOAD_FOLDER)
						.getParamValue();
				archiveFolder = archiveFolder.endsWith("/") ? archiveFolder : new StringBuilder(archiveFolder).append(
						"/").toString();
				File source = new File(uploadFolder);
				File archive = new File(archiveFolder);
				// If either folder is missing, both get a mkdir call. mkdir creates only the last
				// path element and does nothing for a folder that already exists.
				if ((!source.exists()) || (!archive.exists())) {
					source.mkdir();
					archive.mkdir();
				}
				File[] content = source.listFiles();
				ExportDataEngine.logger.info("[{}] [ENGINE] Content : {}", new Object[] { traceCode,
						content.toString() });
				String oldFileName = "";
				String currFile = null;
				String currFns = null;
				String target = null;
				String targetFns = null;

				SFTPClient sftpClient = new SFTPClient(sinvestHost, sinvestPort, sinvestUser, sinvestPpk);
				boolean result = false;
				boolean resultFns = false;

				Date date = new Date();
				// currTime and the padded daily count together form the remote file name. That
				// name is fixed once per call, before any file is looked at.
				SimpleDateFormat ariaDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				String currTime = ariaDateFormat.format(date);
				// countQueueData counts queue entries for today's date, given as a dd/MM/yyyy
				// string. The count is left-padded to four digits, so seven entries today give
				// "0007" and a name such as KYC-ID-UP-<currTime>-0007.txt.
				int generatedCounter = this.exportDataDAO.countQueueData(dateFormat.format(date));
				String formatNumber = StringUtils.leftPad(String.valueOf(generatedCounter), 4, '0');
				ExportDataEngine.logger.debug("[{}] [ENGINE] total {} files in the folder {}", traceCode, Integer
						.valueOf(content.length), uploadFolder);
				if (content.length == 0) {
					isUpload = false;
					ExportDataEngine.logger.info("[{}] [ENGINE] Directory is empty. No files to be uploaded!",
							new Object[] { traceCode });
				} else {
					// Files are visited in the order listFiles returns them, which is not
					// guaranteed to be sorted. Which pending pair is uploaded first is therefore
					// not fixed.
					for (File file : content) {
						// Both sibling names are derived from the visited file, so the pair checks
						// work whichever of the two is visited. For a .txt the txt name is itself,
						// and for a .fns the fns name is itself.
						File fns = new File(uploadFolder + file.getName().replace(".txt", ".fns"));
						File txt = new File(uploadFolder + file.getName().replace(".fns", ".txt"));

						// A pair counts as complete only when a GENERATED .txt has its .fns
						// present. A .fns never enters this branch, so each pair is handled once,
						// when its .txt is visited.
						if ((FilenameUtils.getExtension(file.getName()).equalsIgnoreCase(TXT))
								&& (file.getName().startsWith(GENERATED)) && (fns.exists())) {
							String generatedFileName = file.getName();
							// The remote prefix is chosen from the local name. Names ending in
							// KYC-ID-UP-.txt are sent as personal; every other matching .txt is
							// sent as corporate.
							String uploadFileName = 
									(generatedFileName.endsWith(KYC_ID_UP + EXT_TXT) ? KYC_ID_UP : KYC_IS_UP)
									+ currTime + "-" + formatNumber + EXT_TXT;
							
							// count runs 0, 1 and 2, giving each pair three attempts. In every
							// attempt the .txt is sent before the .fns, and the .fns is sent even
							// when the .txt upload failed.
							int count = 0;
							do {
								ExportDataEngine.logger.info("[{}] [ENGINE] upload retry count: {}", traceCode, Integer.valueOf(count));
								currFile = uploadFolder + generatedFileName;
								target = sftpUploadFolder + uploadFileName;
								result = sftpClient.uploadFile(currFile, target);
								currFns = uploadFolder + generatedFileName.replace(EXT_TXT, EXT_FNS);
								targetFns = sftpUploadFolder + uploadFileName.replace(EXT_TXT, EXT_FNS);
								resultFns = sftpClient.uploadFile(currFns, targetFns);

								ExportDataEngine.logger.info("[{}] [ENGINE] File source : {}", traceCode, currFile);
								ExportDataEngine.logger.info("[{}] [ENGINE] Result: upload current file is {} upload fns file is {}",
										traceCode, Boolean.valueOf(result), Boolean.valueOf(resultFns));
								ExportDataEngine.logger.info("[{}] [ENGINE] File target : {}", traceCode, target);

								// Both flags are already computed at this point, so the
								// non-short-circuit & gives the same result as &&. Both uploads
								// must report success.
								if (!(result & resultFns)) {
									ExportDataEngine.logger.error("[{}] [ENGINE] File failed to upload!", traceCode);
									ExportDataEngine.logger.info("[{}] [ENGINE] Failed Queue : {}", traceCode, generatedFileName);
								} else {
									ExportDataEngine.logger.info("[{}] [ENGINE] File successfully generated and uploaded", traceCode);
									ExportDataEngine.logger.info("[{}] [ENGINE] archiving uploaded files", traceCode);
									// Archiving encrypts each plain file into the archive folder
									// under its remote name and then deletes the plain copy. A
									// pair whose deletes succeed is not picked up by the next run.
									encryptOnArchived(currFile, archiveFolder + uploadFileName, traceCode);
									
									oldFileName = generatedFileName;
									isUpload = true;
									
									encryptOnArchived(currFns, archiveFolder + uploadFileName.replace(EXT_TXT, EXT_FNS), traceCode);
									
									ExportDataEngine.logger.debug("[{}] [ENGINE] adding uploaded file to queue for {} : {}", 
											traceCode, oldFileName, uploadFileName);
									// A queue record is added under the uploaded name.
									// updateKycFileName then replaces the GENERATED .txt name,
									// which generateKYCData stored through insertKycQueueMapping,
									// with that uploaded name.
									addKycQueue(uploadFileName, traceCode);

									this.exportDataDAO.updateKycFileName(oldFileName, uploadFileName, "SCHEDULER");
									
									// Returning here ends the loop, which is what limits each call
									// to one uploaded pair.
									return isUpload;
								}
							} while (++count < 3);
							// After three failed attempts the pair stays in the upload folder and
							// the loop moves to the next file, so the same pair is tried again on
							// a later run.
							ExportDataEngine.logger.error("[{}] [ENGINE] File {} failed to upload, re-check the filepath and directory",
									traceCode, generatedFileName);
						} else if (((FilenameUtils.getExtension(file.getName()).equalsIgnoreCase(TXT)) 
								&& (file.getName().startsWith(GENERATED)) && (!fns.exists()))
								|| ((FilenameUtils.getExtension(file.getName()).equalsIgnoreCase(FNS)) && (file
								.getName().startsWith(GENERATED)) && (!txt.exists()))) {
							// For an incomplete pair, the database entry is updated under the .txt
							// name whichever file was found, and that file is then deleted from
							// the upload folder.
							ExportDataEngine.logger.info("[{}] [ENGINE] incomplete generated file found, removing file {}", traceCode, file.getName());
							this.exportDataDAO.updateStatusGeneratedFailedFile(file.getName().endsWith(EXT_TXT) ? file.getName()
									: file.getName().replace(EXT_FNS, EXT_TXT));
							Files.deleteIfExists(Paths.get(file.getPath()));
							ExportDataEngine.logger.info("[{}] [ENGINE] file deleted", traceCode);
						}
					}
				}
			} catch (Exception ex) {
				// Any failure, whether from SFTP, archiving or the database, ends the whole call
				// with ERROR_MANAGER. Pairs handled earlier in the loop keep their new state.
				String logMessage = "[" + traceCode + "] [ENGINE] " + ex.getMessage();
				ExportDataEngine.logger.error(logMessage, ex);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
		} else {
			ExportDataEngine.logger.info("[{}] [ENGINE] In progress file exists, waiting for response files from SINVEST",
							new Object[] { traceCode });

			isUpload = false;
		}
		return isUpload;
	}

	/**
	 * Allows an upload when the DAO reports no in-progress file, or when the next generated file
	 * name carries a date before today. If StringUtil.isNullStr is true for that name, processing
	 * stays blocked.
	 */
	private boolean checkExistingProgress() throws DraritorException {
		boolean allowedToProcess = false;
		if (this.exportDataDAO.checkExistingInProgressFile()) {
			
			String inProgressFile = this.sinvestHtHImportFileDAO.selectNextGeneratedFileName();
			if (!StringUtil.isNullStr(inProgressFile)) { 
				Date date = new Date();
				SimpleDateFormat ariaDateFormat = new SimpleDateFormat("yyyyMMdd");
				DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyyMMdd");
				
				String timestamp = ariaDateFormat.format(date);
				LocalDate currDate = LocalDate.now();
				LocalDate fileDate;
				
				// The date is the eight characters after the KYC-IS-UP- or KYC-ID-UP- prefix. A
				// name with neither prefix keeps today's timestamp, and therefore stays blocked.
				if (inProgressFile.startsWith(KYC_IS_UP)) {
					timestamp = inProgressFile.substring(KYC_IS_UP.length(), KYC_IS_UP.length() + 8);
				}
				
				if (inProgressFile.startsWith(KYC_ID_UP)) {
					timestamp = inProgressFile.substring(KYC_ID_UP.length(), KYC_ID_UP.length() + 8);
				}
				
				fileDate = LocalDate.parse(timestamp, df);
				
				// If the embedded date is yesterday, fileDate is before today and processing is
				// allowed. The same day keeps it blocked until LocalDate.now moves past that date.
				if (fileDate.isBefore(currDate)) {
					allowedToProcess = true;
				}
			}
		} else {
			allowedToProcess = true;
		}
		return allowedToProcess;
	}

	/**
	 * Stores an uploaded file name as a new queue entry with a random queue id, SCHEDULER as
	 * creator and last updater, and CommonEngine's created and updated dates. Any failure is
	 * logged and wrapped with ERROR_MANAGER.
	 */
	private void addKycQueue(String fileName, String traceCode) throws DraritorException {
		KycQueueData queueData = new KycQueueData();
		try {
			queueData.setFileName(fileName);
			queueData.setQueueId(UUID.randomUUID());
			
			queueData.setCreatedBy("SCHEDULER");
			this.setCreatedDate(queueData);
			queueData.setLastUpdatedBy("SCHEDULER");
			this.setLastUpdatedDate(queueData);
			
			queueData.setFileState(1);

			ExportDataEngine.logger.info("[{}] [ENGINE] Queue data : {}", traceCode, queueData);
			this.exportDataDAO.insertQueueData(queueData);
		} catch (Exception e) {
			String logMessage = "[{" + traceCode + "}] [ENGINE] " + e.getMessage();
			ExportDataEngine.logger.error(logMessage, e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

	/**
	 * Builds KYC rows per customer and writes them either to the manual export files (bySystem
	 * false) or to GENERATED files in the upload folder (bySystem true). A customer gets a row
	 * only when it has at least one IDR, USD or EUR settlement account and at least one investment
	 * account; otherwise it is reported through the log or a message box and skipped. Rows
	 * accumulate in one string per customer type, and the whole string is rewritten to disk after
	 * each row.
	 */
	private ReturnCode generateKYCData(List customerList, String fileType, boolean bySystem, String traceCode) throws DraritorException {
		int printFile = 0;
		ImportDataEngine importDataEngine = (ImportDataEngine)ContextHelper
				.getApplicationContext().getBean("importDataEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		SingleIdentityDAO singleIdentityDAO = (SingleIdentityDAO) ContextHelper.getApplicationContext()
				.getBean("singleIdentityDAO");
		String uploadFolder = referenceLookupEngine.getSysParamById(SysParamId.LOCAL_UPLOAD_FOLDER).getParamValue();

		File source = new File(uploadFolder);
		File[] content = source.listFiles();
		ReturnCode returnCode = null;
		returnCode = ReturnCode.UT_EXPORT_FILE_CUSTOMER_SUCCESFULLY_GENERATED;

		Date date = new Date();
		// sdf formats every date column as yyyyMMdd. currTime names the GENERATED files of this
		// call only; a later call writes new names.
		SimpleDateFormat ariaDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currTime = ariaDateFormat.format(date);
		
		// Collects one report entry per customer that passed both account checks. They are passed
		// to importFailSidData on the manual exit path once at least one row was written.
		List<UploadFailSidReport> failReport = new ArrayList<UploadFailSidReport>();
		Customer customer = null;
		try {
			List<UUID> generatedPersonalCustomers = new ArrayList<UUID>();
			List<UUID> generatedCorporateCustomers = new ArrayList<UUID>();

			String contentPersonal = EMPTY_LINE;
			String contentCorporate = EMPTY_LINE;
			
			// These working values are declared once and reused across customers. countryOfBirth,
			// fatca, tin, tinIssuanceCountry, countryOfEstablish, articlesOfAssociationNo, giin
			// and the substansiOwner fields are never reassigned, so their columns carry the same
			// initial value in every row.
			String type = "1";
			String sid = "";
			String npwpRegDate = "";
			String countryOfBirth = "";
			String fatca = "";
			String tin = "";
			String tinIssuanceCountry = "";
			CustomerAddress legalAddress = new CustomerAddress();
			CustomerAddress homeAddress = new CustomerAddress();
			CustomerAddress maillingAddress = new CustomerAddress();
			CustomerContact customerContact = new CustomerContact();
			String addressLegal = "";
			String addressMailling = "";
			String addressHome = "";
			String addressLegalSum = "";
			String addressMaillingSum = "";
			String addressHomeSum = "";
			City legalCity = new City();
			City maillingCity = new City();
			City homeCity = new City();
			String siupNo = "";
			String siupExpirateDate = "";
			String codRegDate = "";
			String countryOfEstablish = "";
			String articlesOfAssociationNo = "";
			String giin = "";
			String substansiOwnerName = "";
			String substansiOwnerAddress = "";
			String substansiOwnerTin = "";
			String clientCode = "";

			// A null or empty list skips the loop and falls through to the placeholder writes at
			// the end, in either mode.
			if ((customerList != null) && (!customerList.isEmpty())) {
				Iterator customerIterator = customerList.iterator();
				boolean isRedmChange = false;
				Branch branch = null;
				// The loop has no condition of its own. Apart from exceptions, it ends only
				// through the two exit blocks at its top, which run once the iterator is
				// exhausted.
				while (true) {
					if ((!customerIterator.hasNext()) && !bySystem) {
						// The list is non-empty here, so this branch is taken exactly when no row
						// was written. It then writes both manual files holding just the leading
						// empty line and skips the report.
						if (printFile == 0 && printFile != customerList.size()) {
							writeFile(contentPersonal, KYC_DATA_UPLOAD_PERSONAL + fileType, "txt", "");
							writeFile(contentCorporate, KYC_DATA_UPLOAD_CORPORATE + fileType, "txt", "");
							return returnCode;
						}
						// With rows written, the report entries go to importFailSidData with
						// report type 1. The files themselves were already written during the
						// loop.
						importDataEngine.importFailSidData(failReport, 1, traceCode);
						return returnCode;
					}

					// System mode gives each non-empty text an empty .fns marker with the same
					// base name. Its customers are then recorded in the queue mapping as ON
					// PROGRESS under the .txt name and flagged through
					// updateCustomerDataWithoutSID. The .fns is written only after the full .txt,
					// so uploadFileToStH sees a complete pair only once all rows are on disk.
					if ((!customerIterator.hasNext()) && bySystem) {
						ExportDataEngine.logger.info("[{}] [ENGINE] No more data, writing finish file (fns)...", traceCode);

						if (!contentPersonal.equalsIgnoreCase(EMPTY_LINE)) {
							writeFile("", GENERATED + "-" + currTime + "-" + KYC_ID_UP,
									FNS, uploadFolder);
							
							if (!generatedPersonalCustomers.isEmpty()) {
								this.exportDataDAO.insertKycQueueMapping(generatedPersonalCustomers,
										GENERATED + "-" + currTime + "-" + KYC_ID_UP + EXT_TXT, "ON PROGRESS", "SCHEDULER");
								this.exportDataDAO.updateCustomerDataWithoutSID(generatedPersonalCustomers,
										(short) 1);
							}
						}

						if (!contentCorporate.equalsIgnoreCase(EMPTY_LINE)) {
							writeFile("", GENERATED + "-" + currTime + "-" + KYC_IS_UP,
									FNS, uploadFolder);
							if (!generatedCorporateCustomers.isEmpty()) {
								this.exportDataDAO.insertKycQueueMapping(generatedCorporateCustomers,
										GENERATED + "-" + currTime + "-" + KYC_IS_UP + EXT_TXT, "ON PROGRESS", "SCHEDULER");

								this.exportDataDAO.updateCustomerDataWithoutSID(generatedCorporateCustomers,
										(short) 1);
							}
						}

						// The folder is listed again because files were just written. Any file at
						// all is enough to call uploadFileToStH, which then applies its own prefix
						// and pair checks.
						content = source.listFiles();
						ExportDataEngine.logger.info("[{}] [ENGINE] files exist: {}", traceCode, Integer.valueOf(content.length));
						if (content.length != 0) {
							ExportDataEngine.logger.info("[{}] [ENGINE] =================uploading============================", traceCode);
							uploadFileToStH(traceCode);
						}

						return returnCode;
					}

					// Addresses, contact and the SIUP and COD fields are reset for each customer.
					// type, sid, clientCode and npwpRegDate are reassigned below on every pass.
					customer = (Customer) customerIterator.next();
					legalAddress = new CustomerAddress();
					homeAddress = new CustomerAddress();
					maillingAddress = new CustomerAddress();
					customerContact = new CustomerContact();
					siupNo = "";
					siupExpirateDate = "";
					codRegDate = "";

					// A customer with an SID is written as type 2, with its SID and a blank client
					// code. A customer without one is written as type 1, with a blank SID and its
					// client code.
					if (customer.getSid() != null) {
						type = "2";
						sid = customer.getSid();
						clientCode = "";
					} else {
						type = "1";
						sid = "";
						clientCode = customer.getClientCode();
					}

					if (customer.getRegistrationDate() != null) {
						npwpRegDate = new SimpleDateFormat("yyyyMMdd").format(customer.getRegistrationDate());
					} else {
						npwpRegDate = "";
					}

					// Each internal lookup code is translated through the parameter mapping table.
					// A code without a mapping becomes an empty column rather than an error.
					String incomeLevel = getMappingValue(SinvestMappingCategories.ANNUAL_INCOME.getCode(),
							getLookupCode(customer.getIncome()));
					String maritalStatus = getMappingValue(SinvestMappingCategories.MARITAL_STATUS.getCode(),
							getLookupCode(customer.getMaritalStatus()));
					String riskProfile = getMappingValue(SinvestMappingCategories.RISK_PROFILE.getCode(),
							getScoreCode(customer.getRiskProfileId()));
					String investmentPurpose = getMappingValue(SinvestMappingCategories.INVESTMENT_PURPOSE.getCode(),
							getLookupCode(customer.getInvestmentPurpose()));
					String sourceOfFund = getMappingValue(SinvestMappingCategories.SOURCE_OF_FUND.getCode(),
							getLookupCode(customer.getFundSource()));

					// Addresses are sorted into legal, mailing and home by type. If two records
					// share a type, the later one overwrites the lines and postal code, but
					// overwrites country, province and city only with non-null values.
					List customerAddresses = getCustomerAddressesByCustomerId(customer.getCustomerId());
					Iterator iterator = customerAddresses.iterator();
					while (iterator.hasNext()) {
						CustomerAddress customerAddress = (CustomerAddress) iterator.next();
						if (AddressType.LEGAL_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
							ExportDataEngine.logger.debug("[{}] [ENGINE] LEGAL_ADDRESS", traceCode);
							legalAddress.setLine1(customerAddress.getLine1());
							legalAddress.setLine2(customerAddress.getLine2());
							legalAddress.setLine3(customerAddress.getLine3());
							legalAddress.setLine4(customerAddress.getLine4());
							if (customerAddress.getCountry() != null) {
								legalAddress.setCountry(customerAddress.getCountry());
							}
							if (customerAddress.getProvince() != null) {
								legalAddress.setProvince(customerAddress.getProvince());
							}
							if (customerAddress.getCity() != null) {
								legalAddress.setCity(customerAddress.getCity());
							}
							legalAddress.setPostalCode(customerAddress.getPostalCode());
							legalAddress.setEmailAddress(customerAddress.getEmailAddress());
							legalAddress.setFaxNo(customerAddress.getFaxNo());
						}
						if (AddressType.MAILING_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
							ExportDataEngine.logger.debug("[{}] [ENGINE] MAILING_ADDRESS", traceCode);
							maillingAddress.setLine1(customerAddress.getLine1());
							maillingAddress.setLine2(customerAddress.getLine2());
							maillingAddress.setLine3(customerAddress.getLine3());
							maillingAddress.setLine4(customerAddress.getLine4());
							if (customerAddress.getCountry() != null) {
								maillingAddress.setCountry(customerAddress.getCountry());
							}
							if (customerAddress.getProvince() != null) {
								maillingAddress.setProvince(customerAddress.getProvince());
							}
							if (customerAddress.getCity() != null) {
								maillingAddress.setCity(customerAddress.getCity());
							}
							maillingAddress.setPostalCode(customerAddress.getPostalCode());
						}
						if (AddressType.HOME_ADDRESS.getCode() == customerAddress.getAddressType().shortValue()) {
							ExportDataEngine.logger.debug("[{}] [ENGINE] HOME_ADDRESS", traceCode);
							homeAddress.setLine1(customerAddress.getLine1());
							homeAddress.setLine2(customerAddress.getLine2());
							homeAddress.setLine3(customerAddress.getLine3());
							homeAddress.setLine4(customerAddress.getLine4());
							if (customerAddress.getCountry() != null) {
								homeAddress.setCountry(customerAddress.getCountry());
							}
							if (customerAddress.getProvince() != null) {
								homeAddress.setProvince(customerAddress.getProvince());
							}
							if (customerAddress.getCity() != null) {
								homeAddress.setCity(customerAddress.getCity());
							}
							homeAddress.setPostalCode(customerAddress.getPostalCode());
						}
					}

					// The four lines are joined with single spaces and cut to 100 characters; a
					// 130-character join keeps characters 0 to 99. Home and mailing addresses
					// follow the same rule.
					addressLegalSum = legalAddress.getLine1() + " " + StringUtil.nullStr(legalAddress.getLine2()) + " "
							+ StringUtil.nullStr(legalAddress.getLine3()) + " "
							+ StringUtil.nullStr(legalAddress.getLine4());
					
					if (addressLegalSum.length() > 100) {
						addressLegal = addressLegalSum.substring(0, 100);
					} else {
						addressLegal = addressLegalSum;
					}

					addressHomeSum = homeAddress.getLine1() + " " + StringUtil.nullStr(homeAddress.getLine2()) + " "
							+ StringUtil.nullStr(homeAddress.getLine3()) + " "
							+ StringUtil.nullStr(homeAddress.getLine4());
					if (addressHomeSum.length() > 100) {
						addressHome = addressHomeSum.substring(0, 100);
					} else {
						addressHome = addressHomeSum;
					}

					addressMaillingSum = maillingAddress.getLine1() + " "
							+ StringUtil.nullStr(maillingAddress.getLine2()) + " "
							+ StringUtil.nullStr(maillingAddress.getLine3()) + " "
							+ StringUtil.nullStr(maillingAddress.getLine4());
					if (addressMaillingSum.length() > 100) {
						addressMailling = addressMaillingSum.substring(0, 100);
					} else {
						addressMailling = addressMaillingSum;
					}

					// An address without a known city gives an empty city.
					legalCity = exportDataDAO.selectCityByCode(legalAddress.getCity());
					if (legalCity == null) {
						legalCity = new City();
					}
					maillingCity = exportDataDAO.selectCityByCode(maillingAddress.getCity());
					if (maillingCity == null) {
						maillingCity = new City();
					}
					homeCity = exportDataDAO.selectCityByCode(homeAddress.getCity());
					if (homeCity == null) {
						homeCity = new City();
					}

					// Only the first contact supplies the personal phone, mobile, fax and email
					// columns. With no contacts, those columns come from an empty CustomerContact.
					List customerContacts = getCustomerContactsByCustomerId(customer.getCustomerId());
					if ((customerContacts != null) && (customerContacts.size() > 0)) {
						customerContact = (CustomerContact) customerContacts.get(0);
					}

					List currencyCode = new ArrayList();
					currencyCode.add(IDR);
					currencyCode.add(USD);
					currencyCode.add(EUR);

					List settlementAccounts = loadSettAccByCustIdAndCurrency(customer.getCustomerId(), currencyCode,
							traceCode);
					ExportDataEngine.logger.info("[{}] [ENGINE] settlementAccounts: {}", traceCode,
							settlementAccounts.toString());
					// A customer with no settlement account in the three currencies gets no row
					// and no report entry.
					if (settlementAccounts.size() > 0) {
						List investmentAccounts = getInvAccountByCustomerId(customer.getCustomerId(), traceCode);
						ExportDataEngine.logger.info("[{}] [ENGINE] investmentAccounts: {}", traceCode,
								investmentAccounts.toString());
						if (!investmentAccounts.isEmpty()) {
							String redmPaymentAccount = "";
							String biMemberCode = "";

							biMemberCode = this.bank.getSwiftCode();
							
							int index = 0;
							// Type 1 customers list up to three settlement accounts. Type 2
							// customers, who already have an SID, get three empty account blocks
							// instead.
							if (type.equals("1")) {
								Iterator iterator2 = settlementAccounts.iterator();
								while (iterator2.hasNext()) {
									SettlementAccount settlementAccount = (SettlementAccount) iterator2.next();
									ExportDataEngine.logger.info("[{}] [ENGINE] settlementAccount: {}", traceCode,
											settlementAccount.toString());
									// The loop stops after three accounts, so a fourth or later
									// account is left out of the row.
									if (index == 3) {
										break;
									}
									// Each block is two separators followed by seven values joined
									// by single separators, eight separators in all. The padding
									// below uses eight separators per empty block, so every row
									// keeps the same column count.
									redmPaymentAccount = redmPaymentAccount + "||"
											+ StringUtil.nullStr(biMemberCode) + "|"
											+ getBankNameById(settlementAccount.getBankName()) + "|"
											+ this.companyProfile.getCompanyAddress().getCountry() + "|"
											+ StringUtil.nullStr(getBranchNameById(settlementAccount.getBankBranch())) + "|"
											+ settlementAccount.getCurrencyCode() + "|"
											+ settlementAccount.getStlAccountNo() + "|"
											+ settlementAccount.getHolderName();
									index++;
								}
								// Missing blocks are padded up to three. One account gives its own
								// block plus two blocks of eight separators.
								if (settlementAccounts.size() < 3) {
									for (int i = 0; i < 3 - settlementAccounts.size(); i++) {
										redmPaymentAccount = redmPaymentAccount + "||||||||";
									}
								}
							} else {
								for (int i = 0; i < 3; i++){
									redmPaymentAccount = redmPaymentAccount + "||||||||";
								}
							}

							Short customerType = customer.getCustomerType();
							
							// Personal and corporate rows have different layouts. A customer type
							// matching neither gets no row but still receives a report entry
							// below.
							if (customerType.equals(CustomerType.PERSONAL.getCode())) {
								String gender = this.getMappingValue(SinvestMappingCategories.GENDER.getCode(), customer
										.getGender().toString());
								String educationalBackgroud = getMappingValue(SinvestMappingCategories.EDUCATION
										.getCode(), getLookupCode(customer.getEducationBackground()));
								String religion = this.getMappingValue(SinvestMappingCategories.RELIGION.getCode(),
										getLookupCode(customer.getReligion()));
								String occupation = this.getMappingValue(SinvestMappingCategories.OCCUPATION.getCode(),
										getLookupCode(customer.getProfession()));

								CustomerId customerIds = null;
								Short citizenship = customer.getCitizenship();

								// Customers whose citizenship equals Citizenship.WNI are matched
								// by the KTP document type. Everyone else is matched by PAS.
								if (citizenship.equals(Citizenship.WNI.getCode())) {
									customerIds = getCustomerIdByIdType(customer.getCustomerId(),
											LookupCategory.ID_TYPE, KTP);
								} else {
									customerIds = getCustomerIdByIdType(customer.getCustomerId(),
											LookupCategory.ID_TYPE, PAS);
								}

								// A city code equal to the literal "9501" is replaced by "1000" on
								// all three addresses. The city names were looked up earlier, so
								// the name columns still reflect the original code.
								String citydeflegal = "1000";
								String citydefhome =  "1000";
								String citydefmail =  "1000";
								
								if("9501".equalsIgnoreCase(legalAddress.getCity())){
									legalAddress.setCity(citydeflegal);
								}
								if("9501".equalsIgnoreCase(homeAddress.getCity())){
									homeAddress.setCity(citydefhome);
								}
								if("9501".equalsIgnoreCase(maillingAddress.getCity())){
									maillingAddress.setCity(citydefmail);
								}
								
								String expiredDate = "";
								String birthDate = "";
								String idNumber = "";
								// A missing document, expiry date or birth date leaves its column
								// empty instead of failing the row.
								if (customerIds != null) {
									if (customerIds.getExpiredDate() != null) {
										expiredDate = sdf.format(customerIds.getExpiredDate());
									}
									if(customerIds.getIdNumber() != null){
										idNumber = customerIds.getIdNumber();
									}
								}
								if (customer.getBirthDate() != null) {
									birthDate = sdf.format(customer.getBirthDate());
								}

								// tinIssuanceCountry is followed directly by redmPaymentAccount,
								// whose blocks bring their own leading separators. The client code
								// closes the row before the CRLF.
								contentPersonal = contentPersonal + type + "|"
								+ getSaCode(LookupCategory.SINVEST_SA_CODE) + "|"
								+ sid + "|"
								+ customer.getFirstName() + "|"
								+ StringUtil.nullStr(customer.getMiddleName()) + "|"
								+ StringUtil.nullStr(customer.getLastName()) + "|" 
								+ customer.getCountryCode() + "|" 
								+ idNumber + "|"
								+ expiredDate + "|"
								+ StringUtil.nullStr(customer.getTaxIdNo()) + "|"
								+ StringUtil.nullStr(npwpRegDate) + "|"
								+ StringUtil.nullStr(countryOfBirth) + "|"
								+ customer.getBirthPlace() + "|"	
								+ birthDate + "|" 
								+ gender + "|" 
								+ educationalBackgroud + "|" 
								+ StringUtil.nullStr(customer.getMotherMaidenName()) + "|" 
								+ religion + "|" 
								+ occupation + "|" 
								+ incomeLevel + "|" 
								+ maritalStatus + "|" 
								+ StringUtil.nullStr(customer.getSpouseName()) + "|" 
								+ StringUtil.nullStr(riskProfile) + "|" 
								+ investmentPurpose + "|" 
								+ sourceOfFund + "|" 
								+ StringUtil.nullObj(customer.getAssetOwner()) + "|" 
								+ StringUtil.nullStr(addressLegal) + "|"
								+ StringUtil.nullStr(legalAddress.getCity()) + "|" 
								+ StringUtil.nullStr(legalAddress.getPostalCode()) + "|" 
								+ addressMailling + "|" 
								+ maillingAddress.getCity()  + "|" 
								+ StringUtil.nullStr(maillingCity.getCityName())  + "|" 
								+ StringUtil.nullStr(maillingAddress.getPostalCode()) + "|" 
								+ StringUtil.nullStr(maillingAddress.getCountry()) + "|" 
								+ StringUtil.nullStr(addressHome) + "|" 
								+ StringUtil.nullStr(homeAddress.getCity()) + "|" 
								+ StringUtil.nullStr(homeCity.getCityName()) + "|" 
								+ StringUtil.nullStr(homeAddress.getPostalCode()) + "|" 
								+ StringUtil.nullStr(homeAddress.getCountry()) + "|" 
								+ StringUtil.nullStr(customerContact.getResidentPhoneNo()) + "|" 
								+ StringUtil.nullStr(customerContact.getMobilePhoneNo()) + "|" 
								+ StringUtil.nullStr(customerContact.getFaxNo()) + "|" 
								+ StringUtil.nullStr(customerContact.getEmailAddress()) + "|" 
								+ customer.getStatementType() + "|" 
								+ StringUtil.nullStr(fatca) + "|" 
								+ StringUtil.nullStr(tin) + "|" 
								+ StringUtil.nullStr(tinIssuanceCountry)
								+ redmPaymentAccount + "|" 
								+ StringUtil.nullStr(clientCode) + "\r\n";
								
								// In system mode the whole accumulated text is rewritten to the
								// GENERATED .txt after each row. A run interrupted mid-list leaves
								// a .txt without its .fns, which uploadFileToStH later deletes as
								// incomplete.
								if (bySystem) {
									generatedPersonalCustomers.add(customer.getCustomerId());
									writeFile(contentPersonal, GENERATED + "-" + currTime + "-" + KYC_ID_UP,
											TXT, uploadFolder);
								} else {
									printFile++;
									writeFile(contentPersonal, KYC_DATA_UPLOAD_PERSONAL + fileType, "txt", "");
								}

								// For a type 1 customer, each investment account that has no
								// mapping yet gets one carrying the customer's client code.
								// bySystem is passed through to the DAO.
								if (type.equalsIgnoreCase("1")) {
									 Iterator<InvestmentAccount> invIterator = investmentAccounts.iterator();
									while (invIterator.hasNext()) {
										InvestmentAccount investmentAccount = invIterator.next();
										if (getInvAccMappingByInvAccId(investmentAccount.getInvAccountId()) == null) {
											insertInvAccountMapping(investmentAccount, customer.getClientCode(),
													bySystem);
										}
									}
								}
							} else if (customerType.equals(CustomerType.CORPORATE.getCode())) {
								// Corporate rows add SIUP and COD data, company type and category,
								// authorized contacts, and asset and profit information to the
								// shared columns.
								ExportDataEngine.logger.info("[{}] [ENGINE] CORPORATE", traceCode);
								Short domicile = customer.getDomicile();
								// The SIUP document is looked up only when the domicile equals
								// Citizenship.WNA. For any other domicile, the SIUP columns keep
								// their reset values.
								if (domicile.equals(Citizenship.WNA.getCode())) {
									CustomerId customerIds = getCustomerIdByIdType(customer.getCustomerId(),
											LookupCategory.CORPORATE_ID_TYPE, SIUP);
									if (customerIds != null) {
										siupNo = customerIds.getIdNumber();
										siupExpirateDate = sdf.format(customerIds.getExpiredDate());
									}
								}
								
								// The COD registration column is filled from the customer's COD
								// expiry date when one is set.
								if (customer.getCodExpiredDate() != null) {
									codRegDate = sdf.format(customer.getCodExpiredDate());
								}

								String companyType = getMappingValue(SinvestMappingCategories.COMPANY_TYPE.getCode(),
										getLookupCode(customer.getCompanyType()));

								String companyCategory = "";
								companyCategory = getMappingValue(SinvestMappingCategories.COMPANY_CATEGORY.getCode(),
										getLookupCode(customer.getCompanyCategory()));								

								String assetInformation1 = getMappingValue(SinvestMappingCategories.ASSET_INFORMATION
										.getCode(), getLookupCode(customer.getAssetY1()));
								String assetInformation2 = getMappingValue(SinvestMappingCategories.ASSET_INFORMATION
										.getCode(), getLookupCode(customer.getAssetY2()));
								String assetInformation3 = getMappingValue(SinvestMappingCategories.ASSET_INFORMATION
										.getCode(), getLookupCode(customer.getAssetY3()));
								// Profit fields pass through three steps: lookup value, then grade
								// option from getSinvestProfitInfo, then the mapping table. A
								// lookup value equal to the gradeP5 or gradeNP5 string becomes
								// option "5" before mapping.
								String profitInformation1 = getMappingValue(SinvestMappingCategories.PROFIT_INFORMATION
										.getCode(), getSinvestProfitInfo(getLookupValue(customer.getProfitY1())));
								String profitInformation2 = getMappingValue(SinvestMappingCategories.PROFIT_INFORMATION
										.getCode(), getSinvestProfitInfo(getLookupValue(customer.getProfitY2())));
								String profitInformation3 = getMappingValue(SinvestMappingCategories.PROFIT_INFORMATION
										.getCode(), getSinvestProfitInfo(getLookupValue(customer.getProfitY3())));

								String authorizedPerson = "";

								// index is reused from the settlement block and reset here to
								// count authorized-contact blocks, of which at most two are
								// written.
								index = 0;
								ExportDataEngine.logger.info("[{}] [ENGINE] customerContacts: {}", traceCode,
										customerContacts.toString());
								// With no contacts, an empty block is written first and index
								// starts at 1, so the padding loop adds only one more block.
								if ((customerContacts == null) || (customerContacts.size() < 1)) {
									authorizedPerson = authorizedPerson + "|||||||||||";
									index++;
								}
								Iterator iterator3 = customerContacts.iterator();
								while (iterator3.hasNext()) {
									CustomerContact custContact = (CustomerContact) iterator3.next();
									ExportDataEngine.logger.info("[{}] [ENGINE] custContact: {}", traceCode,
											custContact.toString());
									ExportDataEngine.logger.info("[{}] [ENGINE] csCOntact: {}", traceCode,
											String.valueOf(custContact.getContactType()));
									ExportDataEngine.logger.info(
											"[{}] [ENGINE] authorized contact : {}", traceCode, Short.valueOf(CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode()));

									// Only authorized contacts fill blocks. Other contacts, and
									// contacts with no type, are skipped without being counted.
									if ((custContact.getContactType() == null)
											|| (CustomerContactType.CUSTOMER_AUTHORIZED_CONTACT.getCode() != custContact
													.getContactType().shortValue())) {
										continue;
									}
									ExportDataEngine.logger.info("[{}] [ENGINE] index : {}", traceCode, Integer.valueOf(index));
									// Once two authorized contacts have been written, the next
									// authorized one ends the scan.
									if (index == 2) {
										break;
									}

									// Each block holds eleven values, each followed by a
									// separator, so an empty block is eleven separators. ID and
									// passport expiry dates go through nullDate, which prints
									// Date.toString output rather than the yyyyMMdd form used for
									// the other dates in the row.
									authorizedPerson = authorizedPerson
											+ custContact.getFirstName() + "|"
											+ StringUtil.nullStr(custContact.getMiddleName()) + "|"
											+ StringUtil.nullStr(custContact.getLastName()) + "|"
											+ StringUtil.nullStr(custContact.getPosition()) + "|"
											+ StringUtil.nullStr(custContact.getMobilePhoneNo()) + "|"
											+ StringUtil.nullStr(custContact.getEmailAddress()) + "|"
											+ StringUtil.nullStr(custContact.getTaxIdNo()) + "|"
											+ StringUtil.nullStr(custContact.getIdNo()) + "|"
											+ nullDate(custContact.getIdExpiredDate()) + "|"
											+ StringUtil.nullStr(custContact.getPassportNo()) + "|"
											+ nullDate(custContact.getPassportExpiredDate()) + "|";
									
									index++;
								}
								// An empty block of eleven separators is appended for each of the
								// two blocks not yet written.
								while (index++ < 2) {
									authorizedPerson = authorizedPerson + "|||||||||||";
								}

								ExportDataEngine.logger.info("[{}] [ENGINE] legalAddress : {}", traceCode,
										legalAddress.toString());
								
								String establishmentDate = "";
								// The establishment date column stays empty when the customer has
								// no establishment date.
								if ((customer != null) && (customer.getEstablishmentDate() != null)) {
									establishmentDate = sdf.format(customer.getEstablishmentDate());
								}

								// authorizedPerson goes in without a separator before the asset
								// columns, because every block already ends with one.
								contentCorporate = contentCorporate + type
										+ "|" + getSaCode(LookupCategory.SINVEST_SA_CODE) + "|"
										+ sid + "|"
										+ customer.getCompanyName() + "|"
										+ customer.getCountryCode() + "|"
										+ StringUtil.nullStr(siupNo) + "|"
										+ StringUtil.nullStr(siupExpirateDate) + "|"
										+ StringUtil.nullStr(customer.getCodNo()) + "|"
										+ StringUtil.nullStr(codRegDate) + "|"
										+ StringUtil.nullStr(customer.getTaxIdNo()) + "|"
										+ StringUtil.nullStr(npwpRegDate) + "|"
										+ StringUtil.nullStr(countryOfEstablish) + "|"
										+ customer.getCompanyLocation() + "|"
										+ establishmentDate + "|"
										+ StringUtil.nullStr(articlesOfAssociationNo) + "|"
										+ companyType + "|"
										+ companyCategory + "|"
										+ incomeLevel + "|"
										+ riskProfile + "|"
										+ investmentPurpose + "|"
										+ sourceOfFund + "|"
										+ StringUtil.nullObj(customer.getAssetOwner()) + "|"
										+ addressLegal + "|"
										+ legalAddress.getCity() + "|"
										+ legalCity.getCityName() + "|"
										+ legalAddress.getPostalCode() + "|"
										+ legalAddress.getCountry() + "|" 
										+ StringUtil.nullStr(legalAddress.getPhoneNo()) + "|"
										+ StringUtil.nullStr(legalAddress.getFaxNo()) + "|"
										+ StringUtil.nullStr(legalAddress.getEmailAddress()) + "|" 
										+ customer.getStatementType() + "|" 
										+ authorizedPerson
										+ assetInformation1 + "|"
										+ assetInformation2 + "|" 
										+ assetInformation3 + "|" 
										+ profitInformation1 + "|"
										+ profitInformation2 + "|" 
										+ profitInformation3 + "|" 
										+ StringUtil.nullStr(fatca) + "|" 
										+ StringUtil.nullStr(tin) + "|" 
										+ StringUtil.nullStr(tinIssuanceCountry) + "|"
										+ StringUtil.nullStr(giin) + "|"
										+ StringUtil.nullStr(substansiOwnerName) + "|" 
										+ StringUtil.nullStr(substansiOwnerAddress) + "|"
										+ StringUtil.nullStr(substansiOwnerTin)
										+ redmPaymentAccount + "|" 
										+ StringUtil.nullStr(clientCode) + "\r\n";
										
								// As in the personal branch, the whole corporate text is rewritten
								// after each row. In manual mode the file lives in
								// SINVEST_EXPORT_PATH, in system mode in the upload folder.
								if (bySystem) {
									writeFile(contentCorporate, GENERATED + "-" + currTime + "-" + KYC_IS_UP,
											TXT, uploadFolder);
									generatedCorporateCustomers.add(customer.getCustomerId());
								} else {
									printFile++;
									writeFile(contentCorporate, KYC_DATA_UPLOAD_CORPORATE + fileType, "txt", "");
								}

								if (type.equalsIgnoreCase("1")) {
									Iterator<InvestmentAccount> invIterator = investmentAccounts.iterator();
									while (invIterator.hasNext()) {
										InvestmentAccount investmentAccount = invIterator.next();
										if (getInvAccMappingByInvAccId(investmentAccount.getInvAccountId()) == null) {
											insertInvAccountMapping(investmentAccount, customer.getClientCode(),
													bySystem);
										}
									}
								}
							}

							// Every customer reaching this point gets a report entry with status
							// In Progress, report type 1, branch data, SID, registration date,
							// investment account number and IFUA. This includes customers whose
							// type produced no row.
							branch = referenceLookupEngine.getBranchById(customer.getBranchId());
							
							UploadFailSidReport report = new UploadFailSidReport();
							report.setReportDate(date);
							report.setSidRegisterDate(singleIdentityDAO.searchSidRegistrationDate(customer.getSid()));
							report.setCif(customer.getCif());
							report.setSid(customer.getSid());
							report.setInvestmentAccountNo(importDataEngine
									.getCustomerInvestmentAccountNo(customer
											.getCustomerId()));
							report.setFullName(customer.getCustomerName());
							report.setBranchCode(branch.getBranchCode());
							report.setBranchName(branch.getBranchName());
							report.setRegistrationStatus("In Progress");
							report.setFailedReason(null);
							report.setIfua(importDataEngine
									.getCustomerIfua(customer
											.getCustomerId()));
							report.setReportType(1);
							report.setCustomerId(customer.getCustomerId());
							report.setCustomerType(customer.getCustomerType());
							report.setCustomer(customer);

							if(bySystem){
								report.setLastUpdatedBy("SCHEDULER");
							}
							failReport.add(report);

						} else {
							// A missing investment account is written to the log in system mode
							// and shown in a message box in manual mode. Either way the customer
							// gets no row and no report entry.
							if (bySystem) {
								ExportDataEngine.logger.error(
										"[{}] [ENGINE] Customer {} doesn't have Investment Account", traceCode, customer.getCifBank());
							} else {
								Messagebox.show(
										"Customer " + customer.getCifBank() + " doesn't have Investment Account");
							}
						}
					} else {
						if (bySystem) {
							ExportDataEngine.logger.error(
									"[{}] [ENGINE] Customer {} doesn't have Settlement Account", traceCode, customer.getCifBank());
						} else {
							Messagebox.show(
									"Customer " + customer.getCifBank() + " doesn't have Settlement Account");
						}
					}
				}
			}
			// Reached only for a null or empty list. Both manual files are written with just the
			// leading empty line, whatever bySystem is.
			writeFile(EMPTY_LINE, KYC_DATA_UPLOAD_PERSONAL + fileType, "txt", "");
			writeFile(EMPTY_LINE, KYC_DATA_UPLOAD_CORPORATE + fileType, "txt", "");
		
			return ReturnCode.UT_EXPORT_FILE_CUSTOMER_SUCCESFULLY_GENERATED;
			
		} catch (Exception ex) {
			// Every failure inside the loop aborts the export with ERROR_MANAGER. Files written
			// for earlier rows stay on disk.
			String logMessage = String.format("[%s] %s", traceCode, ex.getMessage());

			ExportDataEngine.logger.error(logMessage, ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Writes one line per investment account whose first holder has an SID: SA code, SID, account
	 * name and client code. The client code comes from an existing mapping or, when there is none,
	 * from intToClientCode, and a mapping with that code is then inserted.
	 */
	private ReturnCode generateInvAccountData(List invAccountList) throws DraritorException {
		ReturnCode returnCode = null;
		returnCode = ReturnCode.UT_EXPORT_FILE_CUSTOMER_SUCCESFULLY_GENERATED;
		try {
			ExportDataEngine.logger.info("invAccountList : " + invAccountList);

			String content = EMPTY_LINE;
			String sid = "";
			Customer customer = null;
			String invAccountNo = "";
			String invAccountClientCode = "";
			String clientCode = "";

			for (Iterator localIterator = invAccountList.iterator(); localIterator.hasNext();) {
				InvestmentAccount invAccount = (InvestmentAccount) localIterator.next();

				// Only the first holder is considered; later joint holders do not affect the row.
				customer = this.exportDataDAO.getCustomerById((invAccount.getInvestmentHolders().get(0))
						.getCustomerId());
				ExportDataEngine.logger.info("customer : " + customer);
				ExportDataEngine.logger.info("invAccount : " + invAccount);
				if (customer.getSid() != null) {
					InvestmentAccountMappingDAO investmentAccountMappingDAO = (InvestmentAccountMappingDAO) ContextHelper.getApplicationContext().getBean("investmentAccountMappingDAO2");
					InvestmentAccountMapping investmentAccountMapping = investmentAccountMappingDAO.selectInvMappingByInvAcc(invAccount.getInvAccountId());
					ExportDataEngine.logger.debug("investmentAccountMapping : " + investmentAccountMapping);
					
					if(investmentAccountMapping == null){
						invAccountNo = invAccount.getInvAccountNo();
						// Everything after the first five characters of the account number is
						// parsed as an int, so "ABCDE00042" gives 42. A non-numeric tail throws
						// and fails the export with ERROR_MANAGER. Whenever intToClientCode reads
						// the sequence successfully, it replaces the parsed value.
						invAccountClientCode = invAccountNo.substring(5, invAccountNo.length());
						clientCode = intToClientCode(Integer.valueOf(invAccountClientCode));
						ExportDataEngine.logger.info("invAccountNo : " + invAccountNo);
						ExportDataEngine.logger.info("clientCode : " + invAccountClientCode);
					} else {
						clientCode = investmentAccountMapping.getClientCode();
					}
					
					content = content + getSaCode(LookupCategory.SINVEST_SA_CODE) + "|" + customer.getSid() + "|"
							+ invAccount.getInvAccountName() + "|" + clientCode + '\r' + '\n';

					ExportDataEngine.logger.info("content : " + content);

					// The mapping is queried again here. When none exists, the client code just
					// written to the file is stored.
					if (getInvAccMappingByInvAccId(invAccount.getInvAccountId()) == null) {
						insertInvAccountMapping(invAccount, clientCode, false);
					}
				} else {
					// An account whose first holder has no SID is shown in a message box and
					// contributes neither a line nor a mapping.
					Messagebox.show("Customer " + customer.getCifBank() + " doesn't have SID");
				}
			}

			writeFile(content, "Investor_Fund_Unit_Account_Open_Data_Upload", "txt", "");
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	private void insertInvAccountMapping(InvestmentAccount invAccount, String clientCode, boolean byScheduler) throws DraritorException {
		try {
			this.exportDataDAO.addInvAccountMapping(invAccount, clientCode, byScheduler);
		} catch (Exception ex) {
			ExportDataEngine.logger.debug("error", ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Writes a payment account line for each settlement account that resolves to an investor fund
	 * unit account. The second column is an empty string in every line.
	 */
	private ReturnCode generateSettAccountData(List settAccountList) throws DraritorException {
		ReturnCode returnCode = null;

		returnCode = ReturnCode.UT_EXPORT_FILE_REDEMPTION_SUCCESFULLY_GENERATED;
		try {
			ExportDataEngine.logger.info("settAccountList : " + settAccountList);
			
			String ifua = null;
			String content = EMPTY_LINE;
			String biMemberCode = "";
			biMemberCode = this.bank.getSwiftCode();
			
			for (Iterator localIterator = settAccountList.iterator(); localIterator.hasNext();) {
				SettlementAccount settAccount = (SettlementAccount) localIterator.next();

				ifua = getInvFundUnitAccount(settAccount.getStlAccountId());
				
				if (StringUtils.isNotBlank(ifua)) {
					content = content + ifua + "|" 
							+ "" + "|"
							+ StringUtil.nullStr(biMemberCode) + "|"
							+ getBankNameById(settAccount.getBankName()) + "|"
							+ this.companyProfile.getCompanyAddress().getCountry() + "|"
							+ StringUtil.nullStr(getBranchNameById(settAccount.getBankBranch())) + "|"
							+ settAccount.getCurrencyCode() + "|"
							+ settAccount.getStlAccountNo() + "|"
							+ settAccount.getHolderName() + "\r\n";
					
					ExportDataEngine.logger.info("content : " + content);

				} else {
					// The message names the MCA account number when present, otherwise the
					// settlement account number. The account gets no line in either case.
					Messagebox.show("Investment Account "
							+ (settAccount.getMcaAcctNo() != null ? settAccount.getMcaAcctNo() : settAccount
									.getStlAccountNo()) + " doesn't have Investor Fund Unit Account");
				}
			}
			writeFile(content, "REDM_Payment_Account_Open_Upload_Data", "txt", "");
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Writes one order line per transaction whose investment account has a mapping; unmapped
	 * transactions are skipped without notice. Mapped type "1" writes the net amount. Mapped type
	 * "2" writes the order unit, the settlement account and transfer type 3, plus an all-units
	 * flag for Redemption_All. The fee unit, fee percentage, sequence and payment date columns are
	 * written as empty strings.
	 */
	private ReturnCode generateTransactionData(List transactionList) throws DraritorException {
		ReturnCode returnCode = null;

		returnCode = ReturnCode.UT_EXPORT_FILE_SUBSCRIPTION_SUCCESFULLY_GENERATED;
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		try {
			ExportDataEngine.logger.info("transactionList : " + transactionList);

			InvestmentAccountMapping invAccountMapping = null;
			String content = EMPTY_LINE;
			String trxAmount = "";
			String trxUnit = "";
			String allUnit = "";
			String feeUnit = "";
			String feePercentage = "";
			String seqCode = "";
			String bicCode = "";
			String biMemberCode = "";
			String paymentDate = "";
			Settlement settlement = null;

			SettlementAccount settlementAccount = null;
			String stlAccountNo = "";
			String trfType = "";
			String saReferenceNo = "";
			for (Iterator localIterator = transactionList.iterator(); localIterator.hasNext();) {
				Transaction trx = (Transaction) localIterator.next();
				ExportDataEngine.logger.info("trx : " + trx);

				invAccountMapping = getInvAccMappingByInvAccId(trx.getInvAccountId());
				ExportDataEngine.logger.info("invAccountMapping : " + invAccountMapping);

				if (invAccountMapping != null) {
					// Internal type codes are translated through the mapping table, and the
					// branches below test the mapped strings "1" and "2". A mapping change
					// therefore changes which columns are filled.
					String trxType = getMappingValue(SinvestMappingCategories.TRX_TYPE.getCode(), 
							trx.getTrxType().toString());
					
					ProductEngine productEngine = (ProductEngine)ContextHelper.getApplicationContext().getBean("utProductEngine");
					Product product = productEngine.loadProductDetail(trx.getProductId());
					
					if (trxType.equals("1")) {
						trxAmount = trx.getNetAmount().toString();
					} else {
						trxAmount = "";
					}

					if (trxType.equals("2")) {
						trxUnit = trx.getOrderUnit().toString();
					} else {
						trxUnit = "";
					}

					// For a full redemption the flag is "Y" only when there is no pending
					// allocation and the available unit is exactly zero. Zero available units with
					// one pending subscription of 10 units gives an empty flag.
					if ((trxType.equals("2"))
							&& (trx.getRedemptionType().equals(RedemptionType.Redemption_All.getCode()))) {
						
						List<Transaction> transaction = getPendingAllocationTrx(trx);
						BigDecimal availableUnit = new BigDecimal(0);
						
						availableUnit = transactionEngine
								.getAvailableUnit(trx.getInvAccountId(), trx.getProductId(), product.getLastPriceDate());

						if (transaction.size() > 0) {
							for (Transaction trans : transaction) {
								availableUnit = availableUnit.add(trans.getOrderUnit());
							}
						}

						allUnit = (transaction != null && !transaction.isEmpty()) || 
								availableUnit.compareTo(new BigDecimal(0)) != 0 ? "" : "Y";
					} else {
						allUnit = "";
					}

					settlementAccount = null;
					// Settlement columns are filled only for mapped type "2", and only when the
					// transaction's settlement record points to an existing settlement account.
					settlement = getSettlementByTrxId(trx.getTrxId());

					if (settlement != null) {
						settlementAccount = getSettlementAccountById(settlement.getStlAccountId());
					}

					if ((settlementAccount != null) && (trxType.equals("2"))) {
						stlAccountNo = settlementAccount.getStlAccountNo();
						bicCode = this.bank.getBicCode();
						biMemberCode = this.bank.getSwiftCode();
						trfType = String.valueOf(3);
					} else {
						stlAccountNo = "";
						bicCode = "";
						biMemberCode = "";
						trfType = "";
					}

					// saReferenceNo is assigned only when the transaction carries a non-empty
					// transaction number.
					if ((trx.getTrxNo() != null) && (!trx.getTrxNo().isEmpty())) {
						saReferenceNo = trx.getTrxNo();
					}

					// After the first five identifying columns come the amount, unit and flag. Two
					// of the later columns are written as fixed empty strings.
					content = content
							+ new SimpleDateFormat("yyyyMMdd").format(trx.getPriceDate()) + "|"
							+ trxType + "|"
							+ getSaCode(LookupCategory.SINVEST_SA_CODE) + "|"
							+ invAccountMapping.getInvFundUnitAccount() + "|"
							+ product.getIssuerProductCode() + "|" 
							+ trxAmount + "|" 
							+ trxUnit + "|" 
							+ allUnit + "|"
							+ "" + "|" 
							+ feeUnit + "|" 
							+ feePercentage + "|" 
							+ seqCode + "|" 
							+ "" + "|"
							+ StringUtil.nullStr(biMemberCode) + "|" 
							+ stlAccountNo + "|" 
							+ paymentDate + "|"
							+ trfType + "|" 
							+ saReferenceNo + "\r\n";
				}
				ExportDataEngine.logger.info("content : " + content);
			}
			writeFile(content, "SUBS_REDM_Order_Upload_Data", "txt", "");
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Writes one line per switch-out transaction that has a matching switch-in leg and a mapped
	 * investment account. Switch-in transactions in the input serve only as partners. Fee columns
	 * start from the switch-out transaction's own fee and are overridden from the switch-in leg
	 * when the switch-out product charges on the switch-in fund.
	 */
	private ReturnCode generateSwitchingData(List<Transaction> transactionList) throws DraritorException {
		ReturnCode returnCode = null;

		returnCode = ReturnCode.UT_EXPORT_FILE_SWITCHING_SUCCESFULLY_GENERATED;
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		try {
			ExportDataEngine.logger.info("transactionList : " + transactionList);

			List<Transaction> switchingList = new ArrayList<Transaction>();
			for (Transaction trx : transactionList) {
				if (trx.getTrxType().equals(TrxType.SWITCHING_OUT.getCode())) {
					switchingList.add(trx);
				}
			}
			ExportDataEngine.logger.info("switchingList : " + switchingList);
			InvestmentAccountMapping invAccountMapping = null;
			
			String content = EMPTY_LINE;
			String allUnit = "";
			String feeChargeFund = SWITCHING_FEE_CHARGE_FUND_OUT;
			String feeUnit = "";
			String paymentDate = "";
			String saReferenceNo = "";
			Transaction switchingIn = null;
			Product productOut = null;
			Product productIn = null;

			String getFeePercentage2 = "";
			String getFeeAmount = null;
			for (Iterator localIterator = switchingList.iterator(); localIterator.hasNext();) {

				// The fee fields, flag and charge fund are reset at the top of each iteration, so
				// one switch's values are not written into the next row.
				getFeeAmount = "";
				feeUnit = "";
				getFeePercentage2 = "";
				allUnit = "";
				feeChargeFund = SWITCHING_FEE_CHARGE_FUND_OUT;
				
				Transaction trx = (Transaction) localIterator.next();
				ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
						.getBean("utProductEngine");

				invAccountMapping = getInvAccMappingByInvAccId(trx.getInvAccountId());
				productOut = productEngine.loadProductDetail(trx.getProductId());

				// A switch-out leg with no partner found by switching id is skipped, even when its
				// account is mapped.
				switchingIn = getTrxBySwitchingId(trx.getSwitchingId());
				if (switchingIn != null) {
					productIn = productEngine.loadProductDetail(switchingIn.getProductId());

					if (invAccountMapping != null) {
						String trxType = getMappingValue(SinvestMappingCategories.TRX_TYPE.getCode(), 
								trx.getTrxType().toString());

						// Same all-units rule as for redemptions, but tested on mapped type "3". A
						// null available unit from the engine counts as zero.
						if((trxType.equals("3"))
								&& (trx.getRedemptionType().equals(RedemptionType.Redemption_All.getCode()))){

							List<Transaction> transaction = getPendingAllocationTrx(trx);
							BigDecimal availableUnit = BigDecimal.ZERO;
							BigDecimal getAvailableUnit = transactionEngine
									.getAvailableUnit(trx.getInvAccountId(), trx.getProductId(), productOut.getLastPriceDate());

							if (getAvailableUnit != null) {
								availableUnit = getAvailableUnit;
							}

							if (transaction.size() > 0) {
								for (Transaction trans : transaction) {
									availableUnit = availableUnit.add(trans.getOrderUnit());
								}
							}

							allUnit = (transaction != null && !transaction.isEmpty())
									|| availableUnit.compareTo(new BigDecimal(0)) != 0 ? "" : "Y";
						}

						Short appliedFeeType = trx.getAppliedFeeType(); 

						BigDecimal oneHundreed = new BigDecimal(100);
						
						BigDecimal FeePercentage = null;
						BigDecimal FeePercentage2 = null;
						
						DecimalFormat df = new DecimalFormat("#.##");
						
						// For fee setup and percentage types, the new rate is multiplied by 100
						// and formatted with at most two decimals, so 0.015 gives "1.5". A null
						// rate, or one whose string form is "0", leaves the column empty. Other
						// fee types use the fee amount under the same null and "0" rule.
						if(appliedFeeType.shortValue() == AppliedFeeType.FEE_SETUP.getCode()){
							String feePercentage = trx.getNewFeeRate() == null ? null : trx.getNewFeeRate().toString();
							if((feePercentage == null) || (feePercentage.equals("0"))){
								getFeePercentage2 = "";
							}else{
								FeePercentage = trx.getNewFeeRate();
								FeePercentage2 = FeePercentage.multiply(oneHundreed);
								getFeePercentage2 = df.format(FeePercentage2);
							}
						} else if (appliedFeeType.shortValue() == AppliedFeeType.PERCENTAGE.getCode()){
							String feePercentage = trx.getNewFeeRate() == null ? null : trx.getNewFeeRate().toString();
							if((feePercentage == null) || (feePercentage.equals("0"))){
								getFeePercentage2 = "";
							}else{
								FeePercentage = trx.getNewFeeRate();
								FeePercentage2 = FeePercentage.multiply(oneHundreed);
								getFeePercentage2 = df.format(FeePercentage2);
							}
						} else { 
							String feeAmount = trx.getFeeAmount() == null ? null : trx.getFeeAmount().toString();
							if ((feeAmount == null) || (feeAmount.equals("0"))) {
								getFeeAmount = "";
							} else {
								getFeeAmount = trx.getFeeAmount().toString();
							}
						}

						UTReferenceLookupEngine utRefLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
						AppliedFeeType switchingFeeType = AppliedFeeType.fromShort(appliedFeeType);
						// The fee charge fund is decided from the switch-out product's code. The
						// two determine helpers keep the values computed above unless the fee is
						// charged on the switch-in fund.
						feeChargeFund = determineFeeChargeFundType(productOut, utRefLookupEngine);
						getFeeAmount = determineFeeAmount(feeChargeFund, switchingFeeType, switchingIn, getFeeAmount);
						getFeePercentage2 = determineFeePercentage(feeChargeFund, switchingFeeType, switchingIn, getFeePercentage2, df);
						
						if((trx.getTrxNo() != null) && (!trx.getTrxNo().isEmpty())){
							saReferenceNo = trx.getTrxNo();
						}

						// Amount and unit go through nullDecimal, so values below 1 print empty.
						// The switch-in product code follows the fee columns, and the transfer
						// type column is fixed at 3.
						content = content + new SimpleDateFormat("yyyyMMdd").format(trx.getPriceDate()) + "|" + trxType
								+ "|" + getSaCode(LookupCategory.SINVEST_SA_CODE) + "|"
								+ invAccountMapping.getInvFundUnitAccount() + "|"
								+ productOut.getIssuerProductCode() + "|" 
								+ nullDecimal(trx.getTrxAmount()) + "|" 
								+ nullDecimal(trx.getOrderUnit()) + "|"
								+ allUnit + "|" 
								+ feeChargeFund + "|" 
								+ getFeeAmount + "|" 
								+ feeUnit + "|" 
								+ getFeePercentage2 + "|" 
								+ productIn.getIssuerProductCode() + "|" 
								+ paymentDate + "|"
								+ "3" + "|" 
								+ saReferenceNo + "\r\n";
						
						ExportDataEngine.logger.info("content after add: " + content);
					}
				}
				ExportDataEngine.logger.info("content : " + content);
			}
			writeFile(content, "SWTC_Order_Upload_Data", "txt", "");
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Generates the ARIA files and counts the individual, institutional and sales-staff files
	 * written. Without an investment manager, all four data sets are loaded; with one, the
	 * sales-staff list is skipped. The AUM file is written whenever it has data but does not
	 * count, so a run producing only that file returns ARIA_FILE_NOT_FOUND.
	 */
	public ReturnCode generateAriaFile(UUID invManagerId, Date ariaDateFrom, Date ariaDateTo, boolean custWithNoBalance, String invManagerCode) throws DraritorException {
		ReturnCode returnCode = null;
		AriaEngine ariaEngine = (AriaEngine) ContextHelper.getApplicationContext().getBean("ariaEngine");
		List waperds = null;
		List aums = null;
		List customersIndividu = null;
		List customersInstitusi = null;
		int result = 0;
		
		if (invManagerId == null) {
			customersIndividu = loadCustomerList(CustomerType.PERSONAL
					.getCode(), invManagerId, ariaDateFrom, ariaDateTo,
					custWithNoBalance);
			customersInstitusi = loadCustomerList(CustomerType.CORPORATE
					.getCode(), invManagerId, ariaDateFrom, ariaDateTo,
					custWithNoBalance);
			waperds = loadWaperdList(ariaDateFrom, ariaDateTo);
			aums = loadAumList(ariaDateFrom, ariaDateTo, invManagerId);
		} else {
			customersIndividu = loadCustomerList(CustomerType.PERSONAL
					.getCode(), invManagerId, ariaDateFrom, ariaDateTo,
					custWithNoBalance);
			customersInstitusi = loadCustomerList(CustomerType.CORPORATE
					.getCode(), invManagerId, ariaDateFrom, ariaDateTo,
					custWithNoBalance);
			aums = loadAumList(ariaDateFrom, ariaDateTo, invManagerId);
		}

		logger.info("customersInstitusi : " + customersInstitusi);

		// A null or empty list writes no file and adds nothing to result.
		if ((customersIndividu != null) && (customersIndividu.size() > 0)) {
			doGenerateAriaCustIndividu(customersIndividu);
			result = result + 1;
		}
		if ((customersInstitusi != null) && (customersInstitusi.size() > 0)) {
			doGenerateAriaCustInstitusi(customersInstitusi);
			result = result + 1;
		}

		if ((waperds != null) && (waperds.size() > 0)) {
			doGenerateAriaWaperd(waperds);
			result = result + 1;
		}

		if ((aums != null) && (aums.size() > 0)) {
			doGenerateAriaAums(aums, invManagerId, ariaDateFrom, ariaDateTo);
		}
		
		if (result > 0) {
			return ReturnCode.ARIA_FILE_SUCCESFULLY_GENERATED;
		}
		return ReturnCode.ARIA_FILE_NOT_FOUND;
	}
	
	/**
	 * Each map is one customer row keyed by column name. A line is written only when SID and
	 * INVACCOUNTID are present and the account has a mapping, whose fund unit account number leads
	 * the line. The file is written even when no line qualifies.
	 */
	private void doGenerateAriaCustIndividu(List customersIndividu) throws DraritorException {
		String contentIndividu = EMPTY_LINE;
		try {
			for (Iterator localIterator = customersIndividu.iterator(); localIterator.hasNext();) {
				Map custIndividu = (Map) localIterator.next();
				String cif = (String) custIndividu.get("CIF");
				String invAccountIdStr = (String) custIndividu
						.get("INVACCOUNTID");
				String firstName = (String) custIndividu.get("NAMADEPAN");
				String middleName = (String) custIndividu.get("NAMATENGAH");
				String lastName = (String) custIndividu.get("NAMABELAKANG");
				String identity = (String) custIndividu.get("IDENTITAS");
				String identityNo = (String) custIndividu.get("NOMORIDENTITAS");
				String npwp = (String) custIndividu.get("NPWP");
				String placeOfBirth = (String) custIndividu.get("TEMPATLAHIR");
				String dateOfBirth = (String) custIndividu.get("TANGGALLAHIR");
				String gender = (String) custIndividu.get("JENISKELAMIN");
				String maritalStatus = (String) custIndividu.get("STATUSPERKAWINAN");
				String nationality = (String) custIndividu.get("KEWARGANEGARAAN");
				String occupation = (String) custIndividu.get("PEKERJAAN");
				String educationalBack = (String) custIndividu.get("PENDIDIKAN");
				String religion = (String) custIndividu.get("AGAMA");
				String sourceOfFund = (String) custIndividu.get("SUMBERDANA");
				String invObjective = (String) custIndividu.get("MAKSUDTUJUAN");
				String incomeLevel = (String) custIndividu.get("PENGHASILAN");
				String address1 = (String) custIndividu.get("ALAMAT1");
				String cityCode1 = (String) custIndividu.get("KODEKOTA1");
				String postalCode1 = (String) custIndividu.get("KODEPOS1");
				String address2 = (String) custIndividu.get("ALAMAT2");
				String cityCode2 = (String) custIndividu.get("KODEKOTA2");
				String postalCode2 = (String) custIndividu.get("KODEPOS2");
				String sid = (String) custIndividu.get("SID");
				
				UUID invAccountId = null;

				if (sid != null) {
					InvestmentAccountMapping invAccountMapping = new InvestmentAccountMapping();

					if (invAccountIdStr != null) {
						// The account id arrives as 32 characters without dashes and is rebuilt in
						// 8-4-4-4-12 form. "0123456789abcdef0123456789abcdef" becomes
						// "01234567-89ab-cdef-0123-456789abcdef"; a shorter value throws and fails
						// the export.
						invAccountIdStr = invAccountIdStr.substring(0, 8) + "-"
										+ invAccountIdStr.substring(8, 12) + "-"
										+ invAccountIdStr.substring(12, 16) + "-"
										+ invAccountIdStr.substring(16, 20) + "-"
										+ invAccountIdStr.substring(20);
						invAccountId = UUID.fromString(invAccountIdStr);
						
						invAccountMapping = getInvAccMappingByInvAccId(invAccountId);
						
						if (invAccountMapping != null) {
							contentIndividu = contentIndividu
								+ invAccountMapping.getInvFundUnitAccount()
								+ "|" + firstName + "|" + StringUtil.nullStr(middleName)
								+ "|" + lastName + "|" + identity + "|"
								+ identityNo + "|" + npwp + "|" + placeOfBirth
								+ "|" + dateOfBirth + "|" + gender + "|"
								+ maritalStatus + "|" + nationality + "|"
								+ occupation + "|" + educationalBack + "|"
								+ religion + "|" + sourceOfFund + "|"
								+ invObjective + "|" + incomeLevel + "|"
								+ address1 + "|" + cityCode1 + "|" + postalCode1
								+ "|" + address2 + "|" + cityCode2 + "|"
								+ postalCode2 + "|" + sid + '\r' + '\n';
						}
					}
				}
			}
			writeFile(contentIndividu, "ARIA_Individual_Investor_Profile_Data", "txt", "");
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Institutional counterpart of doGenerateAriaCustIndividu. It applies the same SID, account id
	 * and mapping requirements and writes the company columns behind the fund unit account number.
	 */
	private void doGenerateAriaCustInstitusi(List customersInstitusi) throws DraritorException {
		String contentInstitusi = EMPTY_LINE;
		try {
			for (Iterator localIterator = customersInstitusi.iterator(); localIterator.hasNext();) {
				Map custInstitusi = (Map) localIterator.next();

				logger.info("custInstitusi : " + custInstitusi);
				
				String invAccountIdStr = (String) custInstitusi
						.get("INVACCOUNTID");
				String companyName = (String) custInstitusi
						.get("NAMAPERUSAHAAN");
				String domicile = (String) custInstitusi.get("DOMISILI");
				String type = (String) custInstitusi.get("TIPE");
				String characteristic = (String) custInstitusi
						.get("KARAKTERISTIK");
				String npwp = (String) custInstitusi.get("NPWP");
				String skdNo = (String) custInstitusi.get("SKD");
				String dateEstablishment = (String) custInstitusi
						.get("TGLPEMBENTUKAN");
				String sourceOfFund = (String) custInstitusi.get("SUMBERDANA");
				String invObjective = (String) custInstitusi.get("MAKSUDTUJUAN");
				String incomeLevel = (String) custInstitusi.get("PENGHASILAN");
				String companyAddress = (String) custInstitusi
						.get("ALAMATPERUSAHAAN");
				String cityCode = (String) custInstitusi.get("KODEKOTA1");
				String postalCode = (String) custInstitusi.get("KODEPOS1");
				String sid = (String) custInstitusi.get("SID");
				
				UUID invAccountId = null;

				logger.info("sid : " + sid);
				if (sid != null) {

					logger.info("invAccountIdStr : " + invAccountIdStr);
					InvestmentAccountMapping invAccountMapping = new InvestmentAccountMapping();

					if (invAccountIdStr != null) {
						// Same 8-4-4-4-12 rebuilding as for individual customers, so the same
						// length requirement applies.
						invAccountIdStr = invAccountIdStr.substring(0, 8) + "-"
								+ invAccountIdStr.substring(8, 12) + "-"
								+ invAccountIdStr.substring(12, 16) + "-"
								+ invAccountIdStr.substring(16, 20) + "-"
								+ invAccountIdStr.substring(20);
						invAccountId = UUID.fromString(invAccountIdStr);

						invAccountMapping = getInvAccMappingByInvAccId(invAccountId);

						logger.info("invAccountMapping : " + invAccountMapping);
						
						if (invAccountMapping != null) {
							contentInstitusi = contentInstitusi
						             + invAccountMapping.getInvFundUnitAccount()
						             + "|" + companyName + "|" + domicile + "|" + type
						             + "|" + characteristic
						             + "|" + npwp + "|" + skdNo
						             + "|" + dateEstablishment
						             + "|" + sourceOfFund
						             + "|" + invObjective
						             + "|" + incomeLevel
						             + "|" + companyAddress
						             + "|" + cityCode
						             + "|" + postalCode
						             + "|" + sid + '\r' + '\n';
						
	
							logger.info("content : " + contentInstitusi);
						}
					}
				}
			}
			writeFile(contentInstitusi, "ARIA_Institutional_Investor_Profile_Data", "txt", "");
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * One line per sales staff row: SA code, full name, SK number, format and date, then the IDR
	 * and USD totals in BigDecimal string form.
	 */
	private void doGenerateAriaWaperd(List waperds) throws DraritorException {
		String contentWaperd = EMPTY_LINE;
		try {
			for (Iterator localIterator = waperds.iterator(); localIterator.hasNext();) {
				Map waperd = (Map) localIterator.next();
				
				String officeCode = getSaCode(LookupCategory.SINVEST_SA_CODE);
				String firstName = (String) waperd.get("SALES_NAME");
				String middleName = (String) waperd.get("MIDDLE_NAME");
				String lastName = (String) waperd.get("LAST_NAME");
				String skNumber = (String) waperd.get("NOMORSK");
				String skFormat = (String) waperd.get("FORMATSK");
				String skDate = (String) waperd.get("TANGGALSK");
				BigDecimal totalIdr = (BigDecimal) waperd.get("TOTAL_IDR");
				BigDecimal totalUsd = (BigDecimal) waperd.get("TOTAL_USD");

				// The name is first, middle and last joined with single spaces, with middle and
				// last passed through StringUtil.nullStr.
				contentWaperd = contentWaperd
						+ officeCode + "|"
						+ firstName + " " + StringUtil.nullStr(middleName) + " " + StringUtil.nullStr(lastName) + "|"
						+ skNumber + "|"
						+ skFormat + "|"
						+ skDate + "|"
						+ totalIdr + "|"
						+ totalUsd
						+ '\r' + '\n';
			}
			writeFile(contentWaperd, "ARIA_Sales_per_Marketing_Staff", "txt", "");
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * One line per product row: IDR and USD subscriptions, holdings valued as units times NAV in
	 * each currency, then the counts of personal and corporate clients in the date range. 100
	 * units at an IDR NAV of 1500 give 150000.
	 */
	private void doGenerateAriaAums(List aums, UUID invManagerId, Date ariaDateFrom, Date ariaDateTo) throws DraritorException {
		String contentWaperd = EMPTY_LINE;
		try {
			for (Iterator localIterator = aums.iterator(); localIterator.hasNext();) {
				Map aum = (Map) localIterator.next();
				
				String officeCode = getSaCode(LookupCategory.SINVEST_SA_CODE);
				BigDecimal subsIdr = (BigDecimal) aum.get("SUBSCRIPTIONIDR");
				BigDecimal subsUsd = (BigDecimal) aum.get("SUBSCRIPTIONUSD");
				BigDecimal navIdr = (BigDecimal) aum.get("NAV_TOTAL_IDR");
				BigDecimal navUsd = (BigDecimal) aum.get("NAV_TOTAL_USD");
				BigDecimal jmlUnit = (BigDecimal) aum.get("JUMLAHUNIT");
				String productId = (String) aum.get("PRODUCTID");

				productId = productId.substring(0, 8) + "-"
						+ productId.substring(8, 12) + "-"
						+ productId.substring(12, 16) + "-"
						+ productId.substring(16, 20) + "-"
						+ productId.substring(20);
				
				// The product id is rebuilt like the account ids above, then two DAO counts run
				// per product, one per customer type.
				Integer clientIndividual = exportDataDAO.loadClientofProduct(ariaDateFrom, ariaDateTo, UUID.fromString(productId), CustomerType.PERSONAL.getCode());
				Integer clientInstitusional = exportDataDAO.loadClientofProduct(ariaDateFrom, ariaDateTo, UUID.fromString(productId), CustomerType.CORPORATE.getCode());

				contentWaperd = contentWaperd
						+ officeCode + "|" + subsIdr + "|" + subsUsd + "|"
						+ jmlUnit.multiply(navIdr) + "|" + jmlUnit.multiply(navUsd) + "|"
						+ clientIndividual + "|" + clientInstitusional + '\r' + '\n';
			}
			writeFile(contentWaperd, "ARIA_Sales_per_Marketing_Office", "txt", "");
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Returns the bank name, or an empty string when the bank is missing or loading fails. A
	 * failure is only logged.
	 */
	private String getBankNameById(UUID bankId) {
		BankEngine bankEngine = (BankEngine)ContextHelper
				.getApplicationContext().getBean("bankEngine");
		String bankName = "";
		try {
			Bank bank = bankEngine.loadBankDetail(bankId);
			if (bank != null) {
				bankName = bank.getBankName();
			}
		} catch (DraritorException e) {
			logger.error("error", e);
		}
		return bankName;
	}
	
	/**
	 * Branch names are cut to 20 characters and then stripped of everything except letters, digits
	 * and spaces, so the result can be shorter than 20. "Main Branch - North District" gives "Main
	 * Branch  North ".
	 */
	private String getBranchNameById(UUID branchId) {
		BranchEngine branchEngine = (BranchEngine)ContextHelper
				.getApplicationContext().getBean("branchEngine");
		String branchName = "";
		try {
			Branch branch = branchEngine.loadBranchDetail(branchId);
			if((branch != null) && (branch.getBranchName().length() >= 20)) {
				branchName = branch.getBranchName().substring(0, 20).replaceAll("[^a-zA-Z0-9 ]+", "");
			} else if (branch != null) {
				branchName = branch.getBranchName().replaceAll("[^a-zA-Z0-9 ]+", "");
			}
		} catch (DraritorException e) {
			logger.error("error", e);
		}
		return branchName;
	}

	private List getInvAccountMapping(UUID stlAccountId) {
		InvestmentAccountMappingEngine invAccountMapppingEngine = 
				(InvestmentAccountMappingEngine)ContextHelper.getApplicationContext().getBean("investmentAccountMappingEngine");
		List<InvestmentAccountMapping> invAccountMappingList = new ArrayList<InvestmentAccountMapping>();
		try {
			invAccountMappingList = invAccountMapppingEngine.getInvAccMappingBySettAcc(stlAccountId);
		} catch (DraritorException e) {
			logger.error(e);
		}
		return invAccountMappingList;
	}
	
	/**
	 * Returns null when the mapping engine throws. generateSettAccountData treats null like a
	 * missing account through isNotBlank.
	 */
	private String getInvFundUnitAccount(UUID stlAccountId) {
		InvestmentAccountMappingEngine invAccountMapppingEngine = 
				(InvestmentAccountMappingEngine)ContextHelper.getApplicationContext().getBean("investmentAccountMappingEngine");
		String ifua = null;
		try {
			ifua = invAccountMapppingEngine.getInvFundUnitAccount(stlAccountId);
		} catch (DraritorException e) {
			logger.error(e);
		}
		return ifua;
	}
	
	/**
	 * Unlike the other lookup helpers, this one rethrows after logging, so a mapping failure
	 * aborts the calling export.
	 */
	private InvestmentAccountMapping getInvAccMappingByInvAccId(UUID invAccountId) throws DraritorException {
		InvestmentAccountMappingEngine invAccountMapppingEngine = 
				(InvestmentAccountMappingEngine)ContextHelper.getApplicationContext().getBean("investmentAccountMappingEngine");
		InvestmentAccountMapping invAccountMapping = null;
		try {
			invAccountMapping = invAccountMapppingEngine.getInvAccMappingByInvAcc(invAccountId);
		} catch (DraritorException e) {
			logger.error(e);
			throw e;
		}
		return invAccountMapping;
	}
	
	/**
	 * Returns an empty string when the category has no mapping for the source value. Generators
	 * write that empty string into the column.
	 */
	private String getMappingValue(String categoryId, String sourceValue) throws DraritorException {
		String destinationValue = "";

		ParameterMapping parameterMapping = null;
		try {
			parameterMapping = this.exportDataDAO.getMappingByCategoryIdAndSourceValue(categoryId, sourceValue);

			if (parameterMapping != null) {
				destinationValue = parameterMapping.getDestinationValue();
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return destinationValue;
	}
	
	/**
	 * A missing detail or a DraritorException gives an empty string; the exception is only logged.
	 * getSinvestProfitInfo relies on this value being non-null.
	 */
	private String getLookupValue(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine)ContextHelper
				.getApplicationContext().getBean("lookupEngine");
		String lookupValue = "";
		LookupDetail lookupDetail = null;
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupValue = lookupDetail.getLookupValue();
			}
		} catch (DraritorException e) {
			logger.error(e);
		}
		return lookupValue;
	}
	
	/**
	 * Same fallback as getLookupValue, but returns the detail's code, which is what the mapping
	 * table is keyed on.
	 */
	private String getLookupCode(UUID lookupDetailId) {
		LookupEngine lookupEngine = (LookupEngine)ContextHelper
				.getApplicationContext().getBean("lookupEngine");
		String lookupCode = "";
		LookupDetail lookupDetail = null;
		try {
			lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
			if (lookupDetail != null) {
				lookupCode = lookupDetail.getLookupCode();
			}
		} catch (DraritorException e) {
			logger.error(e);
		}
		return lookupCode;
	}
	
	/**
	 * Any exception, not only DraritorException, gives an empty score code.
	 */
	private String getScoreCode(UUID scoreId) {
		CustomerEngine customerEngine = (CustomerEngine)ContextHelper
				.getApplicationContext().getBean("customerEngine");
		String scoreDesc = "";
		Score score = null;
		try {
			score = customerEngine.getScoreById(scoreId);
			if (score != null) {
				scoreDesc = score.getScoreCode();
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return scoreDesc;
	}
	
	private String getGender(Short gender) {
		if (gender.equals(Gender.MALE)) {
			return "1";
		}
		return "2";
	}
	
	/**
	 * Failures of any kind are wrapped as DataAccessException with ERROR_DATABASE_ACCESS rather
	 * than ERROR_MANAGER.
	 */
	public CustomerId getCustomerIdByIdType(UUID customerId, LookupCategory lookupCategory, String idType) throws DataAccessException {
		CustomerId customerIds = null;
		
		try {
			customerIds = this.exportDataDAO.getCustomerIdByIdType(customerId, lookupCategory, idType);
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		return customerIds;
	}

	public List getCustomerAddressesByCustomerId(UUID customerId) throws DraritorException {
		List customerAddresses = null;

		try {
			customerAddresses = this.exportDataDAO.getCustomerAddressesByCustomerId(customerId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return customerAddresses;
	}
	
	public List getCustomerContactsByCustomerId(UUID customerId) throws DraritorException {
		List customerContacts = null;

		try {
			customerContacts = this.exportDataDAO.getCustomerContactsByCustomerId(customerId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return customerContacts;
	}
	
	/**
	 * Every DAO failure is wrapped with ERROR_MANAGER. The returned list size is logged under the
	 * trace code.
	 */
	public List loadSettAccByCustIdAndCurrency(UUID CustId, List currencyCode, String traceCode) throws DraritorException {
		List settlementAccounts = null;
		
		try {
			settlementAccounts = exportDataDAO.loadSettAccByCustIdAndCurrency(CustId, currencyCode);
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		ExportDataEngine.logger.info("[{}] [ENGINE] [loadSettAccByCustIdAndCurrency] return list size:  {}", traceCode, Integer.valueOf(settlementAccounts.size()));

		return settlementAccounts;
	}
	
	/**
	 * Returns the value of the first lookup detail in the category. Generators call it once per
	 * row, so every row costs a lookup.
	 */
	public String getSaCode(LookupCategory lookupCategory) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List lookupDetailList = new ArrayList();
		try {
			lookupDetailList = referenceLookupEngine.getLookupByCategory(lookupCategory);
		} catch (DraritorException e) {
			logger.debug("error", e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		
		LookupDetail lookupDetail = new LookupDetail();
		if (lookupDetailList != null) {
			lookupDetail = (LookupDetail) lookupDetailList.get(0);
		}
		return lookupDetail.getLookupValue();
	}

	/**
	 * Produces a base-36 client code of at least six characters. The sequence read from the DAO
	 * replaces d; d is used as given only when that read throws. Digits run 0-9 then A-Z, most
	 * significant first, padded with leading zeros: 1295 gives "ZZ" and then "0000ZZ", 36 gives
	 * "000010", and 0 gives "000000".
	 */
	public String intToClientCode(int d) {
		try {
			long seqInvAcc = this.exportDataDAO.getSequenceClientCode();
			d = (int) seqInvAcc;
		} catch (DraritorException e) {
			logger.error("ERROR", e);
			e.printStackTrace();
		}
		String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String result = "";

		// Any positive int is below 36 to the sixth power, so this loop produces at most six
		// characters.
		while (d > 0) {
			int digit = d % digits.length();
			result = digits.charAt(digit) + result;
			d /= digits.length();
		}

		while (result.length() < 6) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * Writes content to <folder>/<fileName>.fns when fileType equals "fns" ignoring case, and to
	 * .txt for any other fileType. An empty customPath selects SINVEST_EXPORT_PATH. An existing
	 * file is overwritten, and the text is encoded in the platform default charset.
	 */
	private static void writeFile(String content, String fileName, String fileType, String customPath) throws FileNotFoundException, IOException {
		File file = null;

		if (customPath.equalsIgnoreCase("")) {
			file = new File(SINVEST_EXPORT_PATH);
		} else {
			file = new File(customPath);
		}

		// mkdir creates only the last folder level. If a parent is missing, the PrintWriter
		// constructor then throws FileNotFoundException.
		if (!file.exists()) {
			file.mkdir();
		}
		PrintWriter pw = null;

		if (fileType.equalsIgnoreCase(FNS)) {
			pw = new PrintWriter(file.getPath() + "/" + fileName + ".fns");
		} else {
			pw = new PrintWriter(file.getPath() + "/" + fileName + ".txt");
		}

		StringBuilder sb = new StringBuilder();
		sb.append(content);
		pw.write(sb.toString());
		pw.close();

		logger.info("write file done!");
	}

	/**
	 * All DAO failures, DraritorException included, are wrapped with ERROR_MANAGER; the same holds
	 * for the two helpers below.
	 */
	private Settlement getSettlementByTrxId(UUID trxId) throws DraritorException {
		Settlement settlement = null;
		
		try {
			settlement = this.exportDataDAO.getSettlementByTrxId(trxId);
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return settlement;
	}
	
	private SettlementAccount getSettlementAccountById(UUID settAccountId) throws DraritorException {
		SettlementAccount settAccount = null;
		
		try {
			settAccount = exportDataDAO.selectSettAccountById(settAccountId);
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return settAccount;
	}
	
	private Transaction getTrxBySwitchingId(UUID switchingId) throws DraritorException {
		Transaction transaction = null;
		
		try {
			transaction = exportDataDAO.getTrxBySwitchingId(switchingId);
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return transaction;
	}
	
	/**
	 * The flag is passed through unchanged. generateAriaFile calls this once per customer type
	 * with the same dates.
	 */
	public List loadCustomerList(short customerType, UUID invManagerId, Date begin, Date end, boolean isCheckCustWithNoBal) throws DraritorException {
		List result = null;
		try {
			result = this.exportDataDAO.loadCustomerList(customerType, invManagerId, begin, end, isCheckCustWithNoBal);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	public List loadWaperdList(Date begin, Date end) throws DraritorException {
		List result = null;
		try {
			result = this.exportDataDAO.loadWaperdList(begin, end);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("ariaEngine loadWaperdList end");
		
		return result;
	}
	
	public List loadAumList(Date begin, Date end, UUID investmentManagerId) throws DraritorException {
		List result = null;
		try {
			result = this.exportDataDAO.loadAumList(begin, end, investmentManagerId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("ariaEngine loadAumList end");
		
		return result;
	}

	/**
	 * Null becomes an empty string. Other dates use Date.toString, not a yyyyMMdd pattern.
	 */
	private static String nullDate(Date date) {
		if (date == null) {
			return "";
		}
		return date.toString();
	}
	
	/**
	 * Null, zero, negative values and anything whose integer part is zero print empty, since
	 * intValue truncates. 0.5 gives an empty string and 1.5 gives "1.5".
	 */
	private static String nullDecimal(BigDecimal decimal) {
		if (decimal == null || decimal.intValue() <= 0) {
			return "";
		}
		return decimal.toString();
	}
	
	public List getInvAccountByCustomerId(UUID customerId, String traceCode) throws DraritorException {
		List result = null;
		try {
			result = this.exportDataDAO.listInvAccountByCustomerId(customerId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		ExportDataEngine.logger.info("[{}] [ENGINE] [getInvAccountByCustomerId] return list size:  {}", traceCode, Integer.valueOf(result.size()));

		return result;
	}
	
	public List<Product> selectProductReinvested() throws DraritorException {
		List<Product> products = new ArrayList<Product>();
		try {
			products = exportDataDAO.selectProductReinvested();
			return products;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Dates reach the DAO as dd-MM-yyyy strings, not Date objects. The list is returned as the DAO
	 * built it.
	 */
	public List<ReinvestedGenerate> generateReinvest(Short reinvestType, UUID productId,
			Date beginDate, Date endDate) throws DraritorException {
		List<ReinvestedGenerate> listGenerate = new ArrayList<ReinvestedGenerate>();
		try{
			logger.debug("nilai parameter reinvest type "+reinvestType);
			logger.debug("nilai parameter product id "+productId);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			String strBeginDate = dateFormat.format(beginDate);
			String strEndDate = dateFormat.format(endDate);
			listGenerate = exportDataDAO.generateDividendReinvested(reinvestType, productId,
					strBeginDate, strEndDate);
			logger.debug("total size nya "+listGenerate.size());
			return listGenerate;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Used by the DIV branch of processExportFile. As in generateReinvest, dates go to the DAO as
	 * dd-MM-yyyy strings.
	 */
	public List<OptionalReinvestDividend> generateOptionalReinvest(
			Short reinvestType, UUID productId, Date beginDate, Date endDate) throws DraritorException{
		List<OptionalReinvestDividend> listGenerate = new ArrayList<OptionalReinvestDividend>();
		try{
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			String strBeginDate = dateFormat.format(beginDate);
			String strEndDate = dateFormat.format(endDate);
			listGenerate = exportDataDAO.generateOptionalDividendReinvest(reinvestType, productId,
							strBeginDate, strEndDate);
			return listGenerate;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Writes a header line and one line per entry: SA code, fund code, fund unit account number
	 * and dividend type. A null fund code or account number is written empty. The file name
	 * carries the current month in MMM yyyy form, so a later run in the same month overwrites it.
	 */
	public ReturnCode generateReinvestedDividend(List<ReinvestedGenerate> listGenerate) 
			throws FileNotFoundException, IOException, DraritorException{
		ReturnCode returnCode = null;
		returnCode = ReturnCode.UT_EXPORT_FILE_DIVIDEND_SUCCESFULLY_GENERATED;
		String content = "";
		String saCode = "";
		String fundCode = "";
		String ifuaNo = "";
		Short dividendType = 0 ;
		
		content = "SA Code|Fund Code|Investor Fund Unit A/C No.|Distributed Income Option "+EMPTY_LINE;
		for(ReinvestedGenerate generate:listGenerate){
			saCode = generate.getSaCode();
			if(generate.getFundCode() != null){
				fundCode = generate.getFundCode();
			} else {
				fundCode = "";
			}
			if(generate.getIfuaNo() != null){
				ifuaNo = generate.getIfuaNo();
			}else{
				ifuaNo = "";
			}
			dividendType = generate.getDividendType();
			content = content + saCode + "|" + fundCode + "|" 
					+ ifuaNo + "|" + dividendType + EMPTY_LINE;
		}
		Date sysdate = new Date();
		// The month abbreviation follows the JVM default locale, so the file name can differ
		// between servers.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
		String after = sdf.format(sysdate);
		
		writeFile(content, "Deviden Option "+after, "txt", "");
		return returnCode;
	}
	
	/**
	 * Same header, layout and file name as generateReinvestedDividend, so the two overwrite each
	 * other within a month. A null dividend option is written as 0.
	 */
	public ReturnCode generateOptionalReinvestedDividend (List<OptionalReinvestDividend> listGenerate) 
			throws FileNotFoundException, IOException, DraritorException {
		ReturnCode returnCode = null;
		returnCode = ReturnCode.UT_EXPORT_FILE_DIVIDEND_SUCCESFULLY_GENERATED;
		String content = "";
		String saCode = "";
		String fundCode = "";
		String ifuaNo = "";
		Short optionalDividen = 0;
		
		content = "SA Code|Fund Code|Investor Fund Unit A/C No.|Distributed Income Option "+EMPTY_LINE;
		for(OptionalReinvestDividend generate:listGenerate){
			saCode = generate.getSaCode();
			if(generate.getFundCode() != null){
				fundCode = generate.getFundCode();
			} else {
				fundCode = "";
			}
			
			if(generate.getIfuaNo() != null){
				ifuaNo = generate.getIfuaNo();
			}else{
				ifuaNo = "";
			}
			if(generate.getDividendOption() != null){
				optionalDividen = generate.getDividendOption();
			} else {
				optionalDividen = 0;
			}
		
			content = content + saCode + "|" + fundCode + "|" 
					+ ifuaNo + "|" + optionalDividen + EMPTY_LINE;
		}
		Date sysdate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
		String after = sdf.format(sysdate);
		
		writeFile(content, "Deviden Option "+after, "txt", "");
		return returnCode;
	}

	/**
	 * Returns IN when the lookup engine flags the switch-out product's code, otherwise OUT.
	 */
	private String determineFeeChargeFundType(Product switchOutProduct, UTReferenceLookupEngine utRefLookupEngine) throws DraritorException {
		String switchOutProductCode = switchOutProduct.getProductCode();
		return utRefLookupEngine.isSwitchInFeeChargeFund(switchOutProductCode) ? SWITCHING_FEE_CHARGE_FUND_IN : SWITCHING_FEE_CHARGE_FUND_OUT;
	}
	
	private String determineFeeAmount(String feeChargeFund, AppliedFeeType switchingFeeType, Transaction switchInTrx, String defaultReturnValue) {
		// When the fee is charged on the switch-in fund and the fee type is amount,
		// the fee amount of the switch-in transaction is used
		if(SWITCHING_FEE_CHARGE_FUND_IN.equals(feeChargeFund) && AppliedFeeType.AMOUNT.equals(switchingFeeType)) {
			// A null or zero switch-in fee amount gives an empty column; the caller's switch-out
			// value is not used as a fallback.
			if(switchInTrx.getFeeAmount() == null) {
				return "";
			} else if (switchInTrx.getFeeAmount().equals(BigDecimal.ZERO)) {
				return "";
			} else {
				return switchInTrx.getFeeAmount().toString();
			}
		}
		return defaultReturnValue;
	}

	private String determineFeePercentage(String feeChargeFund, AppliedFeeType switchingFeeType, Transaction switchInTrx, String defaultReturnValue, DecimalFormat decimalFormat) {
		// When the fee is charged on the switch-in fund, the fee rate of the
		// switch-in transaction is used (new rate for percentage, original rate for fee setup)
		if(SWITCHING_FEE_CHARGE_FUND_IN.equals(feeChargeFund)) {
			// Both rates are multiplied by 100 and formatted with the caller's "#.##" format, so
			// 0.02 gives "2". A null or zero rate leaves the column empty. For an amount fee type,
			// the caller's value is returned unchanged.
			if(AppliedFeeType.PERCENTAGE.equals(switchingFeeType)) {
				if(switchInTrx.getNewFeeRate() == null) {
					return "";
				} else if (switchInTrx.getNewFeeRate().equals(BigDecimal.ZERO)) {
					return "";
				} else {
					return decimalFormat.format(switchInTrx.getNewFeeRate().multiply(BigDecimal.valueOf(100)));	
				}
			}
			
			if(AppliedFeeType.FEE_SETUP.equals(switchingFeeType)) {
				if(switchInTrx.getOrigFeeRate() == null) {
					return "";
				} else if (switchInTrx.getOrigFeeRate().equals(BigDecimal.ZERO)) {
					return "";
				} else {
					return decimalFormat.format(switchInTrx.getOrigFeeRate().multiply(BigDecimal.valueOf(100)));	
				}
			}
		}
		return defaultReturnValue;
	}
	
	/**
	 * Fetches subscription, switch-in and RSP transactions related to trx through the DAO, passing
	 * ALLOCATED, CANCELLED and REJECTED as its status list. It then drops approved RSP
	 * transactions priced on a different day from trx. The result feeds the all-units decision in
	 * both order generators.
	 */
	private List<Transaction> getPendingAllocationTrx(Transaction trx) throws DraritorException {
		List<Transaction> result = new ArrayList<Transaction>();
		
		try {
			List<Short> trxTypes = new ArrayList<Short>();
			trxTypes.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
			trxTypes.add(Short.valueOf(TrxType.SWITCHING_IN.getCode()));
			trxTypes.add(Short.valueOf(TrxType.RSP.getCode()));
			
			List<String> trxStatus = new ArrayList<String>();
			trxStatus.add(TransactionStatus.ALLOCATED.getCode());
			trxStatus.add(TransactionStatus.CANCELLED.getCode());
			trxStatus.add(TransactionStatus.REJECTED.getCode());
			
			result = this.exportDataDAO.getPendingAllocationTrx(trx, trxTypes, trxStatus);
			
			List<Transaction> removedTrx = new ArrayList<Transaction>();
			for (Transaction resultTrx : result) {
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String trxPriceDate = sdf.format(trx.getPriceDate());
				String rspPriceDate = sdf.format(resultTrx.getPriceDate());
				
				// Price dates are compared as yyyyMMdd strings, so two times on the same day count
				// as equal.
				if (TrxType.RSP.getCode() == resultTrx.getTrxType().shortValue() && !trxPriceDate.equalsIgnoreCase(rspPriceDate) &&
						TransactionStatus.APPROVED.getCode().equals(resultTrx.getTrxStatus())) {
					removedTrx.add(resultTrx);
				}
			}
			
			result.removeAll(removedTrx);
			
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return result;
	}
	
	/**
	 * Returns "1" unless the trimmed value matches one of the grade strings, ignoring case. Each P
	 * grade and its NP counterpart give the same option, and both forms of the third grade give
	 * "3".
	 */
	private String getSinvestProfitInfo(String lookupValue) {
		String profitOption = "1"; // Sesuai Reff mapping Sinvest
		lookupValue = lookupValue.trim();
		try {
			// Perhitungan mapping berdasarkan Gradingnya
			String gradeP2 = "P - LEBIH DR 1 M - 5 M";
			String gradeP3 = "P - LEBIH DR 5 M";
			String gradeP3InRange = "P - LEBIH DR 5 M - 10 M";
			String gradeP4 = "P - LEBIH DR 10 M - 50 M";
			String gradeP5 = "P - LEBIH DR 50 M";
			String gradeNP2 = "NP - LEBIH DR 500 JT - 1 M";
			String gradeNP3 = "NP - LEBIH DR 5 M";
			String gradeNP3InRange = "NP - LEBIH DR 5 M - 10 M";
			String gradeNP4 = "NP - LEBIH DR 10 M - 50 M";
			String gradeNP5 = "NP - LEBIH DR 50 M";
			if (gradeP2.equalsIgnoreCase(lookupValue) || gradeNP2.equalsIgnoreCase(lookupValue)) {
				profitOption = "2";
			} else if (gradeP3.equalsIgnoreCase(lookupValue) || gradeNP3.equalsIgnoreCase(lookupValue)) {
				profitOption = "3";
			} else if (gradeP3InRange.equalsIgnoreCase(lookupValue) || gradeNP3InRange.equalsIgnoreCase(lookupValue)) {
				profitOption = "3";
			} else if (gradeP4.equalsIgnoreCase(lookupValue) || gradeNP4.equalsIgnoreCase(lookupValue)) {
				profitOption = "4";
			} else if (gradeP5.equalsIgnoreCase(lookupValue) || gradeNP5.equalsIgnoreCase(lookupValue)) {
				profitOption = "5";
			} 
		} catch (Exception ex) {
			ExportDataEngine.logger.error(ex.getMessage(), ex);
		}
		return profitOption;
	}
	
	/**
	 * Reads the archive password system parameter and encrypts the plain file into pathEncrypt,
	 * then deletes the plain file. Encryption runs first, so an encryption failure leaves the
	 * plain file in place and propagates to the caller.
	 */
	private void encryptOnArchived(String pathPlain, String pathEncrypt,String traceCode)
			throws DataAccessException, NoSuchAlgorithmException, InvalidKeySpecException {
		ReferenceLookupDAO referenceLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().
				getBean("ReferenceLookupDAO");

		SysParam password = referenceLookupDao.getSysParamById(SysParamId.ARCHIVED_ENCRYPT_PASSWORD);
		AES256Encrypt encryptor;
		encryptor = new AES256Encrypt(password.getParamValue());

		// A failed delete does not throw; its result is only logged, and the plain file then stays
		// in the upload folder.
		encryptor.encrypt(pathPlain, pathEncrypt);

		File file = new File(pathPlain);
		boolean success = file.delete();
		if(logger.isDebugEnabled()) {
			logger.info("[{}] [ENGINE] encryptOnArchived {} result: {}", traceCode, pathPlain, success);
		}
		if (success) {
			logger.debug("[{}] [ENGINE] file plain deleted", traceCode);
		} else {
			logger.debug("[{}] [ENGINE] file plain fail deleted", traceCode);
		}
	}
}
