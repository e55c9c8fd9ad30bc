/*
 * Builds the parameter map for a report with optional filters: customer CIF, SID, IFUA and branch
 * code. The inherited report flow reads this map through getReportParameter. The branch code box
 * is filled from a branch search dialog, which gets this composer as its caller. The chosen branch
 * then comes back through doAfterSelectBranch.
 */
package draritor.avantrade.foundation.web.report.ifuasuspension;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.web.customer.controller.FoundationSearchBranchCodeCallerInterface;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class IfuaSuspensionReportComposer extends CommonReportComposer implements FoundationSearchBranchCodeCallerInterface {

	private Window winIFUASuspensionReport;
	
	private Textbox txtBranchCode;
	private Textbox txtCustomerCIF;
	private Textbox txtSid;
	private Textbox txtIfua;
	
	private static final Logger logger = LogManager.getLogger(IfuaSuspensionReportComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
	}
	
	public void onClick$btnSearchBranchCode(Event e) {
		Map<String, Object> args = new HashMap<>();
		Branch branch = new Branch();

		// The composer passes itself under the key caller, so the chosen branch can be handed back
		// to doAfterSelectBranch.
		args.put("caller", this);

		Search.searchBranchCode(winIFUASuspensionReport, args, branch);
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		// A branch with no id leaves the branch code box as it was, so an earlier value is not
		// cleared.
		if (branch.getBranchId() != null) {
			txtBranchCode.setValue(branch.getBranchCode());
		}
	}
	
	public String getReportName() {
		return ResourceHelper.getFoundationResource("report.ifua_suspension_report");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		// Each filter is added only when its box is non-empty. A blank box leaves its key out of
		// the map rather than sending an empty string, so an all-blank form gives an empty map.
		if (!txtCustomerCIF.getValue().isEmpty()) {
			param.put("p_cif", txtCustomerCIF.getValue());
		}
		if (!txtSid.getValue().isEmpty()) {
			param.put("p_sid", txtSid.getValue());
		}
		if (!txtIfua.getValue().isEmpty()) {
			param.put("p_ifua", txtIfua.getValue());
		}
		if (!txtBranchCode.getValue().isEmpty()) {
			param.put("p_branch_code", txtBranchCode.getValue());
		}
		
		return param;
	}
	
}
