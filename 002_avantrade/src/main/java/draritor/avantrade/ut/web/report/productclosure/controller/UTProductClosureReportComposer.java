/*
 * Drives the product closure report screen. It defaults the transaction date to today, fills the
 * product list from the reference lookup engine including inactive products, and turns the chosen
 * date and optional product into report parameters. Both getReportName and getReportParameter
 * depend on the date being set: without it the name is null and the parameter map is empty.
 */
package draritor.avantrade.ut.web.report.productclosure.controller;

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

public class UTProductClosureReportComposer extends CommonReportComposer {
    private static final long serialVersionUID = -4252850410762914651L;
    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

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
     * load list product, including inactive products
     * @throws DraritorException
     */
    private void loadProductCode() throws DraritorException {
        // The engine is fetched from the application context on each call rather than kept in a
        // field. The list items hold product ids, not product codes.
        UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        List<Product> productList = engineRef.getProductsIncludeInactive();
        for (Product product : productList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(product.getProductName());
            listitem.setValue(product.getProductId());
            listitem.setParent(cmbProductName);
        }
    }

    public String getReportName() {
        if (dtTransactionDate.getValue() != null) {
            return ResourceHelper.getUtResource("report.ut_product_closure");
        }

        return null;
    }

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<>();
		if (dtTransactionDate.getValue() != null) {
	        if (ComponentValidation.isSelected(cmbProductName)) {
	            // The product filter is optional. The stored id is sent with hyphens removed and
	            // upper-cased, so "ab-12-cd" becomes "AB12CD".
	            param.put("productId", cmbProductName.getSelectedItem().getValue().toString().replace("-", "").toUpperCase());
	        }
	        // The display date pattern is passed alongside the date string, which itself is
	        // formatted with sdf's parameter pattern.
	        param.put("p_dateFormat", FormatterUtil.getDateFormat());
	        param.put("productClosureDate", sdf.format(dtTransactionDate.getValue()));
		}
		return param;
	}
}
