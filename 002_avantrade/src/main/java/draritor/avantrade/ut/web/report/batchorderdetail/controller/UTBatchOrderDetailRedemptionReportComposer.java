/*
 * Collects parameters for the batch order detail redemption report from a transaction-date picker
 * and a product list box. doAfterCompose formats the picker, defaults it to today and then fills
 * the list from the UTReferenceLookupEngine bean, so it must run before either getter is used.
 * getReportName and getReportParameter both depend on the date: once it is cleared, the name is
 * null and the parameter map stays empty.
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

public class UTBatchOrderDetailRedemptionReportComposer extends CommonReportComposer {
    private static final long serialVersionUID = -7951349580181598598L;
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
     * Adds one Listitem per product, labelled with its name and holding its code as value, so the
     * code is what later reaches p_product_name. Items are appended, not replaced, so a second
     * call would list every product twice.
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
            return ResourceHelper.getUtResource("report.ut_batch_order_detail_redemption");
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        if (dtTransactionDate.getValue() != null) {
            // A list with no selection adds no product key at all. For example, a set date with no
            // product gives only p_dateformat and p_trx_date.
            if(ComponentValidation.isSelected(cmbProductName)){
                param.put("p_product_name", cmbProductName.getSelectedItem().getValue());
            }
            param.put("p_dateformat", FormatterUtil.getDateFormat());
            param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
        }
        return param;
    }
}
