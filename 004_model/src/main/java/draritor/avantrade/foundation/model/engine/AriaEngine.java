/*
 * Builds export files from customer, AUM, WAPERD and transaction rows, and the APPLICATION_TYPE
 * system parameter decides which rows are exported. generateAriaFile drives the work. It resolves
 * template and output paths from the aria resource keys and fetches rows through the load methods,
 * which look up the customerEngine or ARIADAO bean on each call. Each non-empty row list goes to
 * doGenerateAria, which parses the XML template again, prepends a header row and writes the file
 * through FileUtil. Apart from its logger the class holds no state, so its methods can be called
 * in any order.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.ARIADAO;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.file.TemplateField;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class AriaEngine {
	private static final Logger logger = LogManager.getLogger(AriaEngine.class);

	/**
	 * Delegates to the customerEngine bean. A DraritorException passes through unchanged; any other
	 * exception is logged and wrapped with the ERROR_MANAGER code.
	 */
	public List<Map<String, Object>> loadCustomerList(short customerType,
			UUID invManagerId, Date begin, Date end,
			boolean isCheckCustWithNoBal) throws DraritorException {
		List<Map<String, Object>> result = null;

		try {
			CustomerEngine customerEngine = (CustomerEngine) ContextHelper
					.getApplicationContext().getBean("customerEngine");

			result = customerEngine.loadCustomerList(customerType,
					invManagerId, begin, end, isCheckCustWithNoBal);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Same delegation and error handling as loadCustomerList, but with no customer type or
	 * investment manager filter; the dates and the no-balance flag reach customerEngine unchanged.
	 */
	public List<Map<String, Object>> loadCustomerPersonalList(Date begin,
			Date end, boolean isCheckCustWithNoBal) throws DraritorException {
		List<Map<String, Object>> result = null;

		try {
			CustomerEngine customerEngine = (CustomerEngine) ContextHelper
					.getApplicationContext().getBean("customerEngine");

			result = customerEngine.loadCustomerPersonalList(begin, end,
					isCheckCustWithNoBal);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Corporate counterpart of loadCustomerPersonalList, with the same delegation and error
	 * handling.
	 */
	public List<Map<String, Object>> loadCustomerCorporateList(Date begin,
			Date end, boolean isCheckCustWithNoBal) throws DraritorException {
		List<Map<String, Object>> result = null;

		try {
			CustomerEngine customerEngine = (CustomerEngine) ContextHelper
					.getApplicationContext().getBean("customerEngine");

			result = customerEngine.loadCustomerCorporateList(begin, end,
					isCheckCustWithNoBal);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * In generateAriaFile this feeds the custodian branch. A DraritorException from ARIADAO passes
	 * through, and any other exception is wrapped as ERROR_MANAGER.
	 */
	public List<Map<String, Object>> loadTransactionList(Date begin, Date end) throws DraritorException {
		List<Map<String, Object>> result = null;
		try{
			ARIADAO ariaDAO = (ARIADAO) ContextHelper.getApplicationContext().getBean("ARIADAO");
			result = ariaDAO.loadTransactionList(begin, end);
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Writes to outputFile plus "." and the template's own file extension. The caller's list is
	 * left untouched because its rows are copied into a new list.
	 */
	public void doGenerateAria(String pathTemplate,
			List<Map<String, Object>> data, String outputFile) throws DraritorException {
		FileTemplate template = null;
		List<TemplateField> listHeader = null;
		Map<String, Object>[] result = null;
		Map<String, Object> header = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// templates need no external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			File file = new File(pathTemplate);
			Document doc = builder.parse(file);
			
			template = FileUtil.parseTemplate(doc);
			listHeader = template.getHeader();
			List<Map<String, Object>>listData = new ArrayList<Map<String, Object>>();
			// When the template declares header fields, a row mapping each field name to itself
			// goes first, so the written file starts with the column names. Example: fields A and
			// B give the row {A=A, B=B}, followed by every data row; a template with no header
			// fields writes only the data.
			if (listHeader != null && listHeader.size() > 0) {
				header = new HashMap<String, Object>();
				for (TemplateField tf : listHeader) {
					header.put(tf.getName(), tf.getName());
				}
				listData.add(header);
			}
			listData.addAll(data);
			// FileUtil takes an array of maps, so the combined list is copied into one whose
			// length is the data size, plus one when a header row was added.
			result = listData.toArray(new HashMap[listData.size()]);
			FileUtil.writeFileWithReplaceValue(outputFile + "."+ template.getFileExtension(), result, template, "0");
		} catch (DraritorException e1) {
			logger.error(e1.getMessage(),e1);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e1);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

	/**
	 * Returns ARIA_FILE_SUCCESFULLY_GENERATED when at least one file was written and
	 * ARIA_FILE_NOT_FOUND otherwise, which includes an APPLICATION_TYPE that matches neither
	 * selling agent nor custodian. invManagerId narrows the customer and AUM queries.
	 */
	@SuppressWarnings("resource")
	public ReturnCode generateAriaFile(UUID invManagerId, Date ariaDateFrom, Date ariaDateTo, boolean custWithNoBalance, String invManagerCode) throws DraritorException{
		// Counts written files across all extensions. For example, two configured extensions, each
		// with individual and AUM rows, give 4.
		int result = 0;
		try{
		ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine)ContextHelper.getApplicationContext().getBean("FoundationParameterMappingEngine");
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		// The parameter value is parsed as a short, so a non-numeric value throws
		// NumberFormatException, and the outer catch wraps it as ERROR_MANAGER.
		if(Short.valueOf(sysPar.getParamValue())==ApplicationType.SELLINGAGENT.getCode()){
		String fileExtensions = ResourceHelper.getAriaResource("enum.aria.file.extension");
			// Each comma-separated entry becomes part of the template names, so every entry needs
			// its own four templates; entry X selects templateAUMX.xml, for example.
			String[] extension = fileExtensions.split(",");
			
			for(int i=0;i<extension.length;i++){
			String pathTemplateIndividu = ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.template") + "/templateInvestorIndividu" + extension[i] + ".xml").getAbsolutePath();
			// loadTemplate returns null when a template cannot be read or parsed. The getFileName
			// calls below then throw, and the outer catch wraps that as ERROR_MANAGER.
			FileTemplate investorIndividuTemplate = loadTemplate(pathTemplateIndividu);
			
			String pathTemplateInstitusi = ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.template") + "/templateInvestorInstitusi" + extension[i] + ".xml").getAbsolutePath();
			FileTemplate investorInstitusiTemplate = loadTemplate(pathTemplateInstitusi);
			
			String pathTemplateAum = ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.template") + "/templateAUM" + extension[i] + ".xml").getAbsolutePath();
			FileTemplate aumTemplate = loadTemplate(pathTemplateAum);
			
			String pathTemplateWaperd = ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.template") + "/templateWAPERD" + extension[i] + ".xml").getAbsolutePath();
			FileTemplate waperdTemplate = loadTemplate(pathTemplateWaperd);
			
			String fileNameInd = investorIndividuTemplate.getFileName();
			String fileNameIns = investorInstitusiTemplate.getFileName();
			String fileNameAum = aumTemplate.getFileName();
			String fileNameWaperd = waperdTemplate.getFileName();

			// Each output name joins the template's file name, a per-kind suffix from the aria
			// resources and, when invManagerCode is non-empty, an underscore plus that code.
			// doGenerateAria adds the extension later, so code IM1 gives
			// <fileName><suffix>_IM1.<ext>.
			String outputFileIndividu = ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.out") + "/"
					+ fileNameInd + ResourceHelper.getAriaResource("enum.aria.file.name.suffix.ind") + (invManagerCode.equals("") ? "" : "_"+ invManagerCode)).getAbsolutePath();
			String outputFileInstitusi = ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.out")+ "/" 
					+ fileNameIns + ResourceHelper.getAriaResource("enum.aria.file.name.suffix.ins") + (invManagerCode.equals("") ? "" : "_" + invManagerCode)).getAbsolutePath();
			String outputFileAum = ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.out") + "/"
					+ fileNameAum + ResourceHelper.getAriaResource("enum.aria.file.name.suffix.aum") + (invManagerCode.equals("") ? "" : "_" + invManagerCode)).getAbsolutePath();
			String outputFileWaperd = ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.out") + "/"
					+ fileNameWaperd + ResourceHelper.getAriaResource("enum.aria.file.name.suffix.wap") + (invManagerCode.equals("") ? "" : "_" + invManagerCode)).getAbsolutePath();
			
			
			// These lists are reloaded on every pass of the extension loop, because the queries
			// sit inside it.
			List<Map<String, Object>> waperds = null;
			List<Map<String, Object>> aums = null;
			List<Map<String, Object>> customersIndividu = null;
			List<Map<String, Object>> customersInstitusi = null;
			
			// With no manager filter all four data sets load. With a filter, WAPERD rows are never
			// loaded, so waperds stays null and no WAPERD file is written.
			if(invManagerId==null){
				waperds = loadWaperdList(ariaDateFrom, ariaDateTo);
				aums = loadAumList(ariaDateFrom, ariaDateTo, invManagerId);
				customersIndividu = loadCustomerList(CustomerType.PERSONAL.getCode(), invManagerId, ariaDateFrom, ariaDateTo, custWithNoBalance);
				customersInstitusi = loadCustomerList(CustomerType.CORPORATE.getCode(), invManagerId, ariaDateFrom, ariaDateTo, custWithNoBalance);
				
			}else{
				customersIndividu = loadCustomerList(CustomerType.PERSONAL.getCode(), invManagerId, ariaDateFrom, ariaDateTo, custWithNoBalance);
				customersInstitusi = loadCustomerList(CustomerType.CORPORATE.getCode(), invManagerId, ariaDateFrom, ariaDateTo, custWithNoBalance);
				aums = loadAumList(ariaDateFrom, ariaDateTo, invManagerId);
			}
			
			// A data set produces a file only when it has rows. A null or empty list skips its
			// file and leaves result unchanged.
			if(customersIndividu!=null&&customersIndividu.size()>0){
				doGenerateAria(pathTemplateIndividu, customersIndividu, outputFileIndividu);
				result++;
			}

			if(customersInstitusi!=null&&customersInstitusi.size()>0){
				doGenerateAria(pathTemplateInstitusi, customersInstitusi, outputFileInstitusi);
				result++;
			}

			if(waperds!=null&&waperds.size()>0){
				doGenerateAria(pathTemplateWaperd, waperds, outputFileWaperd);
				result++;
			}
			
			if(aums!=null&&aums.size()>0){
				doGenerateAria(pathTemplateAum, aums, outputFileAum);
				result++;
			}
			}
			
		}else if(Short.valueOf(sysPar.getParamValue()) == ApplicationType.CUSTODIAN.getCode()){
			// The custodian branch writes one transaction file from a single fixed template, with
			// no extension loop and no manager code in the name. Its file name comes from the
			// FLNAMETRX parameter mapping.
			String pathTemplateTrx = ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.template") + "/templateTransaksi.xml").getAbsolutePath();
			String fileNameTrx = parameterMappingEngine.getDestinationValueByMappingCode("FLNAMETRX");
			
			String outputFileTrx = ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.out")+ "/" + fileNameTrx +  ResourceHelper.getAriaResource("enum.aria.file.name.suffix.trx")).getAbsolutePath();
			
			List<Map<String, Object>> trx = loadTransactionList(ariaDateFrom, ariaDateTo);
			
			if(trx!=null&&trx.size()>0){
				doGenerateAria(pathTemplateTrx, trx, outputFileTrx);
				result++;
			}
		}
		
		if(result>0){
			return ReturnCode.ARIA_FILE_SUCCESFULLY_GENERATED;
		}else{
			return ReturnCode.ARIA_FILE_NOT_FOUND;
		}
		
		} catch (DraritorException e1) {
			// A DraritorException from the load or write steps is wrapped once more here, so an
			// ERROR_MANAGER wrapper from doGenerateAria ends up nested inside another.
			logger.error(e1.getMessage(),e1);
		    throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e1);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		
	}

	/**
	 * Unlike doGenerateAria, this method only logs failures and returns null, which leaves the
	 * caller to deal with a missing template. Exceptions outside the four caught types still
	 * propagate.
	 */
	private FileTemplate loadTemplate(String pathTemplate) {
		FileTemplate template = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// templates need no external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			File file = new File(pathTemplate);
			Document doc = builder.parse(file);
			template = FileUtil.parseTemplate(doc);
		} catch (ParserConfigurationException e) {
			logger.error(e);
		} catch (SAXException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		} catch (DraritorException e) {
			logger.error(e);
		}
		return template;
	}

	/**
	 * Dates are passed to ARIADAO unchanged. DraritorException passes through; anything else is
	 * wrapped as ERROR_MANAGER.
	 */
	public List<Map<String, Object>> loadWaperdList(Date begin, Date end) throws DraritorException {
		List<Map<String, Object>> result = null;
		try {
			ARIADAO ariaDAO = (ARIADAO) ContextHelper.getApplicationContext().getBean("ARIADAO");
			result = ariaDAO.loadWaperdList(begin, end);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("ariaEngine loadWaperdList end");
		return result;
	}

	/**
	 * A null investmentManagerId is passed to ARIADAO as is, and generateAriaFile passes null for
	 * the unfiltered run. A DraritorException passes through; anything else is wrapped as
	 * ERROR_MANAGER.
	 */
	public List<Map<String, Object>> loadAumList(Date begin, Date end, UUID investmentManagerId)
			throws DraritorException {
		List<Map<String, Object>> result = null;
		try {
			ARIADAO ariaDAO = (ARIADAO) ContextHelper
					.getApplicationContext().getBean("ARIADAO");
			result = ariaDAO
					.loadAumList(begin,end,investmentManagerId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("ariaEngine loadAumList end");
		return result;
	}
}
