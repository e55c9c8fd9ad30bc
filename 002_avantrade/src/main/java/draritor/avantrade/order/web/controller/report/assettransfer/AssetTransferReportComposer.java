/*
 * Controller for the asset transfer report page. After composition it registers its window with
 * the enclosing main window as the summary window and sets a fixed text on a label.
 */
package draritor.avantrade.order.web.controller.report.assettransfer;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class AssetTransferReportComposer extends CommonComposer {
	private static final long serialVersionUID = 3378606713632592433L;
	
	private static final Logger logger = LogManager.getLogger(AssetTransferReportComposer.class);
	
	private Window winAssetTransferReport;
	private AbstractMainWindowApproval parent;
	private Label lblTest;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose (comp);

		// The window's parent must be an AbstractMainWindowApproval, or this cast fails.
		parent = (AbstractMainWindowApproval) winAssetTransferReport.getParent();
		parent.setWinSummary(winAssetTransferReport);
		
		lblTest.setValue("Hello world!");
	}
}
