/*
 * Callback the booking-window popup calls on its opener after an add or an edit.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.fi.model.domain.BookingWindow;

public interface FIProductAddBookingWindowPopupInterface {
	public void doAfterAddBookingPopup(BookingWindow bookingWindow);
	public void doAfterEditBookingPopup();
}
