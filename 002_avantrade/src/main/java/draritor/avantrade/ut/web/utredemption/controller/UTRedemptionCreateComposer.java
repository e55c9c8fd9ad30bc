/*
 * Controller for the redemption entry form. It holds customer, account and sales fields and a
 * growing list of transaction-detail windows. Each detail window is created from
 * UTRedemptionCreateTransactionDetail.zul and exposes its own composer under the "controller"
 * attribute. On submit it validates the form and every detail, then merges the header fields and
 * each detail's argument map into one map. It then navigates to the confirm page, which reads the
 * detail list under "transactionDetails".
 */
package draritor.avantrade.ut.web.utredemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class UTRedemptionCreateComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private static final String UT = "ut";

	// components
	private Window winUTRedemptionCreate;
	private AbstractMainWindowCreate parent;

	// Transaction Detail
	private ArrayList<Window> transactionDetailsGrid = new ArrayList<Window>();

	// Component Customer
	private Label lblCustomerCIF;
	private Label lblCustomerName;

	// Component Investment Account
	private Label lblInvestmentAccountNo;
	private Label lblInvestmentAccountCurrency;

	// Component Transaction Select Sales
	private Textbox txtSalesCode;
	private Textbox txtSalesName;

	private Textbox txtRedemptionFormNumber;

	private Checkbox chkPhotocopyID;
	private Checkbox chkRiskProfileDocument;
	private Checkbox chkRedemptionFormNumber;

	// Component Transaction Dynamic Form
	private Vbox vbxTransactionDetail;

	// Error Label
	private Label errSalesCode;
	private Label errRedemptionFormNumber;

	@SuppressWarnings({ "static-access" })
	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		c.setAttribute("controller", this, true);
		// Recording this window as the parent's create window lets the confirm page's back button
		// return to it.
		parent = (AbstractMainWindowCreate) winUTRedemptionCreate.getParent();
		parent.setWinCreate(winUTRedemptionCreate);
		
		errSalesCode.setVisible(false);
		errRedemptionFormNumber.setVisible(false);

		// The form opens with one transaction detail already present.
		duplicate();
	}

	/**
	 * Keys are the component field names. The form number text is sent even when its checkbox is
	 * unticked, alongside that checkbox's state.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.clear();

		arg.put("lblCustomerCIF", this.lblCustomerCIF.getValue());
		arg.put("lblCustomerName", this.lblCustomerName.getValue());
		arg.put("lblInvestmentAccountNo", this.lblInvestmentAccountNo.getValue());
		arg.put("lblInvestmentAccountCurrency", this.lblInvestmentAccountCurrency.getValue());
		arg.put("txtSalesName", this.txtSalesName.getValue());
		arg.put("txtSalesCode", this.txtSalesCode.getValue());
		arg.put("chkRedemptionFormNumber", this.chkRedemptionFormNumber.isChecked());
		arg.put("chkRedemptionFormNumberValue", this.txtRedemptionFormNumber.getValue());
		arg.put("chkPhotocopyID", this.chkPhotocopyID.isChecked());
		arg.put("chkRiskProfileDocument", this.chkRiskProfileDocument.isChecked());
		return arg;
	}
	
	/**
	 * Appends a new detail window under vbxTransactionDetail and tracks it for validation and
	 * argument collection; the cast needs the zul's root to be a Window.
	 */
	void duplicate() {
		Component component = Executions.createComponents("UTRedemptionCreateTransactionDetail.zul",
				vbxTransactionDetail, null);
		transactionDetailsGrid.add((Window) component);
	}

	/**
	 * Checks keep going after the first failure, so each error label, including those in every
	 * detail, is updated in one pass. The form number is required only while its checkbox is
	 * ticked.
	 */
	public boolean validate() {
		errRedemptionFormNumber.setVisible(false);
		boolean flag = true;
		
		// validate if transaction details are empty
		if(transactionDetailsGrid.size() == 0) {
			return false;
		}
		
		if (ComponentValidation.isEmptyTextbox(txtSalesCode, errSalesCode)) {
			flag = false;
		}
		if (this.isValidCheck(chkRedemptionFormNumber)) {
			if (ComponentValidation.isEmptyTextbox(txtRedemptionFormNumber, errRedemptionFormNumber)) {
				flag = false;
			}
		}

		for (Component c : transactionDetailsGrid) {
			UTRedemptionCreateTransactionDetailComposer composer = (UTRedemptionCreateTransactionDetailComposer) c.getAttribute("controller");
			  // composer.validate() is called before the && so every detail shows its errors even
			  // once flag is already false.
			  boolean b = composer.validate();
			  flag = flag && b;
		}
		
		return flag;
		
	}
	
	public boolean isValidCheck(Checkbox chk) {
		if(chk.isChecked()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Enables the form-number textbox only while its checkbox is ticked.
	 */
	public void onCheck$chkRedemptionFormNumber() {
		if (chkRedemptionFormNumber.isChecked()) {
			this.txtRedemptionFormNumber.setDisabled(false);
		} else {//uncheck
			this.txtRedemptionFormNumber.setDisabled(true);
		}
	}
	
	public void onClick$btnSubmit(Event e) {
		if (this.validate() == true) {
			ArrayList<Map<String, Object>> transactionArg = retrieveTransactionDetailsArg();
			Map<String, Object> arg = this.getArg();
			arg.put("transactionDetails", transactionArg);
			navigateTo(ResourceBundle.getBundle(UT).getString("zul.UTRedemptionConfirm"), arg, winUTRedemptionCreate);
			// Recording this window again as the create window means back from the confirm page
			// returns to this filled-in form.
			parent.setWinCreate((Window) this.self);
		}
	}
	
	public void onClick$btnBack(Event e) {
		//not implemented
	}
	
	public void onClick$btnAddTransaction(Event e) {
		duplicate();
	}

	public void setTransactionDetails(ArrayList<Window> transactionDetails) {
		this.transactionDetailsGrid = transactionDetails;
	}

	public ArrayList<Window> getTransactionDetails() {
		return transactionDetailsGrid;
	}
	
	/**
	 * Collects one argument map per detail, in the order the details were added, so the confirm
	 * page lists them in the same order.
	 */
	private ArrayList<Map<String, Object>> retrieveTransactionDetailsArg() {
		ArrayList<Map<String, Object>> arg = new ArrayList<>();
		for (Component c : transactionDetailsGrid) {
			UTRedemptionCreateTransactionDetailComposer composer = (UTRedemptionCreateTransactionDetailComposer) c.getAttribute("controller");
			  arg.add(composer.getArg());
		}
		return arg;
	}

}
