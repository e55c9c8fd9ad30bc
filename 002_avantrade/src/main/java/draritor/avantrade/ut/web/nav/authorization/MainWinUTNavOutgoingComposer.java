/*
 * Supplies the resource names that the shared list-detail main window uses for outgoing NAV. These
 * are the list, detail and confirm composer classes and the list page, each looked up by key from
 * the UT resources through ResourceHelper.
 */
package draritor.avantrade.ut.web.nav.authorization;

import draritor.avantrade.common.controller.AbstractMainWindowListDetail;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTNavOutgoingComposer extends AbstractMainWindowListDetail {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTNavOutgoingConfirmComposer");
	}

	@Override
	protected String initiateDetailComposer() {
		return ResourceHelper.getUtResource("class.UTNavOutgoingDetailComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utNavOutgoingList");
	}

	@Override
	protected String initiateListComposer() {
		return ResourceHelper.getUtResource("class.UTNavOutgoingListComposer");
	}

}
