/*
 * Resolves rule lookup details. The CURRENCY header is answered from the currency engine's active
 * currencies, each turned into a detail whose value is an equality test on the currency code,
 * while any other header is passed to the AVM setup manager. Both methods catch every exception,
 * log it and return null.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.CurrencyEngine;
import draritor.avm.domain.AVMRuleLookupDetail;
import draritor.avm.manager.AVMRuleEvaluationManager;
import draritor.avm.manager.AVMSetupManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AVMRuleResolver  implements Serializable {

	private static final long serialVersionUID = 151561210933307000L;
	
	private static final Logger  logger = LogManager.getLogger(AVMRuleResolver.class);
	
	private static final String CURRENCY_DOMAIN = "CURRENCY";
	
	/*
	 * Active currencies are added to the rule lookup
	 */
	public List<AVMRuleLookupDetail> getAVMRuleLookupDetails(String ruleLookupHeaderId) {
		
		// Stays null, not empty, when the CURRENCY branch finds no active currencies or when any
		// step throws, so callers must check for null.
		List<AVMRuleLookupDetail> ruleLookupDetails = null;
		
		try {
			/*
			 * if the lookupHeaderId is CURRENCY, then the lookup for this will be different ...
			 */
			if (ruleLookupHeaderId.equals(CURRENCY_DOMAIN)){
				CurrencyEngine currencyEngine = (CurrencyEngine)ContextHelper.getApplicationContext().getBean(
						"currencyEngine");
				
				List<Currency> activeCurrencyList = currencyEngine.listActiveCurrency();
				if (null != activeCurrencyList && ! activeCurrencyList.isEmpty())	{
					ruleLookupDetails = new ArrayList<AVMRuleLookupDetail>();
					for (Currency currency: activeCurrencyList)  {
						AVMRuleLookupDetail avmRuleLookupDetail = new AVMRuleLookupDetail();
						avmRuleLookupDetail.setLookupDetailCode(currency.getCurrencyCode());
						avmRuleLookupDetail.setLookupHeaderId(ruleLookupHeaderId);
						avmRuleLookupDetail.setDescription("is using " + currency.getCurrencyName());
						// For code USD this stores the value '==''USD', and the description reads
						// is using followed by the currency name.
						avmRuleLookupDetail.setLookupDetailValue("'==''" + currency.getCurrencyCode() + "'");
						
						ruleLookupDetails.add(avmRuleLookupDetail);
					}
				}
			} else {
				AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean(
						"avmSetupManager");
				
				ruleLookupDetails = avmSetupManager.getRuleLookupDetails(ruleLookupHeaderId);
			}
		}  catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ruleLookupDetails;
	}
	
	public AVMRuleLookupDetail getAVMRuleLookupDetail(String ruleLookupHeaderId,String ruleLookupValue) {
		
		AVMRuleLookupDetail lookupDetail = null;
		
		try {
			// The setup manager is fetched through BasicHelper before the header check, so a
			// failed lookup here ends both branches with null.
			AVMSetupManager avmSetupManager = (AVMSetupManager) BasicHelper
					.getApplicationContext().getBean(
							"avmSetupManager");
			if (ruleLookupHeaderId.equals(CURRENCY_DOMAIN)){
				
				CurrencyEngine currencyEngine = (CurrencyEngine)ContextHelper.getApplicationContext().getBean(
						"currencyEngine");
				
				List<String> parsedLookupValue = AVMRuleEvaluationManager.unwrapSingleQouteMark(ruleLookupValue);
				// The last element of the unwrapped lookup value is taken as the currency code; an
				// empty result throws and null is returned.
				Currency currency = currencyEngine.loadCurrencyDetail(parsedLookupValue.get(parsedLookupValue.size()-1));
				lookupDetail = new AVMRuleLookupDetail();

				// Built the same way as each currency entry in getAVMRuleLookupDetails, so both
				// methods give matching details for one currency.
				lookupDetail.setLookupDetailCode(currency.getCurrencyCode());
				lookupDetail.setLookupHeaderId(ruleLookupHeaderId);
				lookupDetail.setDescription("is using " + currency.getCurrencyName());
				lookupDetail.setLookupDetailValue("'==''" + currency.getCurrencyCode() + "'");
			} else {
				lookupDetail = avmSetupManager.getAVMRuleLookupDetail(ruleLookupHeaderId, ruleLookupValue);
			}
		} catch(Exception ex)	{
			logger.error(ex.getMessage(), ex);
		}
		return lookupDetail;
	}
}
