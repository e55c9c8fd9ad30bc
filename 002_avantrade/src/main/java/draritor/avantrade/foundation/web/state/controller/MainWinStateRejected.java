package draritor.avantrade.foundation.web.state.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * Holder class for {@link MainWinStateRejected}
 */
public class MainWinStateRejected extends AbstractMainWindowRejected {
    
    /**
     * serialVersionUID 
     *
     */
    private static final long serialVersionUID = -1092167167392822348L;

    /**
     * Initialize create zul
     * @return zul
     * @see draritor.avantrade.common.controller.AbstractMainWindowRejected
     * #initiateCreateZul()
     */
    protected String initiateCreateZul() {
        // The page path is looked up under this foundation resource key; this window extends the
        // rejected base rather than the approval base.
        return ResourceHelper.getFoundationResource("zul.stateRejected");
    }
    
}
