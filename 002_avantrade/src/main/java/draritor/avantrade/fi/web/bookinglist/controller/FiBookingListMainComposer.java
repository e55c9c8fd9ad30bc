/*
 * Transaction main window for booking lists: the create page comes from the resource key below,
 * and the sub, red and swi confirm composer hooks all return null.
 */
package draritor.avantrade.fi.web.bookinglist.controller;

import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.util.ResourceHelper;

/**
*
* Booking List Main Composer
*
*/
public class FiBookingListMainComposer extends AbstractMainWindowTransaction{

	private static final long serialVersionUID = 8073629582158407631L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiBookingListCreate");
	}

	@Override
	protected String initiateSubConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateRedConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateSwiConfirmComposer() {
		return null;
	}
}
