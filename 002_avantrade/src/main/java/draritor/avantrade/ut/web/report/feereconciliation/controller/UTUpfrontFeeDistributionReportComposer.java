/*
 * Drives a report filter form. After composition it defaults both date boxes to today, fills the
 * investment manager list from the reference lookup engine and fills the status list with three
 * fixed entries. Branch and product are picked through modal search popups, which call back into
 * doAfterSelectBranch and doAfterSelectProduct; these keep the branch code and product id in
 * fields. getReportName returns the report resource key only when validation passes.
 * getReportParameter turns the current selections into the named parameter map and adds each
 * optional filter only when it is set.
 */
package draritor.avantrade.ut.web.report.feereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectBranchInterface;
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
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTUpfrontFeeDistributionReportComposer extends CommonReportComposer implements UTTransactionSearchProductPopupCallerInterface,
		UTCommonSelectBranchInterface {

    private Window                  winUTUpfrontFeeDistributionReport;
    private Listbox                 cmbInvManager;
    private Listbox                 cmbStatus;
    
    private Textbox                 txtProductName;
    private DateboxRefined               dtDateFrom;
    private DateboxRefined               dtDateTo;
    private Label errDateFromEmpty;
    private Label errDateToEmpty;
    private Label errProductEmpty;
    private Label errInvManager;
    private Label errProduct;
	/**
	 * Set only by doAfterSelectBranch. It stays null until a branch with an id is picked, and
	 * while null p_branch_code is left out of the parameters.
	 */
	private String branchCode;
	private Textbox txtBranchName;
    
    /**
     * Last manager id recorded by onSelect$cmbInvManager. getReportParameter does not use this
     * field and reads the list box directly.
     */
    private UUID                       invManagerId;
    /**
     * Set only by doAfterSelectProduct. It is sent as p_product_id only while the product text box
     * is non-empty.
     */
    private UUID                       productId;
    
    /**
     * Formats dates for the report parameters with a pattern from the UT resources, separate from
     * the display pattern set on the date boxes.
     */
    private SimpleDateFormat           sdf              = new SimpleDateFormat(
                                                                ResourceHelper
                                                                        .getUtResource("report.date.param.format"));
    private static final Logger logger = LogManager.getLogger(UTUpfrontFeeDistributionReportComposer.class);

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Runs first so that the wired date boxes and list boxes exist before they are configured.
        super.doAfterCompose(comp);
        dtDateFrom.setFormat(ResourceHelper.getUtResource("date.format"));
        // Both bounds default to today, with the time part removed by DateUtil.getDateOnly.
        dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));
        dtDateTo.setFormat(ResourceHelper.getUtResource("date.format"));
        dtDateTo.setValue(DateUtil.getDateOnly(new Date()));
        loadInvManager();
        loadStatus();
    }

    /**
     * Adds one item per investment manager, labelled with the full name and holding the manager
     * UUID as its value; getReportParameter later passes that value as p_inv_manager_id.
     */
    private void loadInvManager() throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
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
            // Clears the product name when no manager was recorded or when the selected value is
            // not the same UUID reference as the recorded one. Any error, including a missing
            // selection, is logged instead of propagated.
            if (invManagerId == null || invManagerId != (UUID) cmbInvManager.getSelectedItem().getValue()) {
            	txtProductName.setValue("");
            }
            invManagerId = (UUID) cmbInvManager.getSelectedItem().getValue();
        } catch (Exception err) {
            logger.error(err);
        }
    }
    
    /**
     * getReportParameter sends the item values 1, 0 and -1 as p_status. With nothing selected, the
     * status filter is left out.
     */
    private void loadStatus() {
    	Listitem item = new Listitem();
		item.setLabel("Success Distributed");
		item.setValue(1);
		item.setParent(cmbStatus);
		
    	item = new Listitem();
		item.setLabel("Pending Distributed");
		item.setValue(0);
		item.setParent(cmbStatus);
		
		item = new Listitem();
		item.setLabel("Failed Distributed");
		item.setValue(-1);
		item.setParent(cmbStatus);
    }
    
    public void onClick$btnBranchSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		
		// The popup gets this composer as caller so it can call doAfterSelectBranch, plus an empty
		// Branch as its working object.
		args.put("caller", this);
		args.put("object", branch);
		
		// The popup is created as a child of the report window and shown modally. Failures to
		// suspend or interruptions are only logged.
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchBranch"), this.winUTUpfrontFeeDistributionReport, args);
		try {
			((Window) c).doModal();
		} catch (SuspendNotAllowedException e1) {
			logger.error(e1.getMessage(), e1);
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		// A branch without an id leaves the earlier name and code unchanged.
		if(branch.getBranchId() != null){
			txtBranchName.setValue(branch.getBranchName());
			branchCode = branch.getBranchCode();
		}
	}
    
    public void onClick$btnProductSearch() throws DraritorException {
        Map<String, Object> args = new HashMap<String, Object>();
        try {
            Product product = new Product();
            args.put("object", product);
            args.put("caller", this);
            args.put("filter", "byInvManager");
            // The manager id is passed only when a manager is selected; otherwise the popup gets
            // the byInvManager filter without an id.
            if(cmbInvManager.getSelectedIndex() != -1){
            	args.put("invManagerId", cmbInvManager.getSelectedItem().getValue());
            }

            // Unlike the branch popup, this popup is attached to the report window's parent.
            Component c = (Window) Executions.createComponents(
                    ResourceHelper.getUtResource("zul.UTProductSearchProductPopup"), winUTUpfrontFeeDistributionReport.getParent(),
                    args);
            ((Window) c).doModal();
        } catch(Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }

	@Override
	public void doAfterSelectProduct(Product product) {
		// A product with no name is ignored, so the earlier choice is kept.
		if(product.getProductName() != null){
			txtProductName.setValue(product.getProductName());
			productId = product.getProductId();
		}
	}

    public String getReportName() {
        // A null name means validation failed; the matching error labels are set through
        // ComponentValidation.
        if (doValidateReport()) {

            return ResourceHelper.getUtResource("report.ut_upfront_fee_distribution");
        }

        return null;
    }

    private boolean doValidateReport() {
    	boolean flag = true;

    	// The || short-circuits, so the to-date box and its error label are checked only when the
    	// from-date is filled. The remaining checks still run after a failure, so their messages
    	// show together.
    	if (ComponentValidation.isEmptyDatebox(dtDateFrom, errDateFromEmpty)
    			|| ComponentValidation.isEmptyDatebox(dtDateTo, errDateToEmpty)) {
    		flag = false;
    	}
    	if (ComponentValidation.isEmptyCombobox(cmbInvManager, errInvManager)) {
    		flag = false;
    	}
    	if (ComponentValidation.isEmptyTextbox(txtProductName, errProduct)) {
    		flag = false;
    	}

    	return flag;
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        
        // Formatting a null date would throw; doValidateReport is what checks that both dates are
        // filled.
        param.put("p_date_from", sdf.format(dtDateFrom.getValue()));
        param.put("p_date_to", sdf.format(dtDateTo.getValue()));
        if(cmbInvManager.getSelectedIndex() != -1 && cmbInvManager.getSelectedItem().getValue() != null) {
        	param.put("p_inv_manager_id", cmbInvManager.getSelectedItem().getValue());
        }
        // The product id is sent only while the product text is non-empty. Clearing the text in
        // onSelect$cmbInvManager therefore drops the product filter, even though productId keeps
        // its value.
        if(txtProductName.getValue() != null && !txtProductName.getValue().isEmpty()) {
        	param.put("p_product_id", productId);
        }
        if(branchCode != null) {
        	param.put("p_branch_code", branchCode);
        }
        if(cmbStatus.getSelectedIndex() != -1) {
        	param.put("p_status", cmbStatus.getSelectedItem().getValue());
        }
        
        logger.info("param: {}", param);

        return param;
    }

}
