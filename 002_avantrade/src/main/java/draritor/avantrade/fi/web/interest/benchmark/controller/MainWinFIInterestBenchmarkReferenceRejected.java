/*
 * Main window for rejected interest benchmark references; the rejected base window provides the
 * behaviour, and this class supplies only the content page from the FI resources.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIInterestBenchmarkReferenceRejected extends AbstractMainWindowRejected {
	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
	    return ResourceHelper.getFiResource("zul.fiInterestBenchmarkReferenceRejected");
	}
}
