/*
 * Looks up five NCBS system parameters, posts a CIF inquiry through the NCBSAPIRequestEngine bean,
 * and returns the mapped customer record only when the reply carries the success code. The
 * one-argument entry point builds a trace reference and delegates to the two-argument one, which
 * tags every log line with it. sysParValidation runs first on each call and reads the parameters
 * fresh from SysParamEngine into the NcbsCifSysParam holder. Both beans are fetched from the
 * Spring context at call time, so the context must be initialised first.
 */
package draritor.avantrade.foundation.model.integration;

import com.fasterxml.jackson.databind.ObjectMapper;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.NcbsCustomerInfo;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.zkoss.json.JSONObject;

/**
 * Calls the NCBS CIF inquiry service and maps the "data" block of the reply to an
 * NcbsCustomerInfo. Every failure surfaces as a DraritorException with the ERROR_MANAGER code.
 */
public class NcbsCifInquiryIntegration {
	
	private static final Logger logger = LogManager.getLogger(NcbsCifInquiryIntegration.class);
	private static final String NCBS = "NCBS";
	/**
	 * A reply counts as successful only when its responseCode equals this string exactly; any
	 * other code, including a missing one, goes to the error branch.
	 */
	private static final String SUCCESS_CODE = "200R000000";
	
	public NcbsCustomerInfo getCustomerInformationByCif(String cif) throws DraritorException {
		// The trace reference is "CIF_", the raw CIF, a dash and a random UUID. For example, CIF
		// "00123" gives "CIF_00123-" followed by the UUID, keeping the leading zeros that the
		// request itself strips.
		String traceRef = "CIF_"+cif+"-"+UUID.randomUUID().toString();
		return this.getCustomerInformationByCif(cif, traceRef);
	}
	
	public NcbsCustomerInfo getCustomerInformationByCif(String cif, String traceRef) throws DraritorException {
		// Fetched outside the try block, so a failed bean lookup propagates as it is instead of
		// becoming an ERROR_MANAGER DraritorException.
		NCBSAPIRequestEngine ncbsRequestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestEngine");
		
		NcbsCustomerInfo result = null;
		try {
			// Runs before any request is built, so a missing parameter aborts the call without
			// contacting the service; its DraritorException is still rewrapped by the catch below.
			NcbsCifSysParam sysParam = sysParValidation();
			
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("typeId", "90");
			// Leading zeros are stripped from the CIF, so "000123" becomes "123" and "0" becomes
			// the empty string; typeId is always sent as "90".
			jsonObj.put("acctId", StringUtils.stripStart(cif, "0"));
			ResponseEntity<JSONObject> responseEntity =  ncbsRequestEngine.sendRequest(BdiServiceType.CIF_INQUIRY, sysParam.serviceCode, sysParam.apiUrl, HttpMethod.POST, jsonObj, traceRef);
			
			JSONObject responseMap = responseEntity.getBody();
			String responseCodeStatus = (String)responseMap.get("responseCode");
			// Mapping runs before the code check, so a data block that Jackson cannot convert
			// fails the call even when the reply carries an error code; a missing data block
			// converts to null.
			NcbsCustomerInfo responseData = new ObjectMapper().convertValue(responseMap.get("data"), NcbsCustomerInfo.class);
			if(SUCCESS_CODE.equals(responseCodeStatus)) {
				result = responseData;
			} else {
				logger.error("[" + traceRef + "] CIF Inquiry response code_status: " + responseCodeStatus);
				// String.valueOf turns a missing message into the text "null", which is not empty,
				// so such a reply still throws.
				String responseMessage = String.valueOf(responseMap.get("responseMessage"));
				// subStatusProvider is read as a JSON object; when it is absent, statusDesc falls
				// back to the empty string and only the message is used.
				Map<String, Object> statusProv = (Map<String, Object>) responseMap.get("subStatusProvider");
				String statusDesc = statusProv != null ? (String)statusProv.get("statusDesc") : "";
				// When the message is empty, no exception is thrown, result stays null and the
				// method returns null to the caller.
				if(!responseMessage.isEmpty()){
					// With both parts present, the text is the message, a colon, a space and the
					// description, e.g. "Not found: CIF closed".
					if(!statusDesc.isEmpty())
						throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), responseMessage+": "+statusDesc);
					else
						throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), responseMessage);	
				}
			}
		} catch (Exception ex) {
			// Every exception is rewrapped with only its message, including the DraritorException
			// raised above, so the caller always sees ERROR_MANAGER.
			logger.error("[" + traceRef + "] " + ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Reads all parameters of the NCBS category once, then searches that list for each required id
	 * in a fixed order: secret key, BDI key, BDI channel, inquiry URL, service code. The first
	 * missing id is logged and thrown as ERROR_MANAGER. When an id occurs more than once, the
	 * first match wins. Values are taken as stored, so an entry that is present but has an empty
	 * value passes.
	 */
	private static NcbsCifSysParam sysParValidation() throws DraritorException {
		SysParamEngine sysParEngine = (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
		List<SysParam> sysParams = sysParEngine.listSysParamByCategory(NCBS);
		SysParam sysParSecretKey = sysParams.stream().filter(o -> o.getId().equals(SysParamId.NCBS_SIGNATURE_SECRET_KEY.getId())).findFirst().orElse(null);
		if (sysParSecretKey == null) {
			logger.error("NCBS - SIGNATURE_SECRET_KEY not set in system parameter.");
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Signature Secret Key is not set in system parameter.");
		}
		String secretKey = sysParSecretKey.getParamValue();
		SysParam sysParBdiKey = sysParams.stream().filter(o -> o.getId().equals(SysParamId.NCBS_BDI_KEY.getId())).findFirst().orElse(null);
		if (sysParBdiKey == null) {
			logger.error("NCBS - BDI_KEY not set in system parameter.");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "BDI Key is not set in system parameter.");
		}
		String bdiKey = sysParBdiKey.getParamValue();
		SysParam sysParBdiChn = sysParams.stream().filter(o -> o.getId().equals(SysParamId.NCBS_BDI_CHANNEL.getId())).findFirst().orElse(null);
		if (sysParBdiChn == null) {
			logger.error("NCBS - BDI_CHANNEL not set in system parameter ");
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "BDI Channel is not set in system parameter");
		}
		String bdiChannel = sysParBdiChn.getParamValue();
		
		SysParam apiUrlSysParam = sysParams.stream().filter(o -> o.getId().equals(SysParamId.CIF_INQUIRY_URL.getId())).findFirst().orElse(null);
        if (apiUrlSysParam == null) {
            logger.error("NCBS - CIF_INQUIRY_URL not set in system parameter.");
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "CIF Inquiry API URL is not set in system parameter.");
        }
        String apiUrl = apiUrlSysParam.getParamValue();
        
        SysParam serviceCodeParam = sysParams.stream().filter(o -> o.getId().equals(SysParamId.CIF_INQUIRY_SERVICE_CODE.getId())).findFirst().orElse(null);
        if (serviceCodeParam == null) {
            logger.error("API - SERVICE CODE not set in system parameter ");
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "MF Account Flagging service code is not set in system parameter");
        }
        String serviceCode = serviceCodeParam.getParamValue();

		return new NcbsCifSysParam(secretKey, bdiKey, bdiChannel, apiUrl, serviceCode);
	}
	
	/**
	 * Immutable holder that carries the validated parameter values from sysParValidation to the
	 * request step.
	 */
	private static class NcbsCifSysParam {
		public final String secretKey;
		public final String bdiKey;
		public final String bdiChannel;
		public final String apiUrl;
		public final String serviceCode;
		
		public NcbsCifSysParam(String secretKey, String bdiKey, String bdiChannel, String apiUrl, String serviceCode) {
			this.secretKey = secretKey;
			this.bdiKey = bdiKey;
			this.bdiChannel = bdiChannel;
			this.apiUrl = apiUrl;
			this.serviceCode = serviceCode;
		}
	}
}
