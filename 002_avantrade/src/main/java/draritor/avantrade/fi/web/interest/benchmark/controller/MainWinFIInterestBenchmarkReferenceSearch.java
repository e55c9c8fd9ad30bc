/*
 * Main window for searching interest benchmark references. It gives the search base window its
 * content page and separate confirm composer class names for delete and for edit, each resolved by
 * key from the FI resources.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIInterestBenchmarkReferenceSearch extends
        AbstractMainWindowSearch {
	private static final long serialVersionUID = 1764904904750703747L;

	@Override
	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFiResource("class.FIInterestBenchmarkReferenceDeleteConfirmComposer");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFiResource("class.FIInterestBenchmarkReferenceEditConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiInterestBenchmarkReferenceSearch");
	}
}
