/*
 * Collects filters for the risk profile history report: a date range, an optional customer CIF and
 * name, and a branch. cmbBranch is filled only with the branches that ReferenceLookupEngine ties
 * to the signed-in principal's context id. getReportName validates the range. getReportParameter
 * adds each text or list filter only when it holds something.
 */
package draritor.avantrade.foundation.web.report.administration;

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
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

public class FoundationRiskProfileHistoryComposer extends CommonReportComposer {

	private static final long serialVersionUID = 7564825398128702555L;

	private DateboxRefined dtbDateFrom;
	private DateboxRefined dtbDateTo;
	private Listbox cmbBranch;
	private Textbox txtCustomerCIF;
	private Textbox txtCustomerName;
	private Label errInvalidDate;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		loadBranchCode();

		dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtbDateTo.setFormat(FormatterUtil.getDateFormat());
		dtbDateTo.setValue(DateUtil.getDateOnly(new Date()));
	}
	
	private void loadBranchCode() throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
        		.getApplicationContext().getBean("ReferenceLookupEngine");
        // The principal's context id, not its session id, decides which branches this user can
        // filter by.
        UUID id_user = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
        List<Branch> branchList = engineRef.getBranchesByIdUser(id_user);
        for(Branch branch : branchList) {
        	Listitem listitem = new Listitem();
        	listitem.setLabel(branch.getBranchName());
			listitem.setValue(branch.getBranchCode());
			listitem.setParent(cmbBranch);
        }   
	}

	public String getReportName() {
		if (dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null) {
			// Equal dates pass; a To before From shows errInvalidDate and returns null, while an
			// empty date box returns null without the label.
			if (!dtbDateTo.getValue().before(dtbDateFrom.getValue())) {
				errInvalidDate.setVisible(false);
				return ResourceHelper
						.getFoundationResource("report.risk_profile_history");
			} else {
				errInvalidDate.setVisible(true);
			}
		}

		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		// Empty text boxes are left out, so "cif" and "customer_name" appear only when something
		// was typed; whitespace alone is not empty and is sent as is.
		if (!txtCustomerCIF.getValue().isEmpty()) {
			param.put("cif", txtCustomerCIF.getValue());
		}
		if (!txtCustomerName.getValue().isEmpty()) {
			param.put("customer_name", txtCustomerName.getValue());
		}
		// Index 0 counts as no branch, so no "branch" key is sent.
		if(cmbBranch.getSelectedIndex() > 0) {
			param.put("branch", cmbBranch.getSelectedItem().getValue());
		}
		// Dates are sent whenever both are set, in any order; getReportName is the only place
		// their order is checked.
		if (dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null) {
			param.put("p_date_begin", sdf.format(dtbDateFrom.getValue()));
			param.put("p_date_end", sdf.format(dtbDateTo.getValue()));
		}

		return param;
	}
}
