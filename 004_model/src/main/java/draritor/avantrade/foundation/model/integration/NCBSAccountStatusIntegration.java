/*
 * Asks the external NCBS service to flag or unflag a batch of settlement accounts and returns the
 * service's per-account result. getNCBSAccountStatus first loads the NCBS settings from system
 * parameters through sysParValidation. It then maps each account's numeric status to a flag value
 * and posts the batch through NCBSAPIRequestEngine.sendRequest, which logs and persists the call.
 * Finally it checks the body's responseCode against a fixed success code before reading
 * data.mfacctFlagRes. Both the request engine and the parameter engine are looked up from the
 * application context on every call.
 */
package draritor.avantrade.foundation.model.integration;

import com.fasterxml.jackson.databind.ObjectMapper;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.NCBSAccountStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SettlementAccountStatus;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.zkoss.json.JSONObject;

public class NCBSAccountStatusIntegration {
	private static final Logger logger = LogManager.getLogger(NCBSAccountStatusIntegration.class);

	private static final String NCBS = "NCBS";
	/**
	 * Compared as a string with the body's responseCode. Any other value fails the whole batch,
	 * not single accounts.
	 */
	private static final String SUCCESS_CODE = "200R000000";

	/**
	 * Immutable holder for the five NCBS settings, built fresh on each call by sysParValidation.
	 */
	private static class NCBSAcctFlagReqHeader {
		public final String secretKey;
		public final String bdiKey;
		public final String bdiChannel;
		public final String apiUrl;
		public final String serviceCode;

		public NCBSAcctFlagReqHeader(String secretKey, String bdiKey, String bdiChannel, String apiUrl, String serviceCode) {
			this.secretKey = secretKey;
			this.bdiKey = bdiKey;
			this.bdiChannel = bdiChannel;
			this.apiUrl = apiUrl;
			this.serviceCode = serviceCode;
		}
	}

	/**
	 * accountStatusList must be non-null. An empty list still sends a request with an empty
	 * mfacctFlag array. Every failure, including the DraritorException for a non-success code, is
	 * wrapped again with ERROR_MANAGER.
	 */
	public List<Map<String, Object>> getNCBSAccountStatus(List<SettlementAccountStatus> accountStatusList, String traceNo) throws DraritorException {
		NCBSAPIRequestEngine ncbsRequestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestEngine");

		List<Map<String, Object>> result = new ArrayList<>();
		try {
			// Settings are loaded before the request is built. A missing parameter therefore
			// aborts before any HTTP call, and no request row is written.
			NCBSAcctFlagReqHeader acctFlagHeader = sysParValidation();

			List<Map<String, Object>> mfacctFlagArray = new ArrayList<>();
			for(SettlementAccountStatus accountStatus : accountStatusList) {
				Map<String, Object> mfacctFlagMap = new HashMap<>();
				mfacctFlagMap.put("accountNo", accountStatus.getStlAcctNo());
				logger.info("[{}] account no req: {}", traceNo, accountStatus.getStlAcctNo());
				logger.info("[{}] account flag req: {}", traceNo, accountStatus.getNcbsAccStatus());
				String flagAcct = "";
				// a status of -1 gets the account flagged
				if(accountStatus.getNcbsAccStatus() == NCBSAccountStatus.Y.getCode()) {
					// Every other code, including unknown ones, falls through to N's value, so an
					// account is flagged only on an exact match with Y's code.
					flagAcct = NCBSAccountStatus.Y.getValue();
				} else {
					flagAcct = NCBSAccountStatus.N.getValue();
				}
				mfacctFlagMap.put("flagAcct", flagAcct);

				mfacctFlagArray.add(mfacctFlagMap);
			}

			JSONObject request = new JSONObject();
			request.put("mfacctFlag", mfacctFlagArray);
			ResponseEntity<JSONObject> responseEntity = ncbsRequestEngine.sendRequest(BdiServiceType.ACCOUNT_FLAGGING, 
					acctFlagHeader.serviceCode, acctFlagHeader.apiUrl, HttpMethod.POST, request, traceNo);
			// The engine returns non-2xx replies instead of throwing, so this may be an error
			// body. A null body, a missing responseCode, or a non-string one (as in a synthetic
			// 504) throws here and is wrapped by the catch below.
			JSONObject responseMap = responseEntity.getBody();
			String responseCodeStatus = (String) responseMap.get("responseCode");
			Map<String, Object> responseData = (Map<String, Object>) responseMap.get("data");

			// Check if responseCode is equal to "200R000000"
			if (!responseCodeStatus.equals(SUCCESS_CODE)) {
				logger.info("[{}] API response FAILED", traceNo);

				// Retrieve errors from the response map
				List<Map<String, Object>> errorResponse = new ObjectMapper().convertValue(responseMap.get("errors"), List.class);

				String errorMessage = errorResponse.toString();
				logger.error("[{}] {}", traceNo, errorMessage);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), errorMessage);
			}

			logger.info("[{}] api response code SUCCESS", traceNo);

			// Only accountNo and flagAcct are copied from each result entry, in the order the
			// service returned them. Any other fields in the reply are dropped.
			List<Map<String, Object>> responseAcctStatus = (List<Map<String, Object>>) responseData.get("mfacctFlagRes");
			for(Map<String, Object> accountStatus : responseAcctStatus) {
				Map<String, Object> accountStatusResult = new HashMap<>();
				accountStatusResult.put("accountNo", accountStatus.get("accountNo"));
				accountStatusResult.put("flagAcct", accountStatus.get("flagAcct"));
				result.add(accountStatusResult);			
			}

			return result;
		} catch(Exception e) {
			logger.error("[{}] {}", traceNo, e.getMessage(), e);
			result.clear();
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

	/**
	 * Fetches all parameters of the NCBS category once and picks each required one by id, taking
	 * the first match if an id repeats. Checks run in a fixed order, so when several are missing
	 * only the first one is reported. Values themselves are not checked for blank or null.
	 */
	private static NCBSAcctFlagReqHeader sysParValidation() throws DraritorException {
		SysParamEngine sysParEngine = (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
		List<SysParam> sysParams = sysParEngine.listSysParamByCategory(NCBS);

		SysParam sysParSecretKey = sysParams.stream()
				.filter(sysParam -> sysParam.getId().equals(SysParamId.NCBS_SIGNATURE_SECRET_KEY.getId()))
				.findFirst()
				.orElse(null);
		if (sysParSecretKey == null) {
			logger.error("NCBS - SIGNATURE_SECRET_KEY not set in system parameter.");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Signature Secret Key is not set in system parameter.");
		}
		String secretKey = sysParSecretKey.getParamValue();

		SysParam sysParBdiKey = sysParams.stream()
				.filter(sysParam -> sysParam.getId().equals(SysParamId.NCBS_BDI_KEY.getId()))
				.findFirst()
				.orElse(null);
		if (sysParBdiKey == null) {
			logger.error("NCBS - BDI_KEY not set in system parameter.");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "BDI Key is not set in system parameter.");
		}
		String bdiKey = sysParBdiKey.getParamValue();

		SysParam sysParBdiChn = sysParams.stream()
				.filter(sysParam -> sysParam.getId().equals(SysParamId.NCBS_BDI_CHANNEL.getId()))
				.findFirst()
				.orElse(null);
		if (sysParBdiChn == null) {
			logger.error("NCBS - BDI_CHANNEL not set in system parameter ");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "BDI Channel is not set in system parameter");
		}
		String bdiChannel = sysParBdiChn.getParamValue();

		SysParam apiUrlSysParam = sysParams.stream()
				.filter(sysParam -> sysParam.getId().equals(SysParamId.MF_FLAGGING_ACCOUNT_URL.getId()))
				.findFirst()
				.orElse(null);
		if (apiUrlSysParam == null) {
			logger.error("NCBS - MF_FLAGGING_ACCOUNT not set in system parameter.");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "MF Account Flagging API URL is not set in system parameter.");
		}
		String apiUrl = apiUrlSysParam.getParamValue();

		SysParam serviceCodeParam = sysParams.stream()
				.filter(sysParam -> sysParam.getId().equals(SysParamId.BDI_SERVICE_CODE_ACCT_FLAG.getId()))
				.findFirst()
				.orElse(null);
		if (serviceCodeParam == null) {
			logger.error("API - SERVICE CODE not set in system parameter ");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "MF Account Flagging service code is not set in system parameter");
		}
		String serviceCode = serviceCodeParam.getParamValue();

		return new NCBSAcctFlagReqHeader(secretKey, bdiKey, bdiChannel, apiUrl, serviceCode);
	}
}
