/*
 * Main window for outgoing interest benchmark requests; it reuses the approval base window and
 * names only its content page from the FI resources.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinInterestBenchmarkOutgoing extends AbstractMainWindowApproval {
	private static final long serialVersionUID = 8231006356128796636L;

	@Override
	protected String initiateCreateZul() {
	    return ResourceHelper.getFiResource("zul.fiInterestBenchmarkOutgoing");
	}
}
