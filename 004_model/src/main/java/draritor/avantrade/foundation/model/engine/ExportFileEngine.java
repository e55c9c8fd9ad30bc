/*
 * Produces export files for download. The DAO-backed loaders supply product lists and transaction
 * rows, each row a map of column name to value. processExportFile parses an XML template and puts
 * a header row before the rows. It writes the file with FileUtil, packs it into an AES-encrypted
 * zip whose password comes from a system parameter, and then deletes the unzipped file. These
 * three steps must run in that order, so the plain file is removed only once the zip has been
 * written. The dao field is re-fetched from the application context at the start of each loader.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.FileType;
import draritor.avantrade.foundation.model.constant.FileTypeUnitTrust;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.dao.ExportFileDao;
import draritor.avantrade.foundation.model.domain.ProductLookup;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.file.TemplateField;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * <p>
 * Templates Engine used for action on Templates data and transaction
 * </p>
 */
public class ExportFileEngine {
	/**
	 * Reassigned from the context by each loader before use, except listProduct, which uses a
	 * local variable.
	 */
	private ExportFileDao dao;

	/** Logger initialization using Log4j */
	static final Logger logger = LogManager.getLogger(ExportFileEngine.class);

	/**
	 * Load Product data
	 * 
	 * @return List of ProductLookup
	 */
	public List<ProductLookup> loadProduct() throws DraritorException {
		List<ProductLookup> result = null;
		try {
			dao = (ExportFileDao) ContextHelper.getApplicationContext().getBean("ExportFileDao");
			result = dao.loadProduct();
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Fill transaction
	 * 
	 * @param transactionType
	 * @param transactionStatus
	 * @param begin
	 * @param end
	 * @param productId
	 * @param dateFormat
	 * @return List<Map<String, Object>> transaction
	 * @throws DraritorException
	 */
	public List<Map<String, Object>> loadTransactionList(String transactionType, String transactionStatus,
			Date begin, Date end, UUID productId, String dateFormat) throws DraritorException {
		List<Map<String, Object>> result = null;

		try {
			dao = (ExportFileDao) ContextHelper.getApplicationContext().getBean("ExportFileDao");
			// All filters and dateFormat go to the DAO unchanged; the rows come back as
			// column-name maps ready to be passed to processExportFile.
			result = dao.loadTransactionList(transactionType, transactionStatus, begin, end, productId, dateFormat);

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	
	/**
	 * Fill transaction staging Data
	 * 
	 * @param transactionType
	 * @param transactionStatus
	 * @param begin
	 * @param end
	 * @param productId
	 * @param dateFormat
	 * @return List<Map<String, Object>> transaction
	 * @throws DraritorException
	 */
	public List<Map<String, Object>> loadTransactionSTGList(String transactionType, String transactionStatus,
			Date begin, Date end, String  productId, String dateFormat) throws DraritorException {
		// Same as loadTransactionList, except the productId arrives as a String.
		List<Map<String, Object>> result = null;

		try {
			dao = (ExportFileDao) ContextHelper.getApplicationContext().getBean("ExportFileDao");
			result = dao.loadTransactionSTGList(transactionType, transactionStatus, begin, end, productId, dateFormat);

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}


	/**
	 * Export data with the given template, then pack the file into a password-protected zip
	 * 
	 * @param type
	 * @param pathTemplate
	 * @param transactions
	 * @param outputFile
	 * @param useHeader
	 * @return ReturnCode code
	 * @throws DraritorException
	 * @throws FileNotFoundException
	 */
	public ReturnCode processExportFile(String type, String pathTemplate, List<Map<String, Object>> transactions,
			String outputFile, boolean useHeader) throws DraritorException, FileNotFoundException {

		ReturnCode returnCode = null;
		// The code is chosen before the try block, so a null type throws NullPointerException
		// unwrapped. A type matching none of the four values leaves returnCode null, and that null
		// is returned on success.
		if (type.equals(FileType.SUBSCRIPTION.getValue())) {
			returnCode = ReturnCode.UT_EXPORT_FILE_SUBSCRIPTION_SUCCESFULLY_GENERATED;
		} else if (type.equals(FileType.REDEMPTION.getValue())) {
			returnCode = ReturnCode.UT_EXPORT_FILE_REDEMPTION_SUCCESFULLY_GENERATED;
		} else if (type.equals(FileType.SWITCHING.getValue())) {
			returnCode = ReturnCode.UT_EXPORT_FILE_SWITCHING_SUCCESFULLY_GENERATED;
		} else if (type.equals(FileType.CUSTOMER.getValue())) {
			returnCode = ReturnCode.UT_EXPORT_FILE_CUSTOMER_SUCCESFULLY_GENERATED;
		}

		FileTemplate template = null;
		List<TemplateField> listHeader = null;
		Map<String, Object>[] result = null;

		Map<String, Object> header = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep the template parser from resolving external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name is specific to the Xerces parser; a parser that does not recognise
			// it throws ParserConfigurationException, which is wrapped as DraritorException below.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Entity references stay as nodes instead of being replaced by their content.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			File file = new File(pathTemplate);
			Document doc = builder.parse(file);
			// The template is parsed first and useHeader is set afterwards, so the caller's flag
			// overrides whatever parseTemplate produced.
			template = FileUtil.parseTemplate(doc);
			template.setUseHeader(useHeader);
			listHeader = template.getHeader();

			List<Map<String, Object>> listTransaction = new ArrayList<Map<String, Object>>();

			// Builds a header row in which each template field name maps to itself. For fields
			// ACCOUNT and AMOUNT the row is {ACCOUNT=ACCOUNT, AMOUNT=AMOUNT}, placed ahead of the
			// data rows. It is added whenever the template has header fields, whatever the
			// useHeader flag says.
			if (listHeader != null && listHeader.size() > 0) {
				header = new HashMap<String, Object>();
				for (TemplateField tf : listHeader) {
					header.put(tf.getName(), tf.getName());
				}
				listTransaction.add(header);
			}
			// transactions must not be null; addAll on null throws inside the try block and
			// reaches the caller wrapped as DraritorException.
			listTransaction.addAll(transactions);

			// The array's runtime type is HashMap[], so every row must be a HashMap or a subclass.
			// Any other Map causes an ArrayStoreException, which is then wrapped.
			result = listTransaction.toArray( new HashMap[listTransaction.size()] );
			// The extension comes from the template. An outputFile of /tmp/sub with extension csv
			// yields /tmp/sub.csv and /tmp/sub.zip.
			String path_file =  outputFile+"."+template.getFileExtension();
			String path_zip =  outputFile+".zip";

			FileUtil.writeFile(path_file, result, template);
			String pass = getPassZip();
			// If archiving throws, the delete below is skipped and the plain file stays on disk.
			archive_file( path_file, path_zip, pass);
			delete_file(path_file);

			return returnCode;
		} catch (FileNotFoundException fne) {
			// A missing template or output path reaches the caller as FileNotFoundException rather
			// than DraritorException.
			throw new FileNotFoundException();
		} catch (DraritorException e1) {
			// Unlike the loaders, this method wraps a DraritorException once more instead of
			// passing it through.
			logger.error(e1.getMessage(), e1);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e1);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}

	}
	/**
	 * The caller supplies the extension and delimiter instead of taking them from the template.
	 * More type values map to each code, and a missing template file is logged rather than raised.
	 */
	public ReturnCode processExportFile(String type, String pathTemplate, List<Map<String, Object>> transactions,
			String outputFile, boolean useHeader, String extention, String delimiter) throws DraritorException, FileNotFoundException {
		logger.error("type : "+type);
		logger.error("pathTemplate : "+pathTemplate);
		logger.error("outputFile : "+outputFile);
		ReturnCode returnCode = null;
		// Three switching values share one code, and two customer values share another. As in the
		// other overload, any other type returns null and a null type throws before the try block.
		if (type.equals(FileTypeUnitTrust.SUBSCRIPTION.getValue())) {
			returnCode = ReturnCode.UT_EXPORT_FILE_SUBSCRIPTION_SUCCESFULLY_GENERATED;
		} else if (type.equals(FileTypeUnitTrust.REDEMPTION.getValue())) {
			returnCode = ReturnCode.UT_EXPORT_FILE_REDEMPTION_SUCCESFULLY_GENERATED;
		} else if (type.equals(FileTypeUnitTrust.SWITCHING.getValue())||type.equals(FileTypeUnitTrust.SWITCHINGSUB.getValue())||type.equals(FileTypeUnitTrust.SWITCHINGRED.getValue())) {
			returnCode = ReturnCode.UT_EXPORT_FILE_SWITCHING_SUCCESFULLY_GENERATED;
		} else if (type.equals(FileTypeUnitTrust.CUSTOMER.getValue())||type.equals(FileTypeUnitTrust.ALLCUSTOMER.getValue())) {
			returnCode = ReturnCode.UT_EXPORT_FILE_CUSTOMER_SUCCESFULLY_GENERATED;
		}
		
		FileTemplate template = null;
		List<TemplateField> listHeader = null;
		Map<String, Object>[] result = null;

		Map<String, Object> header = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep the template parser from resolving external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			logger.error("path template : "+pathTemplate);
			logger.error("output : "+outputFile);
			File file = new File(pathTemplate);
			// When the template does not exist, nothing is written or zipped, and the method still
			// returns the selected code.
			if (file.exists()) {
				Document doc = builder.parse(file);
				template = FileUtil.parseTemplate(doc);
				template.setUseHeader(useHeader);
				// The caller's delimiter replaces whatever the parsed template held, in the same
				// way useHeader does.
				template.setDelimiter(delimiter);
				listHeader = template.getHeader();
				List<Map<String, Object>> listTransaction = new ArrayList<Map<String, Object>>();
				
				if (listHeader != null && listHeader.size() > 0) {
					header = new HashMap<String, Object>();
					for (TemplateField tf : listHeader) {
						header.put(tf.getName(), tf.getName());
					}
					listTransaction.add(header);
				}
				listTransaction.addAll(transactions);
				result = listTransaction.toArray( new HashMap[listTransaction.size()] );
				logger.error("outputFile : "+outputFile+"."+extention);
				// The file is written to outputFile plus "." plus extention, which is the same
				// path path_file holds below.
				FileUtil.writeFile((outputFile+"."+extention), result, template);
				String path_file =  outputFile+"."+extention;
				String path_zip =  outputFile+".zip";
				String pass = getPassZip();
				archive_file( path_file, path_zip, pass);
				delete_file(path_file);
			}else {
				logger.error("template : "+pathTemplate+" not found!");
			}
			return returnCode;
		} catch (FileNotFoundException fne) {
			// Rethrown with a message that names the template path.
			throw new FileNotFoundException("template : "+pathTemplate+" not found!");
		} catch (DraritorException e1) {
			logger.error(e1.getMessage(), e1);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e1);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}

	}
	/**
	 * A ZipException is rethrown as a DraritorException, so the caller stops before deleting the file.
	 * The file is encrypted with AES-256 using the given password.
	 */
	public void archive_file(String path_file, String path_zip, String pass) throws DraritorException {
		try {
			// Both paths are given by the caller. The file is added under its own name, compressed
			// with deflate at normal level, then AES-256 encrypted with pass.
			ZipFile zipFile = new ZipFile(path_zip);
			File file_tozip = new File(path_file);
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			parameters.setPassword(pass);
			zipFile.addFile(file_tozip, parameters);

		} catch (ZipException e) {
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	/**
	 * Never throws and reports only to standard output. If the file is missing or cannot be
	 * removed, File.delete returns false and only the failure line is printed.
	 */
	public void delete_file(String path_file) {
		try {
	
			File file = new File(path_file);
	
			if (file.delete()) {
				System.out.println(file.getName() + " is deleted");
			} else {
				System.out.println("Deleted operation is failed");
			}
	
		} catch (Exception e) {
			e.printStackTrace();
	
		}
	}

	/**
	 * The password is the sys param PASSWORD_ZIP / GENERATE_FILE_ZIP. If the lookup throws
	 * DraritorException, it is rethrown to the caller.
	 */
	public String getPassZip() throws DraritorException {
		String result ="";
		// The bean lookup sits outside the try block, so any exception from it propagates as is.
		SysParamEngine sysParamEngine = (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
		try {
			SysParam sysParam = new SysParam();
			sysParam.setSysParamCat("PASSWORD_ZIP");
			sysParam.setSysParamId("GENERATE_FILE_ZIP");
			SysParam resultSysParam = sysParamEngine.loadSysParamDetail(sysParam);
			// The zip password is the parameter's value, used exactly as stored.
			result = resultSysParam.getParamValue();
		} catch (DraritorException e) {
			throw e;
		}
		return result;
	}
	
	
	/**
	 * Get use Header status
	 * 
	 * @param productId
	 * @return short status
	 * @throws DraritorException
	 */
	public short getUseHeaderStatus(UUID productId) throws DraritorException {
		// Returns the DAO's short unchanged; its meaning is defined by the data behind
		// getUseHeaderStatus.
		short result = 0;

		try {
			dao = (ExportFileDao) ContextHelper.getApplicationContext().getBean("ExportFileDao");
			result = dao.getUseHeaderStatus(productId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Get Product based on security type, custody and product type
	 * @return list of products, or null unless the security type is unit trust
	 */
	public List<ProductLookup> listProduct(SecurityType securityType, UUID custodyId,UUID productTypeId) throws DraritorException{
		List<ProductLookup> lstProduct = null;
		
		try{
			// This local variable shadows the dao field, so the field is left untouched here.
			ExportFileDao dao = (ExportFileDao) ContextHelper.getApplicationContext().getBean("ExportFileDao");
			// Enum identity comparison, so a null securityType simply falls through and null is
			// returned.
			if(securityType == SecurityType.UNIT_TRUST){
				lstProduct = dao.getUTProducts(custodyId, productTypeId);
			}
			
			return lstProduct;
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
}
