/*
 * Moves IPO allotment data between the database and Access-format files through the Jackcess
 * library, and drives allotment submission through an approval workflow. Generation copies the
 * table names of a template file into a new output file and fills each table with rows the DAO
 * lists for the product and date. Reading copies an uploaded file into the input directory and
 * turns its rows with a positive allotted value into Allotment objects matched to existing IPO
 * orders. Submission first checks whether the product is already allotted, then hands the group to
 * the gateway and stores it as approved or pending; authorize and reject later finish a pending
 * group. Each DAO-using method fetches the DAO from the application context into a shared field
 * first, and most wrap unexpected failures in DraritorException with the manager error code.
 */
package draritor.avantrade.fi.model.engine;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.dao.AllotmentDAO;
import draritor.avantrade.fi.model.domain.Allotment;
import draritor.avantrade.fi.model.domain.AllotmentGroup;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Relies on inherited audit setters to stamp the created, updated, approved and version fields
 * used by the submit and authorize paths.
 */
public class AllotmentEngine extends CommonEngine{

	private static final Logger log = LogManager.getLogger(AllotmentEngine.class);
	/**
	 * Shared by all methods; each one reassigns it from the AllotmentDAO bean before use, so it
	 * never has to be set beforehand.
	 */
	private AllotmentDAO dao = null;
	private final static String MODULE_NAME = "Allotment";
	/**
	 * Date part of both the generated and the uploaded file names: day, month and four-digit year
	 * with no separators.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
	
	/**
	 * Builds an Access file named after the product and date, with one text-only table per
	 * template table that has rows, and returns it; returns null when the template, the output
	 * directory or a valid output path is missing.
	 */
	public File generateAllotmentFile(UUID productId, String productCode, Date allotmentDate) throws DraritorException{
		Database sourceDb= null;
		Database targetDb = null;
		File file = null;
		
		dao = (AllotmentDAO) ContextHelper.getApplicationContext().getBean("AllotmentDAO");
		try{
			ReferenceLookupDAO lookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
			// These lookups give the template base name, the extension shared by template and
			// output, and the output name prefix.
			LookupDetail templateName = lookupDAO.getLookupByCode("TFNAME");
			LookupDetail extension = lookupDAO.getLookupByCode("FEXT");
			LookupDetail outputPrefix = lookupDAO.getLookupByCode("PRENAME");
			//read file template
			File fileTemplate= ContextHelper.getWorkingDirectory(ResourceHelper.getFiResource("allotment.dir.template")+File.separator+templateName.getLookupValue()+extension.getLookupValue());
			
			// A missing template or output directory is logged and reported as a null result
			// rather than an exception, so callers must check for null.
			if(!fileTemplate.exists()){
				log.error("allotment file template is not exists : "+fileTemplate.getName());
				return null;
			}
			
			// The template is opened read-only, and only its table names are used; its rows are
			// never copied.
			sourceDb = Database.open(fileTemplate,true);
			
		
			//create file output
			File fileOutput = ContextHelper.getWorkingDirectory(ResourceHelper.getFiResource("allotment.dir.output"));
			if(!fileOutput.exists()){
				log.error("output directory for allotment processing is not exists : "+fileOutput.getName());
				return null;
			}
			// The name is prefix + product code + "_" + formatted date + extension, the same name
			// readAllotmentFile builds in the input directory.
			file =ContextHelper.getWorkingDirectory( ResourceHelper.getFiResource("allotment.dir.output")+File.separator+outputPrefix.getLookupValue()+productCode+"_"+format.format(allotmentDate)+extension.getLookupValue());
			// The canonical containment check stops a product code or lookup value containing path
			// segments such as ../ from placing the file outside the output directory.
			if(!isInsideDirectory(fileOutput, file)){
				log.error("allotment output file is outside the output directory : "+file.getName());
				return null;
			}
			targetDb = Database.create(file);		
			
			Set<String> tableNames = sourceDb.getTableNames();
			
			// Called once for this product and date before any table is listed below.
			dao.prepareAllotment(productId, allotmentDate);
			for(String tableName : tableNames) {
				log.info("table name : "+tableName);
				TableBuilder newDbTableBuilder = new TableBuilder(tableName);
				
				// Each template table name is passed to the DAO, which returns the rows as
				// column-name to value maps.
				List<HashMap<String, Object>> result =	dao.listIPOTransactionForAllotment(tableName, productId, allotmentDate);
				log.info("result size : "+result.size());
				// A table with no rows is never created, so the output may have fewer tables than
				// the template.
				if(result.size()>0){
					// Columns come from the first row's keys, all TEXT with maximum length, so
					// every value is stored as its string form.
					for(String s : result.get(0).keySet()){
						log.info("column : "+s);
						newDbTableBuilder.addColumn(new ColumnBuilder(s,DataType.TEXT).setMaxLength().toColumn());
					}
					
					Table newDbTable = newDbTableBuilder.toTable(targetDb);	
					
					for(HashMap<String, Object> map : result){
						int mapSize=map.size();
						Object data[]=new Object[mapSize];
						int i=0;
						// Values are placed by position in this row's key iteration order, which
						// must match the first row's order for each value to land in its column.
						for(String s:map.keySet()){
							log.info("data : "+s+ " : "+map.get(s));
							data[i++]=map.get(s).toString();
						}
						newDbTable.addRow(data);
					}
					
				}
			}
		}catch(Exception ex){
			// Any failure, including database I/O, is rethrown as a DraritorException carrying the
			// manager error code.
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}finally{
			// Both databases are closed on every path; a close failure is only logged, so it
			// cannot replace the result or the exception already thrown.
			try{
			if(sourceDb != null)
				sourceDb.close();
			}catch(IOException ie){
				log.error(ie.getMessage(),ie);
			}
			try{
				if(targetDb != null)
					targetDb.close();
			}catch(IOException ie){
				log.error(ie.getMessage(),ie);;
			}
		}
		
		
		// Returns the created file, or null from one of the early exits above.
		return file;
	}
	
	/**
	 * Saves the uploaded stream under the product and date file name in the input directory, then
	 * reads the results table and returns one Allotment per row with a positive allotted value and
	 * a matching IPO order; returns null when the directory is missing, the path escapes it, or a
	 * row lacks the allotted column.
	 */
	public List<Allotment> readAllotmentFile(InputStream stream, UUID productId, String productCode, Date allotmentDate) throws DraritorException{
		List<Allotment>	allotments = new ArrayList<Allotment>(); 
		OutputStream os = null;
		Database db = null;
		try{
			ReferenceLookupDAO lookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
			LookupDetail outputPrefix = lookupDAO.getLookupByCode("PRENAME");
			LookupDetail extension = lookupDAO.getLookupByCode("FEXT");
			//copy uploaded stream into the input file
			File dir = ContextHelper.getWorkingDirectory(ResourceHelper.getFiResource("allotment.dir.input"));
			// A missing input directory is reported as null, not as an exception.
			if(!dir.exists()){
				log.error("directory for process allotment file is not exists : "+ContextHelper.getWorkingDirectory(ResourceHelper.getFiResource("allotment.dir.input")).getName());
				return null;
			}
			// Same name pattern as the generated file, so an uploaded result lands under the name
			// its export had.
			File f = ContextHelper.getWorkingDirectory( ResourceHelper.getFiResource("allotment.dir.input")+File.separator+outputPrefix.getLookupValue()+productCode+"_"+format.format(allotmentDate)+extension.getLookupValue());
			log.info("file : "+f.getName());
			if(!isInsideDirectory(dir, f)){
				log.error("allotment input file is outside the input directory : "+f.getName());
				return null;
			}
			// The uploaded content replaces any earlier file of the same name.
			os = new FileOutputStream(f);
			byte[] buf =  new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read signals the end of the stream with -1.
			while((len=stream.read(buf))>0){
				os.write(buf,0,len);
			}
			
			//read allotment results from the file
			LookupDetail tName = lookupDAO.getLookupByCode("TRESNAME");
			LookupDetail allotedColName = lookupDAO.getLookupByCode("ALTCOLNAME");
			LookupDetail bidColName = lookupDAO.getLookupByCode("BDNNAME");
			LookupDetail secAccountName = lookupDAO.getLookupByCode("SCNAME");
			// Logs which of the four lookups are present, showing an empty string for any that is
			// absent.
			if(tName == null || allotedColName == null || bidColName == null || secAccountName == null){
				log.error("lookup value for allotment process is incomplete");
				log.error("tname : "+(tName == null ? "" : tName.getLookupValue()));
				log.error("allotedColName : "+(allotedColName == null ? "" : allotedColName.getLookupValue()));
				log.error("bidColName : "+(bidColName == null ? "" : bidColName.getLookupValue()));
				log.error("secAccountName : "+(secAccountName == null ? "" : secAccountName.getLookupValue()));
			}
			// Opened read-only from the copy just written.
			db = Database.open(f,true);
			
			// The results table is the one named by the TRESNAME lookup; if the file has no such
			// table, the loop is skipped and an empty list is returned.
			Table table = db.getTable(tName.getLookupValue());
			//check existence of table
			if(table != null){
				//log column names
				for(Map<String,Object> row:table){
					// This first pass over the table only logs the column names of every row.
					for(String s:row.keySet()){
						log.info("column : "+s);
					}
				}
				for(Map<String,Object> row : table){
					//validate column alloted
					if(row.get(allotedColName.getLookupValue())  == null){
						log.error("column alloted is not provided in file : "+allotedColName.getLookupValue());
						return null;
					}
					// The cell is parsed through its text form, so a non-numeric value fails the
					// whole read as a DraritorException.
					BigDecimal allotedValue = new BigDecimal(row.get(allotedColName.getLookupValue()).toString());
					// Only strictly positive values are kept: 0 or -5 is skipped, while 150
					// becomes an Allotment with a fresh random id.
					if(allotedValue.compareTo(BigDecimal.ZERO)>0){
						Allotment allotment = new Allotment(); 
						allotment.setAllotmentId(UUID.randomUUID());
						allotment.setAllotmentDate(allotmentDate);
						allotment.setProductId(productId);
						allotment.setAllottedValue(allotedValue);
						
						 // The row's bid number and security account locate the IPO order for this
						 // product; a row with no matching order is dropped.
						 IPOOrder ipoOrder =  getIPOOrderByBidNumAndSecurityAccount(row.get(bidColName.getLookupValue()).toString(), row.get(secAccountName.getLookupValue()).toString(), productId);
						 if(ipoOrder != null){
							 allotment.setTrxId(ipoOrder.getTrxId());
							 allotment.setTrxNo(ipoOrder.getTrxNo());
							 allotment.setFaceValue(ipoOrder.getFaceValue());
							 allotments.add(allotment);
						 }
					}
				}
			}
			log.info("allotresult : "+allotments.size());
		}catch(FileNotFoundException e){
			// A FileNotFoundException can only arise before any row is read, so it is logged and
			// the still-empty list is returned.
			log.error(e.getMessage(),e);
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}finally{
			if(os != null){
				try{
					os.close();
				}catch(IOException e){
					log.error(e.getMessage(),e);
				}
			}
			// The caller's stream is closed here on every path, so it cannot be reused after this
			// call.
			if(stream != null){
				try{
					stream.close();
				}catch(IOException e){
					log.error(e.getMessage(),e);
				}
			}
			if(db != null){
				try{
					db.close();
				}catch(IOException e){
					log.error(e.getMessage(),e);
				}
			}
		}
		
		return  allotments;
	}
	
	/**
	 * Resolves both paths canonically, so /data/out/../x becomes /data/x and fails the prefix test
	 * against /data/out/, while /data/out/a.mdb passes.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException{
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/out2 from matching a base of
		// /data/out.
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Rethrows DraritorException unchanged so its code survives; any other failure is logged and
	 * wrapped.
	 */
	private IPOOrder getIPOOrderByBidNumAndSecurityAccount(String bidNum, String securityAccount, UUID productId) throws DraritorException{
		IPOOrder order = null;
		try{
			dao = (AllotmentDAO) ContextHelper.getApplicationContext().getBean("AllotmentDAO");
			order = dao.getIPOOrderByBidNumAndSecurityAccount(bidNum, securityAccount, productId);
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return order;
	}
	
	/**
	 * Submits an allotment group for approval unless the product is already allotted, storing it
	 * as approved or pending depending on the gateway's answer.
	 */
	public ReturnCode submitAllotment(TransactionType trxType,
			AllotmentGroup allotmentGroup, AllotmentGroup newAllotmentGroup,
			AllotmentGroup prevAllotmentGroup) throws DraritorException {
		// The header carries a new transaction id, the signed-in user as submitter and as approver
		// name, and the previous and new groups for the workflow.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper
				.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper
				.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal()
				.getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal()
				.getSessionId());
		userHeader.setModuleId(Module.FI_IPO_ALLOTMENT.getCode());
		userHeader.setPreviousObject(prevAllotmentGroup);
		userHeader.setCurrentObject(newAllotmentGroup);

		// Audit fields are stamped on allotmentGroup, the object actually submitted and stored,
		// not on the new group carried in the header.
		setLastUpdatedBy(allotmentGroup);
		setLastUpdatedDate(allotmentGroup);
		setLastApprovedBy(allotmentGroup);
		setLastApprovedDate(allotmentGroup);

		setCreatedBy(allotmentGroup);
		setCreatedDate(allotmentGroup);
		
		ReturnCode allotmentStatus = checkAllotmentStatus(allotmentGroup);
		// Any status other than NOT_YET_ALLOTED, such as ALREADY_ALLOTED, is returned without
		// submitting.
		if(!allotmentStatus.equals(ReturnCode.FI_IPO_ALLOTMENT_NOT_YET_ALLOTED)){
			return allotmentStatus;
		}else{
			try {

				AvantradeGateway gateWay = (AvantradeGateway) ContextHelper
						.getApplicationContext().getBean("avantradeGateway");

				ReturnCode result = gateWay.submitData(trxType, allotmentGroup,
						userHeader);

				// AVM_NO_WORKFLOW means no approval step applies, so the group is stored as
				// approved at once and that insert's code is returned; any other non-error code
				// stores it as pending, and the gateway's code is returned rather than the pending
				// insert's.
				if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
					setLastVersionDate(allotmentGroup);
					result = insertAllotmentApproved(allotmentGroup);
				} else if (!result.isError()) {
					insertAllotmentPending(allotmentGroup);
				}

				return result;
			} catch (DraritorException ex) {
				throw ex;
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
		}
	}
	
	/**
	 * Finishes a pending submission: the group is rebuilt from the serialized data held with the
	 * workflow transaction, the approval is recorded, and on success the approval and version
	 * audit fields are stamped and the approved rows and IPO orders written. An error code from
	 * the gateway is returned with nothing written.
	 */
	public ReturnCode authorizeAllotment( AVMApplicationData avmData)
			throws DraritorException {

		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper
				.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.FI_IPO_ALLOTMENT.getCode());
		userHeader.setSessionId(SecurityContextHelper
				.getAuthenticatedPrincipal().getSessionId());

		try {

			AllotmentGroup applicationData = (AllotmentGroup) Serialization
					.deserializedObject(avmData.getSerializedData());

			// An approval carries no previous object, only the group being approved.
			userHeader.setPreviousObject(null);
			userHeader.setCurrentObject(applicationData);

			AVMGateway avmGateway = (AVMGateway) ContextHelper
					.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(
					TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.APPROVE_TRX, userHeader, applicationData);

			if (!returnCode.isError()) {
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
				returnCode = updateAllotmentApproved(applicationData);
			}

			return returnCode;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Records a rejection with the note as remarks; unlike approval it acts on the group passed in
	 * rather than deserializing the workflow data, and on success marks the group's IPO orders as
	 * rejected while returning the gateway's code.
	 */
	public ReturnCode rejectAllotment(AVMApplicationData avmData,
			String rejectionNote, AllotmentGroup allotmentGroup)
			throws DraritorException {

		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setSessionId(SecurityContextHelper
				.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.FI_IPO_ALLOTMENT.getCode());

		try {

			AVMGateway avmGateway = (AVMGateway) ContextHelper
					.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(
					TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, allotmentGroup);

			if (!returnCode.isError()) {
				updateAllotmentRejected(allotmentGroup);
			}

			return returnCode;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Counts existing allotments for the group; a count above zero maps to ALREADY_ALLOTED and
	 * zero to NOT_YET_ALLOTED, both with the module name and product code filled in.
	 */
	public ReturnCode checkAllotmentStatus(AllotmentGroup allotmentGroup) throws DraritorException{
		log.info("check allotment status");
		ReturnCode returnCode = null;
		try{
			dao = (AllotmentDAO) ContextHelper.getApplicationContext().getBean("AllotmentDAO");
			long result = dao.checkAllotmentStatus(allotmentGroup);
			log.info("result : "+result);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.FI_IPO_ALLOTMENT_ALREADY_ALLOTED, MODULE_NAME,allotmentGroup.getProductCode()):
								ReturnCode.mapReturnCodeMessage(ReturnCode.FI_IPO_ALLOTMENT_NOT_YET_ALLOTED, MODULE_NAME,allotmentGroup.getProductCode());
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return returnCode;
	}
	
	/**
	 * Adds the approved allotment rows and updates the related IPO orders, summing both
	 * affected-row counts, so 0 added and 3 updated still gives the success code and only 0 from
	 * both gives the failure code.
	 */
	public ReturnCode insertAllotmentApproved(AllotmentGroup allotmentGroup) throws Exception {
		ReturnCode returnCode = null;
		try {
			dao = (AllotmentDAO) ContextHelper.getApplicationContext().getBean("AllotmentDAO");
			int result = dao.addAllotmentApproved(allotmentGroup);			
			result += dao.updateIPOOrderForAllotment(allotmentGroup);
			returnCode = result > 0 ? ReturnCode
					.mapReturnCodeMessage(ReturnCode.FI_IPO_ALLOTMENT_SUCCESFULLY_INSERT, MODULE_NAME,allotmentGroup.getProductCode()):ReturnCode
					.mapReturnCodeMessage(ReturnCode.FI_IPO_ALLOTMENT_FAILED_INSERT, MODULE_NAME,allotmentGroup.getProductCode());


				return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Stores the group as awaiting approval; at least one affected row gives the sent-to-approval
	 * code, otherwise the failed code.
	 */
	public ReturnCode insertAllotmentPending(AllotmentGroup allotmentGroup)
			throws Exception {
		ReturnCode returnCode = null;
		try {

			dao = (AllotmentDAO) ContextHelper.getApplicationContext().getBean(
					"AllotmentDAO");
			int result = dao.addAllotmentPending(allotmentGroup);
			returnCode = result > 0 ? ReturnCode
					.mapReturnCodeMessage(
							ReturnCode.FI_IPO_ALLOTMENT_SUCCESFULLY_SEND_TO_APPROVAL,
							MODULE_NAME, allotmentGroup.getProductCode())
					: ReturnCode
							.mapReturnCodeMessage(
									ReturnCode.FI_IPO_ALLOTMENT_FAILED_SEND_TO_APPROVAL,
									MODULE_NAME, allotmentGroup.getProductCode());

			return returnCode;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Performs the same two DAO writes as insertAllotmentApproved but reports approval codes, for
	 * use once a workflow approval succeeds.
	 */
	public ReturnCode updateAllotmentApproved(AllotmentGroup allotmentGroup)
			throws Exception {
		ReturnCode returnCode = null;
		try {

			dao = (AllotmentDAO) ContextHelper.getApplicationContext().getBean(
					"AllotmentDAO");
			int result = dao.addAllotmentApproved(allotmentGroup);		
			result += dao.updateIPOOrderForAllotment(allotmentGroup);
			returnCode = result > 0 ? ReturnCode
					.mapReturnCodeMessage(
							ReturnCode.FI_IPO_ALLOTMENT_SUCCESFULLY_APPROVED,
							MODULE_NAME, allotmentGroup.getProductCode())
					: ReturnCode.mapReturnCodeMessage(
							ReturnCode.FI_IPO_ALLOTMENT_FAILED_APPROVED,
							MODULE_NAME, allotmentGroup.getProductCode());

			return returnCode;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Only updates the group's IPO orders for rejection; at least one affected row is needed for
	 * the success code.
	 */
	public ReturnCode updateAllotmentRejected(AllotmentGroup allotmentGroup)
			throws Exception {
		ReturnCode returnCode = null;

		try {

			dao = (AllotmentDAO) ContextHelper.getApplicationContext().getBean(
					"AllotmentDAO");
			int result = dao.updateIPOOrderForAllotmentRejected(allotmentGroup);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.FI_IPO_ALLOTMENT_SUCCESFULLY_REJECTED,
					MODULE_NAME, allotmentGroup.getProductCode()) : ReturnCode
					.mapReturnCodeMessage(
							ReturnCode.FI_IPO_ALLOTMENT_FAILED_REJECTED,
							MODULE_NAME, allotmentGroup.getProductCode());

			return returnCode;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
}
