/*
 * Shows a grid of a customer's investment accounts and lets the user start a unit trust
 * subscription, redemption, switching or cooling-off flow for one of them. doAfterCompose loads
 * the accounts for the customer id passed in arg, binds them to grdInvestmentSelection and
 * installs the renderer from createGridRowRenderer. Each rendered row gets click links whose
 * listeners run risk-profile, IFUA and suspension checks before calling navigateTo with the map
 * built by getArg. The arg map must hold "lblCustomerId" and "appType" before composition, and the
 * renderer and getArg read both, together with the fields set in doAfterCompose.
 */
package draritor.avantrade.ut.web.transaction.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.InvHolderType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SuspensionType;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.sinvest.model.dao.InvestmentAccountMappingDAO;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.engine.InvestmentAccountMappingEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Separator;
import org.zkoss.zul.Window;

public class UTInvestmentSelectionComposer extends CommonComposer
{

   private static final long serialVersionUID = 1L;
   /**
    * Window this composer drives; used as the source window for every navigateTo and backTo call.
    */
   private Window winUTInvestmentSelection;
   /**
    * Enclosing transaction window, taken from winUTInvestmentSelection's parent in doAfterCompose;
    * it supplies the search window for the back button.
    */
   private AbstractMainWindowTransaction parent;
   /**
    * Running row counter incremented once per rendered row, so the first row rendered shows 1, the
    * second 2, and so on.
    */
   private int id = 0;

   private Label lblCustomerName;
   private Label lblCustomerCIF;
   private Grid grdInvestmentSelection;
   private Column colSAName;
   private Column colAction;
   /**
    * Inline error label shown when an account has no IFUA or its transactions are suspended.
    */
   private Label errIfua;

   /**
    * Application type code read from arg; selects whether the selling agent column is shown and
    * filled.
    */
   private short appType;

   private static final Logger logger = LogManager.getLogger(UTInvestmentSelectionComposer.class);
   /**
    * Lookup code read under the CUSTOMER_RISK_EXPIRED category; its value "1" turns the risk
    * profile expiry check on.
    */
   private String LookupCode = "CRE_1";
   /**
    * Lookup code read under the CRP_EXPIRY_DATE category; its value is the number of days added to
    * the risk profile issued date.
    */
   private String lookupCodeRiskExpired = "CRE_2";

   private String currInvAccNo = "";

   @SuppressWarnings("unchecked")
   @Override
   public void doAfterCompose(Component c) throws Exception
   {
      super.doAfterCompose(c);

      // The engine is fetched from the Spring application context by bean name, as are all engines
      // and DAOs in this class.
      TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");

      // The cast assumes the window is placed directly inside an AbstractMainWindowTransaction;
      // registering this window with it lets the parent track the account step.
      parent = (AbstractMainWindowTransaction) winUTInvestmentSelection.getParent();
      parent.setWinAccount(winUTInvestmentSelection);

      // The customer id must be a UUID under "lblCustomerId"; it drives both the account list here
      // and the per-row checks later.
      UUID custId = (UUID) arg.get("lblCustomerId");

      List<InvestmentAccountExt> invHolder = transactionEngine.listInvHolder(custId);

      ListModelList modelList = new ListModelList(invHolder);

      // Setting the model makes the grid call the row renderer once for each InvestmentAccountExt
      // in the list.
      grdInvestmentSelection.setModel(modelList);
      grdInvestmentSelection.setRowRenderer(createGridRowRenderer());

      // The unboxing cast needs "appType" to be present as a Short in arg, otherwise it fails
      // here.
      appType = (Short) arg.get("appType");
      // Selling agent users have the selling agent name column hidden, custodian users see it; any
      // other code leaves the column as the page defined it.
      if (appType == ApplicationType.SELLINGAGENT.getCode())
      {
         colSAName.setVisible(false);
      }
      else if (appType == ApplicationType.CUSTODIAN.getCode())
      {
         colSAName.setVisible(true);
      }
   }

   /**
    * Builds the argument map for the next transaction page from the selected account, the customer
    * labels on this window and values carried in arg.
    */
   public Map<String, Object> getArg(final InvestmentAccountExt obj)
   {
      Map<String, Object> args = new HashMap<String, Object>();
      try
      {
         SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
         // The selling agent is looked up by the account's selling agent id and passed on under
         // "sellingAgent".
         SellingAgent sa = saEngine.getSellingAgentById(obj.getSellingAgentId());
         args.put("sellingAgent", sa);
      }
      catch (DraritorException je)
      {
         // On a lookup failure a notification window with the error message is opened, and the
         // method still goes on to fill and return the rest of the map without "sellingAgent".
         Map<String, Object> argError = new HashMap<String, Object>();
         argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
         argError.put("Notification", MessageHelper.getMessage(je.getCode()));
         navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTInvestmentSelection);
      }

      args.put("customerID", arg.get("lblCustomerId"));
      args.put("lblCustomerCIF", lblCustomerCIF.getValue());
      args.put("lblCustomerName", lblCustomerName.getValue());
      args.put("lblInvestmentAccountNo", obj.getInvAccountNo());
      args.put("lblInvestmentAccountName", obj.getInvAccountName());
      args.put("lblInvestmentAccountCurrency", obj.getCurrencyCode());
      args.put("invAccountID", obj.getInvAccountId());
      args.put("lblCustomerRiskProfile", arg.get("lblCustomerRiskProfile"));

      // The settlement account number is passed even when the grid row displays the MCA account
      // number instead.
      args.put("stlAccountNo", obj.getStlAccountNo());

      // Passing appType on lets the next page apply the same selling agent or custodian behaviour.
      args.put("appType", appType);
      return args;
   }

   /**
    * Returns the renderer that turns one InvestmentAccountExt into a grid row of labels followed
    * by an action cell of links.
    */
   protected SerializableRowRenderer createGridRowRenderer()
   {
      return new SerializableRowRenderer()
      {

         private static final long serialVersionUID = 1804644081000259709L;

         @Override
         public void render(Row row, Object data) throws Exception
         {
            renderDataRow(row, (InvestmentAccountExt) data);
         }

         private void renderDataRow(final Row row, final InvestmentAccountExt InvestmentModelObj)
         {
            Label label;

            // Beans are looked up again for every rendered row.
            CustomerEngine custEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
            InvestmentAccountMappingDAO investmentAccountMappingDAO = (InvestmentAccountMappingDAO) ContextHelper.getApplicationContext().getBean("investmentAccountMappingDAO2");

            // Called with the customer id from arg once per rendered row, before any cell is
            // added.
            custEngine.checkCustomerEffectiveSuspensionStatus((UUID) arg.get("lblCustomerId"));

            // The suspension record is read once at render time and captured by the click
            // listeners below, so their checks use the status as it was when the row was drawn.
            final SuspensionType suspensionStatus = investmentAccountMappingDAO.getSuspensionTypeFromInvAccId(InvestmentModelObj.getInvAccountId());
            currInvAccNo = InvestmentModelObj.getInvAccountNo();

            // Cell order is number, account number, account name, selling agent, holder type,
            // account number, currency, actions, and must match the grid's columns.
            id++;
            label = new Label("" + id);
            row.appendChild(label);
            label = new Label(InvestmentModelObj.getInvAccountNo());
            row.appendChild(label);
            label = new Label(InvestmentModelObj.getInvAccountName());
            row.appendChild(label);
            if (appType == ApplicationType.SELLINGAGENT.getCode())
            {
               // An empty label keeps one cell in the selling agent position while the column is
               // hidden.
               new Label().setParent(row);
            }
            else if (appType == ApplicationType.CUSTODIAN.getCode())
            {
               try
               {
                  SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
                  // For custodian users the selling agent's display name fills the cell; a lookup
                  // failure opens the notification window instead.
                  SellingAgent sa = saEngine.getSellingAgentById(InvestmentModelObj.getSellingAgentId());
                  new Label(sa.getDisplayName()).setParent(row);
               }
               catch (DraritorException je)
               {
                  Map<String, Object> argError = new HashMap<String, Object>();
                  argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
                  argError.put("Notification", MessageHelper.getMessage(je.getCode()));
                  navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTInvestmentSelection);
               }
            }

            Short temp = InvestmentModelObj.getInvHolderType();
            // The holder type code is mapped to an InvHolderType whose joint status text is
            // displayed.
            InvHolderType invHolderType = InvHolderType.getInvHolderType(temp);
            String status = invHolderType.getInvJointStatus();
            label = new Label(status);
            row.appendChild(label);

            // The MCA account number is shown when present; otherwise the settlement account
            // number fills the cell.
            if (InvestmentModelObj.getMcaAccountNo() != null)
            {
               label = new Label(InvestmentModelObj.getMcaAccountNo());
            }
            else
            {
               label = new Label(InvestmentModelObj.getStlAccountNo());
            }
            row.appendChild(label);
            label = new Label(InvestmentModelObj.getCurrencyCode());
            row.appendChild(label);

            Hbox hbox1 = new Hbox();
            // The subscription link is added for every row, unlike redemption, switching and
            // cooling-off.
            A subs = new A(CommonFns.getLabel("lbl.ut.transaction.subscription"));

            subs.addEventListener(Events.ON_CLICK, new SerializableEventListener()
            {

               private static final long serialVersionUID = 2216658506946835156L;

               @Override
               public void onEvent(Event event) throws Exception
               {
                  String eventName = event.getName();
                  if (eventName.equals(Events.ON_CLICK))
                  {
                     ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
                     ReferenceLookupDAO lookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");

                     UUID customerId = (UUID) arg.get("lblCustomerId");
                     // Both risk lookups are read on each click, so a change to the reference data
                     // takes effect without re-rendering.
                     LookupDetail lookupDetail = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CUSTOMER_RISK_EXPIRED, LookupCode);
                     LookupDetail lookupDetailRiskExpired = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CRP_EXPIRY_DATE, lookupCodeRiskExpired);

                     // Without the expiry-days lookup the click stops at an inactive risk profile
                     // message and no other check runs.
                     if (lookupDetailRiskExpired == null)
                     {
                        showInformationDialog(CommonFns.getLabel("msg.ut.bispar.riskprofile.inactive"));
                        return;
                     }

                     //RISK PROFILE 
                     CustomerRiskProfileHistory riskProfileHistory = lookupDAO.getRiskProfileIssuedDateById(customerId);
                     // With no risk profile history the expiry check is skipped and the IFUA check
                     // follows.
                     if (riskProfileHistory != null)
                     {
                        String lookupValue = lookupDetail.getLookupValue();
                        String lookupValueRiskExpired = lookupDetailRiskExpired.getLookupValue();
                        logger.info("============ lookup risk profile expired" + lookupDetailRiskExpired.getLookupValue());

                        Date issuedDateYear = DateUtil.getDateOnly(riskProfileHistory == null ? null : riskProfileHistory.getIssuedDate());
                        Date now = DateUtil.getDateOnly(new Date());

                        if (lookupValue != null && lookupValue.equals("1"))
                        {
                           // The expiry date is the issued date plus the lookup's day count, or
                           // plus 0 when its value is null; for example an issued day D and a
                           // value of 365 give D plus 365, and if that date is after today the
                           // expired message is shown and navigation stops.
                           Date expired = DateUtil.addDays(issuedDateYear, lookupValueRiskExpired != null ? Integer.valueOf(lookupValueRiskExpired) : 0);

                           if (DateUtil.isAfter(expired, now))
                           {
                              showInformationDialog(CommonFns.getLabel("msg.ut.subscription.create.riskprofileexpired", new Object[] { arg.get("lblCustomerCIF") }));
                              return;
                           }
                        }
                     }

                     // The IFUA check comes after the risk check, so a risk message hides a
                     // missing IFUA.
                     if (!isHaveIfua(InvestmentModelObj))
                     {
                        errIfua.setVisible(true);
                        errIfua.setValue(CommonFns.getLabel("msg.sinvest.customer.ifuanotexist", new Object[] { InvestmentModelObj.getInvAccountNo() }));
                        return;
                     }

                     //subscription
                     if (suspensionStatus != null && suspensionStatus.getSubscription() == 0)
                        navigateTo(ResourceHelper.getUtResource("zul.UTSubscriptionCreate"), getArg(InvestmentModelObj), winUTInvestmentSelection);
                     else
                     {
                        // The same label used for the missing IFUA message carries the suspension
                        // message.
                        errIfua.setValue(CommonFns.getLabel("msg.error.ifua.being.suspend", new Object[] { InvestmentModelObj.getInvAccountNo() }));
                        errIfua.setVisible(true);
                     }
                  }
               }
            });
            hbox1.appendChild(subs);

            // Redemption and switching links are added only when the pledge status converts to
            // BooleanStatus.No, so pledged accounts offer subscription and possibly cooling-off
            // alone.
            BooleanStatus isPledge = BooleanStatus.fromInt(InvestmentModelObj.getPledgeStatus().shortValue());
            if (isPledge == BooleanStatus.No)
            {
               // A 10px vertical separator sits between each pair of links in the action cell.
               Separator separator = new Separator("vertical");
               separator.setWidth("10px");
               separator.setParent(hbox1);
               A red = new A(CommonFns.getLabel("lbl.ut.transaction.redemption"));
               red.addEventListener(Events.ON_CLICK, new SerializableEventListener()
               {

                  private static final long serialVersionUID = 6724936029968186917L;

                  @Override
                  public void onEvent(Event event) throws Exception
                  {
                     String eventName = event.getName();
                     if (eventName.equals(Events.ON_CLICK))
                     {
                        // Redemption has no risk profile check; it only needs an IFUA and a
                        // redemption flag of 0.
                        if (!isHaveIfua(InvestmentModelObj))
                        {
                           errIfua.setVisible(true);
                           errIfua.setValue(CommonFns.getLabel("msg.sinvest.customer.ifuanotexist", new Object[] { InvestmentModelObj.getInvAccountNo() }));
                           return;
                        }

                        //redemption
                        if (suspensionStatus != null && suspensionStatus.getRedemption() == 0)
                           navigateTo(ResourceHelper.getUtResource("zul.UTRedemptionCreate"), getArg(InvestmentModelObj), winUTInvestmentSelection);
                        else
                        {
                           // This branch is reached when no suspension status exists for the
                           // account, or when its redemption flag is nonzero.
                           errIfua.setValue(CommonFns.getLabel("msg.error.ifua.being.suspend", new Object[] { InvestmentModelObj.getInvAccountNo() }));
                           errIfua.setVisible(true);
                        }
                     }
                  }
               });
               hbox1.appendChild(red);

               Separator separator2 = new Separator("vertical");
               separator2.setWidth("10px");
               separator2.setParent(hbox1);
               A swi = new A(CommonFns.getLabel("lbl.ut.transaction.switching"));

               swi.addEventListener(Events.ON_CLICK, new SerializableEventListener()
               {

                  private static final long serialVersionUID = -283265465396528013L;

                  @Override
                  public void onEvent(Event event) throws Exception
                  {
                     String eventName = event.getName();
                     if (eventName.equals(Events.ON_CLICK))
                     {
                        // Switching runs the same risk profile and IFUA checks as subscription, in
                        // the same order.
                        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
                        ReferenceLookupDAO lookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
                        CustomerEngine custEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
                        UUID customerId = (UUID) arg.get("lblCustomerId");

                        LookupDetail lookupDetail = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CUSTOMER_RISK_EXPIRED, LookupCode);
                        LookupDetail lookupDetailRiskExpired = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CRP_EXPIRY_DATE, lookupCodeRiskExpired);
                        if (lookupDetailRiskExpired == null)
                        {
                           showInformationDialog(CommonFns.getLabel("msg.ut.bispar.riskprofile.inactive"));
                           return;
                        }
                        //RISK PROFILE 
                        CustomerRiskProfileHistory riskProfileHistory = lookupDAO.getRiskProfileIssuedDateById(customerId);
                        if (riskProfileHistory != null)
                        {
                           String lookupValue = lookupDetail.getLookupValue();
                           String lookupValueRiskExpired = lookupDetailRiskExpired.getLookupValue();
                           logger.info("============ lookup risk profile expired" + lookupDetailRiskExpired.getLookupValue());

                           Date issuedDateYear = DateUtil.getDateOnly(riskProfileHistory == null ? null : riskProfileHistory.getIssuedDate());
                           Date now = DateUtil.getDateOnly(new Date());

                           if (lookupValue != null && lookupValue.equals("1"))
                           {
                              Date expired = DateUtil.addDays(issuedDateYear, lookupValueRiskExpired != null ? Integer.valueOf(lookupValueRiskExpired) : 0);

                              if (DateUtil.isAfter(expired, now))
                              {
                                 showInformationDialog(CommonFns.getLabel("msg.ut.subscription.create.riskprofileexpired", new Object[] { arg.get("lblCustomerCIF") }));
                                 return;
                              }
                           }
                        }

                        if (!isHaveIfua(InvestmentModelObj))
                        {
                           errIfua.setVisible(true);
                           errIfua.setValue(CommonFns.getLabel("msg.sinvest.customer.ifuanotexist", new Object[] { InvestmentModelObj.getInvAccountNo() }));
                           return;
                        }

                        // SWITCHING 
                        if (suspensionStatus != null && suspensionStatus.getRedemption() == 0 && suspensionStatus.getSubscription() == 0)
                           navigateTo(ResourceHelper.getUtResource("zul.utSwitchingCreate"), getArg(InvestmentModelObj), winUTInvestmentSelection);
                        else
                        {
                           errIfua.setValue(CommonFns.getLabel("msg.error.ifua.being.suspend", new Object[] { InvestmentModelObj.getInvAccountNo() }));
                           errIfua.setVisible(true);
                        }

                     }
                  }
               });
               // The switching link is the last link in the pledge-dependent block.
               hbox1.appendChild(swi);
            }

            // The customer is read again for every row to decide whether the cooling-off link
            // appears.
            final UUID customerId = (UUID) arg.get("lblCustomerId");
            CustomerEngine customerEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
            Customer customer;
            try
            {
               customer = customerEngine.getCustomerById(customerId);
               // The cooling-off link appears only when the customer's cooling period flag equals
               // the Yes code.
               if (customer.getCoolingPeriodFlag() == BooleanStatus.Yes.getCode())
               {
                  Separator separator3 = new Separator("vertical");
                  separator3.setWidth("10px");
                  separator3.setParent(hbox1);
                  // The action column is widened to 200px to fit the extra link.
                  colAction.setWidth("200px");
                  A cool = new A(CommonFns.getLabel("lbl.ut.transaction.coolingoff"));
                  cool.addEventListener(Events.ON_CLICK, new SerializableEventListener()
                  {

                     private static final long serialVersionUID = 6330153260084854841L;

                     @Override
                     public void onEvent(Event event) throws Exception
                     {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK))
                        {
                           // Cooling-off navigates straight away with no risk, IFUA or suspension
                           // check.
                           navigateTo(ResourceHelper.getUtResource("zul.utCoolingOffPortfolio"), getArg(InvestmentModelObj), winUTInvestmentSelection);
                        }
                     }
                  });
                  hbox1.appendChild(cool);
               }
            }
            catch (DraritorException e)
            {
               // A failure reading the customer is only logged; the row keeps the links added so
               // far and no cooling-off link.
               logger.error(e.getMessage(), e);
            }

            // The action box is appended last so it lands in the action column.
            row.appendChild(hbox1);
         }
      };
   }

   /**
    * Handles a click on the component with id btnBack by calling backTo with the parent's search
    * window and this window.
    */
   public void onClick$btnBack(Event e)
   {
      backTo(parent.getWinSearch(), winUTInvestmentSelection);
   }

   /**
    * An account has an IFUA when a mapping exists for its investment account id and that mapping's
    * fund unit account is not a null string by StringUtil.isNullStr.
    */
   private boolean isHaveIfua(InvestmentAccountExt investmentAccountExt) throws DraritorException
   {
      InvestmentAccountMappingEngine invAccountMapppingEngine = (InvestmentAccountMappingEngine) ContextHelper.getApplicationContext().getBean("investmentAccountMappingEngine");
      InvestmentAccountMapping investmentAccountMapping = invAccountMapppingEngine.getInvAccMappingByInvAcc(investmentAccountExt.getInvAccountId());
      return (investmentAccountMapping != null && !StringUtil.isNullStr(investmentAccountMapping.getInvFundUnitAccount()));
   }
}
