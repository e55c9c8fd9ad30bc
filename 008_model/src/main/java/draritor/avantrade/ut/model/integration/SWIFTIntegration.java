/*
 * Builds an outbound money-transfer request, posts it and throws DraritorException unless the
 * reply carries the success code. transfer pulls Spring beans from ContextHelper, checks the
 * required NCBS system parameters through sysParamValidation, loads the product and its custodian,
 * and assembles a SWIFTRequest tree. The tree's fixed fields come from lookup entries in the
 * SWIFT_SUBS_MONEY_TRANSFER category. Amounts and rates become zero-padded digit strings with the
 * decimal point removed, through getDecimalFormat and then DecimalFormat. The request is
 * serialized with Gson, re-read as a Map by Jackson, copied into a JSONObject and posted through
 * NCBSAPIRequestEngine, and the reply is parsed back with Gson.
 */
package draritor.avantrade.ut.model.integration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.CustodianDAO;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.model.integration.NCBSAPIRequestEngine;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;
import draritor.avantrade.ut.model.dao.ProductDAO;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.swift.BankInfo;
import draritor.avantrade.ut.model.domain.swift.BdiXCharges;
import draritor.avantrade.ut.model.domain.swift.BdiXFerBeneficiery;
import draritor.avantrade.ut.model.domain.swift.BdiXferMemo;
import draritor.avantrade.ut.model.domain.swift.BdiXferXfInt;
import draritor.avantrade.ut.model.domain.swift.DepAcctIdFrom;
import draritor.avantrade.ut.model.domain.swift.SWIFTRequest;
import draritor.avantrade.ut.model.domain.swift.SWIFTResponse;
import draritor.avantrade.ut.model.domain.swift.XferInfo;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.zkoss.json.JSONObject;

/**
 * Holds no instance state: each call reads its beans, system parameters and lookups afresh, so a
 * change to configuration applies to the next transfer without rebuilding the object.
 */
public class SWIFTIntegration {
	private static final Logger logger = LogManager.getLogger(SWIFTIntegration.class);

	/**
	 * Header names used as keys in getHttpHeaders. Most values come from SysParamId entries of the
	 * same name; txnDate and txnKey are computed per call instead.
	 */
	public static final String SWIFT_HEADER_AUTHORIZATION = "Authorization";
	public static final String SWIFT_HEADER_TXN_KEY = "txnKey";
	public static final String SWIFT_HEADER_CHANNEL_ID = "channelId";
	public static final String SWIFT_HEADER_SVC_CODE = "svcCode";
	public static final String SWIFT_HEADER_SVC_RQ_ID = "svcRqId";
	public static final String SWIFT_HEADER_TXN_DATE = "txnDate";
	public static final String SWIFT_HEADER_USER_ID = "userId";
	public static final String SWIFT_HEADER_CHANNEL_DIRECT = "channelDirect";
	/**
	 * Pattern for the txnDate header, formatted from the local clock, which always yields 14
	 * digits.
	 */
	public static final String TXN_DATE_FORMAT = "yyyyMMddHHmmss";
	/**
	 * The only responseCode that transfer accepts. Any other value, including the null that
	 * getResponseCode returns for a missing or empty code, ends in an exception.
	 */
	public static final String RESPONSE_CODE_SUCCESS = "200R000000";

	/**
	 * DecimalFormat patterns of 15 and 13 zero digits, with no fraction part. Formatting 150050.0
	 * with the 15-digit pattern gives "000000000150050"; the value is padded on the left and
	 * printed with no decimal point.
	 */
	private static final String DECIMAL_FORMAT_AMOUNT = "000000000000000";
	private static final String DECIMAL_FORMAT_RATE = "0000000000000";

	/**
	 * Codes looked up within LookupCategory.SWIFT_SUBS_MONEY_TRANSFER by the builder methods
	 * below; each found entry's lookupValue is copied into one request field.
	 */
	public static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";
	public static final String ACCOUNT_CURRENCY = "ACCOUNT_CURRENCY";
	public static final String CURRENCY_CODE = "CURRENCY_CODE";
	public static final String RATE_AMOUNT = "RATE_AMOUNT";
	public static final String STANDARD_RATE_AMOUNT = "STANDARD_RATE_AMOUNT";
	public static final String REF_NUMBER = "REF_NUMBER";
	public static final String BENEFICIARY_ADDRESS = "BENEFICIARY_ADDRESS";
	public static final String BENEFICIARY_PHONE = "BENEFICIARY_PHONE";
	public static final String BENEFICIARY_EMAIL = "BENEFICIARY_EMAIL";
	public static final String BENEFICIARY_ID = "BENEFICIARY_ID";
	public static final String BENEFICIARY_BANK_NAME = "BENEFICIARY_BANK_NAME";
	public static final String BENEFICIARY_BANK_ADDRESS = "BENEFICIARY_BANK_ADDRESS";
	public static final String BENEFICIARY_BANK_COUNTRY = "BENEFICIARY_BANK_COUNTRY";
	public static final String BANK_CORRESPONDENT_1 = "BANK_CORRESPONDENT_1";
	public static final String BANK_CORRESPONDENT_2 = "BANK_CORRESPONDENT_2";
	public static final String ACCOUNT_COST_CENTER = "ACCOUNT_COST_CENTER";
	public static final String FR_MEMO_1 = "FR_MEMO_1";
	public static final String FR_MEMO_2 = "FR_MEMO_2";
	public static final String FEE = "FEE";
	public static final String LLD = "LLD";

	/**
	 * Parameters are checked first, so a missing NCBS setting aborts before any product or lookup
	 * read. If the product or custodian comes back null, the next dereference fails and the catch
	 * block rewraps that failure like any other.
	 */
	public void transfer(String fromAccountNo, String toAccountNo, String toAccountName, BigDecimal amount, UUID productId) throws DraritorException {
		try {
			ReferenceLookupEngine refLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			NCBSAPIRequestEngine ncbsRequestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestEngine");
			ProductDAO productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			CustodianDAO custodianDAO = (CustodianDAO) ContextHelper.getApplicationContext().getBean("CustodianDAO");

			// Only serviceCode and apiUrl of the returned holder are read in this method.
			NcbsSysParam sysParam = sysParamValidation();

			//Get custodian
			Product product = productDAO.getProduct(productId);
			Custodian custodian = custodianDAO.getCustodian(product.getCustodyId());
			// The custodian is passed down so that getBankInfo can fill the beneficiary bank
			// details from it.
			SWIFTRequest body = getRequestBody(refLookupEngine, fromAccountNo, toAccountNo, toAccountName, amount, custodian);
			Gson gson = new Gson();
			// Gson leaves null fields out by default, so an unset lookup value is absent from the
			// posted JSON rather than sent as null. The JSON keys are whatever Gson derives from
			// the domain field names.
			String reqBody = gson.toJson(body);

			ObjectMapper objectMapper = new ObjectMapper();
			Map<String, Object> map;
			// Jackson re-reads the Gson text as a raw Map, with nested objects as maps, so its
			// entries can be copied into the JSONObject type that sendRequest takes.
			map = objectMapper.readValue(reqBody, Map.class);
			// convert LinkedHashMap<String, Object> to JSON
			JSONObject jsonObject = new JSONObject();
			jsonObject.putAll(map);

			// The service code and URL come from the NCBS system parameters checked above; the
			// body is always sent with POST.
			ResponseEntity<JSONObject> responseEntity = ncbsRequestEngine.sendRequest(BdiServiceType.SWIFT, sysParam.serviceCode, sysParam.apiUrl, HttpMethod.POST, jsonObject);

			// A response with no body makes getBody().toJSONString() throw NullPointerException,
			// which the catch block wraps. Keys missing from the reply leave the matching
			// SWIFTResponse fields unset.
			SWIFTResponse swiftResp = gson.fromJson(responseEntity.getBody().toJSONString(), SWIFTResponse.class);
			logger.info("SWIFT response header: " + objectMapper.writeValueAsString(responseEntity.getHeaders()));
			logger.info("SWIFT response body: " + objectMapper.writeValueAsString(responseEntity.getBody()));

			// Both a null response and an empty code become null here. Null never equals the
			// success constant, so either case takes the error branch below.
			String responseCode = getResponseCode(swiftResp);

			if (!RESPONSE_CODE_SUCCESS.equals(responseCode)){
				logger.error("SWIFT Integration response code: " + responseCode);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "SWIFT Integration response code: " + responseCode);
			}

		}catch (Exception ex){
			// Every failure, including the DraritorException thrown for a non-success code, is logged
			// and rewrapped as a DraritorException with ERROR_MANAGER. Callers therefore see one
			// exception type with the original as cause.
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	/**
	 * Maps an empty code to null so the caller has one value to test. The result is only compared
	 * against RESPONSE_CODE_SUCCESS.
	 */
	private static String getResponseCode(SWIFTResponse swiftResp) {
		if (swiftResp == null){
			return null;
		}
		if(swiftResp.getResponseCode().isEmpty()) {
			return null;
		}

		return swiftResp.getResponseCode();
	}

	/**
	 * Returns the SHA-256 digest of the input's UTF-8 bytes as lowercase hex, always 64
	 * characters. On any exception, including a null input, it logs the input and returns null,
	 * and HttpHeaders.set then receives that null.
	 */
	private String generateHashSHA256(String input){
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(input.getBytes("UTF-8"));
			byte[] raw = md.digest();
			return new String(Hex.encodeHex(raw));
		} catch (Exception ex){
			logger.error("Failed to generate hash SHA 256 for: " + input);
			return null;
		}
	}

	/**
	 * The request has two branches: the source account in XferInfo, and the amounts, rates,
	 * beneficiary, memo and charges in BdiXferXfInt.
	 */
	private SWIFTRequest getRequestBody(ReferenceLookupEngine refLookupEngine, String fromAccountNo, String toAccountNo, String toAccountName, BigDecimal amount, Custodian custodian) throws DraritorException {
		SWIFTRequest body = new SWIFTRequest();

		body.setXferInfo(getXferInfo(refLookupEngine, fromAccountNo));
		body.setBdiXferXfInt(getBdiXferXfInt(refLookupEngine, toAccountNo, toAccountName, amount, custodian));

		return body;
	}

	/**
	 * The account number comes from the caller; account type and currency come from the
	 * ACCOUNT_TYPE and ACCOUNT_CURRENCY lookups. A lookup that returns null makes getLookupValue
	 * throw, and transfer wraps that.
	 */
	private static XferInfo getXferInfo(ReferenceLookupEngine refLookupEngine, String fromAccountNo) throws DraritorException {
		LookupDetail lookupAccountType = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, ACCOUNT_TYPE);
		LookupDetail lookupAccountCurr = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, ACCOUNT_CURRENCY);

		XferInfo xferInfo = new XferInfo();

		DepAcctIdFrom depAcctIdFrom = new DepAcctIdFrom();
		// Attaching the object before filling it works because XferInfo keeps this same reference;
		// the fields set below appear in the request.
		xferInfo.setDepAcctIdFrom(depAcctIdFrom);
		depAcctIdFrom.setAcctId(fromAccountNo);
		depAcctIdFrom.setAcctType(lookupAccountType.getLookupValue());
		depAcctIdFrom.setAcctCur(lookupAccountCurr.getLookupValue());

		return xferInfo;
	}

	/**
	 * Example: amount 1500.5 with AMOUNT_DECIMAL_LENGTH 2 goes through getDecimalFormat to
	 * "150050", then parseDouble gives 150050.0, and decFmt15 gives "000000000150050". A rate
	 * lookup of "15000" with RATE_DECIMAL_LENGTH 2 becomes "1500000", then "0000001500000" at 13
	 * digits.
	 */
	private static BdiXferXfInt getBdiXferXfInt(ReferenceLookupEngine refLookupEngine, String toAccountNo, String toAccountName, BigDecimal amount, Custodian custodian) throws DraritorException {
		LookupDetail lookupXferCurCode = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, CURRENCY_CODE);
		LookupDetail lookupRateAmt = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, RATE_AMOUNT);
		LookupDetail lookupStdRateAmt = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, STANDARD_RATE_AMOUNT);
		LookupDetail lookupXRefNumber = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, REF_NUMBER);
		LookupDetail lookupXferCostCtr = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, ACCOUNT_COST_CENTER);
		LookupDetail lookupLld = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, LLD);
		SysParam amountDecimal = refLookupEngine.getSysParamById(SysParamId.AMOUNT_DECIMAL_LENGTH);
		SysParam rateDecimal = refLookupEngine.getSysParamById(SysParamId.RATE_DECIMAL_LENGTH);
		BdiXferXfInt bdiXferXfInt = new BdiXferXfInt();

		DecimalFormat decFmt15 = new DecimalFormat(DECIMAL_FORMAT_AMOUNT); //15
		DecimalFormat decFmt13 = new DecimalFormat(DECIMAL_FORMAT_RATE); //13

		// String.valueOf uses BigDecimal.toString, so the scale of the amount decides the fraction
		// digits that getDecimalFormat sees. Short.valueOf throws NumberFormatException if the
		// decimal-length parameter is not a short integer.
		String amtDecFmt = getDecimalFormat(String.valueOf(amount), Short.valueOf(amountDecimal.getParamValue()));
		String rateDecFmt = getDecimalFormat(String.valueOf(lookupRateAmt.getLookupValue()), Short.valueOf(rateDecimal.getParamValue()));
		String stdRateDecFmt = getDecimalFormat(String.valueOf(lookupStdRateAmt.getLookupValue()), Short.valueOf(rateDecimal.getParamValue()));

		// All four amount fields (from, from local, to, to local) get the same formatted value; no
		// currency conversion is applied.
		bdiXferXfInt.setBdiXferAmtFrm(decFmt15.format(Double.parseDouble(amtDecFmt)));
		bdiXferXfInt.setBdiXferAmtFrmLce(decFmt15.format(Double.parseDouble(amtDecFmt)));
		bdiXferXfInt.setBdiXferAmtTo(decFmt15.format(Double.parseDouble(amtDecFmt)));
		bdiXferXfInt.setBdiXferAmtToLce(decFmt15.format(Double.parseDouble(amtDecFmt)));

		bdiXferXfInt.setBdiXferCurCode(lookupXferCurCode.getLookupValue());
		bdiXferXfInt.setBdiXRateAmt(decFmt13.format(Double.parseDouble(rateDecFmt)));
		// The standard rate is parsed with Integer.valueOf, so its digit string must fit an int; a
		// longer or non-integer string throws NumberFormatException, which transfer wraps.
		bdiXferXfInt.setBdiStdRateAmt(decFmt13.format(Integer.valueOf(stdRateDecFmt)));
		bdiXferXfInt.setBdiXReffNumber(lookupXRefNumber.getLookupValue());
		bdiXferXfInt.setBdiXferCostCtr(lookupXferCostCtr.getLookupValue());
		bdiXferXfInt.setLldInfo(lookupLld.getLookupValue());

		// Builds the nested memo, beneficiary and charges parts, each from its own lookup entries.
		// The beneficiary part also takes the caller's account and the custodian.
		bdiXferXfInt.setBdiXferMemo(getBdiXferMemo(refLookupEngine));
		bdiXferXfInt.setBdiXFerBeneficiery(getBdiXFerBeneficiery(refLookupEngine, toAccountNo, toAccountName, custodian));
		bdiXferXfInt.setBdiXCharges(getBdiXCharges(refLookupEngine));

		return bdiXferXfInt;
	}

	/**
	 * Both fee amounts are the literal "0", not zero-padded like the transfer amounts; only the
	 * fee code comes from configuration.
	 */
	private static BdiXCharges getBdiXCharges(ReferenceLookupEngine refLookupEngine) throws DraritorException {
		LookupDetail lookupFeeCode = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, FEE);
		BdiXCharges charges = new BdiXCharges();

		charges.setBdiXFeeAmt(String.valueOf(0));
		charges.setBdiXFeeAmtLce(String.valueOf(0));
		charges.setBdiXFeeCode(lookupFeeCode.getLookupValue());

		return charges;
	}

	/**
	 * The account number and name come from the caller. Phone, email, address and both
	 * correspondent banks are fixed lookup values, so every transfer carries the same beneficiary
	 * contact data.
	 */
	private static BdiXFerBeneficiery getBdiXFerBeneficiery(ReferenceLookupEngine refLookupEngine, String toAccountNo, String toAccountName, Custodian custodian) throws DraritorException {
		LookupDetail lookupBenfPhone = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, BENEFICIARY_PHONE);
		LookupDetail lookupBenfEmail = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, BENEFICIARY_EMAIL);
		LookupDetail lookupBenfAddress = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, BENEFICIARY_ADDRESS);
		LookupDetail lookupBankCorrespondent1 = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, BANK_CORRESPONDENT_1);
		LookupDetail lookupBankCorrespondent2 = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, BANK_CORRESPONDENT_2);

		BdiXFerBeneficiery beneficiary = new BdiXFerBeneficiery();

		beneficiary.setBdiBenfAcct(toAccountNo);
		beneficiary.setBdiBenfName(toAccountName);
		beneficiary.setBdiBenfPhone(lookupBenfPhone.getLookupValue());
		beneficiary.setBdiBenfEmail(lookupBenfEmail.getLookupValue());
		beneficiary.setBdiBenfAddress(lookupBenfAddress.getLookupValue());
		beneficiary.setBankCorespondent1(lookupBankCorrespondent1.getLookupValue());
		beneficiary.setBankCorespondent2(lookupBankCorrespondent2.getLookupValue());

		beneficiary.setBankInfo(getBankInfo(custodian));

		return beneficiary;
	}

	/**
	 * Reads the custodian's SWIFT code, full name, first address line and country. If
	 * getCustodianAddress returns null, the third call throws NullPointerException.
	 */
	private static BankInfo getBankInfo(Custodian custodian) throws DraritorException {
		BankInfo bankInfo = new BankInfo();

		bankInfo.setBdiBenfId(custodian.getCustodyCodeSwift());
		bankInfo.setBdiBenfBName(custodian.getFullName());
		bankInfo.setBdiBenfBAddress(custodian.getCustodianAddress().getLine1());
		bankInfo.setBdiBenfBCountry(custodian.getCustodianAddress().getCountry());

		return bankInfo;
	}

	/**
	 * Both memo lines are fixed lookup values and do not vary with the transfer.
	 */
	private static BdiXferMemo getBdiXferMemo(ReferenceLookupEngine refLookupEngine) throws DraritorException {
		LookupDetail lookupMemo1 = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, FR_MEMO_1);
		LookupDetail lookupMemo2 = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWIFT_SUBS_MONEY_TRANSFER, FR_MEMO_2);

		BdiXferMemo memo = new BdiXferMemo();

		memo.setBdiMemo1(lookupMemo1.getLookupValue());
		memo.setBdiMemo2(lookupMemo2.getLookupValue());

		return memo;
	}

	/**
	 * Sets the content type and each configured header value, then adds txnKey, a SHA-256 hash
	 * over the header values and all body fields. The receiving side can rebuild the key only from
	 * the same fields in the same order, so the concatenation order must not change.
	 */
	private HttpHeaders getHttpHeaders(ReferenceLookupEngine refLookupEngine, SWIFTRequest body) throws DraritorException {
		HttpHeaders headers = new HttpHeaders();

		SysParam sysParamAuthorization = refLookupEngine.getSysParamById(SysParamId.SWIFT_HEADER_AUTHORIZATION);
		SysParam sysParamChannelId = refLookupEngine.getSysParamById(SysParamId.SWIFT_HEADER_CHANNEL_ID);
		SysParam sysParamSvcCode = refLookupEngine.getSysParamById(SysParamId.SWIFT_HEADER_SVC_CODE);
		SysParam sysParamSvcRqId = refLookupEngine.getSysParamById(SysParamId.SWIFT_HEADER_SVC_RQ_ID);
		SysParam sysParamUserId = refLookupEngine.getSysParamById(SysParamId.SWIFT_HEADER_USER_ID);
		SysParam sysParamChannelDirect = refLookupEngine.getSysParamById(SysParamId.SWIFT_HEADER_CHANNEL_DIRECT);

		// Computed once and reused in both the txnDate header and the hash input, so the two
		// always match even if a second boundary passes between them.
		String txnDate = new SimpleDateFormat(TXN_DATE_FORMAT).format(new Date());

		headers.setContentType(MediaType.APPLICATION_JSON);

		// HttpHeaders.set replaces any earlier value under the same name, so each header carries
		// exactly one value.
		headers.set(SWIFT_HEADER_AUTHORIZATION, sysParamAuthorization.getParamValue());
		headers.set(SWIFT_HEADER_CHANNEL_ID, sysParamChannelId.getParamValue());
		headers.set(SWIFT_HEADER_SVC_CODE, sysParamSvcCode.getParamValue());
		headers.set(SWIFT_HEADER_SVC_RQ_ID, sysParamSvcRqId.getParamValue());
		headers.set(SWIFT_HEADER_TXN_DATE, txnDate);
		headers.set(SWIFT_HEADER_USER_ID, sysParamUserId.getParamValue());
		headers.set(SWIFT_HEADER_CHANNEL_DIRECT, sysParamChannelDirect.getParamValue());
		// transaction key: SHA-256 over the header values followed by every body field
		headers.set(SWIFT_HEADER_TXN_KEY, generateHashSHA256(sysParamChannelId.getParamValue()
				+ sysParamSvcCode.getParamValue()
				+ sysParamSvcRqId.getParamValue()
				+ txnDate
				+ sysParamUserId.getParamValue()
				+ sysParamChannelDirect.getParamValue()

				+ body.getXferInfo().getDepAcctIdFrom().getAcctId()
				+ body.getXferInfo().getDepAcctIdFrom().getAcctType()
				+ body.getXferInfo().getDepAcctIdFrom().getAcctCur()

				+ body.getBdiXferXfInt().getBdiXferAmtFrm()
				+ body.getBdiXferXfInt().getBdiXferAmtFrmLce()
				+ body.getBdiXferXfInt().getBdiXferAmtTo()
				+ body.getBdiXferXfInt().getBdiXferAmtToLce()

				+ body.getBdiXferXfInt().getBdiXferCurCode()
				+ body.getBdiXferXfInt().getBdiXRateAmt()
				+ body.getBdiXferXfInt().getBdiStdRateAmt()
				+ body.getBdiXferXfInt().getBdiXReffNumber()

				+ body.getBdiXferXfInt().getBdiXFerBeneficiery().getBdiBenfAcct()
				+ body.getBdiXferXfInt().getBdiXFerBeneficiery().getBdiBenfName()
				+ body.getBdiXferXfInt().getBdiXFerBeneficiery().getBdiBenfPhone()
				+ body.getBdiXferXfInt().getBdiXFerBeneficiery().getBdiBenfEmail()
				+ body.getBdiXferXfInt().getBdiXFerBeneficiery().getBdiBenfAddress()

				+ body.getBdiXferXfInt().getBdiXFerBeneficiery().getBankInfo().getBdiBenfId()
				+ body.getBdiXferXfInt().getBdiXFerBeneficiery().getBankInfo().getBdiBenfBName()
				+ body.getBdiXferXfInt().getBdiXFerBeneficiery().getBankInfo().getBdiBenfBAddress()
				+ body.getBdiXferXfInt().getBdiXFerBeneficiery().getBankInfo().getBdiBenfBCountry()
				+ body.getBdiXferXfInt().getBdiXFerBeneficiery().getBankCorespondent1()

				+ body.getBdiXferXfInt().getBdiXFerBeneficiery().getBankCorespondent2()
				+ body.getBdiXferXfInt().getBdiXferCostCtr()

				+ body.getBdiXferXfInt().getBdiXferMemo().getBdiMemo1()
				+ body.getBdiXferXfInt().getBdiXferMemo().getBdiMemo2()

				+ body.getBdiXferXfInt().getBdiXCharges().getBdiXFeeAmt()
				+ body.getBdiXferXfInt().getBdiXCharges().getBdiXFeeAmtLce()
				+ body.getBdiXferXfInt().getBdiXCharges().getBdiXFeeCode()
				+ body.getBdiXferXfInt().getLldInfo()));

		return headers;
	}

	/**
	 * Loads every parameter in the NCBS category in one call, then picks five by id. Each missing
	 * one logs and throws with its own message. The checks run in a fixed order, so only the first
	 * missing parameter is reported. Only presence is checked: an entry with an empty value
	 * passes.
	 */
	private static NcbsSysParam sysParamValidation() throws DraritorException {
		SysParamEngine sysParamEngine = (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
		List<SysParam> sysPars = sysParamEngine.listSysParamByCategory("NCBS");

		//Secret Key
		SysParam sysParSecretKey = sysPars.stream().filter(o -> o.getId().equals(SysParamId.NCBS_SIGNATURE_SECRET_KEY.getId())).findFirst().orElse(null);
		if (sysParSecretKey == null)
		{
			logger.error("NCBS - SIGNATURE_SECRET_KEY not set in system parameter.");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
					"Signature Secret Key is not set in system parameter.");
		}

		String secretKey = sysParSecretKey.getParamValue();

		SysParam sysParBdiKey = sysPars.stream().filter(o -> o.getId().equals(SysParamId.NCBS_BDI_KEY.getId())).findFirst().orElse(null);
		if (sysParBdiKey == null)
		{
			logger.error("NCBS - BDI_KEY not set in system parameter.");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
					"BDI Key is not set in system parameter.");
		}

		String bdiKey = sysParBdiKey.getParamValue();

		SysParam sysParBdiChn = sysPars.stream().filter(o -> o.getId().equals(SysParamId.NCBS_BDI_CHANNEL.getId())).findFirst().orElse(null);
		if (sysParBdiChn == null)
		{
			logger.error("NCBS - BDI_CHANNEL not set in system parameter ");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
					"BDI Channel is not set in system parameter");
		}

		String bdiChannel = sysParBdiChn.getParamValue();

		SysParam apiUrlSysParam = sysPars.stream().filter(o -> o.getId().equals(SysParamId.SWIFT_URL.getId())).findFirst().orElse(null);
		if (apiUrlSysParam == null)
		{
			logger.error("NCBS - SWIFT_URL not set in system parameter.");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
					"SWIFT API URL is not set in system parameter.");
		}

		String apiUrl = apiUrlSysParam.getParamValue();

		SysParam serviceCodeParam = sysPars.stream().filter(o -> o.getId().equals(SysParamId.SWIFT_SERVICE_CODE.getId())).findFirst().orElse(null);
		if (serviceCodeParam == null)
		{
			logger.error("API - SERVICE CODE not set in system parameter ");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
					"SWIFT service code is not set in system parameter");
		}

		String serviceCode = serviceCodeParam.getParamValue();
		// The arguments follow the constructor order: secret key, BDI key, channel, URL and
		// service code.
		return new NcbsSysParam(secretKey, bdiKey, bdiChannel, apiUrl, serviceCode);
	}

	/**
	 * Immutable holder for the five values checked in sysParamValidation. The constructor's first
	 * argument is stored in secretKey.
	 */
	private static class NcbsSysParam {
		public final String secretKey;
		public final String bdiKey;
		public final String bdiChannel;
		public final String apiUrl;
		public final String serviceCode;

		public NcbsSysParam(String apiUsernamePassword, String bdiKey, String bdiChannel,
							String apiUrl, String serviceCode) {
			this.secretKey = apiUsernamePassword;
			this.bdiKey = bdiKey;
			this.bdiChannel = bdiChannel;
			this.apiUrl = apiUrl;
			this.serviceCode = serviceCode;
		}
	}

	/**
	 * Drops the decimal point from the amount, keeping exactly decimalNumber fraction digits
	 * (padded with zeros or rounded).
	 */
	public static String getDecimalFormat(String amount, Short decimalNumber) {
		String formatedAmount = null;
		// The dot is escaped because split takes a regex. An amount with no dot takes the else
		// branch below.
		String[] decimals = amount.split("\\.");
		if ( decimals.length > 1 ){
			char[] decimalsSize = decimals[1].toCharArray();
			// Shorter fraction: the two parts are joined and zeros are appended up to
			// decimalNumber. For example, "1.5" at 2 becomes "15" and then "150".
			if ( decimalsSize.length <= decimalNumber ) {
				formatedAmount = decimals[0] + decimals[1];
				for (int i = decimalsSize.length; i < decimalNumber; i++) {
					formatedAmount = formatedAmount.concat("0");
				}
			} else {
				// More fraction digits than decimalNumber are rounded through a double with
				// String.format, e.g. "1.2345" at 2 becomes "1.23" and then "123". The ternary
				// keeps the whole string when the result has no dot, as with decimalNumber 0.
				String amtDouble = String.format(Locale.ROOT, "%." + decimalNumber + "f", Double.parseDouble(amount));
				decimals = amtDouble.split("\\.");
				formatedAmount = decimals.length > 1 ? decimals[0] + decimals[1] : decimals[0];
			}
		} else {
			// No fraction: decimalNumber zeros are appended. For example, "15000" at 2 becomes
			// "1500000", and at 0 the input is returned unchanged. The i == 0 branch starts from
			// amount, which is the same as formatedAmount at that point.
			formatedAmount = amount;
			for (int i = 0 ; i < decimalNumber; i++) {
				if (i == 0) {
					formatedAmount = amount.concat("0");
				} else {
					formatedAmount = formatedAmount.concat("0");
				}
			}
		}
		return formatedAmount;
	}


}
