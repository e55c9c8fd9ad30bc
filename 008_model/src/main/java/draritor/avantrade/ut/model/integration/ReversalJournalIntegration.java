package draritor.avantrade.ut.model.integration;

import com.fasterxml.jackson.databind.ObjectMapper;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.NCBSAPIRequest;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.NCBSAPIRequestEngine;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.constant.JournalType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.ResponseReversalJournal;
import draritor.avantrade.ut.model.domain.Transaction;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.zkoss.json.JSONObject;

/**
 * Sends REFUND journal transfers through NCBSAPIRequestEngine. Before each send it checks the
 * request history, so a journal already answered with the success code is not posted again.
 */
public class ReversalJournalIntegration {

    private static final Logger LOG = LogManager.getLogger(ReversalJournalIntegration.class);
    private static final String BDI_KEY = "BDI-Key";
    private static final String BDI_EXTERNAL_ID = "BDI-External-ID";
    private static final String BDI_TIMESTAMP = "BDI-Timestamp";
    private static final String BDI_CHANNEL = "BDI-Channel";
    private static final String BDI_SERVICE_CODE = "BDI-Service-Code";
    private static final String BDI_SIGNATURE = "BDI-Signature";
    private static final String HEADER = "header";
    private static final String COD_ORG_BRN = "codOrgBrn";
    private static final String BODY = "body";
    private static final String ACC_ID_FROM = "acctIdFrom";
    private static final String ATM_CARD_NO = "atmCardNo";
    private static final String ACC_ID_F = "acctIdF";
    private static final String ACC_TYPE_F = "acctTypeF";
    private static final String COST_CTR_F = "costCtrF";
    private static final String ACC_ID_TO = "acctIdTo";
    private static final String ACC_ID_T = "acctIdT";
    private static final String ACC_TYPE_T = "acctTypeT";
    private static final String COST_CTR_T = "costCtrT";
    private static final String XFER_INFO = "xferInfo";
    private static final String XFER_AMOUNT = "xferAmt";
    private static final String XFER_DESC_1 = "xferdesc1";
    private static final String XFER_DESC_2 = "xferdesc2";
    private static final String TYPE = "type";
    private static final String DEP_ACC_ID_FROM = "depAcctIdFrom";
    private static final String DEP_ACC_ID_TO = "depAcctIdTo";

    private static final String BDI_XFER_XFON = "bdiXferXfon";
    private static final String BDI_XFER_TXN = "bdixferTxn";
    private static final String BDI_XFER_AMT_FRM = "bdixferAmtFrm";
    private static final String BDI_XFER_AMT_FRM_LCE = "bdixferAmtFrmLce";
    private static final String BDI_XRATE_AMT = "bdixrateAmt";
    private static final String BDI_STD_RATE_AMT = "bdistdRateAmt";
    private static final String BDI_XFER_AMT_TO = "bdixferAmtTo";
    private static final String BDI_XFER_AMT_TO_LCE = "bdixferAmtToLce";
    private static final String BDI_XFER_REFF_NBR = "bdixferReffNbr";
    private static final String BDI_XFER_COST_CTR = "bdixferCostCtr";
    private static final String BDI_FEE_AMT = "bdifeeAmt";
    private static final String BDI_FEE_AMT_LCE = "bdifeeAmtLce";
    private static final String BDI_XFER_MEMO = "bdixferMemo";
    private static final String BDI_FR_MEMO1 = "bdifrMemo1";
    private static final String BDI_FR_MEMO2 = "bdifrMemo2";
    private static final String BDI_TO_MEMO1 = "bditoMemo1";
    private static final String BDI_TO_MEMO2 = "bditoMemo2";
    private static final String LLD_INFO = "lldinfo";

    private static final String EFFECTIVE_DATE = "effectiveDt";
    private static final String OVERRIDE_cODE = "overrideCode";
    private static final String TRN_ID = "trnId";
    private static final String SVC_BRANCH = "svcBranch";

    private static final String ACC_CUR_F = "acctCurF";
    private static final String COST_CENTRE_F = "costCenterF";
    private static final String ACC_CUR_T = "acctCurT";
    private static final String COST_CENTER_T = "costCenterT";

    private static final String XFER_XF_ON = "xferXfOn";
    private static final String FROM = "from";
    private static final String TRN_AMOUNT_F = "trnAmtF";
    private static final String TRN_RATE_F = "trnRateF";
    private static final String TRN_AMOUNT_LCEF = "trnAmtLCEF";
    private static final String MEMO_1_F = "memo1F";
    private static final String TO = "to";
    private static final String TRN_AMOUNT_T = "trnAmtT";
    private static final String TRN_RATE_T = "trnRateT";
    private static final String TRN_AMOUNT_LCET = "trnAmtLCET";
    private static final String MEMO_1_T = "memo1T";
    private static final String FEE = "fee";
    private static final String FEE_AMOUNT = "feeAmt";
    private static final String FEE_RATE = "feeRate";

    private static final SimpleDateFormat EFFECTIVE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    private static final SimpleDateFormat BDITimeStampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

    private static final String JOURNAL = "JOURNAL";
    private static final String JOURNAL_OVERRIDE_CODE = "JOURNAL_OVERRIDE_CODE";
    private static final String JOURNAL_CURRENCY_IDR = "JOURNAL_CURRENCY_IDR";
    private static final String JOURNAL_CURRENCY_USD = "JOURNAL_CURRENCY_USD";
    private static final String ESCROW_ACCT_NO_IDR = "ESCROW_ACCT_NO_IDR";
    private static final String ESCROW_ACCT_NO_USD = "ESCROW_ACCT_NO_USD";
    private static final String ESCROW_ACCT_TYPE_IDR = "ESCROW_ACCT_TYPE_IDR";
    private static final String ESCROW_ACCT_TYPE_USD = "ESCROW_ACCT_TYPE_USD";
    private static final String ESCROW_COST_CENTER = "ESCROW_COST_CENTER";
    private static final String POOLING_PROD_ACCT_NO_IDR = "POOLING_PROD_ACCT_NO_IDR";
    private static final String POOLING_PROD_ACCT_NO_USD = "POOLING_PROD_ACCT_NO_USD";
    private static final String POOLING_PROD_ACCT_TYPE_IDR = "POOLING_PROD_ACCT_TYPE_IDR";
    private static final String POOLING_PROD_ACCT_TYPE_USD = "POOLING_PROD_ACCT_TYPE_USD";
    private static final String POOLING_PROD_COST_CENTER = "POOLING_PROD_COST_CENTER";
    private static final String GL_CABANG_ACCT_NO_IDR = "GL_CABANG_ACCT_NO_IDR";
    private static final String GL_CABANG_ACCT_NO_USD = "GL_CABANG_ACCT_NO_USD";
    private static final String GL_CABANG_ACCT_TYPE_IDR = "GL_CABANG_ACCT_TYPE_IDR";
    private static final String GL_CABANG_ACCT_TYPE_USD = "GL_CABANG_ACCT_TYPE_USD";
    private static final String SVC_BRANCH_CODE = "SVC_BRANCH_CODE";
    private static final String COST_CENTER_TO = "COST_CENTER_TO";
    private static final String ORG_BRANCH_CODE = "COD_ORG_BRN";

    private static final String IDR = "IDR";
    private static final String USD = "USD";
    private static final String SUBS = "SUBS";
    private static final String DRIP = "DRIP";
    private static final String RED = "RED";
    private static final String DIV = "DIV";
    private static final String REMARK_PREFIX = "REFUND";
    private static final String SPACE = " ";
    public static final String DECIMAL_FORMAT_AMOUNT = "000000000000000";
    public static final String DECIMAL_FORMAT_RATE = "0000000000000";

    private static final String HMAC_SHA512 = "HmacSHA512";
    public static final String RESPONSE_CODE_SUCCESS = "200R000000";
    public static final String EMPTY_STRING = "";
    public static final String PAD_ZERO = "0";
    public static final String ZERO = "0";
    public static final String ONE = "1";
    public static final String DEFAULT_AMOUNT_DECIMAL_LENGTH = "2";
    public static final String DEFAULT_RATE_DECIMAL_LENGTH = "7";
    public static final int AMOUNT_LENGTH = 15;
    public static final int RATE_LENGTH = 13;

    /**
     * Filled through setDataValidation while a body is built and read by the duplicate check that
     * follows. Both hold the values of the last body built on this instance.
     */
    String description = null;
    String accountNo = null;

    /**
     * Posts the CASA transfer journal unless the history shows an earlier success. CASA_TO_CASA
     * builds the subscription-to-escrow body; any other type builds the escrow-to-settlement body.
     * A non-success response code, including a missing one, raises a DraritorException. Other
     * exceptions are logged and wrapped with the ERROR_MANAGER code.
     */
    public void callServiceCasaCasa(Transaction trx, short journalType) throws DraritorException {
        NCBSAPIRequestEngine requestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestEngine");
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        try {
            SysParam sysParUrl = refEngine.getSysParamById(SysParamId.XFON_URL);
            SysParam svcCode = refEngine.getSysParamById(SysParamId.BDI_SERVICE_CODE_XFON_HEADER);
            List<LookupDetail> businessParamJournals = refEngine.getLookupByCategory(LookupCategory.JOURNAL);
            JSONObject body;
            if (journalType == JournalType.CASA_TO_CASA.getCode()) {
                body = this.constructRequestBodyCASAtoCASA(businessParamJournals, trx, refEngine);
            } else {
                body = this.constructRequestBodyCASAtoCASANasabah(businessParamJournals, trx, refEngine);
            }
            
            // This check reads the description and account that the body builder just stored on
            // this instance. The body must therefore be built first; otherwise the check would see
            // values left by an earlier call.
            boolean validToCallServiceCasaCasa = isValidToCallService(BdiServiceType.JOURNAL_CASA, this.description, this.accountNo, journalType);

            if (validToCallServiceCasaCasa) {
                ResponseEntity<JSONObject> responseEntity = requestEngine.sendRequest(BdiServiceType.JOURNAL_CASA, svcCode.getParamValue(), sysParUrl.getParamValue(), HttpMethod.POST, body);
                ResponseReversalJournal response = new ObjectMapper().convertValue(responseEntity.getBody(), ResponseReversalJournal.class);
                String responseCode = getResponseCode(response);
                // getResponseCode returns null for a missing response or a blank code. That null
                // never equals the success code, so both cases fail here too.
                if (!RESPONSE_CODE_SUCCESS.equals(responseCode)) {
                    LOG.error("Journal Integration CASA to CASA response code: " + responseCode);
                    throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Journal Integration CASA to CASA response code: " + responseCode);
                }
            } else {
                LOG.info("already called service Casa-Casa and was successful");
            }

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Builds the transfer from the product's subscription account to the escrow account in the
     * product currency. The rate is fixed at 1 and the fee at zero. The same amount fills both the
     * from and to fields, local-equivalent included. The escrow cost center is sent both as the
     * transfer cost center and as codOrgBrn.
     */
    private JSONObject constructRequestBodyCASAtoCASA(List<LookupDetail> businessParamJournals, Transaction trx, ReferenceLookupEngine refEngine) throws DraritorException {
        JSONObject req = new JSONObject();
        Map<String, Object> bodyDepAccIdFrom = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyDepAccIdTo = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyXferInfo = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyBdiXferXfon = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyBdixferTxn = new LinkedHashMap<String, Object>();
        Map<String, Object> bodybdixferMemo = new LinkedHashMap<String, Object>();

        try {
            Product product = refEngine.getUtProductByProductId(trx.getProductId());

            // Private Data
            String accIdIdrT = null;
            String accIdUsdT = null;
            String accTypeIdrF = null;
            String accTypeUsdF = null;
            String accTypeIdrT = null;
            String accTypeUsdT = null;
            String costCenterPoolProd = null;
            String costCenterEscrow = null;
            String accTypeF = null;
            String accTypeT = null;
            String accCurF = null;
            String accCurT = null;
            String accIdT = null;
            String currencyIdr = null;
            String currencyUsd = null;
            String costCenterT = null;

            // Public Data
            String amountInDecimalFormat = null;
            String feeAmountInDecimalFormat = null;
            String rateInDecimalFormat = null;
            String trxType = null;
            String remarkDesc1 = null;
            String remarkDesc2 = null;
            String defaultLldInfo = null;

            // from lookup params
            for (LookupDetail businessParamJournal : businessParamJournals) {
                // account f
                if (businessParamJournal.getLookupCode().equals(POOLING_PROD_ACCT_TYPE_IDR)) {
                    accTypeIdrF = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(POOLING_PROD_ACCT_TYPE_USD)) {
                    accTypeUsdF = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(POOLING_PROD_COST_CENTER)) {
                    costCenterPoolProd = businessParamJournal.getLookupValue();
                }

                // account t
                if (businessParamJournal.getLookupCode().equals(ESCROW_ACCT_NO_IDR)) {
                    accIdIdrT = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(ESCROW_ACCT_NO_USD)) {
                    accIdUsdT = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(ESCROW_ACCT_TYPE_IDR)) {
                    accTypeIdrT = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(ESCROW_ACCT_TYPE_USD)) {
                    accTypeUsdT = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(ESCROW_COST_CENTER)) {
                    costCenterEscrow = businessParamJournal.getLookupValue();
                }
                // other data

                if (businessParamJournal.getLookupCode().equals(JOURNAL_CURRENCY_IDR)) {
                    currencyIdr = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(JOURNAL_CURRENCY_USD)) {
                    currencyUsd = businessParamJournal.getLookupValue();
                }
            }

            String accIdF = product.getSubscriptionAccountNo();
            // This currency match ignores case. Any currency other than IDR or USD leaves the
            // escrow account, both account types and both currencies null.
            if (product.getCurrency().equalsIgnoreCase(IDR)) {
                accIdT = accIdIdrT;
                accTypeF = accTypeIdrF;
                accTypeT = accTypeIdrT;
                accCurF = currencyIdr;
                accCurT = currencyIdr;
            } else if (product.getCurrency().equalsIgnoreCase(USD)) {
                accIdT = accIdUsdT;
                accTypeF = accTypeUsdF;
                accTypeT = accTypeUsdT;
                accCurF = currencyUsd;
                accCurT = currencyUsd;
            }

            // get param decimal amount and rate from parameters

            String amountDecLength = DEFAULT_AMOUNT_DECIMAL_LENGTH;
            String rateDecLength = DEFAULT_RATE_DECIMAL_LENGTH;

            SysParam amountDecimalLength = refEngine.getSysParamById(SysParamId.AMOUNT_DECIMAL_LENGTH);
            SysParam rateDecimalLength = refEngine.getSysParamById(SysParamId.RATE_DECIMAL_LENGTH);

            if (amountDecimalLength != null) {
                amountDecLength = amountDecimalLength.getParamValue();
            }

            if (rateDecimalLength != null) {
                rateDecLength = rateDecimalLength.getParamValue();
            }

            // value set
            amountInDecimalFormat = getDecimalFormat(String.valueOf(trx.getNetAmount()), Short.valueOf(amountDecLength));
            feeAmountInDecimalFormat = getDecimalFormat("0", Short.valueOf(amountDecLength));
            // With 2 decimals, the zero fee becomes "000" and is then padded to the 15-character
            // field as fifteen zeros.
            feeAmountInDecimalFormat = padLeft(AMOUNT_LENGTH, ZERO, feeAmountInDecimalFormat);
            // The rate is always 1. With 7 decimals, "1" becomes "10000000", which is padded to 13
            // characters as "0000010000000".
            rateInDecimalFormat = getDecimalFormat(ONE, Short.valueOf(rateDecLength));
            rateInDecimalFormat = padLeft(RATE_LENGTH, ZERO, rateInDecimalFormat);

            trxType = getTrxTypeForDescription(trx);

            remarkDesc1 = getRemarkDesc1(trxType, trx.getTrxNo());
            remarkDesc2 = getRemarkDesc2(remarkDesc1);
            defaultLldInfo = "000";
            costCenterT = costCenterEscrow;

            // fails if the cost center is not numeric
            Integer.parseInt(costCenterT);
            // es bank account (pooling)
            bodyDepAccIdFrom.put(ACC_ID_F, accIdF);
            bodyDepAccIdFrom.put(ACC_TYPE_F, accTypeF);
            bodyDepAccIdFrom.put(ACC_CUR_F, accCurF);
            // es escrow account
            bodyDepAccIdTo.put(ACC_ID_T, accIdT);
            bodyDepAccIdTo.put(ACC_TYPE_T, accTypeT);
            bodyDepAccIdTo.put(ACC_CUR_T, accCurT);
            // acc from/to
            bodyXferInfo.put(DEP_ACC_ID_FROM, bodyDepAccIdFrom);
            bodyXferInfo.put(DEP_ACC_ID_TO, bodyDepAccIdTo);
            // bdiXferTxn
            bodyBdixferTxn.put(BDI_XFER_AMT_FRM, amountInDecimalFormat);
            bodyBdixferTxn.put(BDI_XFER_AMT_FRM_LCE, amountInDecimalFormat);
            bodyBdixferTxn.put(BDI_XRATE_AMT, rateInDecimalFormat);
            bodyBdixferTxn.put(BDI_STD_RATE_AMT, rateInDecimalFormat);
            bodyBdixferTxn.put(BDI_XFER_AMT_TO, amountInDecimalFormat);
            bodyBdixferTxn.put(BDI_XFER_AMT_TO_LCE, amountInDecimalFormat);

            // remark
            bodybdixferMemo.put(BDI_FR_MEMO1, remarkDesc1);
            bodybdixferMemo.put(BDI_FR_MEMO2, remarkDesc2);
            bodybdixferMemo.put(BDI_TO_MEMO1, remarkDesc1);
            bodybdixferMemo.put(BDI_TO_MEMO2, remarkDesc2);

            bodyBdiXferXfon.put(BDI_XFER_TXN, bodyBdixferTxn);
            bodyBdiXferXfon.put(BDI_XFER_REFF_NBR, EMPTY_STRING);
            bodyBdiXferXfon.put(BDI_XFER_COST_CTR, costCenterT);
            bodyBdiXferXfon.put(BDI_FEE_AMT, feeAmountInDecimalFormat);
            bodyBdiXferXfon.put(BDI_FEE_AMT_LCE, feeAmountInDecimalFormat);

            bodyBdiXferXfon.put(BDI_XFER_MEMO, bodybdixferMemo);
            bodyBdiXferXfon.put(LLD_INFO, defaultLldInfo);

            // type
            req.put(TYPE, ONE);
            req.put(XFER_INFO, bodyXferInfo);
            // transaction
            req.put(BDI_XFER_XFON, bodyBdiXferXfon);

            // The same cost center is sent a second time as the originating branch code.
            req.put(COD_ORG_BRN, costCenterT);

            setDataValidation(remarkDesc1, accIdF);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return req;
    }

    /**
     * Builds the transfer from the escrow account to the customer's settlement account, using the
     * settlement amount and the settlement account's currency. The code of the settlement
     * account's bank branch serves as both the cost center and codOrgBrn.
     */
    private JSONObject constructRequestBodyCASAtoCASANasabah(List<LookupDetail> businessParamJournals, Transaction trx, ReferenceLookupEngine refEngine) throws DraritorException {
        JSONObject req = new JSONObject();
        Map<String, Object> bodyDepAccIdFrom = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyDepAccIdTo = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyXferInfo = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyBdiXferXfon = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyBdixferTxn = new LinkedHashMap<String, Object>();
        Map<String, Object> bodybdixferMemo = new LinkedHashMap<String, Object>();

        try {
            SettlementAccount settlementAccount = refEngine.getSettlementAccountLookupByTrxId(trx.getTrxId());
            Branch bankBranch = refEngine.getBranchById(settlementAccount.getBankBranch());

            // DECLARE VARIABEL
            // Private Data
            String accIdIdrF = null;
            String accIdUsdF = null;
            String accTypeIdrF = null;
            String accTypeUsdF = null;
            String costCenterEscrow = null;
            String accTypeF = null;
            String accTypeT = null;
            String accCurF = null;
            String accCurT = null;
            String accIdF = null;
            String accIdT = null;
            String currencyIdr = null;
            String currencyUsd = null;
            String costCenterT = null;

            // Public Data
            String amountInDecimalFormat = null;
            String feeAmountInDecimalFormat = null;
            String rateInDecimalFormat = null;
            String trxType = null;
            String remarkDesc1 = null;
            String remarkDesc2 = null;
            String defaultLldInfo = null;

            // initialize value
            costCenterT = bankBranch.getBranchCode();
            // fails if the branch code is not numeric
            Integer.parseInt(costCenterT);

            // from lookup params
            for (LookupDetail businessParamJournal : businessParamJournals) {
                if (businessParamJournal.getLookupCode().equals(ESCROW_ACCT_NO_IDR)) {
                    accIdIdrF = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(ESCROW_ACCT_NO_USD)) {
                    accIdUsdF = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(ESCROW_ACCT_TYPE_IDR)) {
                    accTypeIdrF = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(ESCROW_ACCT_TYPE_USD)) {
                    accTypeUsdF = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(ESCROW_COST_CENTER)) {
                    costCenterEscrow = businessParamJournal.getLookupValue();
                }
                // other data

                if (businessParamJournal.getLookupCode().equals(JOURNAL_CURRENCY_IDR)) {
                    currencyIdr = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(JOURNAL_CURRENCY_USD)) {
                    currencyUsd = businessParamJournal.getLookupValue();
                }
            }
            LookupDetail accType = refEngine.getLookupById(settlementAccount.getAccountType());
            LOG.info("settlment account type: " + accType.getLookupCode());

            // get master parameter
            List<LookupDetail> accTypeCodes = refEngine.getLookupByCategory(LookupCategory.NCBS_ACCOUNT_TYPE);

            String settlementAccountType = null;

            // Maps the settlement account's type code to the code sent in the body. The entry
            // whose value matches that code, ignoring case, supplies its own lookup code. If
            // several match, the last one wins; if none match, the type is sent as null.
            for (LookupDetail accTypeCode : accTypeCodes) {
                if (accType.getLookupCode().equalsIgnoreCase(accTypeCode.getLookupValue())) {
                    settlementAccountType = accTypeCode.getLookupCode();
                }
            }

            LOG.info("settlment account no: " + settlementAccount.getStlAccountNo());
            // Surrounding spaces are stripped before the number is sent. A null number throws here
            // and becomes a DraritorException.
            accIdT = settlementAccount.getStlAccountNo().trim();
            LOG.info("settlment account type code: " + settlementAccountType);
            accTypeT = settlementAccountType;

            // This match is case-sensitive. Any other currency leaves the escrow side and both
            // currencies null.
            if (settlementAccount.getCurrencyCode().equals(IDR)) {
                accIdF = accIdIdrF;
                accTypeF = accTypeIdrF;
                accCurF = currencyIdr;
                accCurT = currencyIdr;
            } else if (settlementAccount.getCurrencyCode().equals(USD)) {
                accIdF = accIdUsdF;
                accTypeF = accTypeUsdF;
                accCurF = currencyUsd;
                accCurT = currencyUsd;
            }

            // get param decimal amount and rate from parameters
            String amountDecLength = DEFAULT_AMOUNT_DECIMAL_LENGTH;
            String rateDecLength = DEFAULT_RATE_DECIMAL_LENGTH;

            SysParam amountDecimalLength = refEngine.getSysParamById(SysParamId.AMOUNT_DECIMAL_LENGTH);
            SysParam rateDecimalLength = refEngine.getSysParamById(SysParamId.RATE_DECIMAL_LENGTH);

            if (amountDecimalLength != null) {
                amountDecLength = amountDecimalLength.getParamValue();
            }

            if (rateDecimalLength != null) {
                rateDecLength = rateDecimalLength.getParamValue();
            }

            // value set
            amountInDecimalFormat = getDecimalFormat(String.valueOf(trx.getSettlementAmount()), Short.valueOf(amountDecLength));
            feeAmountInDecimalFormat = getDecimalFormat("0", Short.valueOf(amountDecLength));
            feeAmountInDecimalFormat = padLeft(AMOUNT_LENGTH, ZERO, feeAmountInDecimalFormat);
            rateInDecimalFormat = getDecimalFormat(ONE, Short.valueOf(rateDecLength));
            rateInDecimalFormat = padLeft(RATE_LENGTH, ZERO, rateInDecimalFormat);

            trxType = getTrxTypeForDescription(trx);

            remarkDesc1 = getRemarkDesc1(trxType, trx.getTrxNo());
            remarkDesc2 = getRemarkDesc2(remarkDesc1);
            defaultLldInfo = "000";

            // es escrow bank account
            bodyDepAccIdFrom.put(ACC_ID_F, accIdF);
            bodyDepAccIdFrom.put(ACC_TYPE_F, accTypeF);
            bodyDepAccIdFrom.put(ACC_CUR_F, accCurF);
            // es settlement bank account
            bodyDepAccIdTo.put(ACC_ID_T, accIdT);
            bodyDepAccIdTo.put(ACC_TYPE_T, accTypeT);
            bodyDepAccIdTo.put(ACC_CUR_T, accCurT);
            // acc from/to
            bodyXferInfo.put(DEP_ACC_ID_FROM, bodyDepAccIdFrom);
            bodyXferInfo.put(DEP_ACC_ID_TO, bodyDepAccIdTo);
            // bdiXferTxn
            bodyBdixferTxn.put(BDI_XFER_AMT_FRM, amountInDecimalFormat);
            bodyBdixferTxn.put(BDI_XFER_AMT_FRM_LCE, amountInDecimalFormat);
            bodyBdixferTxn.put(BDI_XRATE_AMT, rateInDecimalFormat);
            bodyBdixferTxn.put(BDI_STD_RATE_AMT, rateInDecimalFormat);
            bodyBdixferTxn.put(BDI_XFER_AMT_TO, amountInDecimalFormat);
            bodyBdixferTxn.put(BDI_XFER_AMT_TO_LCE, amountInDecimalFormat);

            // remark
            bodybdixferMemo.put(BDI_FR_MEMO1, remarkDesc1);
            bodybdixferMemo.put(BDI_FR_MEMO2, remarkDesc2);
            bodybdixferMemo.put(BDI_TO_MEMO1, remarkDesc1);
            bodybdixferMemo.put(BDI_TO_MEMO2, remarkDesc2);

            bodyBdiXferXfon.put(BDI_XFER_TXN, bodyBdixferTxn);
            bodyBdiXferXfon.put(BDI_XFER_REFF_NBR, EMPTY_STRING);
            bodyBdiXferXfon.put(BDI_XFER_COST_CTR, costCenterT);
            bodyBdiXferXfon.put(BDI_FEE_AMT, feeAmountInDecimalFormat);
            bodyBdiXferXfon.put(BDI_FEE_AMT_LCE, feeAmountInDecimalFormat);

            bodyBdiXferXfon.put(BDI_XFER_MEMO, bodybdixferMemo);
            bodyBdiXferXfon.put(LLD_INFO, defaultLldInfo);

            // type
            req.put(TYPE, ONE);
            req.put(XFER_INFO, bodyXferInfo);
            // transaction
            req.put(BDI_XFER_XFON, bodyBdiXferXfon);

            req.put(COD_ORG_BRN, costCenterT);

            setDataValidation(remarkDesc1, accIdT);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return req;
    }

    /**
     * Maps the transaction type to the remark suffix. Any other type gives null, which then shows
     * as "null" in the remark.
     */
    private static String getTrxTypeForDescription(Transaction trx) {
        String trxType = null;
        if (trx.getTrxType().shortValue() == TrxType.SUBSCRIPTION.getCode()) {
            trxType = SUBS;
        } else if (trx.getTrxType().shortValue() == TrxType.RSP.getCode()) {
            trxType = DRIP;
        } else if (trx.getTrxType().shortValue() == TrxType.REDEMPTION.getCode()) {
            trxType = RED;
        } else if (trx.getTrxType().shortValue() == TrxType.DIVIDEND.getCode()) {
            trxType = DIV;
        }
        return trxType;
    }

    /**
     * Treats a null response and an empty code alike by returning null.
     */
    private static String getResponseCode(ResponseReversalJournal response) {
        if (response == null) {
            return null;
        } else {
            if (StringUtils.isEmpty(response.getResponseCode())) {
                return null;
            } else {
                return response.getResponseCode();
            }
        }
    }

    /**
     * Posts the fee journal from the branch GL account to escrow in the settlement currency,
     * skipped when the history shows an earlier success. The service code parameter is read only
     * when a request is actually sent.
     */
    public void callServiceCasaGL(Transaction trx) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        NCBSAPIRequestEngine requestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestEngine");

        try {
            SysParam sysParUrl = refEngine.getSysParamById(SysParamId.DBCRON_URL);
            List<LookupDetail> businessParamJournals = refEngine.getLookupByCategory(LookupCategory.JOURNAL);

            JSONObject body = this.constructRequestBodyCASAtoGL(businessParamJournals, trx, refEngine);

            // As in the CASA transfer, the body is built first because its builder supplies the
            // description and account that this check reads.
            boolean validToCallServiceCasaGL = isValidToCallService(BdiServiceType.JOURNAL_CASA_GL, this.accountNo, this.description, JournalType.CASA_TO_GL.getCode());

            if (validToCallServiceCasaGL) {
                SysParam svcCode = refEngine.getSysParamById(SysParamId.BDI_SERVICE_CODE_DBCRON_HEADER);

                ResponseEntity<JSONObject> responseEntity = requestEngine.sendRequest(BdiServiceType.JOURNAL_CASA_GL, svcCode.getParamValue(), sysParUrl.getParamValue(), HttpMethod.POST, body);
                ResponseReversalJournal response = new ObjectMapper().convertValue(responseEntity.getBody(), ResponseReversalJournal.class);
                String responseCode = getResponseCode(response);

                if (!RESPONSE_CODE_SUCCESS.equals(responseCode)) {
                    LOG.error("Journal Integration CASA to GL response code: {}", responseCode);
                    throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Journal Integration CASA to GL response code: " + responseCode);
                }
            } else {
                LOG.info("already called service Casa-GL and was successful");
            }

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Builds the fee-net-of-tax transfer body. The transaction branch code serves as the service
     * branch and as both cost centers.
     */
    private JSONObject constructRequestBodyCASAtoGL(List<LookupDetail> businessParamJournals, Transaction trx, ReferenceLookupEngine refEngine) throws DraritorException {
        JSONObject req = new JSONObject();
        Map<String, Object> xferInfo = new LinkedHashMap<String, Object>();
        Map<String, Object> xferXfOn = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyAccIdFrom = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyAccIdTo = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyXferXfOnFrom = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyXferXfOnTo = new LinkedHashMap<String, Object>();
        Map<String, Object> bodyFee = new LinkedHashMap<String, Object>();

        try {

            SettlementAccount settlementAccount = refEngine.getSettlementAccountLookupByTrxId(trx.getTrxId());
            Branch trxBranch = refEngine.getBranchById(trx.getTrxBranchId());

            // A missing transaction branch yields an empty code, which is zero-padded to 5 places
            // like any other.
            String branchCode = trxBranch == null ? "" : trxBranch.getBranchCode();

            String svcBranchCode = StringUtil.padZeros(branchCode, 5);
            String costCenterFrom = StringUtil.padZeros(branchCode, 5);
            String costCenterTo = StringUtil.padZeros(branchCode, 5);

            Date now = new Date();
            // The effective date is the current time in Asia/Jakarta, written as yyyyMMddHHmmss.
            EFFECTIVE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
            String formattedDate = EFFECTIVE_DATE_FORMAT.format(now);

            String overrideCode = null;
            String currencyIdr = null;
            String currencyUsd = null;

            String accountIdIdrT = null;
            String accountIdUsdT = null;
            String accTypeIdrT = null;
            String accTypeUsdT = null;

            String accountIdIdrF = null;
            String accountIdUsdF = null;
            String accTypeIdrF = null;
            String accTypeUsdF = null;
            String accountIdF = null;
            String accountIdT = null;

            for (LookupDetail businessParamJournal : businessParamJournals) {

                if (businessParamJournal.getLookupCode().equals(JOURNAL_OVERRIDE_CODE)) {
                    overrideCode = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(JOURNAL_CURRENCY_IDR)) {
                    currencyIdr = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(JOURNAL_CURRENCY_USD)) {
                    currencyUsd = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(ESCROW_ACCT_NO_IDR)) {
                    accountIdIdrT = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(ESCROW_ACCT_NO_USD)) {
                    accountIdUsdT = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(ESCROW_ACCT_TYPE_IDR)) {
                    accTypeIdrT = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(ESCROW_ACCT_TYPE_USD)) {
                    accTypeUsdT = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(GL_CABANG_ACCT_NO_IDR)) {
                    accountIdIdrF = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(GL_CABANG_ACCT_NO_USD)) {
                    accountIdUsdF = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(GL_CABANG_ACCT_TYPE_IDR)) {
                    accTypeIdrF = businessParamJournal.getLookupValue();
                } else if (businessParamJournal.getLookupCode().equals(GL_CABANG_ACCT_TYPE_USD)) {
                    accTypeUsdF = businessParamJournal.getLookupValue();
                }
            }

            xferInfo.put(EFFECTIVE_DATE, formattedDate);
            xferInfo.put(OVERRIDE_cODE, overrideCode);
            xferInfo.put(TRN_ID, trx.getTrxNo());
            xferInfo.put(SVC_BRANCH, svcBranchCode);

            if (settlementAccount.getCurrencyCode().equals(IDR)) {
                accountIdF = accountIdIdrF;
                accountIdT = accountIdIdrT;
                bodyAccIdFrom.put(ACC_TYPE_F, accTypeIdrF);
                bodyAccIdFrom.put(ACC_CUR_F, currencyIdr);
                bodyAccIdTo.put(ACC_TYPE_T, accTypeIdrT);
                bodyAccIdTo.put(ACC_CUR_T, currencyIdr);
            } else if (settlementAccount.getCurrencyCode().equals(USD)) {
                accountIdF = accountIdUsdF;
                accountIdT = accountIdUsdT;
                bodyAccIdFrom.put(ACC_TYPE_F, accTypeUsdF);
                bodyAccIdFrom.put(ACC_CUR_F, currencyUsd);
                bodyAccIdTo.put(ACC_TYPE_T, accTypeUsdT);
                bodyAccIdTo.put(ACC_CUR_T, currencyUsd);
            }

            bodyAccIdFrom.put(ACC_ID_F, accountIdF);
            bodyAccIdTo.put(ACC_ID_T, accountIdT);

            String costCenterF = costCenterFrom;
            String costCenterT = costCenterTo;

            bodyAccIdFrom.put(COST_CENTRE_F, costCenterF);
            xferInfo.put(ACC_ID_FROM, bodyAccIdFrom);

            bodyAccIdTo.put(COST_CENTER_T, costCenterT);
            xferInfo.put(ACC_ID_TO, bodyAccIdTo);

            // Unlike the CASA transfer bodies, these two decimal-length parameters have no
            // defaults here. A missing one throws inside the try and ends as a DraritorException.
            SysParam amountDecimal = refEngine.getSysParamById(SysParamId.AMOUNT_DECIMAL_LENGTH);
            SysParam rateDecimal = refEngine.getSysParamById(SysParamId.RATE_DECIMAL_LENGTH);

            DecimalFormat decFmt15 = new DecimalFormat(DECIMAL_FORMAT_AMOUNT);
            DecimalFormat decFmt13 = new DecimalFormat(DECIMAL_FORMAT_RATE);
            // A null tax counts as zero. For example, a fee of 11000.00 and a tax of 1000.00 leave
            // 10000.00, which becomes "1000000" with 2 decimals.
            BigDecimal feeAmountWithoutTax = trx.getFeeAmount().subtract(trx.getTaxAmount() == null ? BigDecimal.ZERO : trx.getTaxAmount());
            // The implied-decimal string is parsed back to a number only so it can be zero-padded:
            // "1000000" becomes "000000001000000" for the local-equivalent fields. The trnAmt
            // fields keep the unpadded string.
            Double trnAmtLCE = Double.parseDouble(getDecimalFormat(String.valueOf(feeAmountWithoutTax), Short.valueOf(amountDecimal.getParamValue())));
            // A rate of 1 with 7 decimals gives 10000000, which is written as "0000010000000".
            Double trnRate = Double.parseDouble(getDecimalFormat(String.valueOf(1), Short.valueOf(rateDecimal.getParamValue())));

            String trnAmountString = getDecimalFormat(String.valueOf(feeAmountWithoutTax), Short.valueOf(amountDecimal.getParamValue()));
            bodyXferXfOnFrom.put(TRN_AMOUNT_F, trnAmountString);
            bodyXferXfOnFrom.put(TRN_RATE_F, decFmt13.format(trnRate));
            bodyXferXfOnFrom.put(TRN_AMOUNT_LCEF, decFmt15.format(trnAmtLCE));
            String trxType = getTrxTypeForDescription(trx);
            String remarkDesc1 = getRemarkDesc1(trxType, trx.getTrxNo());
            bodyXferXfOnFrom.put(MEMO_1_F, remarkDesc1);
            xferXfOn.put(FROM, bodyXferXfOnFrom);

            bodyXferXfOnTo.put(TRN_AMOUNT_T, trnAmountString);
            bodyXferXfOnTo.put(TRN_RATE_T, decFmt13.format(trnRate));
            bodyXferXfOnTo.put(TRN_AMOUNT_LCET, decFmt15.format(trnAmtLCE));
            bodyXferXfOnTo.put(MEMO_1_T, remarkDesc1);
            xferXfOn.put(TO, bodyXferXfOnTo);

            // The pattern strings themselves are sent as values, so the fee amount and fee rate go
            // out as fifteen and thirteen zeros.
            bodyFee.put(FEE_AMOUNT, DECIMAL_FORMAT_AMOUNT);
            bodyFee.put(FEE_RATE, DECIMAL_FORMAT_RATE);
            xferXfOn.put(FEE, bodyFee);

            req.put(XFER_INFO, xferInfo);
            req.put(XFER_XF_ON, xferXfOn);

            this.setDataValidation(remarkDesc1, accountIdF);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return req;
    }

    /**
     * Multiplying by 100 keeps the input's scale, so 12.34 gives "1234.00". Only a scale-zero
     * input has no point, for example 12 gives "1200".
     */
    public static String formatAmountWithoutDecimal(BigDecimal value) {
        BigDecimal scaledValue = value.multiply(BigDecimal.valueOf(100));
        return scaledValue.toPlainString();
    }

    /**
     * Truncates toward zero at 7 decimals, scales by 10^7 and zero-pads to 13 digits, so
     * 1.23456789 gives "0000012345678". A larger value yields more than 13 digits rather than
     * being cut.
     */
    public static String formatRateTo13CharNumeric(BigDecimal value) {
        int decimals = 7;
        BigDecimal scaledValue = value.setScale(decimals, BigDecimal.ROUND_DOWN);
        scaledValue = scaledValue.multiply(BigDecimal.valueOf(10_000_000));
        return String.format("%013d", scaledValue.toBigInteger());
    }

    /**
     * Scales to cents and drops any further fraction without rounding, so 12.345 gives
     * "000000000001234". A value longer than 15 digits is not cut.
     */
    public static String formatAmountLPADTo15CharNumeric(BigDecimal amount) {
        BigDecimal scaledValue = amount.multiply(BigDecimal.valueOf(100));
        String result = scaledValue.toPlainString();
        return String.format("%015d", new BigDecimal(result).toBigInteger());
    }

    private static String getRemarkDesc1(String remarkTrxType, String reference) {
        // A reference longer than 21 characters is cut to its first 22. The result is the
        // 7-character prefix with its space, the reference, a space and a type of at most 4
        // characters ("null" when the type is unknown). It therefore never exceeds 34 characters,
        // and the 40-character branch is not reached. Example: reference "TRX0001" with type SUBS
        // gives "REFUND TRX0001 SUBS".
        String referenceTrunc = (reference.length() > 21) ? reference.substring(0, 22) : reference;
        String remarkDesc1 = REMARK_PREFIX + SPACE + referenceTrunc + SPACE + remarkTrxType;
        return (remarkDesc1.length() < 40) ? remarkDesc1 : remarkDesc1.substring(0, 41);
    }

    /**
     * The first remark always stays under 40 characters, so this returns it unchanged and both
     * memo lines carry the same text.
     */
    private static String getRemarkDesc2(String remarkDesc1) {
        return (remarkDesc1.length() < 40) ? remarkDesc1 : remarkDesc1.substring(40);
    }

    /**
     * Turns a plain decimal string into digits that carry decimalNumber implied fraction places
     * and have no point. A shorter fraction is right-padded with zeros: "12.5" with 2 gives
     * "1250", and "100" with 2 gives "10000".
     */
    public static String getDecimalFormat(String amount, Short decimalNumber) {
        String formatedAmount = amount;
        String[] decimals = amount.split("\\.");
        if (decimals.length > 1) {
            char[] decimalsSize = decimals[1].toCharArray();
            if (decimalsSize.length <= decimalNumber) {
                formatedAmount = decimals[0] + decimals[1];
                for (int i = decimalsSize.length; i < decimalNumber; i++) {
                    formatedAmount = formatedAmount.concat("0");
                }
            } else {
                // A fraction longer than decimalNumber is rounded through a double: "12.3456" with
                // 2 becomes "12.35" and then "1235". The shorter-fraction branch above keeps every
                // digit unrounded.
                String amtDouble = String.format(Locale.ROOT, "%." + decimalNumber + "f", Double.parseDouble(amount));
                decimals = amtDouble.split("\\.");
                formatedAmount = decimals.length > 1 ? decimals[0] + decimals[1] : decimals[0];
            }
        } else {
            for (int i = 0; i < decimalNumber; i++) {
                if (i == 0) {
                    formatedAmount = amount.concat("0");
                } else {
                    formatedAmount = formatedAmount.concat("0");
                }
            }
        }
        return formatedAmount;
    }

    /**
     * Left-pads data to exactly fixedLength, treating a null data or pad string as empty. Data
     * longer than fixedLength keeps only its rightmost fixedLength characters; for example, length
     * 4 on "123456" gives "3456".
     */
    private static String padLeft(final int fixedLength, String padString, String data) {
        if (data == null) {
            data = EMPTY_STRING;
        }
        if (padString == null) {
            padString = EMPTY_STRING;
        }

        int padLength = fixedLength - data.length();
        if (padLength < 0) {
            return data.substring(data.length() - fixedLength);
        }

        StringBuilder sb = new StringBuilder(EMPTY_STRING);
        for (int i = 0; i < padLength; i++) {
            sb.append(padString);
        }
        sb.append(data);
        return sb.toString();
    }

    /**
     * Keeps the description and account for the duplicate check that runs after the body is built.
     */
    private void setDataValidation(String desc, String accNo) {
        this.description = desc;
        this.accountNo = accNo;
    }

    /**
     * Decides whether to send by looking up the request history for this service, description,
     * account and journal type. Only the first record returned is inspected, and the call is
     * skipped only when that record holds the success code. A null or empty history, or a first
     * record with any other code, lets the request go out again.
     */
    private boolean isValidToCallService(BdiServiceType serviceType, String accountNo, String description, short journalType) throws DraritorException {
        NCBSAPIRequestEngine requestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestEngine");
        boolean isValid = true;
        LOG.info("serviceType {}", serviceType.getValue());
        LOG.info("accountNo {}", accountNo);
        LOG.info("description {}", description);
        LOG.info("journal type {}", journalType);
        List<NCBSAPIRequest> apiRequests = requestEngine.getNCBSRequestHistory(serviceType.getValue(), description, accountNo, journalType);

        if (apiRequests != null) {
            if (!apiRequests.isEmpty()) {
                LOG.info("apiRequests {}", apiRequests);
                NCBSAPIRequest request = apiRequests.get(0);
                LOG.info("request {}", request);
                if (RESPONSE_CODE_SUCCESS.equals(request.getResponseCode())) {
                    isValid = false;
                }
            }
        }

        return isValid;
    }
}
