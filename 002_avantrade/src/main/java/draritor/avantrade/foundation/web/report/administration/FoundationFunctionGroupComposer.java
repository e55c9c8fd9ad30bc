/*
 * Lets the user pick a function group for the function group report. doAfterCompose fills
 * cmbGroupName with every group GroupEngine returns. getReportName and getReportParameter share
 * the same index 0 test, so a report name is returned only when a groupName parameter will also be
 * present.
 */
package draritor.avantrade.foundation.web.report.administration;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.engine.GroupEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class FoundationFunctionGroupComposer extends CommonReportComposer{

	private static final long serialVersionUID = -139047085746038318L;
	private Listbox cmbGroupName;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);		
		loadFunctionGroup();
	}
	
	private void loadFunctionGroup() throws DraritorException {
        GroupEngine groupEngine = (GroupEngine) ContextHelper
        		.getApplicationContext().getBean("GroupEngine");
        List<Group> groupList = groupEngine.getAllGroup();
        for(Group group : groupList) {
        	Listitem listitem = new Listitem();
        	listitem.setLabel(group.getGroupName());
			// The group name serves as both label and value, so the report receives the name
			// rather than any id.
			listitem.setValue(group.getGroupName());
			listitem.setParent(cmbGroupName);
        }
	}
	
	public String getReportName() {
		// Index 0 is treated as no selection and yields null.
		if (cmbGroupName.getSelectedIndex() > 0) {
			return ResourceHelper.getFoundationResource("report.function_group");
		} else {
			return null;
		}
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		if (cmbGroupName.getSelectedIndex() > 0) {
			param.put("groupName", cmbGroupName.getSelectedItem().getValue());
		}
		return param;
	}
}
