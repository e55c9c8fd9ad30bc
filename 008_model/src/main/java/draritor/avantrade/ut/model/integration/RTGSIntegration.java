/*
 * Builds and sends one RTGS money-transfer request through NCBSAPIRequestEngine, and turns any
 * reply that is not a success into a DraritorException. transfer first reads the required NCBS
 * system parameters, then builds an RTGSRequest tree. Every fixed field in that tree comes from a
 * lookup in the RTGS_SUBS_MONEY_TRANSFER category; the caller supplies only the account numbers,
 * the beneficiary name and the amount. getDecimalFormat and DecimalFormat turn amounts and rates
 * into zero-padded digit strings with implied decimals. The body goes out as JSON through Jackson
 * and a zkoss JSONObject, and the reply is read back with Gson. getHttpHeaders and getTxnKeyHeader
 * build a set of request headers that includes a SHA-256 key over configured header values and
 * body fields.
 */
package draritor.avantrade.ut.model.integration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.model.integration.NCBSAPIRequestEngine;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;
import draritor.avantrade.ut.model.domain.rtgs.BankInfo;
import draritor.avantrade.ut.model.domain.rtgs.BdiXferBeneficiery;
import draritor.avantrade.ut.model.domain.rtgs.BdiXferMemo;
import draritor.avantrade.ut.model.domain.rtgs.BdiXferXFOff;
import draritor.avantrade.ut.model.domain.rtgs.HeaderRTGS;
import draritor.avantrade.ut.model.domain.rtgs.RTGSRequest;
import draritor.avantrade.ut.model.domain.rtgs.RTGSResponse;
import draritor.avantrade.ut.model.domain.rtgs.TransInfo;
import draritor.avantrade.ut.model.domain.rtgs.XferInfoFrom;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.zkoss.json.JSONObject;

/**
 * Holds no instance state; every call to transfer fetches its engines and parameters fresh, so one
 * instance can be reused across transfers.
 */
public class RTGSIntegration {
	private static final Logger logger = LogManager.getLogger(RTGSIntegration.class);

	/**
	 * HTTP header names that getHttpHeaders writes. Each value comes from the system parameter
	 * with the matching SysParamId, except txnKey, which is computed, and txnDate, which is the
	 * current time.
	 */
	public final static String RTGS_HEADER_AUTHORIZATION = "Authorization";
	public final static String RTGS_HEADER_TXN_KEY = "txnKey";
	public final static String RTGS_HEADER_CHANNEL_ID = "channelId";
	public final static String RTGS_HEADER_SVC_CODE = "svcCode";
	public final static String RTGS_HEADER_SVC_RQ_ID = "svcRqId";
	public final static String RTGS_HEADER_TXN_DATE = "txnDate";
	public final static String RTGS_HEADER_USER_ID = "userId";
	public final static String RTGS_HEADER_CHANNEL_DIRECT = "channelDirect";
	public final static String RTGS_HEADER_COD_ORGB_RN = "codOrgBrn";
	
	/**
	 * Pattern for the txnDate header: a 14-character timestamp with no separators, from a
	 * four-digit year down to seconds, on a 24-hour clock.
	 */
	public final static String TXN_DATE_FORMAT = "yyyyMMddHHmmss";
	/**
	 * The reply's response code must equal this whole string exactly. A partial match, a null code
	 * or an empty code all count as failure in transfer.
	 */
	public final static String RESPONSE_CODE_SUCCESS = "200R000000";
	
	/**
	 * DecimalFormat patterns made only of zeros set a minimum number of integer digits and allow
	 * no fraction digits. Values are therefore left-padded to 15 digits (amounts) or 13 digits
	 * (rates); for example 1250 formats as "000000000001250" with the amount pattern.
	 */
	public final static String DECIMAL_FORMAT_AMOUNT = "000000000000000";
	public final static String DECIMAL_FORMAT_RATE = "0000000000000";
	
	/**
	 * Lookup codes in the RTGS_SUBS_MONEY_TRANSFER category. Each getter below resolves one of
	 * them with getLookupByCategoryAndCode and copies its lookup value into the matching request
	 * field.
	 */
	public final static String ACCOUNT_TYPE = "ACCOUNT_TYPE";
	public final static String ACCOUNT_CURRENCY = "ACCOUNT_CURRENCY";
	public final static String ACCOUNT_STATUS = "ACCOUNT_STATUS";
	public final static String ACCOUNT_CITIZEN = "ACCOUNT_CITIZEN";
	public final static String TRANSFER_TYPE = "TRANSFER_TYPE";
	public final static String CURRENCY_CODE = "CURRENCY_CODE";
	public final static String RATE_AMOUNT = "RATE_AMOUNT";
	public final static String STANDARD_RATE_AMOUNT = "STANDARD_RATE_AMOUNT";
	public final static String BENEFICIARY_ADDRESS = "BENEFICIARY_ADDRESS";
	public final static String BENEFICIARY_STATUS = "BENEFICIARY_STATUS";
	public final static String BENEFICIARY_CITIZEN = "BENEFICIARY_CITIZEN";
	public final static String BI_CODE = "BI_CODE";
	public final static String COC_CODE = "COC_CODE";
	public final static String BI_NAME = "BI_NAME";
	public final static String ACCOUNT_COST_CENTER = "ACCOUNT_COST_CENTER";
	public final static String FEE_PROCESSING_INDICATOR = "FEE_PROCESSING_INDICATOR";
	public final static String FR_MEMO_1 = "FR_MEMO_1";
	public final static String FR_MEMO_2 = "FR_MEMO_2";
	public final static String T_MEMO_1 = "T_MEMO_1";
	public final static String T_MEMO_2 = "T_MEMO_2";
	public final static String TRN = "TRN";
	public final static String FEE = "FEE";
	public final static String LLD = "LLD";
	public final static String CODE_TRANSACTION_BRANCH = "CODE_TRANSACTION_BRANCH";
	public final static String FEE_EXCHANGE_RATE = "FEE_EXCHANGE_RATE";
	public final static String REF_NUMBER = "REF_NUMBER";
	public final static String BENEFICIARY_ID = "BENEFICIARY_ID";
	public final static String BRANCH_CODE = "BRANCH_CODE";
	
	
	/**
	 * Sends one RTGS transfer and returns normally only when the response code equals
	 * RESPONSE_CODE_SUCCESS. Any other outcome is thrown as a DraritorException.
	 */
	public void transfer(String fromAccountNo, String toAccountNo, String toAccountName, BigDecimal amount) throws DraritorException {
		
		// Order matters: the system parameters are checked before any lookup, so a missing NCBS
		// setting fails before the request tree is built.
		try {
			// Both engines are fetched by bean name from the Spring context on each call rather
			// than injected, so the names here must match the bean definitions.
			ReferenceLookupEngine refLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			NCBSAPIRequestEngine ncbsRequestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestEngine");
			NcbsSysParam sysParam = sysParamValidation();
			RTGSRequest body = getRequestBody(refLookupEngine, fromAccountNo, toAccountNo, toAccountName, amount);

			Gson gson = new Gson();
			ObjectMapper objectMapper = new ObjectMapper();
			// Jackson turns the request bean tree into nested maps using its bean properties. The
			// top-level map is then copied into a zkoss JSONObject, because sendRequest takes that
			// type.
			Map<String, Object> map = objectMapper.convertValue(body, Map.class);
			JSONObject jsonObject = new JSONObject();
		    jsonObject.putAll(map);
			// The service code and URL come from the validated NCBS parameters; the other
			// NcbsSysParam values are not passed along here.
			ResponseEntity<JSONObject> responseEntity = ncbsRequestEngine.sendRequest(BdiServiceType.RTGS, sysParam.serviceCode, sysParam.apiUrl, HttpMethod.POST, jsonObject);
			// The response body is written back to JSON text and parsed by Gson into RTGSResponse,
			// so Gson field names must match the reply's keys.
			RTGSResponse rtgsResp = gson.fromJson(responseEntity.getBody().toJSONString(), RTGSResponse.class);
			
			logger.info("RTGGS response header: " + objectMapper.writeValueAsString(responseEntity.getHeaders()));
			logger.info("RTGS response body: " + objectMapper.writeValueAsString(responseEntity.getBody()));
			
			// getResponseCode maps a missing response or an empty code to null. Null never equals
			// the success constant, so it takes the failure branch.
			String responseCode = getResponseCode(rtgsResp);
			if (!(RESPONSE_CODE_SUCCESS.equals(responseCode))) {
				logger.error("RTGS Integration response code: " + responseCode);
				// The error message prefers the most detailed text available: the response message
				// plus the sub-status description, then the response message alone, and only then
				// the raw response code.
				if (!(rtgsResp.getResponseMessage().isEmpty())) {
					if (!(rtgsResp.getSubStatusProvider().getStatusDesc().isEmpty())) {
						throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), rtgsResp.getResponseMessage() + ": " + rtgsResp.getSubStatusProvider().getStatusDesc());
					} else {
						throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), rtgsResp.getResponseMessage());
					}
				} else {
					throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "RTGS Integration response code: " + responseCode);
				}
			}

		} catch (Exception ex) {
			// The catch covers the whole body, including the DraritorExceptions thrown just above.
			// The caller therefore always receives a new DraritorException carrying ERROR_MANAGER,
			// with the original exception as its cause.
			logger.info("catch exception");
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Returns the reply's code, or null for a null reply or an empty code, so transfer compares
	 * against a single value.
	 */
	private static String getResponseCode(RTGSResponse rtgsResp) {
		if (rtgsResp == null) {
			return null;
		} else {
			if (rtgsResp.getResponseCode().isEmpty()) {
				return null;
			} else {
				return rtgsResp.getResponseCode();
			}
		}
	}

	/**
	 * Hashes the UTF-8 bytes of input with SHA-256 and returns the 32-byte digest as 64 lowercase
	 * hex characters. Any failure is logged with the input and yields null instead of an
	 * exception.
	 */
	private String generateHashSHA256(String input) {
		try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(input.getBytes("UTF-8")); // Update input string
            byte[] raw = md.digest();           // Digest update
            return new String(Hex.encodeHex(raw));
		} catch (Exception ex) {
			logger.error("Failed generate hash SHA 256 for: " + input);
			return null;
		}
           
	}
	
	/**
	 * Builds the top-level request. It holds a single HeaderRTGS that carries the branch code from
	 * the BRANCH_CODE lookup, then the sender block and the transfer block.
	 */
	private RTGSRequest getRequestBody(ReferenceLookupEngine refLookupEngine, String fromAccountNo, String toAccountNo, String toAccountName, BigDecimal amount) throws DraritorException {
		LookupDetail lookupBranchCode = null;
		lookupBranchCode = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, BRANCH_CODE);
		
		RTGSRequest body = new RTGSRequest();
		HeaderRTGS header = new HeaderRTGS();
		// getLookupValue is called directly on the lookup result, so this path relies on every
		// looked-up code being configured in the category.
		header.setCodOrgBrn(lookupBranchCode.getLookupValue());
		
		List<HeaderRTGS> headers = new ArrayList<>();
		headers.add(header);
		body.setHeaders(headers);
		body.setXferInfoFrom(getXferInfoFrom(refLookupEngine, fromAccountNo));
		body.setBdiXferXFOff(getBdiXferXFOff(refLookupEngine, toAccountNo, toAccountName, amount));
		return body;
	}

	/**
	 * Supplies the TRN value and the fee bearer type, both taken as they stand from the lookup
	 * table.
	 */
	private static TransInfo getTransInfo(ReferenceLookupEngine refLookupEngine) throws DraritorException {
		LookupDetail lookupTrn = null;
		LookupDetail lookupFee = null;
		lookupTrn = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, TRN);
		lookupFee = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, FEE);
		TransInfo transInfo = new TransInfo();
		transInfo.setTrn(lookupTrn.getLookupValue());
		transInfo.setBdiFeeBearerType(lookupFee.getLookupValue());
		return transInfo;
	}

	/**
	 * Supplies the beneficiary bank's code, COC code and name from lookups; none of them depends
	 * on the caller's input.
	 */
	private static BankInfo getBankInfo(ReferenceLookupEngine refLookupEngine) throws DraritorException {
		LookupDetail lookupBankCode = null;
		LookupDetail lookupCocCode = null;
		LookupDetail lookupBankName = null;
		
		lookupBankCode = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, BI_CODE);
		lookupCocCode = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, COC_CODE);
		lookupBankName = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, BI_NAME);
	
		BankInfo bankInfo = new BankInfo();
		bankInfo.setBiCode(lookupBankCode.getLookupValue());
		bankInfo.setCocCode(lookupCocCode.getLookupValue());
		bankInfo.setName(lookupBankName.getLookupValue());
		return bankInfo;
	}

	/**
	 * Combines the caller's destination account number and name with the configured beneficiary
	 * id, address, status and citizen values, and nests the bank info under the beneficiary.
	 */
	private static BdiXferBeneficiery getBdiXferBeneficiery(ReferenceLookupEngine refLookupEngine, String toAccountNo, String toAccountName) throws DraritorException {
		LookupDetail lookupBenId = null;
		LookupDetail lookupBenAddress = null;
		LookupDetail lookupBenStatus = null;
		LookupDetail lookupBenCitizen = null;
		
		lookupBenId = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, BENEFICIARY_ID);
		lookupBenAddress = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, BENEFICIARY_ADDRESS);
		lookupBenStatus = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, BENEFICIARY_STATUS);
		lookupBenCitizen = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, BENEFICIARY_CITIZEN);

		BdiXferBeneficiery beneficiary = new BdiXferBeneficiery();
		beneficiary.setBdiBenfID(lookupBenId.getLookupValue());
		beneficiary.setBdiBenfAcct(toAccountNo);
		beneficiary.setBdiBenfName(toAccountName);
		beneficiary.setBdiBenfAddress(lookupBenAddress.getLookupValue());
		beneficiary.setBdiBenStatus(lookupBenStatus.getLookupValue());
		beneficiary.setBdiBenCitizen(lookupBenCitizen.getLookupValue());
		beneficiary.setBankInfo(getBankInfo(refLookupEngine));
		return beneficiary;
	}

	/**
	 * Builds the transfer block. The caller's amount fills all four amount fields, the rates come
	 * from lookups, and both fee amounts are fixed at zero.
	 */
	private static BdiXferXFOff getBdiXferXFOff(ReferenceLookupEngine refLookupEngine, String toAccountNo, String toAccountName, BigDecimal amount) throws DraritorException {
		LookupDetail lookupXferType = null;
		LookupDetail lookupXferCurrCode = null;
		LookupDetail lookupXRateAmt = null;
		LookupDetail lookupXStdRateAmt = null;
		LookupDetail lookupXReffNumber = null;
		LookupDetail lookupXferCostCtr = null;
		LookupDetail lookupFeeProcIr = null;
		LookupDetail lookupLld = null;
		LookupDetail lookupCodTrxBrn = null;
		LookupDetail lookupFeeExRate = null;
		
		SysParam amountDecimal = null;
		SysParam rateDecimal = null;
		
		lookupXferType = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, TRANSFER_TYPE);
		lookupXferCurrCode = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, CURRENCY_CODE);
		lookupXRateAmt = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, RATE_AMOUNT);
		lookupXStdRateAmt = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, STANDARD_RATE_AMOUNT);
		lookupXReffNumber = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, REF_NUMBER);
		lookupXferCostCtr = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, ACCOUNT_COST_CENTER);
		lookupFeeProcIr = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, FEE_PROCESSING_INDICATOR);
		lookupLld = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, LLD);
		lookupCodTrxBrn = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, CODE_TRANSACTION_BRANCH);
		lookupFeeExRate = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, FEE_EXCHANGE_RATE);

		// The decimal counts for amounts and rates are system parameters read as text and parsed
		// with Short.valueOf, so a non-numeric value throws NumberFormatException.
		amountDecimal = refLookupEngine.getSysParamById(SysParamId.AMOUNT_DECIMAL_LENGTH);
		rateDecimal = refLookupEngine.getSysParamById(SysParamId.RATE_DECIMAL_LENGTH);
		
		BdiXferXFOff bdiXferXFOff = new BdiXferXFOff();
		// amount: 15 digits, zero-padded, decimals appended without separator
		// rate: 13 digits, zero-padded, decimals appended without separator
		DecimalFormat decFmt15 = new DecimalFormat(DECIMAL_FORMAT_AMOUNT);
		DecimalFormat decFmt13 = new DecimalFormat(DECIMAL_FORMAT_RATE);
		// getDecimalFormat returns the value with its dot removed and its fraction padded or
		// rounded to the configured count. The result is an integer string that DecimalFormat then
		// left-pads.
		String amtDecFmt = getDecimalFormat(String.valueOf(amount), Short.valueOf(amountDecimal.getParamValue()));
		String rateDecFmt = getDecimalFormat(String.valueOf(lookupXRateAmt.getLookupValue()), Short.valueOf(rateDecimal.getParamValue()));
		String stdRateDecFmt = getDecimalFormat(String.valueOf(lookupXStdRateAmt.getLookupValue()), Short.valueOf(rateDecimal.getParamValue()));

		// Worked example: an amount of 12.5 with 2 amount decimals becomes "1250" from
		// getDecimalFormat, then 1250.0 as a double, then "000000000001250". The same string goes
		// into all four amount fields.
		bdiXferXFOff.setBdiXferAmtFrm(decFmt15.format(Double.parseDouble(amtDecFmt)));
		bdiXferXFOff.setBdiXferAmtFrmLCE(decFmt15.format(Double.parseDouble(amtDecFmt)));
		bdiXferXFOff.setBdiXferAmtTo(decFmt15.format(Double.parseDouble(amtDecFmt)));
		bdiXferXFOff.setBdiXferAmtToLCE(decFmt15.format(Double.parseDouble(amtDecFmt)));
		bdiXferXFOff.setBdiXferType(lookupXferType.getLookupValue());
		bdiXferXFOff.setBdiXferCurCode(lookupXferCurrCode.getLookupValue());
		// Rates follow the same steps with the 13-digit pattern. For example, a looked-up rate of
		// "1" with 2 rate decimals becomes "100", then "0000000000100".
		bdiXferXFOff.setBdiXRateAmt(decFmt13.format(Double.parseDouble(rateDecFmt)));
		bdiXferXFOff.setBdiStdRateAmt(decFmt13.format(Double.parseDouble(stdRateDecFmt)));
		bdiXferXFOff.setBdiXReffNumber("");
		bdiXferXFOff.setBdiXferCostCtr(lookupXferCostCtr.getLookupValue());
		// A long zero formats to fifteen zeros, so the fee fields keep the same fixed width as the
		// amounts.
		bdiXferXFOff.setBdiFeeAmt(decFmt15.format(0L));
		bdiXferXFOff.setBdiFeeAmtLCE(decFmt15.format(0L));
		bdiXferXFOff.setBdiFeeProcIr(lookupFeeProcIr.getLookupValue());
		bdiXferXFOff.setLldInfo(lookupLld.getLookupValue());
		bdiXferXFOff.setBdiXferCodTxnBrn(lookupCodTrxBrn.getLookupValue());
		bdiXferXFOff.setBdiFeeExchangeRate(lookupFeeExRate.getLookupValue());
		// The nested blocks are built last; each performs its own lookups against the same engine.
		bdiXferXFOff.setBdiXferBeneficiery(getBdiXferBeneficiery(refLookupEngine, toAccountNo, toAccountName));
		bdiXferXFOff.setBdiXferMemo(getBdiXferMemo(refLookupEngine));
		bdiXferXFOff.setTransInfo(getTransInfo(refLookupEngine));
		return bdiXferXFOff;
	}

	/**
	 * Supplies the four memo lines, two for the sender side and two for the receiver side, all
	 * from lookups.
	 */
	private static BdiXferMemo getBdiXferMemo(ReferenceLookupEngine refLookupEngine) throws DraritorException {
		LookupDetail lookupFrMemo1 = null;
		LookupDetail lookupFrMemo2 = null;
		LookupDetail lookupToMemo1 = null;
		LookupDetail lookupToMemo2 = null;
		
		lookupFrMemo1 = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, FR_MEMO_1);
		lookupFrMemo2 = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, FR_MEMO_2);
		lookupToMemo1 = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, T_MEMO_1);
		lookupToMemo2 = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, T_MEMO_2);
		
		BdiXferMemo memo = new BdiXferMemo();
		memo.setBdiFrMemo1(lookupFrMemo1.getLookupValue());
		memo.setBdiFrMemo2(lookupFrMemo2.getLookupValue());
		memo.setBdiToMemo1(lookupToMemo1.getLookupValue());
		memo.setBdiToMemo2(lookupToMemo2.getLookupValue());
		return memo;
	}
	
	/**
	 * Only the account id comes from the caller; the account type and currency come from lookups.
	 */
	private static XferInfoFrom getXferInfoFrom(ReferenceLookupEngine refLookupEngine, String fromAccountNo) throws DraritorException {
		LookupDetail lookupAcctType = null;
		LookupDetail lookupAcctCurr = null;
		LookupDetail lookupAcctStatus = null;
		LookupDetail lookupAcctCitizen = null;
		lookupAcctType = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, ACCOUNT_TYPE);
		lookupAcctCurr = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, ACCOUNT_CURRENCY);
		lookupAcctStatus = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, ACCOUNT_STATUS);
		lookupAcctCitizen = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.RTGS_SUBS_MONEY_TRANSFER, ACCOUNT_CITIZEN);

		XferInfoFrom xferInfoFrom = new XferInfoFrom();
		xferInfoFrom.setAcctId(fromAccountNo);
		xferInfoFrom.setAcctType(lookupAcctType.getLookupValue());
		xferInfoFrom.setAcctCur(lookupAcctCurr.getLookupValue());
		return xferInfoFrom;
	}
	
	/**
	 * Assembles JSON content-type headers whose values come from system parameters. The txnDate
	 * value is formatted once and used both in the txnKey hash and in its own header, so the two
	 * always agree.
	 */
	private HttpHeaders getHttpHeaders(ReferenceLookupEngine refLookupEngine, RTGSRequest body) throws DraritorException {
		HttpHeaders headers = new HttpHeaders();
		SysParam sysParamAuthorization = refLookupEngine.getSysParamById(SysParamId.RTGS_HEADER_AUTHORIZATION);
		SysParam sysParamChannelId = refLookupEngine.getSysParamById(SysParamId.RTGS_HEADER_CHANNEL_ID);
		SysParam sysParamSvcCode = refLookupEngine.getSysParamById(SysParamId.RTGS_HEADER_SVC_CODE);
		SysParam sysParamSvcRqId = refLookupEngine.getSysParamById(SysParamId.RTGS_HEADER_SVC_RQ_ID);
		SysParam sysParamUserId = refLookupEngine.getSysParamById(SysParamId.RTGS_HEADER_USER_ID);
		SysParam sysParamChannelDirect = refLookupEngine.getSysParamById(SysParamId.RTGS_HEADER_CHANNEL_DIRECT);
		SysParam sysParamCodOrgbRn = refLookupEngine.getSysParamById(SysParamId.RTGS_HEADER_COD_ORGB_RN);
		
		String txnDate = new SimpleDateFormat(TXN_DATE_FORMAT).format(new Date());

		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.add(RTGS_HEADER_AUTHORIZATION, sysParamAuthorization.getParamValue());
		headers.add(RTGS_HEADER_TXN_KEY, getTxnKeyHeader(body, sysParamChannelId, sysParamSvcCode, sysParamSvcRqId, txnDate, sysParamUserId, sysParamChannelDirect, sysParamCodOrgbRn));
		headers.add(RTGS_HEADER_CHANNEL_ID, sysParamChannelId.getParamValue());
		headers.add(RTGS_HEADER_SVC_CODE, sysParamSvcCode.getParamValue());
		headers.add(RTGS_HEADER_SVC_RQ_ID, sysParamSvcRqId.getParamValue());
		headers.add(RTGS_HEADER_TXN_DATE, txnDate);
		headers.add(RTGS_HEADER_USER_ID, sysParamUserId.getParamValue());
		headers.add(RTGS_HEADER_CHANNEL_DIRECT, sysParamChannelDirect.getParamValue());
		headers.add(RTGS_HEADER_COD_ORGB_RN, sysParamCodOrgbRn.getParamValue());

		return headers;
	}

	/**
	 * Concatenates the header values and the body fields in a fixed order, with no separators, and
	 * hashes the result. Reordering or adding a field changes the key, and a null value enters the
	 * string as the text "null".
	 */
	private String getTxnKeyHeader(RTGSRequest body, SysParam sysParamChannelId, SysParam sysParamSvcCode, SysParam sysParamSvcRqId, String txnDate, SysParam sysParamUserId,
			SysParam sysParamChannelDirect, SysParam sysParamCodOrgbRn) {
		return generateHashSHA256(
				sysParamChannelId.getParamValue() + sysParamSvcCode.getParamValue() + sysParamSvcRqId.getParamValue() + txnDate + sysParamUserId.getParamValue() + sysParamChannelDirect.getParamValue() + sysParamCodOrgbRn.getParamValue() + 
				body.getXferInfoFrom().getAcctId() + body.getXferInfoFrom().getAcctType() + body.getXferInfoFrom().getAcctCur()
				+ body.getBdiXferXFOff().getBdiXferAmtFrm() + body.getBdiXferXFOff().getBdiXferAmtFrmLCE() + body.getBdiXferXFOff().getBdiXferAmtTo() + body.getBdiXferXFOff().getBdiXferAmtToLCE() + body.getBdiXferXFOff().getBdiXferType() + body.getBdiXferXFOff().getBdiXferCurCode() + body.getBdiXferXFOff().getBdiXRateAmt() + body.getBdiXferXFOff().getBdiStdRateAmt() + body.getBdiXferXFOff().getBdiXReffNumber()
				+ body.getBdiXferXFOff().getBdiXferBeneficiery().getBdiBenfID() + body.getBdiXferXFOff().getBdiXferBeneficiery().getBdiBenfAcct() + body.getBdiXferXFOff().getBdiXferBeneficiery().getBdiBenfName() + body.getBdiXferXFOff().getBdiXferBeneficiery().getBdiBenfAddress() + body.getBdiXferXFOff().getBdiXferBeneficiery().getBdiBenStatus() + body.getBdiXferXFOff().getBdiXferBeneficiery().getBdiBenCitizen()
				+ body.getBdiXferXFOff().getBdiXferBeneficiery().getBankInfo().getBiCode() + body.getBdiXferXFOff().getBdiXferBeneficiery().getBankInfo().getCocCode() + body.getBdiXferXFOff().getBdiXferBeneficiery().getBankInfo().getName()
				+ body.getBdiXferXFOff().getBdiXferCostCtr() + body.getBdiXferXFOff().getBdiFeeAmt() + body.getBdiXferXFOff().getBdiFeeAmtLCE() + body.getBdiXferXFOff().getBdiFeeProcIr() 
				+ body.getBdiXferXFOff().getBdiXferMemo().getBdiFrMemo1() + body.getBdiXferXFOff().getBdiXferMemo().getBdiFrMemo2() + body.getBdiXferXFOff().getBdiXferMemo().getBdiToMemo1() + body.getBdiXferXFOff().getBdiXferMemo().getBdiToMemo2()
				+ body.getBdiXferXFOff().getTransInfo().getTrn() + body.getBdiXferXFOff().getTransInfo().getBdiFeeBearerType() + body.getBdiXferXFOff().getLldInfo());
	}
	
	
	/**
	 * Immutable holder for the five NCBS settings read by sysParamValidation. The first
	 * constructor argument is stored as secretKey.
	 */
	private static class NcbsSysParam {
		final public String secretKey;
		final public String bdiKey;
		final public String bdiChannel;
		final public String apiUrl;
		final public String serviceCode;

		public NcbsSysParam(String apiUsernamePassword, String bdiKey, String bdiChannel, String apiUrl, String serviceCode) {
			this.secretKey = apiUsernamePassword;
			this.bdiKey = bdiKey;
			this.bdiChannel = bdiChannel;
			this.apiUrl = apiUrl;
			this.serviceCode = serviceCode;
		}
	}
	
	/**
	 * Reads the NCBS system parameter category and requires five entries, throwing a
	 * DraritorException that names the first missing one. Only presence is checked, so an empty value
	 * passes. If an id appears twice, the first match wins.
	 */
	private static NcbsSysParam sysParamValidation() throws DraritorException {
		// Here the bean name is lowercase "sysParamEngine", unlike the names used in transfer; it
		// must match the context definition.
		SysParamEngine sysParamEngine = (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
		// All NCBS-category parameters are fetched in one call and then searched in memory for
		// each required id.
		List<SysParam> sysPars = sysParamEngine.listSysParamByCategory("NCBS");
		
		SysParam sysParSecretKey = sysPars.stream().filter(o -> o.getId().equals(SysParamId.NCBS_SIGNATURE_SECRET_KEY.getId())).findFirst().orElse(null);
		if (sysParSecretKey == null) {
			logger.error("NCBS - SIGNATURE_SECRET_KEY not set in system parameter.");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Signature Secret Key is not set in system parameter.");
		}
		String secretKey = sysParSecretKey.getParamValue();
		
		SysParam sysParBdiKey = sysPars.stream().filter(o -> o.getId().equals(SysParamId.NCBS_BDI_KEY.getId())).findFirst().orElse(null);
		if (sysParBdiKey == null) {
			logger.error("NCBS - BDI_KEY not set in system parameter.");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "BDI Key is not set in system parameter.");
		}
		String bdiKey = sysParBdiKey.getParamValue();

		SysParam sysParBdiChn = sysPars.stream().filter(o -> o.getId().equals(SysParamId.NCBS_BDI_CHANNEL.getId())).findFirst().orElse(null);
		if (sysParBdiChn == null) {
			logger.error("NCBS - BDI_CHANNEL not set in system parameter ");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "BDI Channel is not set in system parameter");
		}
		String bdiChannel = sysParBdiChn.getParamValue();
		
		SysParam apiUrlSysParam = sysPars.stream().filter(o -> o.getId().equals(SysParamId.RTGS_URL.getId())).findFirst().orElse(null);
		if (apiUrlSysParam == null) {
			logger.error("NCBS - RTGS_URL not set in system parameter.");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "RTGS API URL is not set in system parameter.");
		}
		String apiUrl = apiUrlSysParam.getParamValue();
		
		SysParam serviceCodeParam = sysPars.stream().filter(o -> o.getId().equals(SysParamId.RTGS_SERVICE_CODE.getId())).findFirst().orElse(null);
		if (serviceCodeParam == null) {
			logger.error("API - SERVICE CODE not set in system parameter ");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "RTGS service code is not set in system parameter");
		}
		String serviceCode = serviceCodeParam.getParamValue();
		
		// The argument order must follow the constructor: secret key, BDI key, BDI channel, URL,
		// then service code.
		return new NcbsSysParam(secretKey, bdiKey, bdiChannel, apiUrl, serviceCode);
	}

	/**
	 * Turns a decimal string into a digit string with exactly decimalNumber implied decimal
	 * places. For example, "12.5" with 2 becomes "1250" and "100" with 2 becomes "10000"; with 0
	 * places, "100" comes back unchanged.
	 */
	public static String getDecimalFormat(String amount, Short decimalNumber) {
		
		logger.info("amount before formatted: "+amount);
		String formatedAmount = amount;
		// Splits at the first dot; a string with no dot yields a single element and goes to the
		// whole-number branch.
		String[] decimals = amount.split("\\.");
		if (decimals.length > 1) { // have decimals
			
			char[] decimalsSize = decimals[1].toCharArray();
			// When the fraction is no longer than the target, the digits are joined and zeros are
			// appended. For example, "7.1" with 3 places gives "71" and then "7100".
			if(decimalsSize.length <= decimalNumber) {
				formatedAmount = decimals[0] + decimals[1];
				for (int i = decimalsSize.length; i < decimalNumber; i++) {
			        formatedAmount = formatedAmount.concat("0");
			    }
			}else {
				// A longer fraction is rounded to decimalNumber places through a double and
				// String.format, and the dot is then removed. For example, "1.239" with 2 places
				// gives "1.24" and then "124"; with 0 places the rounded whole number has no dot.
				String	amtDouble = String.format(Locale.ROOT, "%."+decimalNumber+"f", Double.parseDouble(amount));
				decimals = amtDouble.split("\\.");
				formatedAmount = decimals.length > 1 ? decimals[0] + decimals[1] : decimals[0];
			}
			
		}else { //don't have decimals
			// For a whole number, decimalNumber zeros are appended. The i==0 case starts from
			// amount itself, because formatedAmount still equals amount at that point.
			for (int i = 0; i < decimalNumber; i++) {
		        if(i==0) {
		        	formatedAmount = amount.concat("0");
		        }else {
		        	formatedAmount = formatedAmount.concat("0");
		        }
		    }
		}

		return formatedAmount;
	}

}
