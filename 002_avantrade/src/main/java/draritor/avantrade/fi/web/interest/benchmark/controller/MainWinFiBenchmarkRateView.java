/*
 * Main window for viewing benchmark rates. It names its content page from the FI resources and
 * keeps one Window reference, which it only stores through setWin1 and returns from getWin1.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class MainWinFiBenchmarkRateView extends AbstractMainWindow {
    private static final long serialVersionUID = 4764537090944674554L;
    private Window win1;

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getFiResource("zul.fiBenchmarkRateView");
    }

    public void setWin1(Window win1) {
        this.win1 = win1;
    }

    public Window getWin1() {
        return win1;
    }
}
