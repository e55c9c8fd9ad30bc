/*
 * Configures the redemption settlement main window by naming its per-branch, per-product, detail
 * and confirm composers and its page. Each name is looked up from UT resource keys. `getArgs`
 * passes the per-product composer setting on under the key `composer`.
 */
package draritor.avantrade.ut.web.settlement.redemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class MainWinUTSettlementRedemptionComposer extends AbstractMainWindowAuthorizeAndSettle
{
    private static final long serialVersionUID = -2735886627208903630L;

    @Override
    public Map<String, Object> getArgs()
    {
        Map<String, Object> args = new HashMap<String, Object>();
        // The value is the string read from UT resources for the per-product composer, not a
        // composer instance.
        args.put("composer", initiateperProductComposer());
        return args;
    }

    @Override
    protected String initiatePerBranchComposer()
    {
        return ResourceHelper.getUtResource("class.UTSettlementRedemptionBranchComposer");
    }

    @Override
    protected String initiatedetailComposer()
    {
        return ResourceHelper.getUtResource("class.UTSettlementRedemptionDetailComposer");
    }

    @Override
    protected String initiateperProductComposer()
    {
        return ResourceHelper.getUtResource("class.UTSettlementRedemptionProductComposer");
    }

    @Override
    protected String initiateCreateZul()
    {
        // The page this main window creates is the shared per-product settlement page, named by
        // the same resource key the branch composer navigates to.
        return ResourceHelper.getUtResource("zul.utSettlementPerProduct");
    }

    @Override
    protected String initiatePerConfirmComposer()
    {
        return ResourceHelper.getUtResource("class.UTSettlementRedemptionConfirmComposer");
    }
}
