/*
 * Handles the confirm step of deleting a custodian. On confirm it loads the custodian named by the
 * hidden id textbox, marks it, its address and up to two of its contacts as deleted, and submits
 * that object to the custodian engine as a delete transaction. A successful return code opens the
 * shared notification page with a message built from that code. A failed return code or a
 * DraritorException keeps the user on this window and shows the error label. The parent search
 * window, captured after compose, supplies the create page path and the search window that the
 * back button returns to.
 */
package draritor.avantrade.foundation.web.custody.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.CustodianContact;
import draritor.avantrade.foundation.model.engine.CustodianEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationCustodyDeleteConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -2040071108935941891L;
	private Window winFoundationCustodyConfirm;
	/**
	 * Set in doAfterCompose and dereferenced by both button handlers, so the confirm window must
	 * sit under an AbstractMainWindowSearch.
	 */
	private AbstractMainWindowSearch parent;
	/**
	 * Holds the custodian UUID as text; UUID.fromString throws IllegalArgumentException for any
	 * text that is not in UUID form.
	 */
	private Textbox txtCustodianId;
	/**
	 * Used with the custody code as message placeholders when a DraritorException is turned into
	 * text.
	 */
	private static final String MODULE_NAME = "Custody";
	private Label errCommonError;

	/**
	 * This function is to get the parent component when compose
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast throws ClassCastException if this window is placed under a parent of any other
		// type.
		parent = (AbstractMainWindowSearch) winFoundationCustodyConfirm.getParent();
	}
	
	/**
	 * This function to get Custodian object
	 * @return custodian
	 * @throws DraritorException
	 */
	private Custodian getCustodianObject() throws DraritorException {
		UUID custId = UUID.fromString(txtCustodianId.getValue());
		Custodian custodian = null;

		CustodianEngine engine = (CustodianEngine) ContextHelper
				.getApplicationContext().getBean("custodianEngine");
		custodian = engine.getCustodianById(custId);
		Address address = custodian.getCustodianAddress();

		// A null address is passed back unchanged; only an address that exists gets the deleted
		// flag.
		if (address != null) {
			address.setDeleteStatus(BooleanStatus.Yes.getCode());
		}

		custodian.setCustodianAddress(address);

		List<CustodianContact> custodianContacts = custodian
		.getCustodianContacts();

		// mark the primary contact as deleted
		CustodianContact custodianContact = custodianContacts.get(0);
		// Index 0 is read without a size check, so the custodian must have at least one contact;
		// an empty list makes get(0) throw IndexOutOfBoundsException.
		custodianContact.setDeleteStatus(BooleanStatus.Yes.getCode());

		// Only indexes 0 and 1 are flagged, which are the primary and second contacts.
		if (custodianContacts.size() > 1) {
			// mark the second contact as deleted
			CustodianContact secondaryContact = custodianContacts.get(1);
			secondaryContact.setDeleteStatus(BooleanStatus.Yes.getCode());
		}
		
		// The custodian is flagged after its address and contacts, and the same object is returned
		// with all of these changes.
		custodian.setDeleteStatus(BooleanStatus.Yes.getCode());

		custodian.setCustodianContacts(custodianContacts);

		return custodian;
	}

	/**
	 * This function to do delete action in business tier
	 * @return ReturnCode value (Successful or Error)
	 * @throws DraritorException
	 */
	public ReturnCode doDelete() throws DraritorException {
		Custodian custodian = getCustodianObject();
		CustodianEngine engine = (CustodianEngine) ContextHelper
				.getApplicationContext().getBean("custodianEngine");
		// The custodian is passed both as the submitted object and as the last argument, with null
		// between them; onClick$btnConfirm uses the ReturnCode returned here to choose success or
		// failure.
		return engine.submitCustodian(
				TransactionType.DELETE_CUSTODY, custodian,null,custodian);
	}
	
	/**
	 * This function to navigate to the Notification page when confirm button clicked
	 */
	public void onClick$btnConfirm(Event e) {
		// Hidden first so that an error left from an earlier attempt does not stay on screen
		// during a retry.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.custody.deletenotify"));
		try {
			ReturnCode result = doDelete();
			// Both branches pass the ReturnCode through MessageHelper; isError only decides
			// whether the text goes to the notification page or to the error label.
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("lbl.custody.delete.successnotify",
								new Object[]{MessageHelper.getMessage(result)}));
				navigateTo(ResourceHelper
						.getFoundationResource("zul.notify"), args,
						winFoundationCustodyConfirm);
			}
			else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.custody.delete.failnotify",
								new Object[]{MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// On the exception path the message comes from the exception's code, with the module
			// name and the "custodyCode" argument of this window as placeholders.
			errCommonError.setValue(CommonFns.getLabel("lbl.custody.delete.failnotify",
							new Object[]{MessageHelper.getMessage(je.getCode(),new Object[]{MODULE_NAME,arg.get("custodyCode")})}));
		}
	}

	/**
	 * This function to go back to the search window when back button
	 * clicked
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the parent's search window and submits nothing.
		backTo(parent.getWinSearch(), winFoundationCustodyConfirm);
	}
}
