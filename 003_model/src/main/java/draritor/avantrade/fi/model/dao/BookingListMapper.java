/*
 * MyBatis mapper behind BookingListDAO for booking-list rows, the products offered for booking,
 * and transaction updates.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.BookingList;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;

import java.util.List;

public interface BookingListMapper {

	int insertBookingList(BookingList bookingList);
	
	/**
	 * Parameters are positional, in the order that getBookingListOrder builds them.
	 */
	List<BookingList> listBookingList(Object[] params);
	
	BookingList getBookingListById(Object[] params);

	List <Product> ListProductByBookingMethod();
	
	Product ListBookingWindowByProductId(Object [] params);

	int updateTransaction(Transaction transaction);

	int updateBookingList(BookingList bookingList);

	int updateBookingListForResubmit(BookingList bookinglist);

}
