/*
 * Confirms a resubmission of a rejected selling agent in a ZK window. On compose it registers
 * itself with its parent window and shows the cash accounts it was given. On confirm it rebuilds
 * the selling agent from the stored serialized approval data, overlays the edited form values
 * passed in through arg, and passes the result to the selling agent engine. It then either goes to
 * a notification page or shows the error inline. Back returns to the parent's resubmit window.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SellingAgentContact;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationSellingAgentResubmitConfirmComposer extends CommonComposer{

	private static final long serialVersionUID = -2040071108935941891L;

	/**
	 * Must be bound to the confirm window before doAfterCompose runs, because its parent is read
	 * and cast there.
	 */
	private Window winFoundationSellingAgentResubmitConfirm;

	private AbstractMainWindowRejected parent;
	
	private static final String AVM_DATA = "AVMData";
	
	private static final String MODULE_NAME = "Selling Agent";

	private Label errCommonError;

	private Grid grdCashAccount;
		
	/**
	 * Running row counter used by the row renderer to number rows. Nothing in this class resets
	 * it, so a second render pass would continue from the last number.
	 */
	private int indexSetTable;
		
	@Override
	public void doAfterCompose (Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The parent must be an AbstractMainWindowRejected or this cast throws. Registering the
		// window lets the parent refer to this confirm step later.
		parent = (AbstractMainWindowRejected) winFoundationSellingAgentResubmitConfirm.getParent();
		parent.setWinConfirm(winFoundationSellingAgentResubmitConfirm);
		
		// The same cashAccountList object is later set on the new selling agent, so the grid and
		// the submitted data share one list.
		ListModelList cashAccountModelList = (ListModelList) arg.get("cashAccountList");
		grdCashAccount.setModel(cashAccountModelList);	
		grdCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}
	
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CashAccount) data);
			}
			
			private void renderDataRow(Row row, CashAccount cashAccount) {
				// The number shown is the counter plus one: the first row rendered shows "1",
				// leaves the counter at 1, and the next row shows "2".
				Integer ind = indexSetTable;
				new Label(ind + 1 + "").setParent(row);
				new Label(cashAccount.getCashAccountNo()).setParent(row);
				new Label(cashAccount.getHolderName()).setParent(row);
				new Label(cashAccount.getBankCode()).setParent(row);
				new Label(cashAccount.getCurrencyCode()).setParent(row);
				// Converts the numeric allow-for-all-products flag to its BooleanStatus
				// description.
				new Label(BooleanStatus.fromInt(cashAccount.getAllowForAllProducts().shortValue()).getDescription()).setParent(row);
				// A product code is shown only when the account is restricted, that is when the
				// flag equals BooleanStatus.No; otherwise the cell is blank.
				new Label(cashAccount.getAllowForAllProducts().shortValue()  == BooleanStatus.No.getCode() ? cashAccount.getProductCode() : "").setParent(row);
				indexSetTable++;
			}
			
		};
	}
	
	/**
	 * Returns a map holding the rebuilt agent under "newObject", or null when arg carries no
	 * AVMData. Callers must therefore supply AVMData.
	 */
	private Map<String, Object> getSellingAgentObject() {
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		if(AVMData!=null){
			// The stored agent is deserialized and then cloned, and every edit below is applied to
			// the clone, newSellingAgent.
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			
			SellingAgent currentSellingAgent = (SellingAgent) serializedObject;
			SellingAgent newSellingAgent = (SellingAgent) Cloner.clone(currentSellingAgent);
			Address address = newSellingAgent.getSellingAgentAddress();
			
			// Each form value is read with toString, so a key missing from arg throws a
			// NullPointerException instead of leaving the field unchanged.
			newSellingAgent.setSellingAgentCode(arg.get("sellingAgentCode").toString());
			newSellingAgent.setFullName(arg.get("fullName").toString());
			newSellingAgent.setDisplayName(arg.get("displayName").toString());
			newSellingAgent.setSellingAgentCodeSwift(arg.get("sellingAgentCodeSwift").toString());
			newSellingAgent.setSellingAgentCodeSx(arg.get("sellingAgentCodeSx").toString());				
			newSellingAgent.setSellingAgentCodeCb(arg.get("sellingAgentCodeCb").toString());
			newSellingAgent.setTaxIdNo(arg.get("taxIdentificationNo").toString());
			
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
			// Marks the address as active, not deleted.
			address.setDeleteStatus(BooleanStatus.No.getCode());
	
			newSellingAgent.setSellingAgentAddress(address);
			
			List<SellingAgentContact> sellingagentContacts = newSellingAgent.getSellingAgentContacts();
			
			// the primary contact is the first entry unless the second one is marked as primary
			SellingAgentContact sellingagentContact = sellingagentContacts.get(0);
			
			// With contacts [secondary, primary], index 1 holds PRIMARY_CONTACT and is edited.
			// With one contact, or when index 1 is not primary, index 0 is edited. An empty list
			// makes get(0) throw.
			if(sellingagentContacts.size() > 1 && sellingagentContacts.get(1).getContactType().shortValue() == ContactType.PRIMARY_CONTACT.getCode())
				sellingagentContact = sellingagentContacts.get(1);
			
			sellingagentContact.setFirstName(arg.get("primaryContactName").toString());
			sellingagentContact.setMobilePhoneNo(arg.get("primaryMobilePhone").toString());
			sellingagentContact.setOfficePhoneNo(arg.get("primaryOfficePhone").toString());
			sellingagentContact.setEmailAddress(arg.get("primaryContactEmail").toString());
			sellingagentContact.setDeleteStatus(BooleanStatus.No.getCode());
			sellingagentContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
			
			// When two contacts exist, the secondary one is chosen by type, mirroring the primary
			// choice above.
			if(sellingagentContacts.size() > 1){
				SellingAgentContact secondaryContact = sellingagentContacts.get(1);
				
				if(sellingagentContacts.get(0).getContactType().shortValue() == ContactType.SECONDARY_CONTACT.getCode())
					secondaryContact = sellingagentContacts.get(0);
				
				// If all four second-contact fields are blank, the contact stays in the list
				// flagged deleted rather than being removed. Example: [primary, secondary] with
				// blank inputs leaves index 1 with deleteStatus Yes.
				if(arg.get("secondContactName").toString().isEmpty() && arg.get("secondMobilePhone").toString().isEmpty()
						&& arg.get("secondOfficePhone").toString().isEmpty() && arg.get("secondContactEmail").toString().isEmpty()){
					secondaryContact.setDeleteStatus(BooleanStatus.Yes.getCode());				
				}else{
					secondaryContact.setFirstName(arg.get("secondContactName").toString());
					secondaryContact.setMobilePhoneNo(arg.get("secondMobilePhone").toString());
					secondaryContact.setOfficePhoneNo(arg.get("secondOfficePhone").toString());
					secondaryContact.setEmailAddress(arg.get("secondContactEmail").toString());
					secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
					secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());
				}
			   
			}else{
				// With only one stored contact, a new secondary contact is appended as soon as any
				// one of the four fields is non-empty. If all are blank, nothing is added.
				if(!arg.get("secondContactName").toString().isEmpty() || !arg.get("secondMobilePhone").toString().isEmpty()
						|| !arg.get("secondOfficePhone").toString().isEmpty() || !arg.get("secondContactEmail").toString().isEmpty()){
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
			
			newSellingAgent.setSellingAgentContacts(sellingagentContacts);
			newSellingAgent.setDeleteStatus(BooleanStatus.No.getCode());
			
			// settlementTo must parse as an int; a NumberFormatException is not caught by the
			// DraritorException handler in onClick$btnConfirm.
			newSellingAgent.setSettlementTo(Integer.parseInt(arg.get("settlementTo").toString()));
			
			// Cash accounts come straight from arg, the same list shown in the grid, not copies of
			// the stored agent's accounts.
			newSellingAgent.setCashAccounts((List<CashAccount>) arg.get("cashAccountList"));
			
			Map<String, Object> sellingagentObjects = new HashMap<String, Object>();
					
			sellingagentObjects.put("newObject", newSellingAgent);
			
			return sellingagentObjects;
		}
		return null;
	}
	
	/**
	 * Looks up the engine bean by name from the application context. It passes the original AVM
	 * data together with the rebuilt agent, so the engine receives both the approval record and
	 * the new state.
	 */
	private ReturnCode doResubmit() throws DraritorException {
		Map<String, Object> sellingagentObjects = getSellingAgentObject();
		
		SellingAgent newSellingAgent = (SellingAgent) sellingagentObjects.get("newObject");
		
		// Same key as the AVM_DATA constant.
		AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");
		
		SellingAgentEngine engine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
		return engine.resubmitSellingAgent(avmData, newSellingAgent);
	}
	
	public void onClick$btnConfirm(Event e) {
		// Hides any earlier error first so a stale message is not shown beside a new outcome.
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		// These arguments configure the notification page. They are used only on success but are
		// built before the call.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.sellingAgent.resubmitnotify"));

		try {
			ReturnCode result = doResubmit();
			// A ReturnCode with an error shows the resubmit-failed message inline. A thrown
			// DraritorException shows the message for its code instead.
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {MODULE_NAME, arg.get("sellingAgentCode")}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationSellingAgentResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed", new Object[] {MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
		}
	}
	
	public void onClick$btnBack(Event e) {
		// Returns to the parent's resubmit window, leaving the edits there for further changes.
		backTo(parent.getWinResubmit(), winFoundationSellingAgentResubmitConfirm);
	}
	
}
