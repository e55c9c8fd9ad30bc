/*
 * Decides whether a customer, given by CIF, may make a unit trust transaction with respect to tax
 * accounts. The method first reads the unit trust tax-account rule from the reference lookup
 * engine. Only when that rule is REQUIRED does it ask the customer engine whether the customer has
 * a tax account. If not, it shows an error message box and returns false; otherwise it returns
 * true.
 */
package draritor.avantrade.ut.web.util;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.TaxAccountValidation;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Messagebox;

public class CommonValidation {

	private static final Logger log = LogManager.getLogger(CommonValidation.class);

	public static boolean validateTaxAccount(String CIF) {

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		TaxAccountValidation taxAccountValidation = null;
		try {
			// The lookup value is parsed as a Short code; if the lookup throws, the error is only
			// logged and the validation stays null, so the check below is skipped and true is
			// returned.
			taxAccountValidation = TaxAccountValidation.getValidation(Short
					.valueOf(referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.TAX_ACCOUNT, "UNIT_TRUST")
					.getLookupValue()));
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		// check whether the customer must have a tax account for unit trust transactions
		if (taxAccountValidation == TaxAccountValidation.REQUIRED) {
			CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext()
					.getBean("customerEngine");

			// Starts as false, so an exception from the customer engine is treated as having no
			// tax account and blocks the transaction.
			boolean isHave = false;
			try {
				isHave = customerEngine.validateTaxAccount(CIF);
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
			if (!isHave) {
				try {
					Messagebox.show(CommonFns.getLabel("msg.ut.transaction.nohavetaxaccount"),
							CommonFns.getLabel("error.error"), Messagebox.OK, "z-msgbox z-msgbox-error");
				} catch (InterruptedException e1) {
					log.error(e1.getMessage(), e1);
				}
				return false;
			}
		}
		return true;
	}
}
