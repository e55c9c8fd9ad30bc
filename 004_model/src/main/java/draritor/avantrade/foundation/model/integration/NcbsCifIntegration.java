/*
 * Fetches a customer's accounts from the NCBS service by CIF number and returns them as
 * NcbsAccountInfo objects keyed by account id. Both public methods first resolve their settings
 * through sysParamValidation. Each then runs a paged summary loop that sends the CIF with leading
 * zeros removed, the account type and paging control, and repeats while the service reports more
 * records. Balances in the summary are implied-decimal strings, which formatBalanceMCA turns into
 * decimal text. The second method first makes a CIF inquiry to get join flags and term-deposit
 * figures, and maps numeric currency codes to alphabetic ones. On any failure either method clears
 * what it gathered and throws a wrapped DraritorException.
 */
package draritor.avantrade.foundation.model.integration;

import com.fasterxml.jackson.databind.ObjectMapper;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.NcbsAccountInfo;
import draritor.avantrade.foundation.model.domain.NcbsAccountList;
import draritor.avantrade.foundation.model.domain.NcbsCifInfo;
import draritor.avantrade.foundation.model.domain.NcbsCustomerInfo;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CurrencyEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.zkoss.json.JSONObject;

/**
 * Holds no instance state: every call looks up its Spring beans through ContextHelper and reloads
 * its system parameters, so parameter changes take effect on the next call.
 */
public class NcbsCifIntegration {

    private final static Logger logger = LogManager.getLogger(NcbsCifIntegration.class);
    
    /**
     * Category name used to load all parameters that sysParamValidation needs in a single query.
     */
    private final static String NCBS = "NCBS";
    /**
     * Response code that counts as success; any other code stops the paging loop with an
     * exception.
     */
    private final static String SUCCESS_CODE = "200R000000";

    /**
     * Converts a summary balance with two implied decimals into decimal text for BigDecimal,
     * moving a trailing non-digit sign to the front; for example "0012345-" loses its leading
     * zeros to become "12345-", the "-" is moved forward, and the result is "-123.45".
     */
    private static String formatBalanceMCA(String balance) {
        // A value that StringUtil.isNullStr reports as null becomes a zero balance instead of
        // failing the BigDecimal parse.
        if (StringUtil.isNullStr(balance)) {
            return "0.00";
        }

        StringBuilder sb = new StringBuilder();
        // Strips leading zeros but keeps the last one, so "000" becomes "0" and ends up as "0.00".
        balance = balance.replaceFirst("^0+(?!$)", "");

        // Only the last character is checked, because a sign, when present, is expected at the end
        // of the string.
        int lastIdx = balance.length() - 1;
        String numSign = balance.substring(lastIdx);
        String decimal;

        // A last character that contains no digit is treated as the sign: it is written first and
        // removed from the digits.
        if (!numSign.matches(".*\\d.*")) {
            sb.append(numSign);
            balance = balance.replace(numSign, "");
        }

        // With three or more digits, the last two become the fraction: "12345" gives "123" and
        // "45".
        if (balance.length() > 2) {
            int idxDecimal = balance.length() - 2;

            decimal = balance.substring(idxDecimal);

            sb.append(balance, 0, idxDecimal);
        } else {
            // With one or two digits the integer part is "0" and the digits are left-padded: "5"
            // gives "0.05" and "12" gives "0.12".
            decimal = StringUtils.leftPad(balance, 2, '0');
            sb.append("0");
        }

        sb.append(".");
        sb.append(decimal);

        return String.valueOf(sb);
    }

    /**
     * Builds a trace reference of the form "CIF_<cif>-<uuid>" so that the log lines from every
     * page of one lookup can be grouped.
     */
    public Map<String, NcbsAccountInfo> getNcbsSettlementAccountByCif(String cif, SysParamId reqTypeId) throws DraritorException {
        String traceRef = new StringBuilder()
                .append("CIF_").append(cif)
                .append("-").append(UUID.randomUUID().toString())
                .toString();
        return getNcbsSettlementAccountByCif(cif, reqTypeId, traceRef);
    }
    
    /**
     * Returns settlement accounts for the CIF, collected over as many summary pages as the service
     * reports, and never returns a partially filled map.
     */
    public Map<String, NcbsAccountInfo> getNcbsSettlementAccountByCif(String cif, SysParamId reqTypeId, String traceRef) throws DraritorException {
        // Looked up on every call rather than injected, because this class is not a managed bean
        // itself.
        NCBSAPIRequestEngine ncbsRequestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestEngine");
        Map<String, NcbsAccountInfo> result = new HashMap<>();

        try {
            // Runs before any request, so a missing parameter fails the call without contacting
            // the service; its exception is caught and wrapped below.
            NcbsCifSysParam sysParam = sysParamValidation(reqTypeId);

            Date userRefNoTime = new Date();

            // The first page is requested with nextRec "N" and an empty matchedRec. Later pages
            // send back the values that the previous response returned.
            String nextRecord = "N";
            String matchedRecord = "";

            boolean isNextRecord = true;
            while (isNextRecord) {
                Map<String, Object> acctSummRq = new HashMap<>();
                // Leading zeros are removed from the CIF before it is sent, so "000123" is sent as
                // "123".
                acctSummRq.put("cifId", StringUtils.stripStart(cif, "0"));
                acctSummRq.put("acctType", sysParam.accountType);
                
                Map<String, Object> pagingCtrl = new HashMap<>();
                // The page size is the PAGING_CTRL parameter value, passed through as a string.
                pagingCtrl.put("maxRec", sysParam.maxRecord);
                pagingCtrl.put("nextRec", nextRecord);
                pagingCtrl.put("matchedRec", matchedRecord);
                
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("acctSummRq", acctSummRq);
                jsonObj.put("recCtrIn", pagingCtrl);
                
                // The same traceRef goes with every page so that log lines on both sides can be
                // matched.
                ResponseEntity<JSONObject> responseEntity = ncbsRequestEngine.sendRequest(BdiServiceType.CIF_SUM, 
                        sysParam.serviceCode, sysParam.apiUrl, 
                        HttpMethod.POST, jsonObj, traceRef);
                
                JSONObject responseMap = responseEntity.getBody();
                String responseCodeStatus = (String) responseMap.get("responseCode");
                
                // The response body is untyped, so Jackson converts "data" into a plain map before
                // the nested summary fields are read.
                Map<String, Object> responseData = new ObjectMapper().convertValue(responseMap.get("data"), Map.class);
                Map<String, Object> acctSummRs = (Map<String, Object>) responseData.get("acctSummRs");

                userRefNoTime = DateUtils.addSeconds(userRefNoTime, 1);
                userRefNoTime = DateUtils.addMilliseconds(userRefNoTime, 1);

                if (SUCCESS_CODE.equals(responseCodeStatus)) {
                    // Each record in acctRec becomes one entry; an empty list adds nothing but
                    // paging still continues.
                    List<Map<String, Object>> listAccounts = (List<Map<String, Object>>) acctSummRs.get("acctRec");

                    for (Map<String, Object> listAccount : listAccounts) {
                        Map<String, Object> account = (Map<String, Object>) new ObjectMapper().convertValue(listAccount, Map.class);

                        String accountNo = (String) account.get("mcaAcct");
                        String realAccountNo = (String) account.get("acctId");
                        // This method reads balance1, while getNcbsAccSumAndInfoByCif reads
                        // balance2 for the same record.
                        String balance = (String) account.get("balance1");
                        String accountStatus = (String) account.get("acctStatus");
                        String currencyCode = (String) account.get("curCode");
                        String accType = (String) account.get("acctType");
                        String dueDate = (String) account.get("dueDate");
                        
                        // Fields are trimmed only when present, so a null field stays null rather
                        // than throwing.
                        accountNo = !StringUtil.isNullStr(accountNo) ? accountNo.trim() : accountNo;
                        balance = !StringUtil.isNullStr(balance) ? balance.trim() : balance;
                        accountStatus = !StringUtil.isNullStr(accountStatus) ? accountStatus.trim() : accountStatus;
                        currencyCode = !StringUtil.isNullStr(currencyCode) ? currencyCode.trim() : currencyCode;
                        accType = !StringUtil.isNullStr(accType) ? accType.trim() : accType;
                        dueDate = !StringUtil.isNullStr(dueDate) ? dueDate.trim() : dueDate;
                        realAccountNo = !StringUtil.isNullStr(realAccountNo) ? realAccountNo.trim() : realAccountNo;

                        NcbsAccountInfo accountInfo = new NcbsAccountInfo();
                        accountInfo.setAccountNo(accountNo);
                        // A balance that still cannot be parsed after formatting makes BigDecimal
                        // throw, and the catch block turns that into a failure of the whole
                        // lookup.
                        accountInfo.setBalance(new BigDecimal(formatBalanceMCA(balance)));
                        accountInfo.setAccountStatus(accountStatus);
                        accountInfo.setCurrencyCode(currencyCode);
                        accountInfo.setAccountType(accType);
                        accountInfo.setDueDate(dueDate);
                        accountInfo.setRealAccountNo(realAccountNo);
                        // The join flag is left null here, which callers can tell apart from the
                        // FALSE default set by getNcbsAccSumAndInfoByCif.
                        accountInfo.setAccountJoin(null);

                        // Entries are keyed by acctId, not by mcaAcct, so a record that repeats an
                        // id replaces the earlier entry.
                        result.put(realAccountNo, accountInfo); 
                    }

                    Map<String, Object> pagingResponseData = new ObjectMapper().convertValue(acctSummRs.get("recCtrOut"), Map.class);
                    // The returned paging markers are carried into the next request; any nextRec
                    // value other than "N" triggers another page.
                    nextRecord = (String) pagingResponseData.get("nextRec");
                    matchedRecord = (String) pagingResponseData.get("matchedRec");
                    isNextRecord = !"N".equals(nextRecord);
                } 
                else {
                    logger.error("[{}] CIF Summary response code_status: {}", traceRef, responseCodeStatus);
                    
                    // String.valueOf turns a missing message into the text "null", which is not
                    // empty, so the bare code message below is used only when the service sends an
                    // empty message.
                    String responseMessage = String.valueOf(responseMap.get("responseMessage"));
                    
                    Map<String, Object> statusProv = (Map<String, Object>) responseMap.get("subStatusProvider");
                    // statusDesc comes from the optional subStatusProvider block and defaults to
                    // an empty string when that block is absent.
                    String statusDesc = statusProv != null ? (String) statusProv.get("statusDesc") : "";
                    
                    // The thrown message is "responseMessage: statusDesc" when both are present,
                    // or the response message alone when there is no description.
                    if (!responseMessage.isEmpty()) {
                        if (!statusDesc.isEmpty()) {
                            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), responseMessage + ": " + statusDesc);
                        } else {
                            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), responseMessage);
                        }
                    } else {
                        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "CIF Summary response code_status: " + responseCodeStatus);
                    }
                }

            }
        } catch (Exception ex) {
            // Every failure, including the DraritorException thrown for a bad response code, is
            // rewrapped here. Accounts gathered from earlier pages are discarded, so callers never
            // see a partial map.
            logger.error("[{}] {}", traceRef, ex.getMessage(), ex);
            result.clear();
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        // Reached only after a page reports nextRec "N".
        return result;
    }
    
    /**
     * Uses a bare UUID as the trace reference, unlike the CIF-prefixed one built for settlement
     * lookups.
     */
    public Map<String, NcbsAccountInfo> getNcbsAccSumAndInfoByCif(String cif, SysParamId reqTypeId) throws DraritorException {
        String traceRef = UUID.randomUUID().toString();
        return getNcbsAccSumAndInfoByCif(cif, reqTypeId, traceRef);
    }
    
    /**
     * Combines the paged account summary with a single CIF inquiry: the inquiry supplies join
     * flags for ordinary accounts and the principal and maturity for term deposits.
     */
    public Map<String, NcbsAccountInfo> getNcbsAccSumAndInfoByCif(String cif, SysParamId reqTypeId, String traceRef) throws DraritorException {
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][BEGIN] getNcbsAccSumAndInfoByCif({}, {}, {})",traceRef, cif, reqTypeId, traceRef);
        }
        NCBSAPIRequestEngine ncbsRequestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestEngine");
        // These lookups and the term-deposit type read sit outside the try block, so an exception
        // raised here reaches the caller without being wrapped.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        CurrencyEngine currencyEngine = (CurrencyEngine) ContextHelper.getApplicationContext().getBean("currencyEngine");
        SysParam sysParamTypeIdTD = referenceLookupEngine.getSysParamById(SysParamId.TYPE_ID_TD_DANAMON);

        // Account type value that marks a term deposit; summary records with this type take their
        // balance and due date from the inquiry.
        String accTypeTD = sysParamTypeIdTD.getParamValue();
        Map<String, NcbsAccountInfo> result = new HashMap<>();

        try {
            NcbsCifSysParam sysParam = sysParamValidation(reqTypeId);

            // START - get account list from CIF Inq
            JSONObject jsonObjCifInq = new JSONObject();
            // The inquiry is sent with a fixed typeId and the CIF, without leading zeros, as
            // acctId.
            jsonObjCifInq.put("typeId", "90");
            jsonObjCifInq.put("acctId", StringUtils.stripStart(cif, "0"));

            // This call does not pass traceRef, unlike the summary requests.
            ResponseEntity<JSONObject> responseEntityCifInq = ncbsRequestEngine.sendRequest(BdiServiceType.CIF_INQUIRY,
                    sysParam.serviceCodeCifInq, sysParam.apiUrlCifInq,
                    HttpMethod.POST, jsonObjCifInq);
            JSONObject responseMapCifInq = responseEntityCifInq.getBody();
            String responseCodeStatusCifInq = (String) responseMapCifInq.get("responseCode");

            // The data block is converted to NcbsCustomerInfo before the response code is checked.
            NcbsCustomerInfo responseDataCIfInq = new ObjectMapper().convertValue(responseMapCifInq.get("data"), NcbsCustomerInfo.class);
            List<NcbsAccountList> accountListInq = null; 
            
            // A non-success inquiry does not stop the method: accountListInq stays null and the
            // summary accounts are returned without join flags or term-deposit overrides.
            if (SUCCESS_CODE.equals(responseCodeStatusCifInq)) {
                NcbsCustomerInfo customerInfoData = responseDataCIfInq;
                // Only the first CIF info entry is consulted for the account list.
                NcbsCifInfo customerInfo = customerInfoData.getCifInfo().get(0);
                // An empty account list is treated the same as a missing one and leaves
                // accountListInq null.
                if (customerInfo != null && customerInfo.getAcctList() != null && !customerInfo.getAcctList().isEmpty()) {
                    accountListInq = customerInfo.getAcctList();
                }
            }
            // END - get account list from CIF Inq
            
            Date userRefNoTime = new Date();

            String nextRecord = "N";
            String matchedRecord = "";

            boolean isNextRecord = true;
            while (isNextRecord) {
                Map<String, Object> acctSummRq = new HashMap<>();
                acctSummRq.put("cifId", StringUtils.stripStart(cif, "0"));
                acctSummRq.put("acctType", sysParam.accountType);
                
                Map<String, Object> pagingCtrl = new HashMap<>();
                pagingCtrl.put("maxRec", sysParam.maxRecord);
                pagingCtrl.put("nextRec", nextRecord);
                pagingCtrl.put("matchedRec", matchedRecord);
                
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("acctSummRq", acctSummRq);
                jsonObj.put("recCtrIn", pagingCtrl);

                ResponseEntity<JSONObject> responseEntity = ncbsRequestEngine.sendRequest(BdiServiceType.CIF_SUM, 
                        sysParam.serviceCode, sysParam.apiUrl, 
                        HttpMethod.POST, jsonObj, traceRef);
                JSONObject responseMap = responseEntity.getBody();
                String responseCodeStatus = (String) responseMap.get("responseCode");

                Map<String, Object> responseData = new ObjectMapper().convertValue(responseMap.get("data"), Map.class);
                Map<String, Object> acctSummRs = (Map<String, Object>) responseData.get("acctSummRs");

                userRefNoTime = DateUtils.addSeconds(userRefNoTime, 1);
                userRefNoTime = DateUtils.addMilliseconds(userRefNoTime, 1);

                if (SUCCESS_CODE.equals(responseCodeStatus)) {
                    List<Map<String, Object>> listAccounts = (List<Map<String, Object>>) acctSummRs.get("acctRec");

                    for (Map<String, Object> listAccount : listAccounts) {
                        Map<String, Object> account = (Map<String, Object>) new ObjectMapper().convertValue(listAccount, Map.class);

                        String accountNo = (String) account.get("mcaAcct");
                        String realAccountNo = (String) account.get("acctId");
                        // This method reads balance2, while getNcbsSettlementAccountByCif reads
                        // balance1.
                        String balance = (String) account.get("balance2");
                        String accountStatus = (String) account.get("acctStatus");
                        String currencyNumCode = (String) account.get("curCode");
                        String accType = (String) account.get("acctType");
                        String dueDate = (String) account.get("dueDate");
                        // Fallback alphabetic code used when the numeric currency code is not
                        // found by currencyEngine.
                        String currencyCode = "XXX";

                        accountNo = !StringUtil.isNullStr(accountNo) ? accountNo.trim() : accountNo;
                        balance = !StringUtil.isNullStr(balance) ? balance.trim() : balance;
                        accountStatus = !StringUtil.isNullStr(accountStatus) ? accountStatus.trim() : accountStatus;
                        currencyNumCode = !StringUtil.isNullStr(currencyNumCode) ? currencyNumCode.trim() : currencyNumCode;
                        accType = !StringUtil.isNullStr(accType) ? accType.trim() : accType;
                        dueDate = !StringUtil.isNullStr(dueDate) ? dueDate.trim() : dueDate;
                        realAccountNo = !StringUtil.isNullStr(realAccountNo) ? realAccountNo.trim() : realAccountNo;

                        // Converts the numeric currency code from the summary into the alphabetic
                        // code stored on the account.
                        Currency currency = currencyEngine.selectCurrencyByNumericCode(currencyNumCode);
                        if(currency != null){
                            currencyCode = currency.getCurrencyCode();
                        }

                        NcbsAccountInfo accountInfo = new NcbsAccountInfo();
                        accountInfo.setAccountNo(accountNo);
                        accountInfo.setBalance(new BigDecimal(formatBalanceMCA(balance)));
                        accountInfo.setAccountStatus(accountStatus);
                        accountInfo.setCurrencyCode(currencyCode);
                        accountInfo.setAccountType(accType);
                        accountInfo.setDueDate(dueDate);
                        accountInfo.setRealAccountNo(realAccountNo);
                        // FALSE is the default; it changes only when the inquiry lists this
                        // account and the account is not a term deposit.
                        accountInfo.setAccountJoin(Boolean.FALSE);
                                                
                        if(accountListInq != null && !accountListInq.isEmpty()) {
                            NcbsAccountList facility = null;
                            String finalRealAccountNo = realAccountNo;
                            
                            if (logger.isDebugEnabled()) {
                                logger.debug("[{}][DATA] finalRealAccountNo: {}, accType: {}", traceRef, finalRealAccountNo, accType);
                            }
                            // Matches the inquiry entry by its trimmed account number against the
                            // summary acctId, taking the first match; accounts with no match keep
                            // their summary values.
                            facility = accountListInq.stream()
                                    .filter(acc -> acc.getAcctNo().trim().equals(finalRealAccountNo))
                                    .findFirst().orElse(null);
                            
                            if(facility != null){
                                // For non-term-deposit accounts, the join flag becomes TRUE only
                                // for "Y" in any case; a null or any other flag gives FALSE.
                                if(!accTypeTD.equals(accType)){
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("[{}][DATA] facility.getAcctJoinFlag(): {}", traceRef, facility.getAcctJoinFlag());
                                    }
                                    String acctJoinFlag = facility.getAcctJoinFlag() == null ? "N" : facility.getAcctJoinFlag();
                                    Boolean acctJoin = acctJoinFlag.equalsIgnoreCase("Y") ? Boolean.TRUE : Boolean.FALSE;
                                    accountInfo.setAccountJoin(acctJoin);
                                }else{
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("[{}][DATA] facility.getAcctPrincipalBal(): {}, facility.getAcctMaturityDat(): {}", traceRef, facility.getAcctPrincipalBal(), facility.getAcctMaturityDat());
                                    }
                                    // A term deposit found in the inquiry needs both principal
                                    // balance and maturity date; when both are present they
                                    // replace the summary balance and due date.
                                    if (!StringUtil.isNullStr(StringUtil.nullStr(facility.getAcctPrincipalBal())) && !StringUtil.isNullStr(StringUtil.nullStr(facility.getAcctMaturityDat()))) {
                                        String acctPrincipalBal = !StringUtil.isNullStr(facility.getAcctPrincipalBal()) ? facility.getAcctPrincipalBal().trim() : facility.getAcctPrincipalBal();
                                        String acctMaturityDat = !StringUtil.isNullStr(facility.getAcctMaturityDat()) ? facility.getAcctMaturityDat().trim() : facility.getAcctMaturityDat();
                                        // The principal is parsed directly, without
                                        // formatBalanceMCA, so it is taken as plain decimal text;
                                        // a value that cannot be parsed fails the whole call.
                                        accountInfo.setBalance(new BigDecimal(acctPrincipalBal));
                                        accountInfo.setDueDate(acctMaturityDat);
                                    }else{
                                        // A matched term deposit that lacks either value is
                                        // skipped and left out of the result, while unmatched term
                                        // deposits stay in it with their summary values.
                                        continue;
                                    }
                                }
                            }
                        }
                        
                        // As in the settlement method, entries are keyed by acctId and a repeated
                        // id replaces the earlier entry.
                        result.put(realAccountNo, accountInfo); 
                    }

                    // Paging works the same way as in getNcbsSettlementAccountByCif: the loop
                    // continues until nextRec comes back as "N".
                    Map<String, Object> pagingResponseData = new ObjectMapper().convertValue(acctSummRs.get("recCtrOut"), Map.class);
                    nextRecord = (String) pagingResponseData.get("nextRec");
                    matchedRecord = (String) pagingResponseData.get("matchedRec");
                    isNextRecord = !"N".equals(nextRecord);
                }else {
                    logger.error("CIF Summary response code_status: {}", responseCodeStatus);
                    
                    // As above, a missing message becomes the text "null", so the code-only
                    // message is used only for an empty message.
                    String responseMessage = String.valueOf(responseMap.get("responseMessage"));
                    
                    Map<String, Object> statusProv = (Map<String, Object>) responseMap.get("subStatusProvider");
                    String statusDesc = statusProv != null ? (String) statusProv.get("statusDesc") : "";
                    
                    if (!responseMessage.isEmpty()) {
                        if (!statusDesc.isEmpty()) {
                            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), responseMessage + ": " + statusDesc);
                        } else {
                            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), responseMessage);
                        }
                    } else {
                        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "CIF Summary response code_status: " + responseCodeStatus);
                    }
                }

            }
        } catch (Exception ex) {
            // Rejections of the response code, failures of the inquiry conversion and parse errors
            // all end here; the map is cleared and the exception is rethrown wrapped.
            logger.error("[{}][ERROR] {}", traceRef, ex.getMessage(), ex);
            result.clear();
            if (logger.isDebugEnabled()) {
                // The END trace is also logged on the failure path, so every BEGIN has a matching
                // END in debug logs.
                logger.debug("[{}][END] getNcbsAccSumAndInfoByCif({}, {}, {})", traceRef, cif, reqTypeId, traceRef);
            }
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        // The full result map is logged only when debug logging is enabled.
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][RETURN] result: {}", traceRef, result);
            logger.debug("[{}][END] getNcbsAccSumAndInfoByCif({}, {}, {})", traceRef, cif, reqTypeId, traceRef);
        }
        return result;
    }

    /**
     * Loads the NCBS category once and picks each value by id, first match wins. Each missing
     * parameter throws a DraritorException with its own message. All parameters are required,
     * including the inquiry ones, even for the caller that never makes the inquiry call.
     */
    private static NcbsCifSysParam sysParamValidation(SysParamId reqTypeId) throws DraritorException {
        // One category query returns every NCBS parameter; each setting below is then picked from
        // that list in memory.
        SysParamEngine sysParamEngine = (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
        List<SysParam> sysPars = sysParamEngine.listSysParamByCategory(NCBS);

        // Parameters are matched by comparing ids with equals, and the first entry with a matching
        // id is used.
        SysParam sysParSecretKey = sysPars.stream()
                .filter(o -> o.getId().equals(SysParamId.NCBS_SIGNATURE_SECRET_KEY.getId()))
                .findFirst().orElse(null);
        if (sysParSecretKey == null) {
            logger.error("NCBS - SIGNATURE_SECRET_KEY not set in system parameter.");
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Signature Secret Key is not set in system parameter.");
        }
        String secretKey = sysParSecretKey.getParamValue();

        SysParam sysParBdiKey = sysPars.stream()
                .filter(o -> o.getId().equals(SysParamId.NCBS_BDI_KEY.getId()))
                .findFirst().orElse(null);
        if (sysParBdiKey == null) {
            logger.error("NCBS - BDI_KEY not set in system parameter.");
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "BDI Key is not set in system parameter.");
        }
        String bdiKey = sysParBdiKey.getParamValue();

        SysParam sysParBdiChn = sysPars.stream()
                .filter(o -> o.getId().equals(SysParamId.NCBS_BDI_CHANNEL.getId()))
                .findFirst().orElse(null);
        if (sysParBdiChn == null) {
            logger.error("NCBS - BDI_CHANNEL not set in system parameter ");
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "BDI Channel is not set in system parameter");
        }
        String bdiChannel = sysParBdiChn.getParamValue();

        SysParam apiUrlSysParam = sysPars.stream()
                .filter(o -> o.getId().equals(SysParamId.CIF_SUM_URL.getId()))
                .findFirst().orElse(null);
        if (apiUrlSysParam == null) {
            logger.error("NCBS - CIF_SUM not set in system parameter.");
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "CIF Summary API URL is not set in system parameter.");
        }
        String apiUrl = apiUrlSysParam.getParamValue();

        SysParam serviceCodeParam = sysPars.stream()
                .filter(o -> o.getId().equals(SysParamId.CIF_SUM_SERVICE_CODE.getId()))
                .findFirst().orElse(null);
        if (serviceCodeParam == null) {
            logger.error("API - SERVICE CODE not set in system parameter ");
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "CIF Summary service code is not set in system parameter");
        }
        String serviceCode = serviceCodeParam.getParamValue();

        SysParam pagingCtrlParam = sysPars.stream()
                .filter(o -> o.getId().equals(SysParamId.PAGING_CTRL_DANAMON.getId()))
                .findFirst().orElse(null);
        if (pagingCtrlParam == null) {
            logger.error("API - PAGING_CTRL not set in system parameter");
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "CIF Summary paging ctrl is not set in system parameter");
        }
        // The page size is kept as text and sent unchanged as maxRec.
        String maxRecord = pagingCtrlParam.getParamValue();
        
        SysParam typeIdParam = sysPars.stream()
                .filter(o -> o.getId().equals(reqTypeId.getId()))
                .findFirst().orElse(null);
        if (typeIdParam == null) {
            logger.error("API - TYPE ID not set in system parameter ");
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "CIF Summary type id is not set in system parameter");
        }
        String accountType = typeIdParam.getParamValue();
        
        // CIF INQ
        SysParam apiUrlCifInqSysParam = sysPars.stream()
                .filter(o -> o.getId().equals(SysParamId.CIF_INQUIRY_URL.getId()))
                .findFirst().orElse(null);
        if (apiUrlCifInqSysParam == null) {
            logger.error("NCBS - CIF_INQUIRY_URL not set in system parameter.");
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "CIF Inquiry API URL is not set in system parameter.");
        }
        String apiUrlCIfInq = apiUrlCifInqSysParam.getParamValue();
        
        SysParam serviceCodeCifInqParam = sysPars.stream()
                .filter(o -> o.getId().equals(SysParamId.CIF_INQUIRY_SERVICE_CODE.getId()))
                .findFirst().orElse(null);
        if (serviceCodeCifInqParam == null) {
            logger.error("API - SERVICE CODE not set in system parameter ");
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), "Service code CIF INQ is not set in system parameter");
        }
        String serviceCodeCifInq = serviceCodeCifInqParam.getParamValue();
        
        // All arguments are strings passed by position, so swapping two of them still compiles;
        // keep the order the same as the constructor's parameter list.
        return new NcbsCifSysParam(secretKey, bdiKey, bdiChannel, apiUrl, accountType, serviceCode, maxRecord, apiUrlCIfInq, serviceCodeCifInq);
    }

    /**
     * Immutable holder for the settings resolved by sysParamValidation, created only there and
     * read by both lookup methods.
     */
    private static class NcbsCifSysParam {
        public final String secretKey;
        public final String bdiKey;
        public final String bdiChannel;
        public final String apiUrl;
        public final String accountType;
        public final String serviceCode;
        public final String maxRecord;
        public final String apiUrlCifInq;
        public final String serviceCodeCifInq;
        
        /**
         * Plain positional constructor; each argument is stored as given, without any checks.
         */
        public NcbsCifSysParam(String secretKey, String bdiKey, String bdiChannel, String apiUrl, String accountType, String serviceCode, String maxRecord, String apiUrlCifInq, String serviceCodeCifInq) {
            this.secretKey = secretKey;
            this.bdiKey = bdiKey;
            this.bdiChannel = bdiChannel;
            this.apiUrl = apiUrl;
            this.accountType = accountType;
            this.serviceCode = serviceCode;
            this.maxRecord = maxRecord;
            this.apiUrlCifInq = apiUrlCifInq;
            this.serviceCodeCifInq = serviceCodeCifInq;
        }
    }
}
