/*
 * Closes an adjustment notification window: the close button asks the enclosing main window to
 * load the page named by the "zul" argument, passing on the "composer" argument when one is given,
 * and then removes this window.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.controller.CommonComposer;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class AdjustmentNotifyComposer extends CommonComposer {

    private Window winAdjustmentNotify;
    private AbstractMainWindow parent;

    private static final long serialVersionUID = 1L;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindow) winAdjustmentNotify.getParent();
    }

    @Override
    public void onClick$btnClose(Event e) {
        Map<String, Object> args = new HashMap<>();
        if (arg.get("composer") != null) {
            args.put("composer", arg.get("composer"));
        }

        // The "zul" argument must be present, because toString is called on it; the next page is
        // loaded before this window detaches.
        parent.loadPage(arg.get("zul").toString(), args);
        winAdjustmentNotify.detach();

    }

}
