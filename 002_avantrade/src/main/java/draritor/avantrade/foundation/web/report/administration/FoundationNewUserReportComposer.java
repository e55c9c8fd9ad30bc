/*
 * Collects filters for the new user report: a date range plus an optional branch and username.
 * doAfterCompose loads branches from the ReferenceLookupEngine bean and users from the userEngine
 * bean into their list boxes, then defaults both dates to today. getReportName accepts the range
 * when both dates are set and To is not before From, switching errInvalidDate to match.
 * getReportParameter adds each filter only when it is set.
 */
package draritor.avantrade.foundation.web.report.administration;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class FoundationNewUserReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 7564825398128702555L;

	private DateboxRefined dtbDateFrom;
	private DateboxRefined dtbDateTo;
	private Listbox cmbBranch;
	private Listbox cmbUsername;
	private Label errInvalidDate;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The two loaders run before the date defaults, so an exception from either leaves the
		// date boxes without today's value.
		loadBranchCode();
		loadUser();

		dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtbDateTo.setFormat(FormatterUtil.getDateFormat());
		dtbDateTo.setValue(DateUtil.getDateOnly(new Date()));
	}

	public String getReportName() {
        if (dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null) {
        	// A same-day range passes; only a To strictly earlier than From shows errInvalidDate
        	// and leads to null.
        	if (!dtbDateTo.getValue().before(dtbDateFrom.getValue())) {
				errInvalidDate.setVisible(false);
				return ResourceHelper.getFoundationResource("report.new_user");
			} else {
				errInvalidDate.setVisible(true);
			}
		}

		// Null is also returned, without touching the error label, when either date box is empty.
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		// Dates are sent whenever both are present, whatever their order; the order check lives
		// only in getReportName.
		if (dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null) {
			param.put("p_date_begin", sdf.format(dtbDateFrom.getValue()));
			param.put("p_date_end", sdf.format(dtbDateTo.getValue()));
		}
		// Index 0 counts as no choice for both username and branch, so neither key is added then.
		if (cmbUsername.getSelectedIndex() > 0) {
			param.put("username", cmbUsername.getSelectedItem().getValue());
		}
		if(cmbBranch.getSelectedIndex() > 0) {
			param.put("branch", cmbBranch.getSelectedItem().getValue());
		}

		return param;
	}

	private void loadBranchCode() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<Branch> branchList = engineRef.getBranches();
        for(Branch branch : branchList) {
        	Listitem listitem = new Listitem();
        	listitem.setLabel(branch.getBranchName());
			listitem.setValue(branch.getBranchCode());
			listitem.setParent(cmbBranch);
        }
	}

	private void loadUser() throws DraritorException {
		// The user engine bean is looked up by the lowercase name "userEngine", while branches
		// come from the bean named "ReferenceLookupEngine".
		UserEngine userEngine = (UserEngine)ContextHelper.getApplicationContext().getBean("userEngine");
		List<User> users = userEngine.getAllUser();
		for(User user : users) {
			Listitem listitem = new Listitem();
			listitem.setLabel(user.getUserName());
			// The username is both label and value, so the report's username parameter is the name
			// itself.
			listitem.setValue(user.getUserName());
			listitem.setParent(cmbUsername);
		}
	}

}
