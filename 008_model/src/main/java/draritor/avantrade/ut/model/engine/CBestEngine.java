/*
 * Reads reconcile, deposit-confirmation and withdrawal-confirmation data through the DAO, renders
 * it to XML text with Velocity templates, and writes that text to a file. A caller fetches data
 * with a list method and passes the result to generate with the matching code. It then hands the
 * returned string to generateCbestFile. The Velocity engine must be set through the setter before
 * generate is called. DAO errors surface as DraritorException, while generateCbestFile reports
 * failure by returning null.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.ut.model.dao.CBestDAO;
import draritor.avantrade.ut.model.domain.CBestDepositConfirmation;
import draritor.avantrade.ut.model.domain.CBestReconcile;
import draritor.avantrade.ut.model.domain.CBestWithdrawalConfirmation;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.ui.velocity.VelocityEngineUtils;

public class CBestEngine {
	
	/**
	 * Template resource names that the configured Velocity engine resolves. Each template reads
	 * its data under the matching MESSAGE_ key below.
	 */
	private static final String RECONCILE_TEMPLATE = "draritor/avantrade/ut/model/templates/cbest/reconcile.xml";
	private static final String DEPOSIT_CONFIRMATION_TEMPLATE = "draritor/avantrade/ut/model/templates/cbest/depositconfirmation.xml";
	private static final String WITHDRAWAL_CONFIRMATION_TEMPLATE = "draritor/avantrade/ut/model/templates/cbest/withdrawalconfirmation.xml";
	
	/**
	 * Model keys: the variable name under which each template sees its data.
	 */
	private static final String MESSAGE_RECONCILE = "reconcile";
	private static final String MESSAGE_DEPOSIT_CONFIRMATION = "depositconfirmation";
	private static final String MESSAGE_WITHDRAWAL_CONFIRMATION = "withdrawalconfirmation";
	
	private static final Logger logger = LogManager.getLogger(CBestEngine.class);
	
	/**
	 * Set only through the setter. Until it is set, every render method passes null to Velocity.
	 */
	private VelocityEngine velocityEngine; 
	
	public void setVelocityEngine(VelocityEngine velocityEngine) {
		this.velocityEngine = velocityEngine;
	}

	/**
	 * Builds a one-entry model and merges it into the template, returning the whole rendered
	 * document as a String.
	 */
	private String getReconcileOutput(CBestReconcile reconcile) {
		Map model = new HashMap();
		model.put(MESSAGE_RECONCILE, reconcile);
		return VelocityEngineUtils.mergeTemplateIntoString(
				velocityEngine, RECONCILE_TEMPLATE,	model);
	}
	
	private String getDepositConfirmationOutput(List<CBestDepositConfirmation> cbestDepositConfirmations) {
		Map model = new HashMap();
		model.put(MESSAGE_DEPOSIT_CONFIRMATION, cbestDepositConfirmations);
		return VelocityEngineUtils.mergeTemplateIntoString(
				velocityEngine, DEPOSIT_CONFIRMATION_TEMPLATE,	model);
	}

	private String getWithdrawalConfirmationOutput(List<CBestWithdrawalConfirmation> cbestWithdrawalConfirmations) {
		Map model = new HashMap();
		model.put(MESSAGE_WITHDRAWAL_CONFIRMATION, cbestWithdrawalConfirmations);
		return VelocityEngineUtils.mergeTemplateIntoString(
				velocityEngine, WITHDRAWAL_CONFIRMATION_TEMPLATE,	model);
	}
	
	/**
	 * Codes must match exactly, so "RC" renders but "rc" falls through to the
	 * IllegalArgumentException, and a null code throws NullPointerException. For RC the data must
	 * be a CBestReconcile or the cast fails. The list casts are unchecked, so for DC and WD the
	 * wrong element type is not caught here.
	 */
	public String generate(String interfaceType, Object data) {
		logger.info("interface type : " + interfaceType);
		if(interfaceType.equals("RC"))
			return this.getReconcileOutput((CBestReconcile) data);
		else if(interfaceType.equals("DC"))
			return this.getDepositConfirmationOutput((List<CBestDepositConfirmation>) data);
		else if(interfaceType.equals("WD"))
			return this.getWithdrawalConfirmationOutput((List<CBestWithdrawalConfirmation>) data);
		else
			throw new IllegalArgumentException("interface type must rc, dc, or wd");
	}
	
	/**
	 * A DraritorException from the DAO is logged and rethrown as is. Any other exception is logged
	 * and wrapped with ERROR_MANAGER.
	 */
	public List<CBestDepositConfirmation> listDepositConfirmation(Date settlementDate,
			String externalReference) throws DraritorException {
		List<CBestDepositConfirmation> result = null;
		try {
			CBestDAO dao = (CBestDAO) ContextHelper.getApplicationContext()
					.getBean("cbestDAO");
			result = dao.listDepositConfirmation(settlementDate, externalReference);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	public List<CBestWithdrawalConfirmation> listWithdrawalConfirmation(Date settlementDate,
			String externalReference) throws DraritorException {
		List<CBestWithdrawalConfirmation> result = null;
		try {
			CBestDAO dao = (CBestDAO) ContextHelper.getApplicationContext()
					.getBean("cbestDAO");
			result = dao.listWithdrawalConfirmation(settlementDate, externalReference);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Same pattern as the two list methods, but it returns one reconcile object rather than a
	 * list.
	 */
	public CBestReconcile listReconcile(Date settlementDate,
			String externalReference) throws DraritorException {
		CBestReconcile result = null;
		try {
			CBestDAO dao = (CBestDAO) ContextHelper.getApplicationContext()
					.getBean("cbestDAO");
			result = dao.listReconcile(settlementDate, externalReference);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Writes to the configured cbest.dir.output directory as code_date.xml. For example, code "DC"
	 * with date "X" gives DC_X.xml. An existing file of that name is overwritten. A file that
	 * cannot be written gives null.
	 */
	public File generateCbestFile(String content, String code, String date) {
		File output = null;
		FileWriter writer = null;
		try {
			output = ContextHelper.getWorkingDirectory(ResourceHelper
					.getUtResource("cbest.dir.output")
					+ File.separator + code + "_" + date + ".xml");
			// createNewFile runs only for a missing file. An existing file is then truncated by
			// FileWriter, which also creates a missing one itself.
			if(!output.exists())
				output.createNewFile();
			writer = new FileWriter(output);
			writer.write(content);
			writer.flush();
			writer.close();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// Any failure, whether in the lookup, the path or the write, makes the method return
			// null instead of a File.
			output = null;
		}
		
		return output;
	}
	
}
