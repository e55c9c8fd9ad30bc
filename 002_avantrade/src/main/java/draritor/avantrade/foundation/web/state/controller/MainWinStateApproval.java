package draritor.avantrade.foundation.web.state.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * Holder class for {@link MainWinStateApproval}
 */
public class MainWinStateApproval extends AbstractMainWindowApproval {
    
    /**
     * serialVersionUID 
     *
     */
    private static final long serialVersionUID = -8240314435306339431L;


    /**
     * Initialize create zul
     * @return zul
     * @see draritor.avantrade.common.controller.AbstractMainWindowApproval
     * #initiateCreateZul()
     */
    protected String initiateCreateZul() {
       // The page path is looked up under this foundation resource key, so the key must match an
       // entry in that resource.
       return ResourceHelper.getFoundationResource("zul.stateApproval");
    }
    
}
