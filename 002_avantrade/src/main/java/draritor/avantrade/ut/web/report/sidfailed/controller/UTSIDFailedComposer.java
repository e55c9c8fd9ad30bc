/*
 * Backs a report filter window: the date box starts at today's date, a branch search dialog fills
 * the branch code, and the two report hooks turn the inputs into a resource-based report name and
 * a parameter map. getReportName rejects a date later than now by showing the error label and
 * returning null, while getReportParameter adds only the filters the user actually filled in.
 */
package draritor.avantrade.ut.web.report.sidfailed.controller;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectBranchInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTSIDFailedComposer extends CommonReportComposer implements UTCommonSelectBranchInterface{
	private static final long serialVersionUID = 7564825398128702555L;			 
	private Window winSIDFailedReport;
	private DateboxRefined dtbDate;
	private Textbox txtBranchCode;
	private Textbox txtCustomerCIF;
	private Textbox txtCustomerName;
	private Label errInvalidDate;
	private static final Logger logger = LogManager.getLogger(UTSIDFailedComposer.class);
	/**
	 * Formats the registration date parameter as four-digit year, month and day joined by hyphens;
	 * it is an instance field, so each composer has its own formatter.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.dtbDate.setFormat(FormatterUtil.getDateFormat());
		this.dtbDate.setValue(DateUtil.getDateOnly(new Date()));
	}
	
	public void onClick$btnBranchSearch(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		Branch branch = new Branch();
		// The window passes itself as 'caller' and a new empty Branch as 'object' to the search
		// page; this class also implements doAfterSelectBranch from the branch-selection
		// interface.
		args.put("caller", this);
		args.put("object", branch);
		
		Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchBranch"),
				this.winSIDFailedReport, args);
		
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
		// A branch without an id leaves the branch code box unchanged.
		if (branch.getBranchId() != null) {
			this.txtBranchCode.setValue(branch.getBranchCode());
		}
		
	}
	
	public String getReportName() {
		if (this.dtbDate.getValue()!= null) {
			// The date is compared with the full current time, so today's date at midnight, as set
			// in doAfterCompose, passes while any later day is rejected; an empty date skips the
			// check entirely.
			if (this.dtbDate.getValue().after(new Date())) {
				this.errInvalidDate.setVisible(true);
				return null;
			} else {
				this.errInvalidDate.setVisible(false);
			}
		}
		return ResourceHelper.getFoundationResource("report.ut_sid_failed_report");
	}

	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String,Object> param = new HashMap<String,Object>();
		if (!this.txtCustomerCIF.getValue().isEmpty()) {
			param.put("p_cif",this.txtCustomerCIF.getValue());
		}
		if (!this.txtCustomerName.getValue().isEmpty()) {
			param.put("p_cust_name", this.txtCustomerName.getValue());
		}
		if (!this.txtBranchCode.getValue().isEmpty()) {
			 param.put("p_branch_code",this.txtBranchCode.getValue());
		}
		if (this.dtbDate.getValue()!=null) {
			param.put("p_reg_date", this.sdf.format(this.dtbDate.getValue()));
		} 
		
		
		return param;
	}
}
