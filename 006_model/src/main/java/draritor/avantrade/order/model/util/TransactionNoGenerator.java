/*
 * Builds reference numbers by joining a code passed through StringUtil.padZeros, a dash, today's
 * date as yyyyMMdd, and a padded sequence value from the "OrderSequenceDAO" bean. The bean is
 * looked up from the application context on every call, so that context must be ready before the
 * first call. The batch, order, transaction and response methods differ only in the sequence they
 * draw. The CTO user reference uses a fixed prefix, an extra dash and a width of 9. In every
 * building method, a DraritorException passes through unchanged, and any other exception is logged
 * and wrapped with the ERROR_MANAGER code.
 */
package draritor.avantrade.order.model.util;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.order.model.dao.SequenceDAO;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransactionNoGenerator implements ReferenceNoGenerator {

	private static final Logger log = LogManager
			.getLogger(TransactionNoGenerator.class);

	/**
	 * The date part follows the JVM default time zone, so the day changes at local midnight. Each
	 * call takes its own formatter (DateUtil.toFormat): the one generator bean serves every request
	 * thread.
	 */
	private static final String DATE_PATTERN = "yyyyMMdd";

	public String generateBatchNo(short batchType) throws DraritorException {
		String batchNo = null;
		try {
			// The lookup and cast sit inside the try, so a missing bean or a wrong type ends in
			// the wrapped ERROR_MANAGER exception, not a raw runtime error.
			SequenceDAO dao = (SequenceDAO) ContextHelper
					.getApplicationContext().getBean("OrderSequenceDAO");
			// No separator is placed between the date and the sequence. The date's eight digits
			// run straight into the padded sequence, so only the fixed widths split them apart.
			batchNo = StringUtil.padZeros(String.valueOf(batchType), 2) + "-"
					+ DateUtil.toFormat(new Date(), DATE_PATTERN)
					+ StringUtil.padZeros(String.valueOf(dao.getBatchNoSequence()), 10);

		} catch (DraritorException ex) {
			// This is caught first so the DAO's own return code survives and is not rewrapped as
			// ERROR_MANAGER by the general catch below.
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return batchNo;

	}

	public String generateOrderNo(short trxType) throws DraritorException {
		String orderNo = null;
		try {
			SequenceDAO dao = (SequenceDAO) ContextHelper
					.getApplicationContext().getBean("OrderSequenceDAO");
			orderNo = StringUtil.padZeros(String.valueOf(trxType), 2) + "-"
					+ DateUtil.toFormat(new Date(), DATE_PATTERN)
					+ StringUtil.padZeros(String.valueOf(dao.getOrderNoSequence()), 10);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return orderNo;

	}

	public String generateTrxNo(short trxType) throws DraritorException {
		String trxNo = null;
		try {
			SequenceDAO dao = (SequenceDAO) ContextHelper
					.getApplicationContext().getBean("OrderSequenceDAO");
			trxNo = StringUtil.padZeros(String.valueOf(trxType), 2) + "-"
					+ DateUtil.toFormat(new Date(), DATE_PATTERN)
					+ StringUtil.padZeros(String.valueOf(dao.getTrxNoSequence()), 10);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return trxNo;

	}

	@Override
	public String generateContractNo(short trxType) throws DraritorException {
		return null;
	}

	public String generateRspNo(short trxType) throws DraritorException {
		
		String rspNo = null;
		try {
			SequenceDAO dao = (SequenceDAO) ContextHelper
					.getApplicationContext().getBean("OrderSequenceDAO");
			rspNo = StringUtil.padZeros(String.valueOf(trxType), 2) + "-"
					+ DateUtil.toFormat(new Date(), DATE_PATTERN)
					+ StringUtil.padZeros(String.valueOf(dao.getRspNoSequence()), 10);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return rspNo;

	}

	/** CTO
	 *  generate CTO User Reference
	 * */
	
	public String generateCTOUserReference() throws DraritorException {
		String ctoUserReference = null;
		try {
			SequenceDAO dao = (SequenceDAO) ContextHelper
					.getApplicationContext().getBean("OrderSequenceDAO");
			// A dash also goes between the date and the sequence here, and the width is 9, not 10.
			ctoUserReference = "WEM" + "-"
					+ DateUtil.toFormat(new Date(), DATE_PATTERN)
					+ "-" +StringUtil.padZeros(String.valueOf(dao.getCTOUserRefSequence()), 9);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return ctoUserReference;

	}

	
}
