/*
 * Drives a blocking-status report screen. After the page is composed, it defaults the transaction
 * date to today and fills the status list with two fixed labels. On View, doValidate stops a date
 * later than now before the base class runs. getReportName and getReportParameter both depend on a
 * date being set.
 */
package draritor.avantrade.fi.web.report.blockingstatus.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class FIBlockingStatusReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -1094432380197818967L;
	/**
	 * The pattern comes from resource key report.date.param.format and turns the picked date into
	 * the string sent as p_trx_date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFiResource("report.date.param.format"));
	
	
	private DateboxRefined dtTransactionDate;
	private Listbox cmbBlockingStatus;
	
	private Label errDateGreaterThanSystemDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		this.dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
		
		loadStatus();

	}
	
	/**
	 * Adds the two labels as list items with no values; getReportParameter later matches on these
	 * label texts, so renaming one here breaks that mapping.
	 */
	private void loadStatus() throws DraritorException {
		List<String> trxTypeList = new ArrayList<String>();
		trxTypeList.add("Success");
		trxTypeList.add("Failed");

		for (int i = 0; i < trxTypeList.size(); i++) {
			Listitem listitem = new Listitem();
			listitem.setLabel(trxTypeList.get(i));
			listitem.setParent(this.cmbBlockingStatus);
		}

	}

	/**
	 * Returns null when no date is picked, so there is no report name to use.
	 */
	public String getReportName() {
		if (dtTransactionDate.getValue() != null) {
			return ResourceHelper.getFiResource("report.fi_blocking_status");
		}

		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		if (dtTransactionDate.getValue() != null) {
			param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
			if (ComponentValidation.isSelected(cmbBlockingStatus)) {
				// A case-insensitive match on the selected label picks the status code; with
				// nothing selected, p_blocking_status is left out of the map.
				if (cmbBlockingStatus.getSelectedItem().getLabel().equalsIgnoreCase("Success")) {
					param.put("p_blocking_status", "0000");
				} else if (cmbBlockingStatus.getSelectedItem().getLabel().equalsIgnoreCase("Failed")) {
					param.put("p_blocking_status", "----");
				}

			}
			// The branch comes straight from the signed-in principal's context id, with no branch
			// lookup.
			param.put("p_branch_id",SecurityContextHelper.getAuthenticatedPrincipal().getContextId());

		}
		return param;
	}
	
	private boolean doValidate(){
		boolean flag = true;
		errDateGreaterThanSystemDate.setVisible(false);
		Date systemDate = new Date();
		// Compares against the current instant, so any date after now fails; a null date passes
		// this check.
		if (dtTransactionDate.getValue()!=null && 
				dtTransactionDate.getValue().compareTo(systemDate)>0){
			errDateGreaterThanSystemDate.setVisible(true);
			flag = false;
		}

		
		return flag;
	}
	
	@Override
	public void onClick$btnView(Event e){
		if (doValidate()){
			super.onClick$btnView(e);
		}
	}
}
