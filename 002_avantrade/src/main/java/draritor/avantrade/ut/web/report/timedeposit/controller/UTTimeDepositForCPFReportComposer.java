/*
 * Backs a filter screen for a time-deposit transaction report. On compose it sets both date
 * pickers to today, reads the application type from a system parameter and fills the product and
 * transaction-type lists. Each change of the customer CIF looks the customer up and, when exactly
 * one customer matches, refills the time-deposit account list from NcbsCifIntegration. The
 * superclass asks getReportName and getReportParameter for the report to run. Both give a usable
 * result only while both dates are set, and they rely on doAfterCompose having filled appType and
 * the lists first.
 */
package draritor.avantrade.ut.web.report.timedeposit.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.NcbsAccountInfo;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.NcbsCifIntegration;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

public class UTTimeDepositForCPFReportComposer extends CommonReportComposer {

    private static final long serialVersionUID = 8414934065237885202L;

    private static final Logger log = LogManager.getLogger(UTTimeDepositForCPFReportComposer.class);

    /**
     * Read once in doAfterCompose from the APPLICATION_TYPE system parameter and passed unchanged
     * to the report as appType; Short.valueOf throws NumberFormatException if that parameter is
     * not numeric.
     */
    private short appType;

    // variable from zul
    private Textbox txtCustomerCif;
    private Textbox txtCustomerName;
    private DateboxRefined dtTransactionDateFrom;
    private DateboxRefined dtTransactionDateTo;
    private Listbox cmbProductName;
    private Listbox cmbTransactionType;
    private Listbox cmbTimeDepositAcc;

    /**
     * Built once per composer from the same resource pattern that is also sent as p_date_format,
     * so p_date_from and p_date_to are written in the pattern the report is told about.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper
        .getUtResource("report.date.param.format"));

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Runs first because the fields below are dereferenced right after it and must already be
        // set.
        super.doAfterCompose(comp);
        dtTransactionDateFrom.setFormat(FormatterUtil.getDateFormat());
        // Both dates start at today with the time part stripped by DateUtil.getDateOnly, so a
        // fresh screen already passes the non-null date checks in getReportName and
        // getReportParameter.
        dtTransactionDateFrom.setValue(DateUtil.getDateOnly(new Date()));

        dtTransactionDateTo.setFormat(FormatterUtil.getDateFormat());
        dtTransactionDateTo.setValue(DateUtil.getDateOnly(new Date()));
        
		final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");        
        appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
        // Products and transaction types are loaded once here; the account list is filled only
        // later, by onChange$txtCustomerCif.
        loadProductCode();
        loadTrxType();
    }

    /**
     * Returns null when either date is empty, the same guard getReportParameter uses.
     */
    public String getReportName() {
    	if (dtTransactionDateFrom.getValue() != null && dtTransactionDateTo.getValue() != null) {	
    		return ResourceHelper.getUtResource("report.ut_timedeposit_cpf");
    	}
        else{
    		return null;
    	}
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        
        if (dtTransactionDateFrom.getValue() != null && dtTransactionDateTo.getValue() != null) {
        	// Only null is filtered out, so an empty string is still sent as p_cif_bank; the name
        	// filter below behaves the same way.
        	if(txtCustomerCif.getValue() != null) {
                param.put("p_cif_bank", txtCustomerCif.getValue());
            }
            
        	if(txtCustomerName.getValue() != null) {
                param.put("p_cust_name", txtCustomerName.getValue());
            }
        	
        	if (ComponentValidation.isSelected(cmbProductName)) {
                param.put("p_product_code", cmbProductName.getSelectedItem().getValue());
            }
        	
        	// The transaction type always gets a value: with nothing selected it falls back to the
        	// subscription code, which is also the only entry loadTrxType offers.
        	if (ComponentValidation.isSelected(cmbTransactionType)) {
                param.put("p_trx_type", cmbTransactionType.getSelectedItem().getValue());
            } else {
            	param.put("p_trx_type", TrxType.SUBSCRIPTION.getCode());
            }
        	
        	// The label is sent rather than the value; for accounts added in
        	// onChange$txtCustomerCif the two are the same account key.
        	if (ComponentValidation.isSelected(cmbTimeDepositAcc)) {
                param.put("p_fund_source_ref_no", cmbTimeDepositAcc.getSelectedItem().getLabel());
            }
        	
        	param.put("p_date_from", sdf.format(dtTransactionDateFrom.getValue()));
            param.put("p_date_to", sdf.format(dtTransactionDateTo.getValue()));
            
    		// p_branch_id is the authenticated principal's context id, not a value picked on
    		// screen.
    		param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
    		param.put("p_date_format", ResourceHelper.getUtResource("report.date.param.format"));
   			param.put("appType", appType);
   			
        }
        // When either date is missing the map comes back empty.
        return param;
    }
    
    /**
     * Each product becomes an item labelled with its name and valued with its code, appended in
     * the order getProducts returns them.
     */
    private void loadProductCode() throws DraritorException {
    	UTReferenceLookupEngine utRefEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
    	List<Product> productList = utRefEngine.getProducts();
        
        for (Product product : productList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(product.getProductName());
            listitem.setValue(product.getProductCode());
            listitem.setParent(cmbProductName);
        }
    }
    
    /**
     * Holds only the subscription description. Its code is recovered by upper-casing the
     * description for TrxType.valueOf, which throws IllegalArgumentException unless that text
     * equals an enum constant name.
     */
    private void loadTrxType() throws DraritorException {
		List<String> trxTypeList = new ArrayList<String>();
		trxTypeList.add(TrxType.SUBSCRIPTION.getDescription());
        
        for (int i = 0; i < trxTypeList.size(); i++) {
            Listitem listitem = new Listitem();
            listitem.setLabel(trxTypeList.get(i));
            listitem.setValue(TrxType.valueOf(trxTypeList.get(i).toUpperCase()).getCode());
            listitem.setParent(cmbTransactionType);
        }
	}
    
    /**
     * Rebuilds the account list on each CIF change: the list is cleared and a please-select item
     * valued "0" is added first, so accounts of a previous customer never remain.
     */
    public void onChange$txtCustomerCif() throws DraritorException {
        cmbTimeDepositAcc.getItems().clear();
        
        Listitem pleaseSelect = new Listitem();
        pleaseSelect.setValue("0");
        pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(cmbTimeDepositAcc);

        if (txtCustomerCif.getValue() != null) {
            TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
            // A null name is searched as an empty string; the remaining arguments are fixed at an
            // empty string, 0 and 10.
            String custName = txtCustomerName.getValue() != null ? txtCustomerName.getValue() : "";
            List<Customer> customers =
                transactionEngine.searchCustomerWithAccNo(txtCustomerCif.getValue(), custName, "", 0, 10);

            log.info("customer total: " + customers.size());

            // Accounts load only for exactly one match; zero or several matches leave just the
            // please-select item. On a match the CIF box is overwritten with that customer's CIF
            // bank value.
            if (customers.size() == 1) {
                txtCustomerCif.setValue(customers.get(0).getCifBank());
                NcbsCifIntegration ncbsCifIntegration =
                    (NcbsCifIntegration) ContextHelper.getApplicationContext().getBean("NcbsCifIntegration");
                Map<String, NcbsAccountInfo> timeDepositAccountFromNcbs =
                    ncbsCifIntegration.getNcbsSettlementAccountByCif(customers.get(0).getCifBank(),
                        SysParamId.TYPE_ID_TD_DANAMON);

                if (!timeDepositAccountFromNcbs.isEmpty()) {
                    // Each map key is used as both label and value, in the map's own key order.
                    for (String ncbsAccountInfo : timeDepositAccountFromNcbs.keySet()) {

                        Listitem listitem = new Listitem();
                        listitem.setValue(ncbsAccountInfo);
                        listitem.setLabel(ncbsAccountInfo);
                        listitem.setParent(cmbTimeDepositAcc);
                    }
                }
            }
        }
    }
}
