/*
 * Backs the confirm step of creating a selling agent: it shows the cash accounts passed in the
 * window's argument map, and on confirm it builds a new SellingAgent from that same map and
 * submits it through the engine bean. doAfterCompose registers this window with its parent create
 * window and wires the grid. Every agent, address and contact field is read from a string key in
 * `arg`, so the calling page must supply each key read below. A successful return code moves to
 * the notify page. A failing code or a DraritorException shows errCommonError instead, and Back
 * returns to the parent's create window.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationSellingAgentCreateConfirmComposer extends CommonComposer {
	private static final Logger log = LogManager
			.getLogger(FoundationSellingAgentCreateConfirmComposer.class);
	private static final long serialVersionUID = -5810036903615167929L;

	/**
	 * Not assigned in this class; doAfterCompose reads it right after super.doAfterCompose, so it
	 * must already be set by then.
	 */
	private Window winFoundationSellingAgentConfirm;
	private AbstractMainWindowCreate parent;
	private static final String MODULE_NAME = "Selling Agent";

	private Label errCommonError;
	private Grid grdCashAccount;
	/**
	 * Row counter shared by all renderDataRow calls. It is only ever incremented here, so the
	 * numbers shown follow the order of render calls.
	 */
	private int indexSetTable;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent window must be a MainWinFoundationSellingAgentCreate, or the cast throws
		// ClassCastException. The confirm window is then registered with it through setWinConfirm.
		this.parent = ((MainWinFoundationSellingAgentCreate) winFoundationSellingAgentConfirm.getParent());
		this.parent.setWinConfirm(winFoundationSellingAgentConfirm);

		// The value under "cashAccountList" must be a ListModelList for this cast.
		// getSellingAgentObject later casts the same value to List<CashAccount>, and ListModelList
		// is a List, so one object satisfies both casts.
		ListModelList cashAccountModelList = (ListModelList) this.arg.get("cashAccountList");
		this.grdCashAccount.setModel(cashAccountModelList);
		this.grdCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}

	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				FoundationSellingAgentCreateConfirmComposer.this.renderDataRow(
						row, (CashAccount) data);
			}
		};
		return rowRenderer;
	}

	private void renderDataRow(Row row, CashAccount cashAccount) {
		// The shown number is the counter plus one, so the third render call shows "3". Wrapping
		// the value in Integer and calling intValue yields the same int.
		Label numberLabel = new Label(
				new Integer(FoundationSellingAgentCreateConfirmComposer.this.indexSetTable).intValue() + 1 + "");
		numberLabel.setParent(row);
		Label codeLabel = new Label(cashAccount.getCashAccountNo());
		codeLabel.setParent(row);
		Label nameLabel = new Label(cashAccount.getHolderName());
		nameLabel.setParent(row);
		Label bankCodeLabel = new Label(cashAccount.getBankCode());
		bankCodeLabel.setParent(row);
		Label ccyCodeLabel = new Label(cashAccount.getCurrencyCode());
		ccyCodeLabel.setParent(row);
		// getAllowForAllProducts must be non-null, because shortValue is called on it; its code is
		// shown as the BooleanStatus description.
		Label allowedForAllProdLabel = new Label(BooleanStatus.fromInt(
				cashAccount.getAllowForAllProducts().shortValue())
				.getDescription());
		allowedForAllProdLabel.setParent(row);
		// The product code is shown only when allow-for-all equals the No code; otherwise the cell
		// is an empty label.
		Label allowedProdLabel = new Label(
				cashAccount.getAllowForAllProducts().shortValue() == BooleanStatus.No
						.getCode() ? cashAccount.getProductCode() : "");
		allowedProdLabel.setParent(row);

		indexSetTable++;
	}

	public void onClick$btnBack(Event e) {
		super.backTo(parent.getWinCreate(), this.winFoundationSellingAgentConfirm);
	}

	/**
	 * The zul and title args are set before the insert; Notification is added only on success,
	 * just before navigating.
	 */
	public void onClick$btnConfirm(Event e) {
		this.errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", this.parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.sellingagent.createnotify"));
		log.error("confirm");
		try {
			ReturnCode result = doInsert();
			log.info("confirm");
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("lbl.sellingagent.create.successnotify", new Object[] { MessageHelper.getMessage(result) }));
				super.navigateTo(ResourceHelper
						.getFoundationResource("zul.notify"), args,
						winFoundationSellingAgentConfirm);
			} else {
				this.errCommonError.setVisible(true);
				Clients.scrollIntoView(this.errCommonError);
				this.errCommonError.setValue(CommonFns.getLabel("lbl.sellingagent.create.failnotify", new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			this.errCommonError.setVisible(true);
			Clients.scrollIntoView(this.errCommonError);
			this.errCommonError.setValue(CommonFns.getLabel("lbl.sellingagent.create.failnotify", new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, this.arg.get("sellingagentCode") }) }));
		}
		log.error("confirm");
	}

	/**
	 * The engine is fetched by bean name on each call. The same agent is passed as both the second
	 * and third argument, with null last; the delete flow passes null and the agent the other way
	 * round.
	 */
	private ReturnCode doInsert() throws DraritorException {
		SellingAgent sellingAgent = getSellingAgentObject();

		SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper
				.getApplicationContext().getBean("sellingAgentEngine");

		return sellingAgentEngine.submitSellingAgent(TransactionType.CREATE_SELLING_AGENT, sellingAgent, sellingAgent, null);
	}

	private SellingAgent getSellingAgentObject() {
		SellingAgent sellingAgent = new SellingAgent();
		Address address = new Address();
		// Fresh random UUIDs are made for the agent, address and each contact, so every confirm
		// builds objects with new ids.
		UUID sellingAgentId = UUID.randomUUID();
		sellingAgent.setSellingAgentId(sellingAgentId);
		// Each arg.get(...).toString() throws NullPointerException when its key is absent or null,
		// and the confirm handler catches only DraritorException.
		sellingAgent.setSellingAgentCode(this.arg.get("sellingagentCode").toString());
		sellingAgent.setFullName(this.arg.get("fullName").toString());
		sellingAgent.setDisplayName(this.arg.get("displayName").toString());
		sellingAgent.setSellingAgentCodeSwift(this.arg.get("sellingagentCodeSwift").toString());
		sellingAgent.setSellingAgentCodeSx(this.arg.get("sellingagentCodeSx").toString());
		sellingAgent.setSellingAgentCodeCb(this.arg.get("sellingagentCodeCb").toString());
		sellingAgent.setTaxIdNo(this.arg.get("taxIdentificationNo").toString());

		UUID addrId = UUID.randomUUID();
		address.setAddressId(addrId);
		address.setLine1(this.arg.get("addrLine1").toString());
		address.setLine2(this.arg.get("addrLine2").toString());
		address.setLine3(this.arg.get("addrLine3").toString());
		address.setLine4(this.arg.get("addrLine4").toString());
		address.setPhoneNo(this.arg.get("phoneNo").toString());
		address.setFaxNo(this.arg.get("addrFaxNo").toString());
		address.setCity(this.arg.get("cityValue").toString());
		address.setPostalCode(this.arg.get("addrPostalCode").toString());
		address.setProvince(this.arg.get("stateValue").toString());
		address.setCountry(this.arg.get("countryValue").toString());
		address.setDeleteStatus(BooleanStatus.No.getCode());
		sellingAgent.setSellingAgentAddress(address);

		List<SellingAgentContact> sellingAgentContacts = new ArrayList();

		UUID cusConId = UUID.randomUUID();
		SellingAgentContact sellingAgentContact = new SellingAgentContact();
		sellingAgentContact.setContactId(cusConId);
		sellingAgentContact.setFirstName(this.arg.get("primaryContactName").toString());
		sellingAgentContact.setMobilePhoneNo(this.arg.get("primaryMobilePhone").toString());
		sellingAgentContact.setOfficePhoneNo(this.arg.get("primaryOfficePhone").toString());
		sellingAgentContact.setEmailAddress(this.arg.get("primaryContactEmail").toString());
		sellingAgentContact.setDeleteStatus(BooleanStatus.No.getCode());
		sellingAgentContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());

		// The secondary contact is always built but is added only if at least one of its four
		// fields is non-empty. With only secondMobilePhone filled the list holds two contacts;
		// with all four empty it holds just the primary.
		UUID cusSecConId = UUID.randomUUID();
		SellingAgentContact secondaryContact = new SellingAgentContact();
		secondaryContact.setContactId(cusSecConId);
		secondaryContact.setFirstName(this.arg.get("secondContactName").toString());
		secondaryContact.setMobilePhoneNo(this.arg.get("secondMobilePhone").toString());
		secondaryContact.setOfficePhoneNo(this.arg.get("secondOfficePhone").toString());
		secondaryContact.setEmailAddress(this.arg.get("secondContactEmail").toString());
		secondaryContact.setDeleteStatus(BooleanStatus.No.getCode());
		secondaryContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());

		sellingAgentContacts.add(sellingAgentContact);
		if ((!this.arg.get("secondContactName").toString().isEmpty())
				|| (!this.arg.get("secondMobilePhone").toString().isEmpty())
				|| (!this.arg.get("secondOfficePhone").toString().isEmpty())
				|| (!this.arg.get("secondContactEmail").toString()
						.isEmpty())) {
			sellingAgentContacts.add(secondaryContact);
		}
		sellingAgent.setSellingAgentContacts(sellingAgentContacts);

		sellingAgent.setDeleteStatus(BooleanStatus.No.getCode());
		// settlementTo must parse as an int. A NumberFormatException is not a DraritorException, so
		// the confirm handler does not catch it.
		sellingAgent.setSettlementTo(Integer.parseInt(this.arg.get("settlementTo").toString()));
		// The list is set as given, so it is the same object that doAfterCompose placed in the
		// grid.
		sellingAgent.setCashAccounts((List<CashAccount>) this.arg.get("cashAccountList"));
		return sellingAgent;
	}
}
