/*
 * Main window for approving interest benchmark references; it supplies only its content page,
 * looked up under zul.fiInterestBenchmarkReferenceApproval in the FI resources.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIInterestBenchmarkReferenceApproval extends AbstractMainWindowApproval {
	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
	    return ResourceHelper.getFiResource("zul.fiInterestBenchmarkReferenceApproval");
	}
}
