/*
 * Backs the subscription variant of the batch order summary report form, built the same way as its
 * redemption and switching siblings. doAfterCompose formats the date box, defaults it to today
 * without a time part and loads products from the UTReferenceLookupEngine bean into the list. The
 * chosen date and optional product become the report parameters. Unlike the two siblings, this
 * form sends no p_dateformat entry, only p_product_name and p_trx_date.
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
 *            {@code UTBatchOrderSummarySubscriptionReportComposer}
 * @Description
 *            This class is controller for UT Batch Order Summary Subscription
 *            Report
 * 
 */
public class UTBatchOrderSummarySubscriptionReportComposer extends
		CommonReportComposer {

	private static final long serialVersionUID = 6756427910561716692L;
	/**
	 * Formats the p_trx_date text using the report.date.param.format resource, independent of the
	 * on-screen date format.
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
	 * Each product becomes one item showing its name, with its code as the value read back later.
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
		// The report name is returned only while a date is set; otherwise null.
		if (dtTransactionDate.getValue() != null) {
			return ResourceHelper
					.getUtResource("report.ut_batch_order_summary_subscription");
		}
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		if (dtTransactionDate.getValue() != null) {
			// An unselected product list leaves p_product_name absent from the map.
			if (ComponentValidation.isSelected(cmbProductName))
				param.put("p_product_name", cmbProductName.getSelectedItem()
						.getValue());
			// Date goes in as formatted text, not as a Date object.
			param.put("p_trx_date",
					sdf.format(dtTransactionDate.getValue()));
		}
		return param;
	}
}
