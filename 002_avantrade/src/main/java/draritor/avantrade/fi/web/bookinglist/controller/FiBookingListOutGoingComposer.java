/*
 * Lists the current user's pending booking list creations and links each one to a detail page.
 * doAfterCompose registers this window as the parent approval window's summary and installs the
 * row renderer. It then fills the grid with pending AVM transactions of type CREATE_BOOKINGLIST
 * for the authenticated user. Each row deserializes the transaction's stored data. A
 * BookingListOrder becomes a row with a batch-number link, product, window time, sell/buy text,
 * and the creator and creation date read back through the booking list engine, while any other
 * payload removes its row.
 */
package draritor.avantrade.fi.web.bookinglist.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.BookingList;
import draritor.avantrade.fi.model.domain.BookingListOrder;
import draritor.avantrade.fi.model.engine.BookingListEngine;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FiBookingListOutGoingComposer extends CommonComposer {

	private static final Logger log = LogManager.getLogger(FiBookingListOutGoingComposer.class);
	private static final long serialVersionUID = 1L;
	
	private AbstractMainWindowApproval parent;
	private Window winBookingListOutGoing;
  private Grid grdBookingList;

	private SimpleListModel bookingListModel;
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.fiBookingListOutGoingDetail";
	/**
	 * A single engine is looked up when the class loads and is shared by all instances.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Creation timestamps use the application's date-time pattern from FormatterUtil.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winBookingListOutGoing.getParent();
		parent.setWinSummary(winBookingListOutGoing);
		grdBookingList.setRowRenderer(getRowRenderer());
	
		// Only transactions pending for this user with the booking list create type are shown, and
		// the grid follows the order of the returned list.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_BOOKINGLIST.getCode();
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		bookingListModel = new SimpleListModel(resultListCreate);
		grdBookingList.setModel(bookingListModel);
	}
	
	/**
	 * Get Argument from Booking List Order.
	 * 
	 * @param data
	 *            Data
	 * @return Map
	 * @throws DraritorException
	 *             When there is DraritorException
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		// The payload is deserialized again here, separately from renderRow; this cast is reached
		// only after renderRow has checked that the payload is a BookingListOrder.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		BookingListOrder bookingListOrder = (BookingListOrder) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		// sellbuy holds the TrxType description of the numeric sell type, not the number itself.
		args.put("sellbuy", TrxType.fromInt(bookingListOrder.getSellType()).getDescription());
		
		final String DATE_FORMAT = "HH:mm";
	  // Window time is shown as hours and minutes only; for example, a 14:30 window becomes
	  // "14:30".
	  SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	
		args.put("bookingwindowtime", sdf.format(bookingListOrder.getWindowTime()));
		
		args.put("productCode", bookingListOrder.getProductCode());
		// These four keys are the ones FiBookingListCreateConfirmComposer reads in doAfterCompose,
		// and the order is passed as the whole object.
		args.put("bookingListOrder", bookingListOrder);
		return args;
	}
	
	/**.
	 * Create A Link and add Event Listener to Navigate to Detail Page.
	 * 
	 * @param bookingListOrder
	 *            Booking List Order
	 * @param zulName
	 *            Zul File
	 * @param args
	 *            Argument
	 * @return A
	 * @throws DraritorException
	 *             When there is DraritorException
	 */
	private A createDataLink(final BookingListOrder bookingListOrder, final String zulName,
			final Map<String, Object> args) throws DraritorException {
		// The link text is the order's batch number.
		final A link = new A(bookingListOrder.getBatchNo());
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = -8718639355249690807L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals("onClick")) {
					// The args map is built when the row is rendered, so the detail page receives
					// the order as it was deserialized at that time.
					navigateTo(ResourceHelper.getFiResource(zulName), args, winBookingListOutGoing);
				}
			}
		});
		return link;
	}
	
	/**.
	 * Method to Render Row.
	 * 
	 * @return SerializableRowRenderer
	 */
	private SerializableRowRenderer getRowRenderer() {

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1400468251869970694L;

			@Override
			public void render(Row row, Object data) throws Exception {

				renderRow(row, (AVMApplicationData) data);
			}

			
			/**
			 * Renders one pending transaction; rows without a booking list order are removed.
			 * 
			 * @param row
			 *            Row
			 * @param data
			 *            Data
			 * @throws DraritorException
			 *             When there is DraritorException
			 */
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// Only BookingListOrder payloads make a row; any other payload detaches the row so
				// no empty line is left in the grid.
				if (serializedData instanceof BookingListOrder) {
					BookingListOrder bookingListOrder = (BookingListOrder) serializedData;

					A dataLink = createDataLink(bookingListOrder, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data));
					dataLink.setParent(row);

					new Label(bookingListOrder.getProductCode()).setParent(row);
					
					final String DATE_FORMAT = "HH:mm";					
					SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);										
					new Label(sdf.format(bookingListOrder.getWindowTime())).setParent(row);
					
					new Label(TrxType.fromInt(bookingListOrder.getSellType()).getDescription()).setParent(row);
					
					BookingListEngine bookingListEngine = (BookingListEngine) ContextHelper.getApplicationContext().getBean("BookingListEngine");
					// The order must contain at least one booking list, because the first one's id
					// is used both for logging and for the engine lookup below.
					log.info("booking list created by " + bookingListOrder.getBookingLists().get(0).getCreatedBy()); 
																											 
					log.info("transaction id " + bookingListOrder.getBookingLists().get(0).getTrxId());

					log.info("booking list id " + bookingListOrder.getBookingLists().get(0).getBookingListId());					
										
					// The creator and creation date come from the stored booking list fetched by
					// id, not from the serialized copy.
					BookingList bookinglist = bookingListEngine.getBookingListById(bookingListOrder.getBookingLists().get(0).getBookingListId());					
					log.info("creTED  by : "+bookinglist.getCreatedBy());
					new Label(bookinglist.getCreatedBy()).setParent(row);					
					// The creation date is formatted with the per-instance date-time pattern.
					new Label(format.format(bookinglist.getCreatedDate())).setParent(row);
					
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
																								
}
