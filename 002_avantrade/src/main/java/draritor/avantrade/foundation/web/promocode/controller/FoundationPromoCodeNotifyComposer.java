/*
 * Notification window shown after a promo code is submitted. OK opens the promo code create page
 * in place of this window. Close only detaches it. The parent is expected to be an
 * AbstractMainWindowCreate.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zk.ui.Component;

/**
 * Controller for Notification Window in Promo Code.
 *
 */
public class FoundationPromoCodeNotifyComposer extends CommonComposer {

	
	AbstractMainWindowCreate parent;
	private static final long serialVersionUID = 2374544082768480785L;

	@Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The cast fails if this window is placed under a parent of any other kind.
        parent = (AbstractMainWindowCreate) comp.getParent();
    }

    public void onClick$btnOk() {
        navigateTo(ResourceHelper.getFoundationResource("zul.foundationPromoCodeCreate"), null, self);
    }
   
    public void onClick$btnClose() {
        self.detach();
    }

}
