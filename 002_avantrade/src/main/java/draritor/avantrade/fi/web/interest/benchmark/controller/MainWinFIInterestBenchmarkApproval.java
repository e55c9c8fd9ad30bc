/*
 * Main window for interest benchmark approval; its content page is the zul path that the FI
 * resources map to zul.fiInterestBenchmarkApproval.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIInterestBenchmarkApproval extends AbstractMainWindowApproval {
	private static final long serialVersionUID = -3659223270723510872L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiInterestBenchmarkApproval");
	}
}
