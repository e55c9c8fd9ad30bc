/*
 * Builds a new bond issuer from the form values in the arg map, with one address and one or two
 * contacts, and submits it to the bondIssuerEngine bean as a create transaction. doAfterCompose
 * registers this window as the confirm window of its parent create window, and Back returns to
 * that parent's create window. Confirm runs onClick$btnConfirm, which calls doInsert, which in
 * turn calls getBondIssuerObject and submits the result. On success the page moves to the common
 * notify page with a message. An error return code or a DraritorException shows errCommonError
 * instead.
 */
package draritor.avantrade.fi.web.bondissuer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.BndisrContact;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.engine.BondIssuerEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Classification;
import draritor.avantrade.foundation.model.constant.ContactType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.ArrayList;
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
 * Controller to FIBondIssuerCreateConfirm.zul form
 *  
 */
public class FIBondIssuerCreateConfirmComposer extends CommonComposer {

   private static final long serialVersionUID = 6876089708966702009L;

   // components
   private Window winFIBondIssuerConfirm;

   // parent windows
   private AbstractMainWindowCreate parent;

   // module name used in messages
   private static final String MODULE = "Fixed Income Issuer";

   // labels
   private Label errCommonError;

   @SuppressWarnings("unchecked")
   @Override
   public void doAfterCompose(Component comp) throws Exception {
      super.doAfterCompose(comp);
      // The cast throws ClassCastException unless the parent is an AbstractMainWindowCreate. Every
      // handler below uses parent, so this must have run before any button is clicked.
      parent = (AbstractMainWindowCreate) winFIBondIssuerConfirm.getParent();
      parent.setWinConfirm(winFIBondIssuerConfirm);

   }

   public void onClick$btnBack(Event e) {
      // Goes back to the create window held by the parent, passing this confirm window as the one
      // being left.
      backTo(parent.getWinCreate(), winFIBondIssuerConfirm);
   }

   /**
    * Each call makes new objects with new random UUIDs, so two calls give two distinct issuers.
    * Keys such as txtBondIssuerCode or txtFullName are read with toString() and no check, so a
    * missing key throws NullPointerException. Only fax, country, province, city and the secondary
    * contact fields are guarded.
    */
   private BondIssuer getBondIssuerObject() {
      final BondIssuer bondIssuer = new BondIssuer();
      final List<BndisrContact> bondContacts = new ArrayList<BndisrContact>();
      final BndisrContact primaryContact = new BndisrContact();
      final BndisrContact secondContact = new BndisrContact();
      final Address bondAddress = new Address();

      bondIssuer.setBondIssuerId(UUID.randomUUID());
      bondIssuer.setBondIssuerCode(arg.get("txtBondIssuerCode").toString());

      final String bondClass = arg.get("classifyUnder").toString();
      // The match ignores case, so "bank" or "BANK" gives the Bank code. Any other value, even an
      // unexpected one, falls through to NonBank.
      if (bondClass.equalsIgnoreCase(Classification.Bank.toString())) {
         bondIssuer.setBondIssuerClass(Classification.Bank.getCode());
      } else {
         bondIssuer.setBondIssuerClass(Classification.NonBank.getCode());
      }

      bondIssuer.setBondIssuerName(arg.get("txtFullName").toString());

      // The external codes come from the Clearstream number, the Euroclear number and the others
      // field, in that order.
      bondIssuer.setExternalCode1(arg.get("txtClearstreamNumber").toString());
      bondIssuer.setExternalCode2(arg.get("txtEuroclearNumber").toString());
      bondIssuer.setExternalCode3(arg.get("txtOthers").toString());

      // A newly created issuer, its address and its contacts all start with the No delete status.
      bondIssuer.setDeleteStatus(BooleanStatus.No.getCode());

      //Bond Address
      bondAddress.setAddressId(UUID.randomUUID());
      bondAddress.setDeleteStatus(BooleanStatus.No.getCode());
      bondAddress.setLine1(arg.get("txtAddrLine1").toString());
      bondAddress.setLine2(arg.get("txtAddrLine2").toString());
      bondAddress.setLine3(arg.get("txtAddrLine3").toString());
      bondAddress.setLine4(arg.get("txtAddrLine4").toString());
      bondAddress.setPhoneNo(arg.get("txtPhoneNo").toString());
      if (arg.get("txtFaxNo") != null) {
         bondAddress.setFaxNo(arg.get("txtFaxNo").toString());
      }
      // Country, province and city are set only when the key is present and StringUtil.isNullStr
      // rejects the value. Otherwise the Address keeps whatever it held when constructed.
      if ((arg.get("countryCode") != null) && (!StringUtil.isNullStr(arg.get("countryCode").toString()))) {
         bondAddress.setCountry(arg.get("countryCode").toString());
      }
      if ((arg.get("provinceCode") != null) && (!StringUtil.isNullStr(arg.get("provinceCode").toString()))) {
         bondAddress.setProvince(arg.get("provinceCode").toString());
      }
      if ((arg.get("cityCode") != null) && (!StringUtil.isNullStr(arg.get("cityCode").toString()))) {
         bondAddress.setCity(arg.get("cityCode").toString());
      }
      bondAddress.setPostalCode(arg.get("txtAddrPostalCode").toString());

      //primary contact
      primaryContact.setContactId(UUID.randomUUID());
      primaryContact.setDeleteStatus(BooleanStatus.No.getCode());
      primaryContact.setContactType(ContactType.PRIMARY_CONTACT.getCode());
      primaryContact.setFirstName(arg.get("txtPrimaryContactName").toString());
      primaryContact.setOfficePhoneNo(arg.get("txtPrimaryContactOfficePhone").toString());
      primaryContact.setMobilePhoneNo(arg.get("txtPrimaryContactMobilePhone").toString());
      primaryContact.setEmailAddress(arg.get("txtPrimaryContactEmail").toString());

      // secondary contact
      secondContact.setContactId(UUID.randomUUID());
      secondContact.setDeleteStatus(BooleanStatus.No.getCode());
      secondContact.setContactType(ContactType.SECONDARY_CONTACT.getCode());

      // Copying a field here does not decide whether the contact is kept. That is decided
      // separately below.
      if (arg.get("txtSecondContactName") != null) {
         secondContact.setFirstName(arg.get("txtSecondContactName").toString());
      }
      if (arg.get("txtSecondContactOfficePhone") != null) {
         secondContact.setOfficePhoneNo(arg.get("txtSecondContactOfficePhone").toString());
      }
      if (arg.get("txtSecondContactMobilePhone") != null) {
         secondContact.setMobilePhoneNo(arg.get("txtSecondContactMobilePhone").toString());
      }
      if (arg.get("txtSecondContactEmail") != null) {
         secondContact.setEmailAddress(arg.get("txtSecondContactEmail").toString());
      }

      // The primary contact is always index 0 of the list. The delete composer relies on this
      // order when it flags index 0 and then index 1.
      bondContacts.add(primaryContact);
      // the secondary contact is only kept when at least one of its fields is filled
      if ((arg.get("txtSecondContactName") != null && !arg.get("txtSecondContactName").toString().isEmpty())
            || (arg.get("txtSecondContactOfficePhone") != null
                  && !arg.get("txtSecondContactOfficePhone").toString().isEmpty())
            || (arg.get("txtSecondContactMobilePhone") != null
                  && !arg.get("txtSecondContactMobilePhone").toString().isEmpty())
            || (arg.get("txtSecondContactEmail") != null && !arg.get("txtSecondContactEmail").toString().isEmpty())) {
         // Example: a null name, an empty office phone and the email "x@y" still keep the contact.
         // If all four values are null or empty, the list holds only the primary contact.
         bondContacts.add(secondContact);
      }

      bondIssuer.setBndisrAddress(bondAddress);
      bondIssuer.setBndisrContacts(bondContacts);

      return bondIssuer;
   }

   private ReturnCode doInsert() throws DraritorException {
      final BondIssuerEngine bondIssuerEngine = (BondIssuerEngine) ContextHelper.getApplicationContext().getBean(
            "bondIssuerEngine");
      final BondIssuer bondIssuer = getBondIssuerObject();
      // The issuer goes in both the second and third arguments, with null fourth. The delete flow
      // uses the reverse layout.
      final ReturnCode result = bondIssuerEngine.submitBondIssuer(TransactionType.CREATE_BOND_ISSUER, bondIssuer,
            bondIssuer, null);

      return result;
   }

   /**
    * Hiding the error first stops a message from an earlier failed attempt from staying on screen.
    * args carries the parent's create zul and a title to the notify page.
    */
   public void onClick$btnConfirm(Event e) {
      errCommonError.setVisible(false);
      final Map<String, Object> args = new HashMap<String, Object>();
      args.put("zul", parent.getCreateZul());
      args.put("title", CommonFns.getLabel("lbl.fi.bondissuer.createnotifytitle"));

      try {
         final ReturnCode returnCode = doInsert();
         if (!returnCode.isError()) {
            // The message for the return code is filled with MODULE and the full name, then placed
            // inside the success label.
            final Object code = MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE,
                  arg.get("txtFullName") });
            args.put("Notification", CommonFns.getLabel("lbl.fi.bondissuer.success.create", new Object[] { code }));
            navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIBondIssuerConfirm);
         } else {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(CommonFns.getLabel("lbl.fi.bondissuer.failed.create",
                  new Object[] { MessageHelper.getMessage(returnCode) }));
         }
      } catch (final DraritorException e1) {
         // This branch formats the message from the exception's code with MODULE and the name. The
         // error-return branch formats the ReturnCode itself.
         errCommonError.setVisible(true);
         Clients.scrollIntoView(errCommonError);
         errCommonError.setValue(CommonFns.getLabel("lbl.fi.bondissuer.failed.create",
               new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE, arg.get("txtFullName") }) }));
      }
   }

}
