/*
 * Supplies the buy-side settings of the fixed income final authorization main window: a map naming
 * the buy composer and buy label, and the list page resource, both looked up through the fixed
 * income resources and labels.
 */
package draritor.avantrade.fi.web.transactionauthorization.finalauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;

/**
 * <strong>Class Description :</strong>
 * <p>
 * Class <code>MainWinFIFinalAuthorizationBuy</code> is controller for zul
 * <code>fiFinalAuthorizationBuy</code>
 * </p>
 */

public class MainWinFIFinalAuthorizationBuy extends AbstractMainWindowFIAuthorizeAndSettle {

    private static final long serialVersionUID = -5430761820317009395L;

    public Map<String, Object> getArgs() {
        Map<String, Object> args = new HashMap<String, Object>();
        // Only these two values differ from the sell window, so they put the shared list page in
        // buy mode.
        args.put("composer", ResourceHelper.getFiResource("class.FIFinalAuthorizationBuyComposer"));
        args.put("type", CommonFns.getLabel("lbl.fi.finalauthorization.buy"));
        return args;
    }

    /**
     * Same resource key as the sell window, so buy and sell resolve one list page.
     */
    protected String initiateCreateZul() {
        return ResourceHelper.getFiResource("zul.fiFinalAuthorization");
    }
}
