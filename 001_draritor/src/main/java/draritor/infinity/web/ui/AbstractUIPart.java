/*
 * Base for UI parts that accept either a ZK Page or a Component as parent. createPart records the
 * owning page, then passes the subclass's doCreatePart a Component parent, or null when the parent
 * was a Page.
 */
package draritor.infinity.web.ui;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Page;

public abstract class AbstractUIPart implements UIPart {

    private static final long serialVersionUID = -74699821115058380L;
    /**
     * Set by createPart before doCreatePart runs, so subclasses can already read it while
     * building.
     */
    protected Page page = null;

    @Override
    public Component createPart(Object parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Null parent");
        }
        Component component = null;
        if (parent instanceof Page) {
            this.page = (Page)parent;
        } else if (parent instanceof Component) {
            component = (Component)parent;
            this.page = component.getPage();
        } else {
            throw new IllegalArgumentException("Parent must be of class Page or Component");
        }

        return doCreatePart(component);
    }
    protected abstract Component doCreatePart(Component parent);
}
