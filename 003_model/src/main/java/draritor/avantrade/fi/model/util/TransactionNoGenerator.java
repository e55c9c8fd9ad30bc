package draritor.avantrade.fi.model.util;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.dao.SequenceDAO;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds FI reference numbers from a zero-padded type, the current date and a database sequence.
 * Each kind of number draws on its own sequence.
 */
public class TransactionNoGenerator implements
                               ReferenceNoGenerator {
    private static final Logger log = LogManager.getLogger(TransactionNoGenerator.class);

    /**
     * Dates are formatted in the default time zone at call time, each call with its own
     * formatter (DateUtil.toFormat): the one generator bean serves every request thread.
     */
    private static final String DATE_PATTERN = "yyyyMMdd";

    public TransactionNoGenerator() {
    }

  /**
   * generate batch no
   *          batch type fix 2 chars
   *    date fix 8 chars
   *          running no fix 10 chars
   * <p>
   * @param     batchType batch type
   * <p>
   * @return     BatchNo string
   * @exception  DraritorException if the number cannot be generated.
   */
    @Override
    public String generateBatchNo(short batchType) throws DraritorException {
        String batchNo = null;
        SequenceDAO dao = null;
        try {
            // The DAO is looked up on every call, so a missing bean surfaces here as a wrapped
            // DraritorException, not at construction.
            dao = (SequenceDAO) ContextHelper.getApplicationContext().getBean("FISequenceDAO");
            // Example: batchType 3 with sequence 42 gives "03-yyyyMMdd0000000042". There is no
            // separator between the date and the running number.
            batchNo = StringUtil.padZeros(String.valueOf(batchType), 2)
                      + "-" + DateUtil.toFormat(new Date(), DATE_PATTERN) +
                      StringUtil.padZeros(String.valueOf(dao.getBatchNoSequence()), 10);
            return batchNo;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
                        log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

  /**
   * generate order No
   *          transaction type fix 2 chars
   *    date fix 8 chars
   *          running no fix 10 chars
   * <p>
   * @param     trxType transaction type
   * <p>
   * @return     order number string
   * @exception  DraritorException if the number cannot be generated.
   */
    public String generateOrderNo(short trxType) throws DraritorException {
        String orderNo = null;
        SequenceDAO dao = null;
        try {
            dao = (SequenceDAO) ContextHelper.getApplicationContext().getBean("FISequenceDAO");
            // Same layout as the batch number, but drawn from the order sequence.
            orderNo = StringUtil.padZeros(String.valueOf(trxType), 2) + "-" + DateUtil.toFormat(new Date(), DATE_PATTERN) +
                      StringUtil.padZeros(String.valueOf(dao.getOrderNoSequence()), 10);
            return orderNo;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
                        log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * generate trx No
     *          transaction type fix 2 chars
     *    date fix 8 chars
     *          running no fix 10 chars
     *
     * @param trxType transaction type
     * @return transaction number string
     * @exception DraritorException if the number cannot be generated.
     */
    public String generateTrxNo(short trxType) throws DraritorException {
        String trxNo = null;
        SequenceDAO dao = null;
        try {
            dao = (SequenceDAO) ContextHelper.getApplicationContext().getBean("FISequenceDAO");
            // Same layout again, drawn from the transaction sequence.
            trxNo = StringUtil.padZeros(String.valueOf(trxType), 2) + "-" + DateUtil.toFormat(new Date(), DATE_PATTERN) +
                    StringUtil.padZeros(String.valueOf(dao.getTrxNoSequence()), 10);
            return trxNo;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    @Override
    public String generateContractNo(short trxType) throws DraritorException {
        String batchNo = null;
        SequenceDAO dao = null;
        try {
            dao = (SequenceDAO) ContextHelper.getApplicationContext().getBean("FISequenceDAO");
            // Same layout, drawn from the contract sequence; the variable name does not change
            // which sequence is used.
            batchNo = StringUtil.padZeros(String.valueOf(trxType), 2) + "-" + DateUtil.toFormat(new Date(), DATE_PATTERN) +
                    StringUtil.padZeros(String.valueOf(dao.getContractNoSequence()), 10);
            return batchNo;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * not supported
     * @param trxType transaction type
     * @return always null
     * @throws DraritorException never
     */
    public String generateRspNo(short trxType) throws DraritorException {
        return null;
    }

      /**
       * generate CTO User Reference
       *     "WEM-" prefix
       *     date fix 8 chars
       *     running no fix 9 chars
       * <p>
       * @return     string
       * @exception  DraritorException if the reference cannot be generated.
       */@Override
      public String generateCTOUserReference() throws DraritorException {
            String ctoUserReference = null;
          SequenceDAO dao = null;
          try {
              dao = (SequenceDAO) ContextHelper.getApplicationContext().getBean("FISequenceDAO");
              // Unlike the other numbers, a dash separates the date from a 9-digit running number,
              // e.g. "WEM-yyyyMMdd-000000042".
              ctoUserReference = "WEM-" + DateUtil.toFormat(new Date(), DATE_PATTERN) + "-"
                      + StringUtil.padZeros(String.valueOf(dao.getCTOUserRefSequence()), 9);
              return ctoUserReference;
          } catch (DraritorException ex) {
              throw ex;
          } catch (Exception ex) {
                              log.error(ex.getMessage(), ex);
              throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
          }
      }

}
