/*
 * Drives the parameters of the subscription batch order detail report from a transaction-date
 * picker and a product list box. doAfterCompose formats the picker, defaults it to today and loads
 * every product from the UTReferenceLookupEngine bean, so the getters rely on it having run. A
 * cleared date makes getReportName return null and getReportParameter return an empty map.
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

public class UTBatchOrderDetailSubscriptionReportComposer extends CommonReportComposer {
    private static final long serialVersionUID = 1850968947894730499L;
    private SimpleDateFormat sdf = new SimpleDateFormat(
            ResourceHelper.getUtResource("report.date.param.format"));
    private Listbox cmbProductName;
    private DateboxRefined dtTransactionDate;
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The display format comes from FormatterUtil, and the same value is passed to the report
        // as p_dateformat.
        dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
        dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
        loadProductCode();
    }
    
    /**
     * Labels each item with the product name but stores the product code as its value, so the code
     * is what getReportParameter sends. An empty product list leaves the box empty, and no product
     * can be chosen.
     */
    private void loadProductCode() throws DraritorException {
        final UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("UTReferenceLookupEngine");
        List<Product> productList = engineRef.getProducts();
        for (Product product : productList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(product.getProductName());
            listitem.setValue(product.getProductCode());
            listitem.setParent(cmbProductName);
        }
    }

    public String getReportName() {
        if (dtTransactionDate.getValue() != null) {
            return ResourceHelper.getUtResource("report.ut_batch_order_detail_subscription");
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        if (dtTransactionDate.getValue() != null) {
            // The product is optional: for a set date and no selection, only p_dateformat and
            // p_trx_date are put.
            if(ComponentValidation.isSelected(cmbProductName)){
                param.put("p_product_name", cmbProductName.getSelectedItem().getValue());
            }
            param.put("p_dateformat", FormatterUtil.getDateFormat());
            param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
        }
        return param;
    }

}
