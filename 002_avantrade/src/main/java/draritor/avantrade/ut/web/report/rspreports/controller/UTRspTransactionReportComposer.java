/*
 * Backs the RSP transaction status report screen, whose filters depend on the application type
 * read from the system parameters. doAfterCompose defaults both transaction dates to today and
 * reads that type into appType. It then shows either the branch and sales rows or the selling
 * agent row, loads only the lists those rows use, and finally loads products and transaction
 * statuses. The view button runs doValidate, which requires both dates and an accepted range,
 * before the inherited view handler. getReportParameter sends only the filters that match appType
 * and have a selection, plus the date range, branch id, display date format and appType itself.
 */
package draritor.avantrade.ut.web.report.rspreports.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;

/**
 * Transaction Status Selling Agent and Custodian Report
 */
public class UTRspTransactionReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 6830635608259957392L;

    /**
     * Application type code read once in doAfterCompose; getReportParameter compares it with the
     * ApplicationType codes to choose which filters to send, so it must be set before parameters
     * are built.
     */
    private short appType;

    private Listbox cmbProductName;
    private DateboxRefined dtTransactionDate;
    private DateboxRefined dtTransactionEndDate;
    private Listbox cmbBranchName;
    private Listbox cmbSalesName;
    private Listbox cmbSellingAgentName;
    private Listbox cmbTransactionStatus;

    private Label errTransactionEndDateInvalid;

    private Row branchRow;
    private Row salesRow;
    private Row saRow;
	
    /**
     * Pattern from the report.date.param.format resource; it formats trxDate and trxEndDate, while
     * the screen and the p_dateformat parameter use FormatterUtil's format.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));


    /**
     * Stricter than the registration screen: an empty start or end date fails validation outright,
     * without showing errTransactionEndDateInvalid. With both dates present, it fails and shows
     * the label when DateUtil.isAfter(end, start) returns true, and hides the label otherwise.
     */
    public boolean doValidate(){
    	boolean flag = true;
    	
    	if(dtTransactionDate.getValue()!=null && dtTransactionEndDate.getValue()!=null){
    		if(DateUtil.isAfter(dtTransactionEndDate.getValue(), dtTransactionDate.getValue())){
    			flag = false;
    			errTransactionEndDateInvalid.setVisible(true);
    		}
    		else{
    			errTransactionEndDateInvalid.setVisible(false);
    		}
    	}
    	else{
    		flag = false;
    	}
    	return flag;
    }
    
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
       dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
       dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
       dtTransactionEndDate.setFormat(FormatterUtil.getDateFormat());
       dtTransactionEndDate.setValue(DateUtil.getDateOnly(new Date()));

       ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
       // The system parameter value is parsed as a short; a non-numeric value makes Short.valueOf
       // throw NumberFormatException, which stops setup before the branch, sales, agent, product
       // and status lists are loaded.
       appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

       // A selling agent installation shows and fills the branch and sales filters; a custodian
       // gets the selling agent filter instead. A code matching neither leaves the rows'
       // visibility as declared and loads none of these three lists.
       if(appType == ApplicationType.SELLINGAGENT.getCode()) {
           branchRow.setVisible(true);
           salesRow.setVisible(true);
           saRow.setVisible(false);

           loadBranchCode();
           loadSalesCode();
       } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
           branchRow.setVisible(false);
           salesRow.setVisible(false);
           saRow.setVisible(true);

           loadSellingAgent();
       }

       loadProductCode();
       loadTransactionStatus();
    }

    private void loadProductCode() throws DraritorException {
        UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");

        List<Product> productList = utEngineRef.getProducts();

        for(Product product : productList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(product.getProductName());
            listitem.setValue(product.getProductCode());
            listitem.setParent(cmbProductName);
        }
    }

    private void loadTransactionStatus() throws DraritorException {
        // Lists every TransactionStatus constant in declaration order, with its value as label and
        // its code as the item value.
        TransactionStatus[] transactionStatus = TransactionStatus.class.getEnumConstants();

        for(TransactionStatus data : transactionStatus) {
            Listitem listitem = new Listitem();
            listitem.setLabel(data.getValue());
            listitem.setValue(data.getCode());
            listitem.setParent(cmbTransactionStatus);
        }
    }

    private void loadBranchCode() throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        // Only branches returned for the authenticated principal's context id are offered.
        UUID id_user = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
        List<Branch> branchList = engineRef.getBranchesByIdUser(id_user);
        for (Branch branch : branchList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(branch.getBranchName());
            listitem.setValue(branch.getBranchCode());
            listitem.setParent(cmbBranchName);
        }
    }

    private void loadSalesCode() throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<Sales> salesList = engineRef.getListSales();
        for (Sales sales : salesList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(sales.getSalesName());
            listitem.setValue(sales.getSalesCode());
            listitem.setParent(cmbSalesName);
        }
    }

    private void loadSellingAgent() throws DraritorException {
        UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        List<SellingAgent> sellingAgentList = engineRef.getSellingAgents();
        for (SellingAgent sellingAgent : sellingAgentList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(sellingAgent.getFullName());
            listitem.setValue(sellingAgent.getSellingAgentCode());
            listitem.setParent(cmbSellingAgentName);
        }
        // Preselects the first agent, so a custodian run sends saCode even if the user never opens
        // this list.
        cmbSellingAgentName.setSelectedIndex(0);
    }

    public String getReportName() {
        return dtTransactionDate.getValue()!=null && dtTransactionEndDate.getValue()!=null?
                ResourceHelper.getUtResource("report.ut_rsp_transaction_status") : null;

    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();

        // Filters are built only when a start date is set; on the view path, doValidate has
        // already required the end date as well.
        if(dtTransactionDate.getValue()!=null) {
            if(ComponentValidation.isSelected(cmbProductName)) {
                param.put("productName", cmbProductName.getSelectedItem().getValue());
            }
            param.put("trxDate", sdf.format(dtTransactionDate.getValue()));
            param.put("trxEndDate", sdf.format(dtTransactionEndDate.getValue()));

            // Branch and sales filters are sent only for the selling agent type, and saCode only
            // for custodian. This matches the rows shown in doAfterCompose, so a selection in a
            // list that was not loaded for this type never reaches the report.
            if(appType == ApplicationType.SELLINGAGENT.getCode()) {
                if(ComponentValidation.isSelected(cmbBranchName)) {
                    param.put("branchName", cmbBranchName.getSelectedItem().getValue());
                }
                if(ComponentValidation.isSelected(cmbSalesName)) {
                    param.put("salesName", cmbSalesName.getSelectedItem().getValue());
                }
            } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
                if(ComponentValidation.isSelected(cmbSellingAgentName)) {
                    param.put("saCode", cmbSellingAgentName.getSelectedItem().getValue());
                }
            }

            if(ComponentValidation.isSelected(cmbTransactionStatus)) {
                param.put("trxStatus", cmbTransactionStatus.getSelectedItem().getValue());
            }
            param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
            // p_dateformat carries the on-screen date pattern, and appType is stored as a boxed
            // Short.
            param.put("p_dateformat", FormatterUtil.getDateFormat());
            param.put("appType", appType);
        }
        return param;
    }

    @Override
	public void onClick$btnView(Event e) {
		// The inherited view action runs only when doValidate passes, which here also means both
		// dates are present.
		if(doValidate()){
			super.onClick$btnView(e);
		}
	}
}
