/*
 * Drives a switching fee report filtered by investment manager over a date range: on compose both
 * dates default to today and the manager list is filled from the invEngine bean. getReportName
 * gives the report key only when doValidateDate accepts the range, and getReportParameter sends
 * the optional manager code with both formatted dates.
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
import draritor.avantrade.ut.model.domain.InvestmentManagerSearchResult;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTSwitchingFeeByMI extends CommonReportComposer {

	
	

	private static final long serialVersionUID = 1L;

	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getUtResource("report.date.param.format"));

	private Listbox cmbInvestmentManager;

	private DateboxRefined dtbDateFrom;
	private DateboxRefined dtbDateTo;
	
	private Label errInvalidDate;
	private Label errMaxDate;
	
	/**
	 * Bean name under which the investment manager engine is looked up in the application context.
	 */
	private static final String INVESTMENT_MANAGER_ENGINE_ID = "invEngine";
	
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
		
		loadInvestmenManager();
		
	}
	
	private void loadInvestmenManager() throws DraritorException {
		InvestmentManagerEngine investmentManagerEngine = (InvestmentManagerEngine) ContextHelper
				.getApplicationContext().getBean(INVESTMENT_MANAGER_ENGINE_ID);
		List<InvestmentManagerSearchResult> investmentManager = null;
		investmentManager = investmentManagerEngine.loadAllInvestmentManager();
		// Label and value are both the manager code, so p_mi carries the code string.
		for (InvestmentManagerSearchResult inv : investmentManager) {
			Listitem listitem = new Listitem();
			listitem.setLabel(inv.getInvManagerCode());
			listitem.setValue(inv.getInvManagerCode());
			listitem.setParent(cmbInvestmentManager);
		}
	}

	public String getReportName() {
		if (doValidateDate() != 1) {
			return null;
		} else {
			return ResourceHelper.getUtResource("report.ut_switching_fee_by_mi");
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		if (ComponentValidation.isSelected(cmbInvestmentManager))
			param.put("p_mi", cmbInvestmentManager.getSelectedItem().getValue());
		// Both dates are formatted without a null check, so they must be set when this runs.
		param.put("p_start_date", sdf.format(dtbDateFrom.getValue()));
		param.put("p_end_date", sdf.format(dtbDateTo.getValue()));
		
		return param;
	}	

	/**
	 * Returns 1 only when both dates are set, To is not before From, and To is not after now;
	 * otherwise it returns 0. Example: From the 10th and To the 5th shows errInvalidDate; To left
	 * at today's default passes, since its midnight time is not after the current moment.
	 */
	private int doValidateDate(){
		// With a missing date neither label is changed and 0 is returned.
		if (dtbDateFrom.getValue() == null || dtbDateTo.getValue() == null) {
			
		} else if (dtbDateTo.getValue().before(dtbDateFrom.getValue())) {
			errInvalidDate.setVisible(true);
			errMaxDate.setVisible(false);
		} else if (dtbDateTo.getValue().after(new Date())) {
			errMaxDate.setVisible(true);
			errInvalidDate.setVisible(false);
		} else {
			// Both labels are hidden, so a corrected range clears any earlier error.
			errInvalidDate.setVisible(false);
			errMaxDate.setVisible(false);
			
			return 1;
		}
		
		return 0;
	}
	
}
