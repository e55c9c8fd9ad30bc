/*
 * Backs the unit allocation reconciliation report filter. Composition sets the balance date to
 * today and fills the investment manager listbox, selecting the first entry. A modal product
 * search popup receives this composer as its caller. doAfterSelectProduct writes the chosen
 * product's name and id back and narrows the manager list to that product's manager. Parameters
 * are built only when a balance date is set.
 */
package draritor.avantrade.ut.web.report.unit.allocation.reconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.product.controller.UTProductSearchProductPopupCallerInterface;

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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTUnitAllocationReconciliationReportComposer extends
		CommonReportComposer implements UTProductSearchProductPopupCallerInterface{

	private static final long serialVersionUID = -1094432380197818967L;

	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	
	private Window winUTUnitAllocationReconciliationReport;
	
	private Textbox txtCif;
	private DateboxRefined dtBalanaceDate;
	private Textbox txtProductCode;
	/**
	 * Created here rather than bound from the page; it holds the selected product id, which
	 * doAfterSelectProduct writes and getReportParameter sends as p_product.
	 */
	private Textbox txtProductId = new Textbox();
	private Listbox cmbInvManagerName;
	private Textbox txtIfua;

	private static final Logger logger = LogManager
			.getLogger(UTUnitAllocationReconciliationReportComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		//Set Default Value
		this.dtBalanaceDate.setFormat(FormatterUtil.getDateFormat());
		this.dtBalanaceDate.setValue(DateUtil.getDateOnly(new Date()));
		
		this.loadInvestmentManagerName();
	}

	private void loadInvestmentManagerName() throws DraritorException{
		
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		
		List<InvestmentManager> invManagerList = engineRef.getInvestmentManagers();

		for (InvestmentManager im : invManagerList) {
			Listitem listitem = new Listitem();
			
			listitem.setLabel(im
					.getDisplayName());
			listitem.setValue(im.getInvManagerId());
			listitem.setParent(cmbInvManagerName);
		}
		// Preselects the first manager, so p_inv_mgr_name is sent unless the user clears the
		// selection.
		cmbInvManagerName.setSelectedIndex(0);
	}

	public String getReportName() {
		return ResourceHelper
				.getUtResource("report.ut_unit_allocation_reconciliation");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Without a balance date the map stays empty, and it is still logged and returned.
		if(this.dtBalanaceDate.getValue() != null){
			param.put("p_bal_date",this.sdf.format(this.dtBalanaceDate.getValue()));
			
			if (ComponentValidation.isSelected(cmbInvManagerName)) { 
			param.put("p_inv_mgr_name",this.cmbInvManagerName.getSelectedItem().getValue());
			}
	
			if(this.txtCif.getValue() != null){
				param.put("p_cif", this.txtCif.getValue());
			}
			
			if(this.txtIfua.getValue() != null){
				param.put("p_ifua", this.txtIfua.getValue());
			}
			
			
			// p_product receives the product id string, while txtProductCode only shows the
			// product name.
			if(this.txtProductId.getValue() != null){
				param.put("p_product", this.txtProductId.getValue());
			}
			
			param.put("p_dateformat", FormatterUtil.getDateFormat());
		}
		logger.debug(param);
		
		return param;
	}
	
	//Search Product Start
	public void onClick$btnSearchProduct() throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		Product product = new Product();
		// The popup gets an empty Product and this composer as caller, which implements the
		// popup's caller interface.
		args.put("object", product);
		args.put("caller", this);
		// The popup is attached to the parent of the report window, not to the window itself.
		Component c = (Window) Executions.createComponents(
				ResourceHelper
						.getUtResource("zul.utProductSearchProductPopupReport"),
				winUTUnitAllocationReconciliationReport.getParent(), args);
		try {
			((Window) c).doModal();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
	@Override
	public void doAfterSelectProduct(Product product) {
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		try{
			// A product without an id leaves the text fields and the manager list unchanged.
			if (product.getProductId() != null) {
				txtProductCode.setValue(product.getProductName());
				txtProductId.setValue(product.getProductId().toString());
			
				// Restrict the list to the selected product's investment manager
				cmbInvManagerName.getItems().clear();
				UUID invManagerId = product.getInvManagerId();
				 
				// This label uses the manager's full name, whereas the initial load uses the
				// display name.
				String invManagerName = utReferenceLookupEngine
				.getInvestmentManagerById(invManagerId).getFullName();
				Listitem listitem = new Listitem();
				listitem.setLabel(invManagerName);
				listitem.setValue(invManagerId);
				listitem.setParent(cmbInvManagerName);
				// After the clear, the list holds only this item, so index 0 makes the product's
				// manager the selected p_inv_mgr_name; a later product selection replaces it
				// again.
				cmbInvManagerName.setSelectedIndex(0);
			}
		}
		catch(DraritorException e){
			// If the manager lookup throws, the product name and id are already set and the list
			// has been cleared, so no manager stays selected.
			logger.error(e.getMessage(), e);
		}	
	}
	//Search Product End
}
