/*
 * Controller for the redemption confirmation window. After composing, it registers its window with
 * the parent main window and stores itself under the "controller" attribute. It then renders one
 * detail component for each map in the "transactionDetails" argument built by the create composer.
 * Confirm navigates to the success page, and back returns to the create window the parent holds.
 */
package draritor.avantrade.ut.web.utredemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class UTRedemptionConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private static final String UT = "ut";
	
	Component component;
	int num;
	List<Integer> activelist = new ArrayList<Integer>();

	private Window winUTRedemptionConfirm;
	private AbstractMainWindowCreate parent;
	private Vbox vbxTransactionDetailConfirm;

	@SuppressWarnings({ "static-access", "unchecked" })
	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		// The confirm window must be a direct child of a MainWinUTRedemptionComposer, or this cast
		// fails.
		parent = (MainWinUTRedemptionComposer) winUTRedemptionConfirm.getParent();
		parent.setWinConfirm(winUTRedemptionConfirm);
		winUTRedemptionConfirm.setAttribute("controller", this);
		setTransactionList((ArrayList<Map<String, Object>>) arg.get("transactionDetails"));
	}

	public void onClick$btnConfirm(Event e) {
		navigateTo(ResourceBundle.getBundle(UT).getString("zul.UTRedemptionSuccess"), null , winUTRedemptionConfirm);
	}

	public void onClick$btnBack(Event e) {
		MainWinUTRedemptionComposer parent = (MainWinUTRedemptionComposer) winUTRedemptionConfirm.getParent();
		backTo(parent.getWinCreate(), winUTRedemptionConfirm);
	}

	/**
	 * Each map becomes the argument of its own detail component, so details are rendered in list
	 * order.
	 */
	public void setTransactionList(ArrayList<Map<String, Object>> arg) {
		for (Map<String, Object> arg1 : arg) {
			Executions.createComponents("UTRedemptionConfirmTransactionDetail.zul",
					vbxTransactionDetailConfirm,
					arg1);
		}
	}

}
