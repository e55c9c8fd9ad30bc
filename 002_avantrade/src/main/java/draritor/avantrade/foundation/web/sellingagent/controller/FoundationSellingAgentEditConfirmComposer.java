/*
 * Shows an edited selling agent for confirmation and submits it as an update. doAfterCompose
 * registers this window with its parent search window and renders the cash accounts passed under
 * "cashAccountList" in a grid. On confirm, getSellingAgentObject reloads the stored agent by the
 * id in txtSellingAgentId and overwrites its details, address, contacts, settlement and cash
 * accounts with values passed in arg; doEdit submits it together with the "prevSellingAgent"
 * argument. Success moves on to the notify page, failure shows a message in errCommonError, and
 * Back returns to the parent's edit window.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SellingAgentContact;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSellingAgentEditConfirmComposer extends CommonComposer{

	private static final long serialVersionUID = -2040071108935941891L;
	
	private Textbox txtSellingAgentId;	
	private Window winFoundationSellingAgentConfirm;
	/**
	 * The parent search window supplies the create page path used on confirm and the edit window
	 * used on Back.
	 */
	private AbstractMainWindowSearch parent;
	private Label errCommonError;
	private Grid grdCashAccount;
	/**
	 * Row counter for the cash account grid, raised once per rendered row rather than taken from
	 * the model index.
	 */
	private int indexSetTable;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowSearch) winFoundationSellingAgentConfirm
				.getParent();
		parent.setWinConfirm(winFoundationSellingAgentConfirm);
		
		ListModelList cashAccountModelList = (ListModelList) arg.get("cashAccountList");
		grdCashAccount.setModel(cashAccountModelList);
		grdCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
		
	}
	
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CashAccount)data);
			}
			
			private void renderDataRow(Row row, CashAccount cashAccount) {
				// The number shown is one more than the rows rendered so far: the first render
				// shows 1, the second 2.
				Integer ind = indexSetTable;
				new Label(ind + 1 + "").setParent(row);
				new Label(cashAccount.getCashAccountNo()).setParent(row);
				new Label(cashAccount.getHolderName()).setParent(row);
				new Label(cashAccount.getBankCode()).setParent(row);
				new Label(cashAccount.getCurrencyCode()).setParent(row);
				
				new Label(
						BooleanStatus.fromInt(cashAccount.getAllowForAllProducts().shortValue()).getDescription()).setParent(row);
				// The product code is shown only for accounts limited to one product; accounts
				// open to all products get an empty cell.
				new Label(cashAccount.getAllowForAllProducts().shortValue() == BooleanStatus.No.getCode() ? 
						cashAccount.getProductCode() : "").setParent(row);
				indexSetTable++;
			}
		};
	}
	
	private SellingAgent getPrevSellingAgentObject() {
		return (SellingAgent) arg.get("prevSellingAgent");
	}
	
	/**
	 * Every value read from arg is turned into text with toString, so each key must be present or
	 * a NullPointerException follows; the id text must parse as a UUID, or UUID.fromString throws
	 * IllegalArgumentException.
	 */
	private SellingAgent getSellingAgentObject() throws DraritorException {
		UUID custId = UUID.fromString(txtSellingAgentId
				.getValue());
		SellingAgent sellingagent=null;
		Address address = null;
		
		SellingAgentEngine engine = (SellingAgentEngine) ContextHelper
				.getApplicationContext().getBean("sellingAgentEngine");
		// edit
		sellingagent = engine.getSellingAgentById(custId);
		// The stored address object is updated in place and marked not deleted rather than
		// replaced.
		address = sellingagent.getSellingAgentAddress();
		
		sellingagent.setSellingAgentCode(arg.get("sellingagentCode").toString());
		sellingagent.setFullName(arg.get("fullName").toString());
		sellingagent.setDisplayName(arg.get("displayName").toString());
		sellingagent.setSellingAgentCodeSwift((arg.get("sellingagentCodeSwift").toString()));
		sellingagent.setSellingAgentCodeSx((arg.get("sellingagentCodeSx").toString()));
		sellingagent.setSellingAgentCodeCb((arg.get("sellingagentCodeCb").toString()));
		sellingagent.setTaxIdNo(arg.get("taxIdentificationNo").toString());
		
		// Address
		address.setLine1(arg.get("addrLine1").toString());
		address.setLine2(arg.get("addrLine2").toString());
		address.setLine3(arg.get("addrLine3").toString());
		address.setLine4(arg.get("addrLine4").toString());
		address.setPhoneNo(arg.get("phoneNo").toString());
		address.setFaxNo(arg.get("addrFaxNo").toString());
		address.setCity(arg.get("cityValue").toString());
		address.setPostalCode(arg.get("addrPostalCode").toString());
		address.setProvince(arg.get("stateValue").toString());
		address.setCountry(arg.get("countryValue").toString());
		address.setDeleteStatus(BooleanStatus.No.getCode());
		
		sellingagent.setSellingAgentAddress(address);
		
		// Primary Contact
		List<SellingAgentContact> sellingagentContacts = sellingagent.getSellingAgentContacts();
		// The primary contact is entry 0 unless entry 1 is typed primary; the list must hold at
		// least one contact, or get(0) throws.
		SellingAgentContact sellingagentContact = sellingagentContacts.get(0);
		
		if (sellingagentContacts.size() > 1) {
			if (sellingagentContacts.get(1).getContactType() == ContactType.PRIMARY_CONTACT.getCode()) {
				sellingagentContact = sellingagentContacts.get(1);
			}
		}
		
		sellingagentContact.setFirstName(arg.get("primaryContactName").toString());
		sellingagentContact.setMobilePhoneNo(arg.get("primaryMobilePhone").toString());
		sellingagentContact.setOfficePhoneNo(arg.get("primaryOfficePhone").toString());
		sellingagentContact.setEmailAddress(arg.get("primaryContactEmail").toString());
		sellingagentContact.setDeleteStatus(BooleanStatus.No.getCode());
		sellingagentContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
		
		// Secondary Contact
		if (sellingagentContacts.size() > 1) {
			// With two or more contacts the secondary is entry 1, or entry 0 when that one is
			// typed secondary. If all four secondary fields are blank after trimming, it is only
			// marked deleted and stays in the list; otherwise its fields are overwritten and it is
			// marked not deleted.
			if (arg.get("secondContactName").toString().trim().isEmpty() && 
					arg.get("secondMobilePhone").toString().trim().isEmpty() &&
					arg.get("secondOfficePhone").toString().trim().isEmpty() &&
					arg.get("secondContactEmail").toString().trim().isEmpty()) {
				SellingAgentContact secondaryContact = sellingagentContacts.get(1);
				if (sellingagentContacts.get(0).getContactType() == ContactType.SECONDARY_CONTACT.getCode()) {
					secondaryContact = sellingagentContacts.get(0);
				}
				
				secondaryContact.setDeleteStatus(BooleanStatus.Yes.getCode());
			} else {
				SellingAgentContact secondaryContact = sellingagentContacts.get(1);
				if (sellingagentContacts.get(0).getContactType() == ContactType.SECONDARY_CONTACT.getCode()) {
					secondaryContact = sellingagentContacts.get(0);
				}
				secondaryContact.setFirstName(arg.get("secondContactName").toString());
				secondaryContact.setMobilePhoneNo(arg.get("secondMobilePhone").toString());
				secondaryContact.setOfficePhoneNo(arg.get("secondOfficePhone").toString());
				secondaryContact.setEmailAddress(arg.get("secondContactEmail").toString());
				secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
				secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
			}
		}
		// With exactly one contact, a new secondary is added only when at least one secondary
		// field holds non-blank text; the block above never adds, so no contact is handled twice.
		if (sellingagentContacts.size() == 1) {
			if (!(arg.get("secondContactName").toString().trim().isEmpty()) || 
					!(arg.get("secondMobilePhone").toString().trim().isEmpty()) ||
					!(arg.get("secondOfficePhone").toString().trim().isEmpty()) ||
					!(arg.get("secondContactEmail").toString().trim().isEmpty())) {
				SellingAgentContact secondaryContact = new SellingAgentContact();
				secondaryContact.setFirstName(arg.get("secondContactName").toString());
				secondaryContact.setMobilePhoneNo(arg.get("secondMobilePhone").toString());
				secondaryContact.setOfficePhoneNo(arg.get("secondOfficePhone").toString());
				secondaryContact.setEmailAddress(arg.get("secondContactEmail").toString());
				secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
				secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
				sellingagentContacts.add(secondaryContact);
			}
		}
		sellingagent.setSellingAgentContacts(sellingagentContacts);
		
		// parse again the value to Integer
		sellingagent.setSettlementTo(Integer.parseInt(arg.get("settlementTo").toString()));
		sellingagent.setDeleteStatus(BooleanStatus.No.getCode());
		// The cash accounts saved are the same list shown in the grid.
		sellingagent.setCashAccounts((List<CashAccount>)arg.get("cashAccountList"));
		
		return sellingagent;
	}

	/**
	 * Submits with the UPDATE_SELLING_AGENT type, passing the rebuilt agent as both second and
	 * third argument and the agent from "prevSellingAgent" last; a DraritorException from building
	 * or submitting reaches onClick$btnConfirm.
	 */
	@SuppressWarnings("unused")
	public ReturnCode doEdit() throws DraritorException{
		SellingAgent sellingagent = getSellingAgentObject();
		SellingAgent prevSellingAgent = getPrevSellingAgentObject();
		
		SellingAgentEngine engine = (SellingAgentEngine) ContextHelper
				.getApplicationContext().getBean("sellingAgentEngine");
		return engine.submitSellingAgent(TransactionType.UPDATE_SELLING_AGENT,sellingagent, sellingagent, prevSellingAgent);
	}

	public void onClick$btnConfirm(Event e) {
		// Hides any message left by an earlier attempt.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page gets the parent's create page path and the edit title; a success message
		// is added only after a successful submit.
		args.put("zul",
				parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.sellingagent.editnotify"));
		try {
			// A ReturnCode with isError and a thrown DraritorException both end in the same fail
			// label in errCommonError. Only success navigates to the notify page.
			ReturnCode result = doEdit();
			if(!result.isError()){
				args.put("Notification",CommonFns.getLabel("lbl.sellingagent.edit.successnotify", 
						new Object[] { MessageHelper.getMessage(result)}));
				navigateTo(
						ResourceHelper
								.getFoundationResource("zul.notify"),
						args, winFoundationSellingAgentConfirm);
			}
			else{
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"lbl.sellingagent.edit.failnotify", new Object[] { MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException je) {
			// Here the message comes from the exception's code, filled with the type name and the
			// agent code from arg.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"lbl.sellingagent.edit.failnotify",  
					new Object[] {MessageHelper.getMessage(je.getCode(), new Object[]{"SellingAgent", arg.get("sellingagentCode")})}));
		}
	}

	public void onClick$btnBack(Event e) {
		// Goes back to the edit window held by the parent, passing this confirm window; nothing is
		// submitted.
		backTo(parent.getWinEdit(), winFoundationSellingAgentConfirm);
	}
}
