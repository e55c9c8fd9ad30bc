/*
 * Backs a report form where the user picks a transaction date and, optionally, a product, and
 * turns those choices into the report name and parameter map used by the inherited
 * CommonReportComposer machinery. doAfterCompose runs first: it sets the date box display format,
 * defaults the date to today with the time removed, and fills the product list from the
 * UTReferenceLookupEngine bean. getReportName and getReportParameter both depend on the date box,
 * so a cleared date gives a null name and an empty parameter map.
 */
package draritor.avantrade.ut.web.report.batchordersummary.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

/**
 * @Class Name
 *            {@code UTBatchOrderSummaryRedemptionReportComposer}
 * @Description
 *            This class is controller for UT Batch Order Summary Redemption
 *            Report
 * 
 */
public class UTBatchOrderSummaryRedemptionReportComposer extends
		CommonReportComposer {

	private static final long serialVersionUID = -8546918935555777365L;
	/**
	 * Pattern for the p_trx_date text comes from its own resource key, separate from the display
	 * format set on the date box.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getUtResource("report.date.param.format"));

	private Listbox cmbProductName;
	private DateboxRefined dtTransactionDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));

		loadProductCode();
	}

	/**
	 * One Listitem per product, labelled with the name but valued with the code, so p_product_name
	 * actually receives the product code.
	 */
	private void loadProductCode() throws DraritorException {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<Product> productList = engineRef.getProducts();
		for (Iterator<Product> it = productList.iterator(); it.hasNext();) {
			Product product = it.next();
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
	}

	public String getReportName() {
		// With no date chosen the report name is null.
		if (dtTransactionDate.getValue() != null) {
			return ResourceHelper
					.getUtResource("report.ut_batch_order_summary_redemption");
		}
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		if (dtTransactionDate.getValue() != null) {
			// Product is optional: with nothing selected the key is left out of the map rather
			// than set to null.
			if (ComponentValidation.isSelected(cmbProductName))
				param.put("p_product_name", cmbProductName.getSelectedItem()
						.getValue());
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			// The date is sent as text in the sdf pattern, while p_dateformat carries the display
			// pattern alongside it.
			param.put("p_trx_date",
					sdf.format(dtTransactionDate.getValue()));
		}
		return param;
	}
}
