/*
 * Drives the notice-of-booking report screen over a date range. Both date boxes default to today,
 * and the View click validates the range before calling showReport. getReportName picks the buy or
 * sell booking template from the radio group's selected index, and getReportParameter collects the
 * order number, booking number, both dates and the user's branch. Empty dates are stopped in
 * doValidate by an exception shown on the offending box, so the parameter code formats both dates
 * without checking them.
 */
package draritor.avantrade.fi.web.report.transaction.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.api.Radiogroup;
import org.zkoss.xel.fn.CommonFns;

/**
 * Notice of Booking Report composer for FI Module
 * 
 */
public class FINoticeOfBookingReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 7564825398128702555L;
	
	/**
	 * Unlike the other composers here, nothing in this class adds radios to this group.
	 */
	private Radiogroup rgrCategoryBy;
	private Textbox txtOrderNo;
	private Textbox txtTrxNo;
	private DateboxRefined dtbDateFrom;
	private DateboxRefined dtbDateTo;
	private Label errFromDateGreaterThanSystemDate;
	private Label errToDateGreaterThanSystemDate;
	private Label errFromDateGreaterThanToDate;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		this.dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
		this.dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		
		this.dtbDateTo.setFormat(FormatterUtil.getDateFormat());
		this.dtbDateTo.setValue(DateUtil.getDateOnly(new Date()));
	}

	public String getReportName() {
			// Index 0 gives the buy booking template; any other index gives the sell template,
			// including -1 for no selection.
			if(this.rgrCategoryBy.getSelectedIndex() == 0){
				return ResourceHelper.getFiResource("report.fi_transaction_notice_of_buy_booking");		
			}else{
				return ResourceHelper.getFiResource("report.fi_transaction_notice_of_sell_booking");		
			}
	}


	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
			param.put("p_order_no", this.txtOrderNo.getValue());			
			// Both boxes must hold a value here; doValidate enforces this before the View click
			// reaches showReport.
			param.put("p_date_from", sdf.format(this.dtbDateFrom.getValue()));
			param.put("p_date_to", sdf.format(this.dtbDateTo.getValue()));
			
			ReferenceLookupEngine engineRef= 
					(ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			try {
				// Uses the branch id when the branch is found, and otherwise the principal's
				// context id; both are sent as strings.
				Branch branch= engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch!= null) {
					param.put("p_branch_id", branch.getBranchId().toString()); 
				}
				else {
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
			}
				
			// The booking number is read from txtTrxNo.
			param.put("p_booking_no", this.txtTrxNo.getValue());
		return param;
	}
	
	private boolean doValidate() {
		boolean flag = true;
		// All three labels are reset first, so only errors from this click remain visible.
		this.errFromDateGreaterThanSystemDate.setVisible(false);
		this.errToDateGreaterThanSystemDate.setVisible(false);
		this.errFromDateGreaterThanToDate.setVisible(false);

		if (this.dtbDateFrom.getValue() == null) {
			// Throwing instead of returning false aborts validation and lets the framework show
			// the message on that date box.
			throw new WrongValueException(this.dtbDateFrom, CommonFns.getLabel("msg.utreport.errinvaliddatefrom"));
		}
		if (this.dtbDateTo.getValue() == null) {
			throw new WrongValueException(this.dtbDateTo, CommonFns.getLabel("msg.utreport.errinvaliddateto"));
		}

		Date systemDate = new Date();

		if (this.dtbDateFrom.getValue() != null) {
			if (this.dtbDateFrom.getValue().compareTo(systemDate) > 0) {
				this.errFromDateGreaterThanSystemDate.setVisible(true);
				flag = false;
			}
			else if ((this.dtbDateFrom.getValue()!=null) && 
					(this.dtbDateTo.getValue() != null) &&
					(this.dtbDateFrom.getValue().compareTo(this.dtbDateTo.getValue())>0)){
				this.errFromDateGreaterThanToDate.setVisible(true);
				flag= false;
			}
		}
		if (this.dtbDateTo.getValue() != null) {
			// Checked on its own, so a future To date can show alongside either From error.
			if (this.dtbDateTo.getValue().compareTo(systemDate) > 0) {
				this.errToDateGreaterThanSystemDate.setVisible(true);
				flag = false;
			}
		}
		return flag;
	}
	
	@Override
	public void onClick$btnView(Event e) {
		if (this.doValidate()) {
			// Calls showReport directly instead of the base View handler.
			this.showReport();	
		}		
	}
}
