/*
 * Turns a customer's account master rows, found by CIF, into SettlementAccount objects. Currency,
 * branch and product codes are translated through the currency, branch and reference lookup DAOs.
 * The DAO beans come from the application context on each call, and any failure becomes a
 * DraritorException with ERROR_MANAGER.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.BdMisChAcctMastDAO;
import draritor.avantrade.foundation.model.dao.BranchDAO;
import draritor.avantrade.foundation.model.dao.CurrencyDAO;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.BdMisChAcctMast;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BdMisChAcctMastEngine extends CommonEngine {
	private static final Logger logger = LogManager.getLogger(BdMisChAcctMastEngine.class);
	/**
	 * Overwritten from the application context on every call, before it is used.
	 */
	private BdMisChAcctMastDAO bdMisChAcctMastDAO;
	
	public List<SettlementAccount> selectSettlementAcctMISByCIF(String cif) throws DraritorException{
		List<SettlementAccount> resultSettlementAccounts = new ArrayList<SettlementAccount>();
		try{
			bdMisChAcctMastDAO =(BdMisChAcctMastDAO) ContextHelper.getApplicationContext().getBean("bdMisChAcctMastDao");
			// The CIF string must parse as a long, or NumberFormatException is thrown and wrapped
			// as ERROR_MANAGER. When there are no rows the method returns an empty list rather
			// than null, and the lookup DAOs are never fetched.
			List<BdMisChAcctMast> listBdMisChAcctMasts = bdMisChAcctMastDAO.getBdMisChAcctMastByCIF(Long.parseLong(cif));
			if(listBdMisChAcctMasts != null && listBdMisChAcctMasts.size() > 0){
				CurrencyDAO currencyDAO = (CurrencyDAO) ContextHelper.getApplicationContext().getBean("CurrencyDAO");
				BranchDAO branchDAO = (BranchDAO) ContextHelper.getApplicationContext().getBean("BranchDAO");
				ReferenceLookupDAO referenceLookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
				for(BdMisChAcctMast acct : listBdMisChAcctMasts){
					SettlementAccount account = new SettlementAccount();
					account.setStlAccountNo(acct.getCOD_ACCT_NO());
					account.setHolderName(acct.getNAM_CUST_SHRT());
					// Numeric currency and branch codes go through StringUtil.padZeros with widths
					// 3 and 5 before lookup. A missing currency makes getCurrencyCode throw and
					// aborts the whole call, while a missing branch only leaves the bank branch
					// unset.
					Currency currency = currencyDAO.selectCurrencyByNumericCode(StringUtil.padZeros(acct.getCOD_CCY().toString(), 3));
					account.setCurrencyCode(currency.getCurrencyCode());
					LookupDetail lookupAccType = null;
					// Product type L maps to the SAV account-type lookup and A maps to CUR. Any
					// other type leaves the account type null.
					if(acct.getCOD_TYP_PROD().equals("L")){
						lookupAccType = referenceLookupDAO.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_TYPE, "SAV");
					}else if(acct.getCOD_TYP_PROD().equals("A")){
						lookupAccType = referenceLookupDAO.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_TYPE, "CUR");
					}
					account.setAccountType(lookupAccType != null ? lookupAccType.getLookupDtlId() : null);
					Branch branch = branchDAO.selectBranchByCode(StringUtil.padZeros(acct.getCOD_CC_BRN().toString(), 5));
					if(branch != null){
						account.setBankBranch(branch.getBranchId());
					}
					// Joint flag Y gives holder type -1, otherwise 0. Close flag Y gives status 0,
					// otherwise -1, so an open account carries -1.
					account.setHolderType((short) (acct.getFLG_JOINT_ACCT().equals("Y") ? -1 : 0));
					account.setAccountStatus((short) (acct.getFLG_ACCT_CLOSE().equals("Y") ? 0 : -1));
					resultSettlementAccounts.add(account);
				}
			}
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return resultSettlementAccounts;
	}
}
