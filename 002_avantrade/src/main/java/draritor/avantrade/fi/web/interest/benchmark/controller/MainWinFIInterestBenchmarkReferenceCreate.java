/*
 * Main window for creating interest benchmark references; it gives the create base class a content
 * page and a confirm composer class name, each looked up by key in the FI resources.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIInterestBenchmarkReferenceCreate extends
        AbstractMainWindowCreate {
	private static final long serialVersionUID = 647207079096592484L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFiResource("class.FIInterestBenchmarkReferenceCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiInterestBenchmarkReferenceCreate");
	}
}
