package draritor.avantrade.fi.web.transactionauthorization.finalauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

/**
 * <strong>Class Description :</strong>
 * <p>
 * This class is used as <code>Composer</code> of <code>FiFinalAuthorizationSellDetail</code> zul.
 * </p>
 */

public class FIFinalAuthorizationSellDetailComposer extends CommonComposer {
    private static final long serialVersionUID = 1891332408291498173L;

    /**
     * The window field is read right after super.doAfterCompose, so it must be filled in by then.
     */
    private Window winFIFinalAuthorizationSellDetail;

    private AbstractMainWindowFIAuthorizeAndSettle parent;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The cast requires this window to sit directly inside an
        // AbstractMainWindowFIAuthorizeAndSettle; any other parent throws ClassCastException.
        parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIFinalAuthorizationSellDetail.getParent();
        // Registers this detail window with the enclosing main window.
        parent.setWinParent(winFIFinalAuthorizationSellDetail);
    }

    /**
     * execution to approve transaction from trader
     * 
     * @return
     */
    public boolean doAuthorize() {
        // TODO insert code here
        return true;
    }

    /**
     * execution to reject transaction from trader
     * 
     * @return
     */
    public boolean doReject() {
        // TODO insert code here
        return true;
    }

    /**
     * Method response for the click event on <code>btnBack</code> component
     * <p>
     * Use case :<br>
     * User press button back
     * 
     * @param event
     */
    public void onClick$btnBack(Event event) {

        // The "composer" and "type" values are the same sell composer and label that
        // MainWinFIFinalAuthorizationSell passes, so the shared list page opens in sell mode again.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("composer", ResourceHelper.getFiResource("class.FIFinalAuthorizationSellComposer"));
        args.put("type", CommonFns.getLabel("lbl.fi.finalauthorization.sell"));

        // Buy and sell both use this list page, and the "composer" and "type" arguments tell them apart.
        navigateTo(ResourceHelper.getFiResource("zul.fiFinalAuthorization"), args, winFIFinalAuthorizationSellDetail);
    }

    /**
     * construct <code>Map</code> of <code>FIFinalAuthorizationSellAuthorizeConfirmComposer</code> arguments
     * 
     * @return The argument of <code>Map</code> that contains the arguments
     */
    public Map<String, Object> getAuthorizeArgs() {
        // The authorize and reject maps hold the same keys. Only "title" and "composer" differ,
        // and both maps feed the same confirm page.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("title", CommonFns.getLabel("lbl.fi.finalauthorization.sell.authorizeconfirm"));
        // The "composer" entry decides which confirm composer drives the shared confirm page, and
        // so whether confirming means authorize or reject.
        args.put("composer",
                ResourceHelper.getFiResource("class.FIFinalAuthorizationSellAuthorizeConfirmComposer"));
        // Each lbl* key carries the text for one field shown on the confirm page. Any key added
        // here must also be added to getRejectArgs.
        args.put("lblNormalPrice", "<Taken From Db>");
        args.put("lblCustomerPrice", "<Taken From Db>");
        args.put("lblInventoryWhenTransaction", "<Taken From Db>");
        args.put("lblBookingNo", "<Taken From Db>");
        args.put("lblSecurityCode", "<Taken From Db>");
        args.put("lblSecurityName", "<Taken From Db>");
        args.put("lblCurrency", "<Taken From Db>");
        args.put("lblCounterParty", "<Taken From Db>");
        args.put("lblIssuedDate", "<Taken From Db>");
        args.put("lblMaturityDate", "<Taken From Db>");
        args.put("lblLastCouponDate", "<Taken From Db>");
        args.put("lblNextCouponDate", "<Taken From Db>");
        args.put("lblCouponRate", "<Taken From Db>");
        args.put("lblBasisType", "<Taken From Db>");
        args.put("lblTradeDate", "<Taken From Db>");
        args.put("lblSettlementDate", "<Taken From Db>");
        args.put("lblFaceValue", "<Taken From Db>");
        args.put("lblProceedCleanPrice", "<Taken From Db>");
        args.put("lblAccruedInterest", "<Taken From Db>");
        args.put("lblAccruedDays", "<Taken From Db>");
        args.put("lblSubscriptionFee", "<Taken From Db>");
        args.put("lblTotalProceed", "<Taken From Db>");
        args.put("lblYtm", "<Taken From Db>");
        args.put("lblSourceOfFund", "<Taken From Db>");
        return args;
    }

    /**
     * construct <code>Map</code> of <code>FIFinalAuthorizationSellRejectConfirmComposer</code> arguments
     * 
     * @return The argument of <code>Map</code> that contains the arguments
     */
    public Map<String, Object> getRejectArgs() {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("title", CommonFns.getLabel("lbl.fi.finalauthorization.sell.rejectconfirm"));
        args.put("composer", ResourceHelper.getFiResource("class.FIFinalAuthorizationSellRejectConfirmComposer"));
        args.put("lblNormalPrice", "<Taken From Db>");
        args.put("lblCustomerPrice", "<Taken From Db>");
        args.put("lblInventoryWhenTransaction", "<Taken From Db>");
        args.put("lblBookingNo", "<Taken From Db>");
        args.put("lblSecurityCode", "<Taken From Db>");
        args.put("lblSecurityName", "<Taken From Db>");
        args.put("lblCurrency", "<Taken From Db>");
        args.put("lblCounterParty", "<Taken From Db>");
        args.put("lblIssuedDate", "<Taken From Db>");
        args.put("lblMaturityDate", "<Taken From Db>");
        args.put("lblLastCouponDate", "<Taken From Db>");
        args.put("lblNextCouponDate", "<Taken From Db>");
        args.put("lblCouponRate", "<Taken From Db>");
        args.put("lblBasisType", "<Taken From Db>");
        args.put("lblTradeDate", "<Taken From Db>");
        args.put("lblSettlementDate", "<Taken From Db>");
        args.put("lblFaceValue", "<Taken From Db>");
        args.put("lblProceedCleanPrice", "<Taken From Db>");
        args.put("lblAccruedInterest", "<Taken From Db>");
        args.put("lblAccruedDays", "<Taken From Db>");
        args.put("lblSubscriptionFee", "<Taken From Db>");
        args.put("lblTotalProceed", "<Taken From Db>");
        args.put("lblYtm", "<Taken From Db>");
        args.put("lblSourceOfFund", "<Taken From Db>");

        return args;
    }

    /**
     * Method response for the click event on <code>btnAuthorize</code> component
     * <p>
     * Use case :<br>
     * User press button authorize
     * 
     * @param event
     */
    public void onClick$btnAuthorize(Event event) {
        // Authorize and reject open the same confirm page. Only the argument map decides which
        // action it performs.
        navigateTo(ResourceHelper.getFiResource("zul.fiFinalAuthorizationConfirm"), getAuthorizeArgs(),
                winFIFinalAuthorizationSellDetail);
    }

    /**
     * Method response for the click event on <code>btnReject</code> component
     * <p>
     * Use case :<br>
     * User press button reject
     * 
     * @param event
     */
    public void onClick$btnReject(Event event) {
        navigateTo(ResourceHelper.getFiResource("zul.fiFinalAuthorizationConfirm"), getRejectArgs(),
                winFIFinalAuthorizationSellDetail);
    }
}
