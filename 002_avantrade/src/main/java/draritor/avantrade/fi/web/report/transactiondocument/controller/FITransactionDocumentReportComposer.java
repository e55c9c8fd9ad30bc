/*
 * Builds the parameters for the FI transaction document report from a from/to date range. After
 * composition both date boxes hold today's date, with no time part, in the app-wide display
 * format. getReportName and getReportParameter test the same condition: both dates must be set.
 * When either date is empty the name is null and the map is empty.
 */
package draritor.avantrade.fi.web.report.transactiondocument.controller;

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

public class FITransactionDocumentReportComposer extends CommonReportComposer {	
	private static final long serialVersionUID = -1994830574339216834L;
	
	private DateboxRefined dtTransactionDateFrom;
	private DateboxRefined dtTransactionDateTo;
	/**
	 * Parameter dates use the pattern under the FI resource key report.date.param.format, not the
	 * display format set on the boxes.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFiResource("report.date.param.format"));
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The boxes are used straight after super.doAfterCompose, so they must be wired to their
		// components by then.
		this.dtTransactionDateFrom.setFormat(FormatterUtil.getDateFormat());
		this.dtTransactionDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		this.dtTransactionDateTo.setFormat(FormatterUtil.getDateFormat());
		this.dtTransactionDateTo.setValue(DateUtil.getDateOnly(new Date()));
	}

	public String getReportName() {
		if(dtTransactionDateFrom.getValue() !=null && dtTransactionDateTo.getValue() !=null){
			return ResourceHelper.getFiResource("report.fi_transaction_document");
		}else{
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		if(dtTransactionDateFrom.getValue() !=null && dtTransactionDateTo.getValue() !=null){
			param.put("p_trx_date_from", this.sdf.format(dtTransactionDateFrom.getValue()));
			param.put("p_trx_date_to", this.sdf.format(dtTransactionDateTo.getValue()));
			// The logged-in principal's context id is looked up as a branch, and that branch's
			// affiliate branch id is sent. If no branch is found or the lookup throws
			// DraritorException, the raw context id is sent instead.
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			try {
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch!=null){
					param.put("p_branch_id", branch.getAffiliateBranchId());
				}else{
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			}
			param.put("p_dateformat", FormatterUtil.getDateFormat());
		}
		return param;
	}
}
