/*
 * Main window for rejected interest benchmarks; it is a rejected base window of the kind the
 * resubmit composers require as their parent, and it names only its content page.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinInterestBenchmarkRejected extends AbstractMainWindowRejected {
	private static final long serialVersionUID = 4013333066725891633L;

	@Override
	protected String initiateCreateZul() {
	    return ResourceHelper.getFiResource("zul.fiInterestBenchmarkRejected");
	}
}
