/*
 * Drives a switching fee report filtered by investment manager, source and target product, and a
 * date range. On compose both dates default to today, the UTReferenceLookupEngine bean is kept in
 * a field, and the manager list is filled; choosing a manager refills both product lists.
 * getReportName returns the key only when doValidateDate passes, and getReportParameter sends each
 * selected id as a UUID.
 */
package draritor.avantrade.ut.web.report.switchingmi.controller;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTSwitchingFeeComposer extends CommonReportComposer{

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager
			.getLogger(UTSwitchingFeeComposer.class);

	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getUtResource("report.date.param.format"));

	private Listbox cmbInvestmentManager;
	private Listbox cmbProductFrom;
	private Listbox cmbProductTo;

	private DateboxRefined dtbDateFrom;
	private DateboxRefined dtbDateTo;
	
	private Label errInvalidDate;
	private Label errMaxDate;
	private Label errInvMan;
	
	/**
	 * Set in doAfterCompose before loadInvestmenManager runs and reused by the select handler, so
	 * neither can work before compose.
	 */
	private UTReferenceLookupEngine utReferenceLookupEngine;
	// End of variable declaration

	/**
	 * virtual methods
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtbDateTo.setFormat(FormatterUtil.getDateFormat());
		dtbDateTo.setValue(DateUtil.getDateOnly(new Date()));
		
		utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		
		loadInvestmenManager();
		
	}
	
	private void loadInvestmenManager() throws DraritorException {
		List<InvestmentManager> invManagers = utReferenceLookupEngine
				.getInvestmentManagers();
		for (InvestmentManager invMgr : invManagers) {
			Listitem listitem = new Listitem();
			// Items carry the manager id as value and the full name as label; the select handler
			// parses that value as a UUID.
			listitem.setValue(invMgr.getInvManagerId());
			listitem.setLabel(invMgr.getFullName());
			listitem.setParent(cmbInvestmentManager);
		}
	}

	/**
	 * A value of "0", the same value addPleaseSelect gives its placeholder, leaves both product
	 * lists holding only a placeholder; any other value must parse as a UUID.
	 */
	public void onSelect$cmbInvestmentManager(Event e) {
		if(cmbInvestmentManager.getSelectedItem().getValue().equals("0")){
			resetListBox(cmbProductFrom);
			resetListBox(cmbProductTo);
		}else{
			UUID invManagetId = UUID.fromString(cmbInvestmentManager.getSelectedItem()
					.getValue().toString());
			
			resetListBox(cmbProductFrom);
			resetListBox(cmbProductTo);
			
			List<Product> products;
			try {
				products = utReferenceLookupEngine
						.getProductByInvestmentManager(invManagetId);
				// Each product gets two separate items, one per list, since a component can have
				// only one parent.
				for(Product product : products){
					 Listitem listitemFrom = new Listitem();
					 listitemFrom.setValue(product.getProductId());
					 listitemFrom.setLabel(product.getProductName());
					 listitemFrom.setParent(cmbProductFrom);
					 
					 Listitem listitemTo = new Listitem();
					 listitemTo.setValue(product.getProductId());
					 listitemTo.setLabel(product.getProductName());
					 listitemTo.setParent(cmbProductTo);
				}
			} catch (DraritorException ex) {
				logger.error(ex.getMessage(),ex);
			}
		}		
	}
	
	/**
	 * Clears every item and adds a selected placeholder, so the list shows a prompt after each
	 * reset.
	 */
	private void resetListBox(Listbox listbox) {
		listbox.getItems().clear();
		addPleaseSelect(listbox);
	}

	private void addPleaseSelect(Listbox listbox) {
		Listitem pleaseSelect = new Listitem();
		// This "0" is what the select handler treats as no manager chosen.
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setSelected(true);
		
		pleaseSelect.setParent(listbox);
	}
	
	public String getReportName() {
		if (doValidateDate() != 1) {
			return null;
		} else {
			return ResourceHelper.getUtResource("report.ut_switching_fee");
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		if (ComponentValidation.isSelected(cmbInvestmentManager)){
			// Values are stored as UUID objects rather than strings; a value that does not parse
			// throws IllegalArgumentException.
			UUID invManagetId = UUID.fromString(cmbInvestmentManager.getSelectedItem().getValue().toString());
			param.put("p_mi", invManagetId);
		}
		if (ComponentValidation.isSelected(cmbProductFrom)){
			UUID prodFrom = UUID.fromString(cmbProductFrom.getSelectedItem().getValue().toString());
			param.put("p_prod_from", prodFrom);
		}
		if (ComponentValidation.isSelected(cmbProductTo)){
			UUID prodTo = UUID.fromString(cmbProductTo.getSelectedItem().getValue().toString());
			param.put("p_prod_to", prodTo);
		}
		param.put("p_start_date", sdf.format(dtbDateFrom.getValue()));
		param.put("p_end_date", sdf.format(dtbDateTo.getValue()));
		
		return param;
	}

	/**
	 * Hides all three error labels first, so only the current failure shows. A missing manager is
	 * reported before any date check; the range must then be complete, ordered and not after now
	 * to return 1. Example: with a manager chosen, From the 1st and To the 3rd gives 1, while From
	 * the 5th and To the 3rd shows errInvalidDate and returns 0.
	 */
	private int doValidateDate(){
		errInvMan.setVisible(false);
		errInvalidDate.setVisible(false);
		errMaxDate.setVisible(false);
		
		if(!ComponentValidation.isSelected(cmbInvestmentManager)) {
			errInvMan.setVisible(true);
			return 0;			
		}		
		
		// A missing date returns 0 with no label shown.
		if (dtbDateFrom.getValue() == null || dtbDateTo.getValue() == null) {
			
		} else if (dtbDateTo.getValue().before(dtbDateFrom.getValue())) {
			errInvalidDate.setVisible(true);
			errMaxDate.setVisible(false);
		} else if (dtbDateTo.getValue().after(new Date())) {
			errMaxDate.setVisible(true);
			errInvalidDate.setVisible(false);
		} else {
			errInvalidDate.setVisible(false);
			errMaxDate.setVisible(false);
			
			return 1;
		}
		
		return 0;
	}

}
