/*
 * Main window for creating an interest benchmark. It resolves two things from FI resources: its
 * create page, and the class name of the confirm composer that initiateConfirmComposer hands to
 * the base create window.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIInterestBenchmarkCreate extends AbstractMainWindowCreate {
	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFiResource("class.FIInterestCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiInterestBenchmarkCreate");
	}
}
