/*
 * Collects parameters for the redemption STG batch order detail report from a transaction-date
 * picker and a product list box. doAfterCompose formats the picker, sets it to today and loads the
 * list from the TransactionEngine registered as UTTransactionEngine, which must happen before the
 * getters run. When the date is cleared, getReportName gives null and getReportParameter gives an
 * empty map.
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

public class UTBatchOrderDetailSTGReportComposer extends CommonReportComposer {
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
     * Rows come from listProductIdSTG, and each becomes an item labelled with getProduct_name and
     * valued with getMf_id, so the mf_id, not the name, is sent as p_product_name. An empty result
     * leaves the box without items, and the report then gets no product filter.
     */
    private void loadProductCode() throws DraritorException {
    	final TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                 .getApplicationContext().getBean("UTTransactionEngine");
    	List<TransactionSTG> list = transactionEngine.listProductIdSTG();
         for (TransactionSTG trans : list) {
             Listitem listitem = new Listitem();
             listitem.setLabel(trans.getProduct_name());
             listitem.setValue(trans.getMf_id());
             listitem.setParent(cmbProductName);
         }
    }

    public String getReportName() {
        if (dtTransactionDate.getValue() != null) {
            return ResourceHelper.getUtResource("report.ut_batch_order_detail_redemption_stg");
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        if (dtTransactionDate.getValue() != null) {
            // Only a selected item contributes a product; with the date set and nothing picked,
            // the map holds just p_dateformat and p_trx_date.
            if(ComponentValidation.isSelected(cmbProductName)){
                param.put("p_product_name", cmbProductName.getSelectedItem().getValue());
            }
            param.put("p_dateformat", FormatterUtil.getDateFormat());
            param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
        }
        return param;
    }
}
