/*
 * Shows a rejected currency for resubmission and lets the user change its status before going on
 * to the confirm page. doAfterCompose registers this window with the enclosing rejected-main
 * window and preselects the status radio from the incoming rgStatus argument. Save builds a fresh
 * argument map from the labels, the radio group and passed-through values, while Back returns to
 * the list window the parent holds.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

public class FoundationCurrencyResubmitComposer extends CommonComposer {

	private static final long serialVersionUID = -7956790005098961102L;
	private Window winFoundationCurrencyResubmit;

	private AbstractMainWindowRejected parent;

	/**
	 * getArgs reads back the values these labels display, so the confirm page receives what this
	 * page shows.
	 */
	private Label lblCurrencyCode, lblNumericCode, lblCurrencyName;
	private Radiogroup rgStatus;

	private static final String AVM_DATA = "AVMData";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winFoundationCurrencyResubmit.getParent();
		parent.setWinResubmit(winFoundationCurrencyResubmit);
		// rgStatus must parse as a short; the Active code selects the first radio and any other
		// value selects the second.
		if (Short.parseShort(arg.get("rgStatus").toString()) == Status.Active.getCode()) {
			rgStatus.setSelectedIndex(0);
		} else {
			rgStatus.setSelectedIndex(1);
		}
	}

	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("currencyCode", lblCurrencyCode.getValue());
		args.put("numericCode", lblNumericCode.getValue());
		args.put("currencyName", lblCurrencyName.getValue());
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put(AVM_DATA, arg.get(AVM_DATA));
		String tempStatus = "";
		String tempValue = "";
		// With no radio selected, both status entries stay empty strings.
		if (rgStatus.getSelectedIndex() != -1) {
			// The label is for display, while the value string is what the confirm page parses
			// into the new status.
			tempStatus = rgStatus.getItemAtIndexApi(rgStatus.getSelectedIndex()).getLabel();
			tempValue = rgStatus.getItemAtIndexApi(rgStatus.getSelectedIndex()).getValue();
		}
		args.put("rgStatus", tempStatus);
		args.put("rgStatusVal", tempValue);
		return args;
	}

	public void onClick$btnSave(Event e) {
		navigateTo(ResourceHelper.getFoundationResource("zul.currencyResubmitConfirm"), getArgs(), winFoundationCurrencyResubmit);
	}

	public void onClick$btnBack(Event e) {
		// Uses the window that the rejected-list composer registered on the parent.
		backTo(parent.getWinRejectedList(), winFoundationCurrencyResubmit);
	}
}
