/*
 * Collects the inputs for a switching-fee reconciliation report for one investment manager and one
 * product. On compose it sets both date boxes to today and fills the manager list from the
 * reference lookup engine. Choosing a different manager clears the product name. The product popup
 * is limited to the selected manager when one is selected, and it returns its choice through
 * doAfterSelectProduct, which puts the name in the text box and the id in productId. getReportName
 * validates the dates and the product name and returns null on failure; getReportParameter sends
 * the dates, the manager id when one is selected, and productId while a name is shown.
 */
package draritor.avantrade.ut.web.report.feereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.web.product.controller.UTTransactionSearchProductPopupCallerInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTSwitchingFeeReconciliationReportComposer extends CommonReportComposer implements UTTransactionSearchProductPopupCallerInterface {
    
    private Window             winUTSwitchingFeeReconciliationReport;
    private Listbox            cmbInvManager;
    private Textbox            txtProductName;
    private DateboxRefined     dtDateFrom;
    private DateboxRefined     dtDateTo;
    private Label              errDateFromEmpty;
    private Label              errDateToEmpty;
    private Label              errProductEmpty;
    
    /**
     * Manager from the last handled selection, compared against each new selection.
     */
    private UUID               invManagerId;
    /**
     * Id of the last product returned by the popup. Clearing the name does not reset it, so
     * getReportParameter sends it only while the text box is non-empty.
     */
    private UUID               productId;
    private SimpleDateFormat   sdf                     = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
    private static final Logger logger                  = LogManager.getLogger(UTSwitchingFeeReconciliationReportComposer.class);
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        dtDateFrom.setFormat("dd/MM/yyyy");
        dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));
        dtDateTo.setFormat(ResourceHelper.getUtResource("date.format"));
        dtDateTo.setValue(DateUtil.getDateOnly(new Date()));
        loadInvManager();
    }
    
    /**
     * Each manager becomes an item labelled with its full name and valued with its id; no
     * placeholder item is added.
     */
    private void loadInvManager() throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<InvestmentManager> invManagerList = engineRef.getInvestmentManagers();
        for (InvestmentManager invManager : invManagerList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(invManager.getFullName());
            listitem.setValue(invManager.getInvManagerId());
            listitem.setParent(cmbInvManager);
        }
    }
    
    public void onSelect$cmbInvManager(Event e) throws DraritorException {
        try {
            // a product chosen for another investment manager no longer applies
            if (invManagerId == null || invManagerId != cmbInvManager.getSelectedItem().getValue()) {
                txtProductName.setValue("");
            }
            // The cast relies on item values being the UUIDs set in loadInvManager. Any exception
            // here is ignored, which leaves invManagerId as it was.
            invManagerId = (UUID) cmbInvManager.getSelectedItem().getValue();
        } catch (Exception e1) {}
        
    }
    
    public void onClick$btnProductSearch() throws DraritorException {
        Map<String, Object> args = new HashMap<String, Object>();
        try {
            Product product = new Product();
            args.put("object", product);
            args.put("caller", this);
            args.put("filter", "byInvManager");
            // An index of -1 means no manager is selected, and then the popup gets no manager id
            // to filter on.
            if (cmbInvManager.getSelectedIndex() != -1) {
                args.put("invManagerId", cmbInvManager.getSelectedItem().getValue());
            }
            Component c = (Window) Executions.createComponents(
                    ResourceHelper.getUtResource("zul.UTProductSearchProductPopup"), winUTSwitchingFeeReconciliationReport.getParent(), args);
            ((Window) c).doModal();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }
    
    @Override
    public void doAfterSelectProduct(Product product) {
        // A product with a null name is ignored, so the previous name and id stay in place.
        if (product.getProductName() != null) {
            txtProductName.setValue(product.getProductName());
            productId = product.getProductId();
        }
    }
    
    public String getReportName() {
        if (doValidateReport()) {
            return ResourceHelper.getUtResource("report.ut_switching_fee_reconciliation");
        } else {
            return null;
        }
    }
    
    /**
     * Whether a product is present is judged by the text box, not by productId.
     */
    private boolean doValidateReport() {
        boolean flag = true;
        
        if (ComponentValidation.isEmptyDatebox(dtDateFrom, errDateFromEmpty)
                || ComponentValidation.isEmptyDatebox(dtDateTo, errDateToEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyTextbox(txtProductName, errProductEmpty)) {
            flag = false;
        }
        return flag;
    }
    
    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("p_date_from", sdf.format(dtDateFrom.getValue()));
        param.put("p_date_to", sdf.format(dtDateTo.getValue()));
        // The manager id is sent only when an item is selected and its value is non-null.
        if (cmbInvManager.getSelectedIndex() != -1 && cmbInvManager.getSelectedItem().getValue() != null) {
            param.put("p_inv_manager_id", cmbInvManager.getSelectedItem().getValue());
        }
        // The name check keeps a productId that is left over after a manager change from being
        // sent.
        if (txtProductName.getValue() != null && !txtProductName.getValue().isEmpty()) {
            param.put("p_product_id", productId);
        }
        logger.info("param: " + param);
        return param;
    }
}
