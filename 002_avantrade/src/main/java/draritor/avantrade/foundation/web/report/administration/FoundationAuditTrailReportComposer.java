/*
 * Collects an audit trail report's filters: a date range, a login name and a module picked from a
 * list filled through AVMAdapter. getReportName returns the report's resource name only when both
 * dates are set, a module past index 0 is selected and the end date is not before the start. When
 * a check fails it shows the matching error label and returns null. getReportParameter turns the
 * same controls into the p_-prefixed report parameters.
 */
package draritor.avantrade.foundation.web.report.administration;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.adapter.AVMAdapter;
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
import org.zkoss.zul.Textbox;

public class FoundationAuditTrailReportComposer extends CommonReportComposer{

	private static final long serialVersionUID = 7564825398128702555L;
	
	private DateboxRefined dtbDateFrom;
	private DateboxRefined dtbDateTo;
	private Textbox txtUsername;
	private Listbox cmbModule;
	private Label errNoSelectedModule;
	private Label errInvalidDate;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtbDateTo.setFormat(FormatterUtil.getDateFormat());
		dtbDateTo.setValue(DateUtil.getDateOnly(new Date()));
		
		AVMAdapter adapter = new AVMAdapter();
		List<HashMap<String, Object>> modules = adapter.getListModule();
		
		Listitem item;
		
		for(HashMap<String, Object> map : modules) {
			item = new Listitem();
			// Each item carries MODULE_ID as its value and shows MODULE_NAME as its label.
			item.setValue(map.get("MODULE_ID"));
			item.setLabel(map.get("MODULE_NAME").toString());
			item.setParent(cmbModule);
		}
		
		errNoSelectedModule.setVisible(false);
	}
	
	public String getReportName() {
		// The date null checks come first and short-circuit, so doValidate and its error label
		// only run once both dates are set.
		if (dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null && doValidate()) {
			// Equal dates pass, because only a To strictly before From is rejected.
			if (!dtbDateTo.getValue().before(dtbDateFrom.getValue())) {
				errInvalidDate.setVisible(false);
				return ResourceHelper.getFoundationResource("report.audit_trail");
			}
			else {
				errInvalidDate.setVisible(true);
			}
		} 
		return null;
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		if (dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null) {
			param.put("p_date_begin", sdf.format(dtbDateFrom.getValue()));
			param.put("p_date_end", sdf.format(dtbDateTo.getValue()));
			// The login text is sent exactly as typed, an empty string included.
			param.put("p_login_id", txtUsername.getText());
			
			// Any selected item's id is sent, index 0 included; the refusal of index 0 is enforced
			// only through doValidate in getReportName.
			if(cmbModule.getSelectedItem()!=null){
				param.put("p_module_id", cmbModule.getSelectedItem().getValue());
			}	
		}
		return param;
	}
	
	/**
	 * Index 0 counts as no module: it shows errNoSelectedModule and returns false, while any later
	 * index hides the label and returns true.
	 */
	private boolean doValidate(){
		if (cmbModule.getSelectedIndex() > 0) {
			errNoSelectedModule.setVisible(false);
			return true;
		} else {
			errNoSelectedModule.setVisible(true);
			return false;
		}
	}
}
