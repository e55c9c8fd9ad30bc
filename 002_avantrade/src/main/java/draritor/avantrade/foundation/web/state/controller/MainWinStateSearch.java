package draritor.avantrade.foundation.web.state.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * Holder class for {@link MainWinStateSearch}
 */
public class MainWinStateSearch extends AbstractMainWindowSearch {

    /**
     * serialVersionUID 
     *
     */
    private static final long serialVersionUID = 1L;


    /**
     * Get initiate page name of confirm dialog for edit transaction
     * @return {@link StateEditConfirmComposer}
     * @see draritor.avantrade.common.controller.AbstractMainWindowSearch
     * #initiateConfirmEditComposer()
     */
    protected String initiateConfirmEditComposer() {
        // This key resolves to a composer class name, not a page. StateEditComposer forwards it as
        // "confirmComposer" through getConfirmEditComposer().
        return ResourceHelper.getFoundationResource("class.StateEditConfirmComposer");
    }
    
    /**
     * Get confirm delete composer name
     * @return {@link StateDeleteConfirmComposer}
     * @see draritor.avantrade.common.controller.AbstractMainWindowSearch
     * #initiateConfirmDeleteComposer()
     */
    protected String initiateConfirmDeleteComposer() {
        // This key resolves to the composer class name for delete confirmation, not to a page.
        return ResourceHelper.getFoundationResource("class.StateDeleteConfirmComposer");
    }
    
    /**
     * Get initiate page name of search page
     * @return zul page name
     * @see draritor.avantrade.common.controller.AbstractMainWindowSearch
     * #initiateCreateZul()
     */
    protected String initiateCreateZul() {
        // This key resolves to the page path of the search window.
        return ResourceHelper.getFoundationResource("zul.stateSearch");
    }
}
