/*
 * Points the shared approval main window at the ZUL path read from FI resources under
 * zul.fiProductOutGoing, and writes a debug log line each time that path is requested.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainWinFIProductOutgoing extends AbstractMainWindowApproval {

    private static final long serialVersionUID = 1L;
    private static Logger log = LogManager
            .getLogger(MainWinFIProductOutgoing.class);

    @Override
    protected String initiateCreateZul() {
        log.debug("initiateCreateZul");
        return ResourceHelper.getFiResource("zul.fiProductOutGoing");
    }

}
