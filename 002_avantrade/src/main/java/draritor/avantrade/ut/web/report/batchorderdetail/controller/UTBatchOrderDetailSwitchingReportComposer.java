/*
 * Supplies the switching batch order detail report with its name and parameters from a
 * transaction-date picker and a product list box. doAfterCompose formats the picker, defaults it
 * to today and fills the list from the UTReferenceLookupEngine bean's products before any getter
 * runs. A cleared date gives a null report name and an empty map.
 */
package draritor.avantrade.ut.web.report.batchorderdetail.controller;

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
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTBatchOrderDetailSwitchingReportComposer extends CommonReportComposer {
	private static final long serialVersionUID = -4252850410762914651L;
	/**
	 * Formats p_trx_date with the report.date.param.format pattern.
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
	 * Every product becomes an item labelled with its name and holding its code, so the selected
	 * code is what reaches the report.
	 */
	private void loadProductCode() throws DraritorException {
		final UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		final List<Product> productList = engineRef.getProducts();
		for (final Product product : productList) {
			final Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
	}

	public String getReportName() {
		if (dtTransactionDate.getValue() != null) {
			return ResourceHelper.getUtResource("report.ut_batch_order_detail_switching");
		} else {
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		if (dtTransactionDate.getValue() != null) {
			// The product code goes in as p_product_code, so the report must declare that key. The
			// other parameters are added whether or not a product is chosen.
			if(ComponentValidation.isSelected(cmbProductName)){
				param.put("p_product_code", cmbProductName.getSelectedItem().getValue());
			}
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
		}
		return param;
	}
}
