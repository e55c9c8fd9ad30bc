/*
 * Edit page for resubmitting one rejected country change. It registers with the rejected-window
 * parent and preselects the status radio from the arguments passed by the rejected list. On Save
 * it gathers the label values, the radio choice and the carried-over rejection data into a map for
 * the confirm page. Back returns to the rejected-list window held by the parent.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

public class CountryResubmitComposer extends CommonComposer {
	private static final long serialVersionUID = -5560843405439456681L;
	
	private Window winFoundationCountryResubmit;
	private AbstractMainWindowRejected parent;
	private Label lblCountryCode;
	private Label lblCountryName;
	private Label lblAlpha3Code;
	private Label lblNumericCode;
	private Radiogroup rgrCountryStatus;
	
	
	/**
	 * The same key the rejected list uses to pass the AVM record, so the record is forwarded
	 * unchanged to the confirm page.
	 */
	private static final String AVM_DATA = "AVMData";
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winFoundationCountryResubmit.getParent();
		parent.setWinResubmit(winFoundationCountryResubmit);
		
		// arg must contain rgrCountryStatus: a missing key throws NullPointerException and a
		// non-numeric value throws NumberFormatException. The Active code selects the first radio
		// item, and any other code selects the second.
		if (Short.parseShort(arg.get("rgrCountryStatus").toString()) == Status.Active.getCode()) {
			rgrCountryStatus.setSelectedIndex(0);
		} else {
			rgrCountryStatus.setSelectedIndex(1);
		}
	}
	
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("countryCode", lblCountryCode.getValue());
		args.put("countryName", lblCountryName.getValue());
		args.put("alpha3Code", lblAlpha3Code.getValue());
		args.put("numericCode", lblNumericCode.getValue());
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put(AVM_DATA, arg.get(AVM_DATA));
		String tempStatus = "";
		String tempValue = "";
		// With no selection (index -1), status and its value both stay empty strings.
		if (rgrCountryStatus.getSelectedIndex() != -1) {
			// status carries the chosen item's label for display, and rgrCountryStatusVal carries
			// its value.
			tempStatus = rgrCountryStatus.getItemAtIndexApi(rgrCountryStatus.getSelectedIndex()).getLabel();
			tempValue = rgrCountryStatus.getItemAtIndexApi(rgrCountryStatus.getSelectedIndex()).getValue();
		}
		args.put("status", tempStatus);
		args.put("rgrCountryStatusVal", tempValue);
		return args;
	}
	
	/**
	 * This handler only navigates, passing the collected map to the confirm page.
	 */
	public void onClick$btnSave(Event e){
		navigateTo(ResourceHelper.getFoundationResource("zul.countryResubmitConfirm"), getArgs(), 
				winFoundationCountryResubmit);
	}
	
	/**
	 * Returns to the rejected-list window that the list registered with the shared parent.
	 */
	public void onClick$btnBack(Event e){
		backTo(parent.getWinRejectedList(), winFoundationCountryResubmit);
	}
	
	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}
}
