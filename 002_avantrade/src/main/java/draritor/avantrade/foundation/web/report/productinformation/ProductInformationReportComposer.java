/*
 * Report form for product information. At compose time it fills the investment manager list from
 * the reference lookup engine and adds two fixed status entries. Viewing the report is gated by
 * doValidate, which requires a product status selection. getReportParameter sends only the filters
 * that are filled in.
 */
package draritor.avantrade.foundation.web.report.productinformation;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

public class ProductInformationReportComposer extends CommonReportComposer {

	private Textbox txtProductCode;
	private Textbox txtProductName;
	private Listbox cmbProductStatus;
	private Listbox cmbInvManager;
	
	private Label errEmptyProductStatus;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		loadInvManagerCode();
		loadProductStatus();
	}

	public boolean doValidate() {
		boolean flag = true;
		// The error label is reset and hidden on every call, so a message from an earlier attempt
		// does not linger.
		errEmptyProductStatus.setValue("Please select one of Product Status");
		errEmptyProductStatus.setVisible(false);

		// Validation passes only when the selected index is above zero. Index 0 and no selection
		// (-1) both fail and show the error label.
		if (cmbProductStatus.getSelectedIndex() > 0) {
			errEmptyProductStatus.setVisible(false);

		} else {
			errEmptyProductStatus.setVisible(true);
			flag = false;
		} return flag;
	}

	private void loadInvManagerCode() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<InvestmentManager> invManagerList = engineRef.getInvestmentManagers();
		// Each manager becomes an item labelled with its full name. Its value is the manager code,
		// which getReportParameter sends as p_inv_manager.
		for (InvestmentManager invManager : invManagerList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(invManager.getFullName());
			listitem.setValue(invManager.getInvManagerCode());
			listitem.setParent(cmbInvManager);
		}
	}
	
	public void loadProductStatus() {
		Listitem statusActive = new Listitem();
		// Active is stored as -1 and Inactive as 0. These integers are what p_product_status
		// carries to the report.
		statusActive.setValue(-1);
		statusActive.setLabel("Active");
		statusActive.setParent(cmbProductStatus);
		
		Listitem statusInactive = new Listitem();
		statusInactive.setValue(0);
		statusInactive.setLabel("Inactive");
		statusInactive.setParent(cmbProductStatus);
	}


	public String getReportName() {
		// The report name is null unless a status is chosen.
		if(ComponentValidation.isSelected(cmbProductStatus)) {
			return ResourceHelper.getFoundationResource("report.product_information");
		}
		else {
			return null;
		}
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		// Empty text boxes are left out of the map, so the report gets no key for that filter.
		if (!txtProductName.getValue().isEmpty()) {
			param.put("p_product_name", txtProductName.getValue());
		}
		if (!txtProductCode.getValue().isEmpty()) {
			param.put("p_product_code", txtProductCode.getValue());
		}
		if (ComponentValidation.isSelected(cmbProductStatus)) {
			param.put("p_product_status", cmbProductStatus.getSelectedItem().getValue());
		}
		if (ComponentValidation.isSelected(cmbInvManager)) {
			param.put("p_inv_manager", cmbInvManager.getSelectedItem().getValue());
		}
		return param;
	}
	
	@Override
	public void onClick$btnView(Event e) {
		// The inherited view runs only after validation passes. Otherwise the status error label
		// stays visible and nothing opens.
		if(doValidate()){
			super.onClick$btnView(e);
		}
	}
	
}
