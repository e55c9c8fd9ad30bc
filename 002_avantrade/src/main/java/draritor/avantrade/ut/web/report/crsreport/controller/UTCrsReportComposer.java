/*
 * Backs a CRS report form with three list boxes: years, fund managers from the
 * UTReferenceLookupEngine bean, and a fixed Domestic/Foreign customer type. getReportName first
 * requires all three to be non-empty, then picks the domestic or foreign report resource by the
 * customer type's index value. getReportParameter sends the selected year's label, the date format
 * and, if one is chosen, the investment manager code.
 */
package draritor.avantrade.ut.web.report.crsreport.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTCrsReportComposer extends CommonReportComposer {

	private Listbox cmbYear;
	private Label errYear;
	private Listbox cmbFundManager;
	private Label errFundManager;
	private Listbox cmbCustomerType;
	private Label errCustomerType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		super.doAfterCompose(comp);
		
		goYear();
		loadInvManagerCode();
		loadCustomerType();
	}

	private void loadInvManagerCode() throws DraritorException {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<InvestmentManager> invManagerList = engineRef.getInvestmentManagers();
		for (InvestmentManager invManager : invManagerList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(invManager.getFullName());
			listitem.setValue(invManager.getInvManagerCode());
			listitem.setParent(cmbFundManager);
		}
	}
	
	/**
	 * Lists past years ending at last year. With a NUMBER_OF_PAST_YEAR value n it adds n+1 items
	 * in ascending order; e.g. current year Y and n=2 give Y-3, Y-2, Y-1, and a negative n adds
	 * none. If the lookup throws, only last year is added, and only when the list is still empty.
	 */
	private void goYear() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam = null;
		try {
			sysParam = refEngine.getSysParamById(SysParamId.NUMBER_OF_PAST_YEAR);
		} catch (DraritorException e) {
			if (cmbYear.getItemCount() == 0) {
				Listitem listitem = new Listitem();
				int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
				listitem.setValue(year);
				listitem.setLabel(String.valueOf(year));
				listitem.setParent(cmbYear);
			}
		}
		if (sysParam != null) {
			// Integer.parseInt throws NumberFormatException if the stored value is not a plain
			// integer.
			int paramValue = Integer.parseInt(sysParam.getParamValue());
			Calendar cal = Calendar.getInstance();
			int yearValue = 0;
			int year = cal.get(Calendar.YEAR) - 1;
			for (int i = paramValue; i >= 0; i--) {
				yearValue = year - i;
				Listitem listitem = new Listitem();
				listitem.setValue(yearValue);
				listitem.setLabel(String.valueOf(yearValue));
				listitem.setParent(cmbYear);
			}
		}
	}
	
	/**
	 * Item values are the list indexes, 0 for Domestic and 1 for Foreign; getReportName relies on
	 * 0 meaning domestic.
	 */
	private void loadCustomerType(){
		List<String> customertypeList = new ArrayList<String>();
		customertypeList.add("Domestic");
		customertypeList.add("Foreign");
		for (int i = 0; i < customertypeList.size(); i++) {
			Listitem listitem = new Listitem();
			listitem.setValue(i);
			listitem.setLabel(customertypeList.get(i).toString());
			listitem.setParent(cmbCustomerType);
		}
	}

	public String getReportName() {

		if (doValidateReport()) {
			if (ComponentValidation.isSelected(cmbCustomerType)) {
				// The value was stored as an int, so it is boxed to Integer and equals(0) matches
				// it; any other value selects the foreign report.
				if (cmbCustomerType.getSelectedItem().getValue().equals(0))
					return ResourceHelper.getUtResource("report.ut_crs_report");//domestic
				else return ResourceHelper.getUtResource("report.ut_crs_foreign_report");//foreign
			}
		}
		return null;
	}

	/**
	 * Hides all three error labels first so stale messages go away, then runs every check without
	 * stopping early, so each empty list box can flag its own label in one pass.
	 */
	private boolean doValidateReport(){
		
		errYear.setVisible(false); 
		errFundManager.setVisible(false); 
		errCustomerType.setVisible(false); 

		Boolean flag = true;
		
		if(ComponentValidation.isEmptyCombobox(cmbYear, errYear))flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbFundManager, errFundManager))flag = false;
		if(ComponentValidation.isEmptyCombobox(cmbCustomerType, errCustomerType))flag = false;
		
		return flag;
		
	}
	
	@Override
	public Map<String, Object> getReportParameter() {

		Map<String, Object> param = new HashMap<String, Object>();
		// The year is sent as its label text rather than as the Integer value.
		param.put("year", cmbYear.getSelectedItem().getLabel());
		param.put("p_dateformat", FormatterUtil.getDateFormat());
		
		if (ComponentValidation.isSelected(cmbFundManager)) {
			param.put("invmgrCode", cmbFundManager.getSelectedItem().getValue());
		}
		return param;
	}
}
