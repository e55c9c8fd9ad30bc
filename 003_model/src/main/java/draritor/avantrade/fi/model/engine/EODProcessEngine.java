/*
 * Runs end-of-day processing for the fixed-income module. processEOD checks the requested date
 * against today and calls the DAO directly. runEOD instead hands the EOD object to the EOD gateway
 * with an audit header. Each method looks up its DAO or gateway bean from the application context
 * on every call. Failures surface as DraritorException with the ERROR_MANAGER code, but
 * validatePendingAssetTransfer passes an existing DraritorException through unchanged.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.dao.EODProcessDAO;
import draritor.avantrade.fi.model.domain.EOD;
import draritor.avantrade.fi.model.integration.EODGateway;
import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EODProcessEngine {

	private final static Logger logger = LogManager.getLogger(EODProcessEngine.class);
	private EODProcessDAO dao;

	/**
	 * Catches every exception, including a DraritorException from the DAO, and rewraps it, so
	 * callers always see the ERROR_MANAGER code.
	 */
	public Date getLastEODDate() throws DraritorException {
		Date lastEODDate = null;

		try {
			dao = (EODProcessDAO) ContextHelper.getApplicationContext().getBean("FIEODProcessDAO");

			lastEODDate = dao.selectLastEODDate();

			return lastEODDate;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);

			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ReturnCode processEOD(EOD eod) throws DraritorException {
		ReturnCode returnCode = ReturnCode.FI_EOD_SUCCESSFULLY_PROCESSED;
		
		try {
			// With the time stripped, an EOD date of today compares equal and is processed. An EOD
			// date one day ahead gives a negative compareTo and FI_EOD_INVALID_EOD_DATE without
			// reaching the DAO.
			Date systemDate = DateUtil.getDateOnly(new Date());

			if (systemDate.compareTo(eod.getEodDate()) < 0) {
				returnCode = ReturnCode.FI_EOD_INVALID_EOD_DATE;
			}
			else {
				dao = (EODProcessDAO)ContextHelper.getApplicationContext().getBean("FIEODProcessDAO");

				String message = dao.processEOD(SecurityContextHelper.getAuthenticatedPrincipal().getUsername(), eod.getEodDate(), eod.getLastEODDate());

				// A null message from the DAO means success and the default code stands; any text
				// becomes the argument of FI_EOD_FAILED_PROCESSED.
				if (message != null) {
					returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.FI_EOD_FAILED_PROCESSED, new Object[] {message});
				}
			}

			return returnCode;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);

			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Builds a header with fresh transaction and audit ids and returns whatever code the EOD
	 * gateway gives for RUN_END_OF_DAY; the date check in processEOD is not applied here.
	 */
	public ReturnCode runEOD(EOD eod) throws DraritorException {
		try {
			MessageHeader userHeader = new MessageHeader();

			userHeader.setTrxId(UUID.randomUUID());
			userHeader.setAuditid(UUID.randomUUID());
			userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setModuleId(Module.END_OF_DAY.getCode());
			userHeader.setPreviousObject(null);
			userHeader.setCurrentObject(eod);
			userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

			EODGateway schedulerGateway = (EODGateway)ContextHelper.getApplicationContext().getBean("eodGateway");

			return schedulerGateway.runEOD(ControlType.Control.RUN_END_OF_DAY, eod, userHeader);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);

			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public boolean validatePendingAssetTransfer(Date executeDate) throws DraritorException {
		boolean result = false;

		try {
			dao = (EODProcessDAO)ContextHelper.getApplicationContext().getBean("FIEODProcessDAO");

			int count = dao.checkPendingAssetTransfer(executeDate);
			
			// True for one or more pending asset transfers on the date; zero or a negative count
			// leaves it false.
			if (count > 0) {
				result = true;
			}

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);

			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
