/*
 * Rejected-items main window for booking lists; its single override supplies the resource key of
 * the rejected page to create.
 */
package draritor.avantrade.fi.web.bookinglist.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * Booking List Main Rejected Composer.
 * 
 */
public class FiBookingListMainRejectedComposer extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiBookingListRejected");
	}

}
