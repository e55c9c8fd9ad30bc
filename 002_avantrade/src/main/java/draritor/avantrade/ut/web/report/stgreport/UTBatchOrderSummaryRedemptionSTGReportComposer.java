/*
 * Drives the redemption batch order summary report screen: on compose it defaults the transaction
 * date to today and fills the product list from the UTTransactionEngine bean, and later supplies
 * the report key and parameters. Both getters depend on the date box: with no date the report name
 * is null and the parameter map stays empty.
 */
package draritor.avantrade.ut.web.report.stgreport;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.TransactionSTG;
import draritor.avantrade.ut.model.engine.TransactionEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTBatchOrderSummaryRedemptionSTGReportComposer extends
CommonReportComposer {
	

	private static final long serialVersionUID = 1L;
	/**
	 * Turns the chosen date into the p_trx_date string, using the pattern held under the
	 * report.date.param.format key.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	
	private Listbox cmbProductName;
	private DateboxRefined dtTransactionDate;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		// The date box shows dates in the application format and starts on today's date from
		// DateUtil.getDateOnly.
		dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
		
		loadProductCode();
	}
	
	private void loadProductCode() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		// Each row becomes an item labelled with its product name but valued with its mf_id, so
		// p_product_name carries the mf_id and not the name.
		List<TransactionSTG> productList = transactionEngine.listProductIdSTG();
		for(TransactionSTG trans : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(trans.getProduct_name());
			listitem.setValue(trans.getMf_id());
			listitem.setParent(cmbProductName);
		}	
	}
	
	
	public String getReportName() {
		if (dtTransactionDate.getValue() == null) {
			return null;
		} else {
			return ResourceHelper.getUtResource("report.ut_batch_order_summary_redemption_stg");
		}
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		if (dtTransactionDate.getValue() != null) {
			// The product filter is optional; p_dateformat and p_trx_date are put whenever a date
			// is set.
			if (ComponentValidation.isSelected(cmbProductName))
				param.put("p_product_name", cmbProductName.getSelectedItem().getValue());
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
		}
		return param;
	}
	
}
