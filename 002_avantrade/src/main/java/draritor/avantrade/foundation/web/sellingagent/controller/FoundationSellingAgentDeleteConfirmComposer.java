/*
 * Backs the confirm step of deleting a selling agent: it lists the cash accounts passed in the
 * window argument, and on confirm it loads the stored agent by the id in txtSellingAgentId. That
 * agent is marked for deletion and submitted to the engine as a delete transaction. The marking
 * covers the agent itself, its address, its first one or two contacts and every cash account.
 * Results are handled as in the create flow: the notify page on success, errCommonError on a
 * failing code or a DraritorException. Back returns to the parent's search window.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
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

public class FoundationSellingAgentDeleteConfirmComposer extends
		CommonComposer {
	private static final long serialVersionUID = -2040071108935941891L;

	private Window winFoundationSellingAgentConfirm;
	private AbstractMainWindowSearch parent;
	private Textbox txtSellingAgentId;
	private static final String MODULE_NAME = "Selling Agent";

	private Label errCommonError;
	private Grid grdCashAccount;
	/**
	 * Row counter for numbering grid rows; it is only incremented in this class.
	 */
	private int indexSetTable;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Unlike the create flow, the parent is only cast to AbstractMainWindowSearch and is not
		// given this window.
		this.parent = ((AbstractMainWindowSearch) this.winFoundationSellingAgentConfirm.getParent());

		// Wrapping the argument in a new ListModelList lets any List be passed under
		// "cashAccountList".
		ListModelList cashAccountModelList = new ListModelList((List) this.arg.get("cashAccountList"));
		this.grdCashAccount.setModel(cashAccountModelList);
		this.grdCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}

	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				FoundationSellingAgentDeleteConfirmComposer.this
						.renderDataRow(row, (CashAccount) data);
			}
		};
		return rowRenderer;
	}

	private void renderDataRow(Row row, CashAccount cashAccount) {
		// Shows the counter plus one, so the first row rendered reads "1".
		Label numberLabel = new Label(
				new Integer(FoundationSellingAgentDeleteConfirmComposer.this.indexSetTable)
						.intValue() + 1 + "");
		numberLabel.setParent(row);
		Label codeLabel = new Label(cashAccount.getCashAccountNo());
		codeLabel.setParent(row);
		Label nameLabel = new Label(cashAccount.getHolderName());
		nameLabel.setParent(row);
		Label bankCodeLabel = new Label(cashAccount.getBankCode());
		bankCodeLabel.setParent(row);
		Label ccyCodeLabel = new Label(cashAccount.getCurrencyCode());
		ccyCodeLabel.setParent(row);
		Label allowedForAllProdLabel = new Label(BooleanStatus.fromInt(
				cashAccount.getAllowForAllProducts().shortValue())
				.getDescription());
		allowedForAllProdLabel.setParent(row);
		// The product code appears only when allow-for-all equals the No code; otherwise the cell
		// is blank.
		Label allowedProdLabel = new Label(
				cashAccount.getAllowForAllProducts().shortValue() == BooleanStatus.No
						.getCode() ? cashAccount.getProductCode() : "");
		allowedProdLabel.setParent(row);

		FoundationSellingAgentDeleteConfirmComposer.this.indexSetTable++;
	}

	private SellingAgent getSellingAgentObject()
			throws DraritorException {
		// txtSellingAgentId must hold a UUID string. Otherwise fromString throws
		// IllegalArgumentException, which the DraritorException handler does not catch.
		UUID custId = UUID.fromString(this.txtSellingAgentId.getValue());
		SellingAgent sellingagent = null;

		SellingAgentEngine engine = (SellingAgentEngine) ContextHelper
				.getApplicationContext().getBean("sellingAgentEngine");
		// The result is dereferenced right away, so the id must resolve to a stored agent.
		sellingagent = engine.getSellingAgentById(custId);

		Address address = sellingagent.getSellingAgentAddress();
		if (address != null) {
			address.setDeleteStatus(BooleanStatus.Yes.getCode());
		}
		// The address is set back even when it is null; only a non-null address gets the Yes
		// delete status.
		sellingagent.setSellingAgentAddress(address);

		List<SellingAgentContact> sellingagentContacts = sellingagent
				.getSellingAgentContacts();

		// get(0) requires at least one contact. Only indexes 0 and 1 are marked deleted, which
		// matches the create flow, which stores at most a primary and a secondary.
		SellingAgentContact sellingagentContact = sellingagentContacts
				.get(0);
		sellingagentContact.setDeleteStatus(BooleanStatus.Yes.getCode());

		if (sellingagentContacts.size() > 1) {
			SellingAgentContact secondaryContact = sellingagentContacts
					.get(1);
			secondaryContact.setDeleteStatus(BooleanStatus.Yes.getCode());
		}

		List<CashAccount> cashAccounts = sellingagent
				.getCashAccounts();
		// A null cash-account list is skipped and set back as null; otherwise every account is
		// marked deleted.
		if (cashAccounts != null)
			for (CashAccount ca : cashAccounts) {
				ca.setDeleteStatus(BooleanStatus.Yes.getCode());
			}
		sellingagent.setCashAccounts(cashAccounts);

		sellingagent.setDeleteStatus(BooleanStatus.Yes.getCode());
		sellingagent.setSellingAgentContacts(sellingagentContacts);
		return sellingagent;
	}

	/**
	 * Submits the marked agent with null as the second argument and the agent as the third, the
	 * reverse of the create flow.
	 */
	public ReturnCode doDelete()
			throws DraritorException {
		SellingAgent sellingagent = getSellingAgentObject();

		SellingAgentEngine engine = (SellingAgentEngine) ContextHelper
				.getApplicationContext().getBean("sellingAgentEngine");

		return engine.submitSellingAgent(TransactionType.DELETE_SELLING_AGENT, sellingagent, null, sellingagent);
	}

	/**
	 * zul and title are put into args first; Notification is added only when the delete returns no
	 * error.
	 */
	public void onClick$btnConfirm(Event e) {
		this.errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", this.parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.sellingagent.deletenotify"));
		try {
			ReturnCode result = doDelete();
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("lbl.sellingagent.delete.successnotify", new Object[] { MessageHelper.getMessage(result) }));
				super.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, this.winFoundationSellingAgentConfirm);
			} else {
				this.errCommonError.setVisible(true);
				Clients.scrollIntoView(this.errCommonError);
				this.errCommonError.setValue(CommonFns.getLabel("lbl.sellingagent.delete.failnotify", new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException je) {
			this.errCommonError.setVisible(true);
			Clients.scrollIntoView(this.errCommonError);
			this.errCommonError.setValue(CommonFns.getLabel("lbl.sellingagent.delete.failnotify", new Object[] { MessageHelper.getMessage(je.getCode(), new Object[] { MODULE_NAME, this.arg.get("sellingagentCode") }) }));
		}
	}

	/**
	 * Returns to the parent's search window rather than a create window, since this parent is a
	 * search window.
	 */
	public void onClick$btnBack(Event e) {
		super.backTo(this.parent.getWinSearch(), this.winFoundationSellingAgentConfirm);
	}
}
