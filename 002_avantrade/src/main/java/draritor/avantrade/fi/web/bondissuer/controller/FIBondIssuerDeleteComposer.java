/*
 * Soft-deletes a bond issuer chosen in the search window. It loads the issuer by the UUID shown in
 * the bondIssuerId label, sets the delete flag on the issuer and its first two contacts, and
 * submits a delete transaction through the bondIssuerEngine bean. doAfterCompose registers this
 * window as the confirm window of its search parent, and Back returns there. Confirm shows the
 * common notify page on success, or errCommonError when the engine returns an error code or throws
 * DraritorException.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.BndisrContact;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.engine.BondIssuerEngine;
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
import org.zkoss.zul.Window;

/** 
 * Controller for the bond issuer delete confirmation form
 *  
 */
public class FIBondIssuerDeleteComposer extends CommonComposer {

   private static final long serialVersionUID = -4049337980815292077L;

   private static final String MODULE = "Fixed Income Issuer";

   // components
   private Window winFIBondIssuerConfirm;

   // parent windows
   private AbstractMainWindowSearch parent;

   // labels
   private Label bondIssuerId;
   private Label errCommonError;

   @Override
   public void doAfterCompose(Component comp) throws Exception {
      super.doAfterCompose(comp);
      // The parent must be a MainWinFIBondIssuerSearch or the cast throws ClassCastException. It
      // is kept under the wider AbstractMainWindowSearch type.
      parent = (MainWinFIBondIssuerSearch) winFIBondIssuerConfirm.getParent();
      parent.setWinConfirm(winFIBondIssuerConfirm);
   }

   public void onClick$btnBack(Event e) {
      backTo(parent.getWinSearch(), winFIBondIssuerConfirm);
   }

   /**
    * UUID.fromString throws IllegalArgumentException if the label text is not a UUID. Nothing is
    * removed here; the loaded record only has its delete status set to Yes.
    */
   private BondIssuer getBondIssuerObject() throws DraritorException {

      final BondIssuerEngine engine = (BondIssuerEngine) ContextHelper.getApplicationContext().getBean(
            "bondIssuerEngine");
      final BondIssuer bondIssuer = engine.getBondIssuerById(UUID.fromString(bondIssuerId.getValue()));

      final Address bondAddress = bondIssuer.getBndisrAddress();
      bondIssuer.setBndisrAddress(bondAddress);

      final List<BndisrContact> bondContacts = bondIssuer.getBndisrContacts();
      // Only index 0 (the primary contact) and index 1 (the secondary contact) are flagged. Any
      // later contacts keep their status.
      bondContacts.get(0).setDeleteStatus(BooleanStatus.Yes.getCode());
      if (bondContacts.size() > 1) {
         final BndisrContact secondContact = bondContacts.get(1);
         secondContact.setDeleteStatus(BooleanStatus.Yes.getCode());
      }

      bondIssuer.setDeleteStatus(BooleanStatus.Yes.getCode());
      bondIssuer.setBndisrContacts(bondContacts);

      return bondIssuer;
   }

   private ReturnCode doDelete() throws DraritorException {
      final BondIssuerEngine engine = (BondIssuerEngine) ContextHelper.getApplicationContext().getBean(
            "bondIssuerEngine");
      final BondIssuer bondIssuer = getBondIssuerObject();
      // For delete, the issuer goes in the fourth argument with null third, the reverse of the
      // create call.
      final ReturnCode result = engine.submitBondIssuer(TransactionType.DELETE_BOND_ISSUER, bondIssuer, null,
            bondIssuer);

      return result;
   }

   public void onClick$btnConfirm(Event e) throws DraritorException {
      // Hiding the error first stops a message from an earlier failed attempt from staying on
      // screen.
      errCommonError.setVisible(false);
      final Map<String, Object> args = new HashMap<String, Object>();
      args.put("zul", parent.getCreateZul());
      args.put("title", CommonFns.getLabel("lbl.fi.bondissuer.deletenotifytitle"));

      try {
         final ReturnCode result = doDelete();
         if (!result.isError()) {
            // The success text is the return code's message filled with MODULE and the full name
            // from arg.
            final Object code = MessageHelper.getMessage(result.getCode(), new Object[] { MODULE,
                  arg.get("txtFullName") });
            args.put("Notification", CommonFns.getLabel("lbl.fi.bondissuer.success.delete", new Object[] { code }));
            navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIBondIssuerConfirm);
         } else {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(CommonFns.getLabel("lbl.fi.bondissuer.failed.delete",
                  new Object[] { MessageHelper.getMessage(result) }));
         }
      } catch (final DraritorException e1) {
         errCommonError.setVisible(true);
         Clients.scrollIntoView(errCommonError);
         errCommonError.setValue(CommonFns.getLabel("lbl.fi.bondissuer.failed.delete",
               new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE, arg.get("txtBondIssuerCode") }) }));
      }
   }
}
