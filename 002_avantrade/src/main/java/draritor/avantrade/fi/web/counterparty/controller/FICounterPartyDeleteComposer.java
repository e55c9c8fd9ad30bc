/*
 * Drives a confirmation window for deleting a counterparty record. When the user confirms, it
 * loads the full record whose UUID sits in the countPartyId textbox, sets the delete flag on the
 * record, its address and its first one or two contacts, and submits it to the counterparty engine
 * as a DELETE_COUNTER_PARTY transaction. doAfterCompose must run first, because it stores the
 * parent search window and registers this window with it, and the confirm and back handlers both
 * rely on that parent. On success the user is taken to a common notification page; on an error
 * code or a DraritorException an inline error label is shown instead.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.CounterPartyContact;
import draritor.avantrade.fi.model.engine.CounterPartyEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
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

public class FICounterPartyDeleteComposer extends CommonComposer {
    private static final long           serialVersionUID = 1L;
    /**
     * Root window of this confirmation page; its parent is cast to AbstractMainWindowSearch, so
     * the page must be opened inside such a window.
     */
    private Window                      winFICounterPartyCreateConfirm;
    private AbstractMainWindowSearch    parent;
    /**
     * Holds the counterparty id as a UUID string; UUID.fromString throws IllegalArgumentException
     * if the text is not a valid UUID.
     */
    private Textbox                     countPartyId;
    /**
     * Shared error label, hidden at the start of each confirm attempt and shown again on either
     * failure path.
     */
    private Label                       errCommonError;
    private static final String         MODULE_NAME = "Counter Party";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
                super.doAfterCompose(comp);
                // The parent is kept so the confirm and back handlers can reach its create page
                // and its search window.
                parent = (AbstractMainWindowSearch) this.winFICounterPartyCreateConfirm.getParent();
                parent.setWinConfirm(this.winFICounterPartyCreateConfirm);
            }
            
            /**
             * Builds the record to submit by loading the stored detail and flagging parts of it as
             * deleted, rather than reading anything from form fields.
             */
            private CounterParty getCounterPartyObject() throws DraritorException{
                CounterPartyEngine counterPartyEngine = (CounterPartyEngine) ContextHelper.getApplicationContext().getBean("countPartyEngine");        
                CounterParty counterParty = counterPartyEngine.loadCounterPartyDetail(UUID.fromString(this.countPartyId.getValue()));
                Address address = counterParty.getCounterPartyAddress();
                
                counterParty.setDeleteStatus(BooleanStatus.Yes.getCode());
                address.setDeleteStatus(BooleanStatus.Yes.getCode());                
                
                List<CounterPartyContact> contacts = counterParty.getCounterPartyContacts();
                
                // Requires at least one contact: with an empty list, get(0) throws
                // IndexOutOfBoundsException before anything is submitted.
                CounterPartyContact firstContact = contacts.get(0);
                firstContact.setDeleteStatus(BooleanStatus.Yes.getCode());
                
                // Only indexes 0 and 1 of the contact list receive the delete flag.
                if(contacts.size() > 1){
                    CounterPartyContact secondContact = contacts.get(1);
                    secondContact.setDeleteStatus(BooleanStatus.Yes.getCode());
                }
                
                // The address and contact list are set back on the record after being changed in
                // place.
                counterParty.setCounterPartyAddress(address);
                counterParty.setCounterPartyContacts(contacts);
                
                return counterParty;
            }
            
            /**
             * The onClick$btnConfirm name follows ZK's forward convention for the component with
             * id btnConfirm.
             */
            public void onClick$btnConfirm(Event e) {
                this.errCommonError.setVisible(false);
                Map<String,Object> args = new HashMap<String, Object>();
                // These entries go to the notification page, which needs the parent's create page
                // and a title.
                args.put("zul", parent.getCreateZul());
                args.put("title", CommonFns.getLabel("lbl.fi.counterparty.deletetitle"));
                try {
                    ReturnCode result = this.doDelete();
                    if (!result.isError()) {
                        // The success text nests two lookups: the message for the returned code is
                        // formatted with the module name and the full name from the inherited arg
                        // map, then placed inside the success label.
                        args.put("Notification", CommonFns.getLabel("lbl.fi.counterparty.delete.success.notify", new Object[]{MessageHelper.getMessage(result.getCode(), new Object[]{MODULE_NAME,arg.get("txtFullName")})}));
                        navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFICounterPartyCreateConfirm);
                    } else {
                        this.errCommonError.setVisible(true);                        
                        Clients.scrollIntoView(this.errCommonError);
                        this.errCommonError.setValue(CommonFns.getLabel("lbl.fi.counterparty.delete.fail.notify",new Object[]{MessageHelper.getMessage(result)}));
                    }
                } catch (DraritorException ex) {
                    this.errCommonError.setVisible(true);
                    Clients.scrollIntoView(this.errCommonError);
                    this.errCommonError.setValue(CommonFns.getLabel("lbl.fi.counterparty.delete.fail.notify",new Object[]{MessageHelper.getMessage(ex.getCode(), new Object[]{MODULE_NAME,arg.get("txtFullName")})}));
                }
            }
            
            /**
             * Looks up the engine bean separately from getCounterPartyObject; the same record is
             * passed as both the third and the fifth argument, and null is passed in between.
             */
            private ReturnCode doDelete() throws DraritorException {
                CounterPartyEngine counterPartyEngine = (CounterPartyEngine) ContextHelper.getApplicationContext().getBean("countPartyEngine");        
                CounterParty counterParty = this.getCounterPartyObject();
                        
                return counterPartyEngine.submitCounterParty(TransactionType.DELETE_COUNTER_PARTY, counterParty, null,counterParty);
            }
            
            /**
             * Returns to the parent's search window, so doAfterCompose must already have set
             * parent.
             */
            public void onClick$btnBack(Event e) {
                backTo(this.parent.getWinSearch(), this.winFICounterPartyCreateConfirm);
            }
}
