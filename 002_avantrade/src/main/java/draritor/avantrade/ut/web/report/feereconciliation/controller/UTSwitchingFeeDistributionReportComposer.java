/*
 * Builds the parameters for a switching fee distribution report over a date range. On compose,
 * both date boxes get the resource date format and a default value, and the manager list and three
 * fixed status items are filled. Branch and product are picked in modal popups that call back
 * doAfterSelectBranch and doAfterSelectProduct, which store branchCode and productId.
 * getReportName needs both dates, a manager and a product name. getReportParameter adds each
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

public class UTSwitchingFeeDistributionReportComposer extends CommonReportComposer implements UTTransactionSearchProductPopupCallerInterface, UTCommonSelectBranchInterface {

	private Window winUTSwitchingFeeDistributionReport;
	private Listbox cmbInvManager;
	private Listbox cmbStatus;
	private Textbox txtProductName;
	private DateboxRefined dtDateFrom;
	private DateboxRefined dtDateTo;
	private Label errDateFromEmpty;
	private Label errDateToEmpty;
	private Label errProductEmpty;
	private Label errInvManager;
	private Label errProduct;

	private String branchCode;
	private UUID productId;
	private Textbox txtBranchName;
	private UUID invManagerId;

	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	private static final Logger logger = LogManager.getLogger(UTSwitchingFeeDistributionReportComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		dtDateFrom.setFormat(ResourceHelper.getUtResource("date.format"));
		// Both boxes start at the same value, so the default range starts and ends at the same
		// point.
		dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtDateTo.setFormat(ResourceHelper.getUtResource("date.format"));
		dtDateTo.setValue(DateUtil.getDateOnly(new Date()));

		loadInvManager();
		loadStatus();
	}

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
			// Only the text is cleared here, not productId. Because p_product_id is sent only
			// while the text is non-empty, clearing the text still drops the product filter.
			if (invManagerId == null || invManagerId != cmbInvManager.getSelectedItem().getValue()) {
				txtProductName.setValue("");
			}
			// Any exception here, including having no selected item, is ignored without logging.
			invManagerId = (UUID) cmbInvManager.getSelectedItem().getValue();
		} catch (Exception e1) {
		}
	}

	/**
	 * Item order sets the index: 0 is success, 1 pending, 2 failed. The Integer values 1, 0 and -1
	 * are sent as p_status.
	 */
	private void loadStatus() {
		Listitem successItem = new Listitem();
		successItem.setLabel("Success Distributed");
		successItem.setValue(1);
		successItem.setParent(cmbStatus);

		Listitem pendingItem = new Listitem();
		pendingItem.setLabel("Pending Distributed");
		pendingItem.setValue(0);
		pendingItem.setParent(cmbStatus);

		Listitem failedItem = new Listitem();
		failedItem.setLabel("Failed Distributed");
		failedItem.setValue(-1);
		failedItem.setParent(cmbStatus);
	}

	public void onClick$btnBranchSearch(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();

		args.put("caller", this);
		args.put("object", branch);

		// This popup is attached to the report window itself, while the product popup uses the
		// window's parent. Creation sits outside the try, so only doModal's exceptions are caught.
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchBranch"), winUTSwitchingFeeDistributionReport, args);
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
		// A branch with a null id leaves the previous choice in place. Nothing else assigns
		// branchCode, so once set it stays in the parameters.
		if (branch.getBranchId() != null) {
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
			if (cmbInvManager.getSelectedIndex() != -1) {
				args.put("invManagerId", cmbInvManager.getSelectedItem().getValue());
			}
			Component c = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.UTProductSearchProductPopup"), winUTSwitchingFeeDistributionReport.getParent(), args);
			((Window) c).doModal();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public void doAfterSelectProduct(Product product) {
		if (product.getProductName() != null) {
			txtProductName.setValue(product.getProductName());
			productId = product.getProductId();
		}
	}

	public String getReportName() {
		if (doValidateReport()) {
			return ResourceHelper.getUtResource("report.ut_switching_fee_distribution");
		} else {
			return null;
		}
	}

	private boolean doValidateReport() {
		boolean flag = true;

		// The || short-circuits: when the from date is empty, the to date is not checked and its
		// error label is not updated in that pass.
		if (ComponentValidation.isEmptyDatebox(dtDateFrom, errDateFromEmpty) || ComponentValidation.isEmptyDatebox(dtDateTo, errDateToEmpty)) {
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

		// There is no catch here, so both boxes must hold dates before formatting.
		param.put("p_date_from", sdf.format(dtDateFrom.getValue()));
		param.put("p_date_to", sdf.format(dtDateTo.getValue()));
		// The manager filter is read straight from the list selection, not from the invManagerId
		// field.
		if (cmbInvManager.getSelectedIndex() != -1 && cmbInvManager.getSelectedItem().getValue() != null) {
			param.put("p_inv_manager_id", cmbInvManager.getSelectedItem().getValue());
		}
		if (txtProductName.getValue() != null && !txtProductName.getValue().isEmpty()) {
			param.put("p_product_id", productId);
		}
		if (branchCode != null) {
			param.put("p_branch_code", branchCode);
		}
		// Status is optional; when chosen it is 1, 0 or -1 as set in loadStatus.
		if (cmbStatus.getSelectedIndex() != -1) {
			param.put("p_status", cmbStatus.getSelectedItem().getValue());
		}

		logger.info("param: " + param);
		return param;
	}
}
