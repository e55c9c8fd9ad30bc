/*
 * Builds reference numbers for batches, orders, transactions, RSPs, CTO user references and
 * generated files. Each number is built from a value of its own database sequence, read through
 * the UTSequenceDAO bean. Each method fetches the bean by name on every call, reads one sequence
 * value and zero-pads it into a string that is usually prefixed with a type code and the current
 * date in yyyyMMdd form. A DraritorException passes through unchanged; any other failure is logged
 * and wrapped in a DraritorException carrying the ERROR_MANAGER code.
 */
package draritor.avantrade.ut.model.util;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.dao.SequenceDAO;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransactionNoGenerator implements ReferenceNoGenerator {

    private static final Logger log = LogManager.getLogger(TransactionNoGenerator.class);

    /**
     * Each call takes its own formatter (DateUtil.toFormat): the one generator bean serves every
     * request thread.
     */
    private static final String DATE_PATTERN = "yyyyMMdd";

    @Override
    public String generateBatchNo(short batchType) throws DraritorException {
        String batchNo = null;

        try {
            // The bean is looked up per call rather than held in a field. A missing context or
            // bean surfaces as an exception that the generic catch below wraps.
            SequenceDAO dao = (SequenceDAO) ContextHelper.getApplicationContext().getBean("UTSequenceDAO");
            // Layout: padded type code, a hyphen, the eight date digits, then the ten-place padded
            // sequence, with no separator between the date and the sequence.
            batchNo = StringUtil.padZeros(String.valueOf(batchType), 2) + "-" +
                    DateUtil.toFormat(new Date(), DATE_PATTERN) +
                    StringUtil.padZeros(String.valueOf(dao.getBatchNoSequence()), 10);
            return batchNo;
        } catch (DraritorException ex) {
            // Rethrown as is so that its own return code is not replaced by ERROR_MANAGER.
            throw ex;
        } catch (Exception ex) {
            // Logged here because the wrapping exception carries only the return code and the
            // cause.
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    @Override
    public String generateOrderNo(short trxType) throws DraritorException {
        String orderNo = null;

        try {
            SequenceDAO dao = (SequenceDAO) ContextHelper.getApplicationContext().getBean("UTSequenceDAO");
            // Same layout as the batch number. Only the order-number sequence tells it apart from
            // the other kinds built for the same type code.
            orderNo = StringUtil.padZeros(String.valueOf(trxType), 2) + "-" +
                    DateUtil.toFormat(new Date(), DATE_PATTERN) +
                    StringUtil.padZeros(String.valueOf(dao.getOrderNoSequence()), 10);
            return orderNo;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    @Override
    public String generateTrxNo(short trxType) throws DraritorException {
        String trxNo = null;

        try {
            SequenceDAO dao = (SequenceDAO) ContextHelper.getApplicationContext().getBean("UTSequenceDAO");
            // Same layout, drawn from the transaction-number sequence.
            trxNo = StringUtil.padZeros(String.valueOf(trxType), 2) + "-" +
                    DateUtil.toFormat(new Date(), DATE_PATTERN) +
                    StringUtil.padZeros(String.valueOf(dao.getTrxNoSequence()), 10);
            return trxNo;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    public String generateContractNo(short trxType) throws DraritorException {
        return null;
    }

    public String generateRspNo(short trxType) throws DraritorException {
        String rspNo = null;

        try {
            SequenceDAO dao = (SequenceDAO) ContextHelper.getApplicationContext().getBean("UTSequenceDAO");
            // Same layout, drawn from the RSP-number sequence.
            rspNo = StringUtil.padZeros(String.valueOf(trxType), 2) + "-" +
                    DateUtil.toFormat(new Date(), DATE_PATTERN) +
                    StringUtil.padZeros(String.valueOf(dao.getRspNoSequence()), 10);
            return rspNo;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    @Override
    public String generateCTOUserReference() throws DraritorException {
        String ctoUserReference = null;

        try {
            SequenceDAO dao = (SequenceDAO) ContextHelper.getApplicationContext().getBean("UTSequenceDAO");
            // Has no type code: a fixed "WEM-" prefix, the date, a hyphen and a nine-place padded
            // sequence.
            ctoUserReference = "WEM-" +
                    DateUtil.toFormat(new Date(), DATE_PATTERN) +
                    "-" +
                    StringUtil.padZeros(String.valueOf(dao.getCTOUserRefSequence()), 9);
            return ctoUserReference;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    public String generateFileGenNoSequence() throws DraritorException {
        try {
            SequenceDAO dao = (SequenceDAO) ContextHelper.getApplicationContext().getBean("UTSequenceDAO");
            // Returns only the padded sequence value, with no date or type prefix.
            String fileNo = StringUtil.padZeros(String.valueOf(dao.getFileGenNoSequence()), 2);
            return fileNo;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

    }

    public String generateFileBatchGenNoSequence() throws DraritorException {
        try {
            SequenceDAO dao = (SequenceDAO) ContextHelper.getApplicationContext().getBean("UTSequenceDAO");
            // Same as generateFileGenNoSequence, but it draws from the file-batch sequence.
            return StringUtil.padZeros(String.valueOf(dao.getFileBatchGenNoSequence()), 2);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
}
