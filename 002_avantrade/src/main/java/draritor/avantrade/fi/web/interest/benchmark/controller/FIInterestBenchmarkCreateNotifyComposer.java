/*
 * Controller for the notification window of the create flow. On composing it registers its window
 * with the enclosing main window through setWinConfirm, the same setter the confirm step calls,
 * and its close button only shows an alert.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FIInterestBenchmarkCreateNotifyComposer extends CommonComposer{

    private static final long serialVersionUID = 1L;

    private AbstractMainWindowCreate parent;

    private Window winFoundationIBCreateNotify;



    /* (non-Javadoc)
     * @see draritor.avantrade.common.controller.CommonComposer#doAfterCompose(org.zkoss.zk.ui.Component)
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The cast names the concrete main window class, so this window must be placed inside that
        // class, not just any AbstractMainWindowCreate.
        parent = (MainWinFIInterestBenchmarkCreate) winFoundationIBCreateNotify.getParent();
        parent.setWinConfirm(winFoundationIBCreateNotify);
    }

    public void onClick$btnNotifyClose(Event e)
    {
        alert("btnNotifyClose");
    }
}
