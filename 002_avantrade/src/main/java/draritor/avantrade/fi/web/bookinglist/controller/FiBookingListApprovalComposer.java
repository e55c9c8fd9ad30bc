/*
 * Lists booking-list creations that are waiting for the signed-in user's approval. On compose it
 * registers its window as the parent approval window's summary. It then asks the AVM engine for
 * pending items for this approver with the CREATE_BOOKINGLIST transaction code and binds them to
 * the grid. Each row deserializes the item's stored payload into a BookingListOrder. The batch
 * number becomes a link that opens the detail page, carrying the map built by getArgs. The creator
 * and created-date columns come from a fresh engine lookup of the order's first booking list.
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FiBookingListApprovalComposer extends CommonComposer {
	private static final Logger log = LogManager.getLogger(FiBookingListOutGoingComposer.class);

	private static final long serialVersionUID = 1L;

	private AbstractMainWindowApproval parent;

	private Window winBookingListApproval;
	private Grid grdBookingList;
	private SimpleListModel bookingListModel;

	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.fiBookingListApprovalDetail";

	/**
	 * Looked up once, when the class is loaded, and shared by every instance of this composer.
	 */
	private static final AVMEngine avmEngine =  ContextHelper
			.getBean(AVMEngine.class);
	/**
	 * Formats only the created-date column; the window-time column uses its own HH:mm format.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must be a child of an AbstractMainWindowApproval, or this cast throws
		// ClassCastException. The detail page later returns to the summary window registered here.
		parent = (AbstractMainWindowApproval) winBookingListApproval.getParent();
		parent.setWinSummary(winBookingListApproval);
		// The renderer is installed before the model is bound, so rows drawn from the model go
		// through it.
		grdBookingList.setRowRenderer(getRowRenderer());
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();

		// The engine filters by the transaction type's integer code, not by the enum itself.
		int trxType = TransactionType.CREATE_BOOKINGLIST.getCode();
		List<AVMApplicationData> resultList = avmEngine
				.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		bookingListModel = new SimpleListModel(resultList);
		grdBookingList.setModel(bookingListModel);
	}

	/**
	 * Builds the map handed to the detail page, whose doAfterCompose and confirmDialogDoYes read
	 * exactly these keys. It deserializes the payload again and casts it without a check;
	 * renderRow calls it only after its instanceof test has passed.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		BookingListOrder bookingListOrder = (BookingListOrder) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("sellbuy",
				TrxType
						.fromInt(bookingListOrder.getSellType())
						.getDescription());
		// Keeps only the hour and minute of the booking window; a window at half past nine in the
		// morning becomes "09:30".
		final String DATE_FORMAT = "HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		args.put("bookingwindowtime",
				sdf.format(bookingListOrder.getWindowTime()));
		args.put("productCode", bookingListOrder.getProductCode());
		args.put("AVM_DATA", data);
		log.info("avm-data from approvl"+data);
		args.put("bookingListOrder", bookingListOrder);
		return args;
	}

	/**
	 * The link text is the order's batch number. The listener captures the args built at render
	 * time, so the detail page receives the data as it stood when the row was drawn.
	 */
	private A createDataLink(final BookingListOrder bookingListOrder,
			final String zulName,final Map<String, Object> args) throws DraritorException {
		A link = new A(bookingListOrder.getBatchNo());
		link.addEventListener("onClick",
				new SerializableEventListener() {
					private static final long serialVersionUID = -8718639355249690807L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// zulName is a resource key; it is resolved into a page path only when
							// the link is clicked.
							navigateTo(ResourceHelper.getFiResource(zulName),
									args, winBookingListApproval);
						}
					}
				});
		return link;
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1400468251869970694L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				// Every row deserializes its payload. Only BookingListOrder payloads are rendered;
				// anything else falls to the else branch.
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				if (serializedData instanceof BookingListOrder) {
					BookingListOrder bookingListOrder = (BookingListOrder) serializedData;

					// The columns are added in this order: batch link, product code, window time,
					// sell/buy description, creator, created date.
					createDataLink(bookingListOrder, ZUL_OUTGOING_DETAIL_PAGE_NAME,
							getArgs(data)).setParent(row);

					new Label(bookingListOrder.getProductCode())
							.setParent(row);
					final String DATE_FORMAT = "HH:mm";
					SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
					new Label(sdf.format(bookingListOrder.getWindowTime()))
							.setParent(row);
					new Label(TrxType.fromInt(
							bookingListOrder.getSellType())
							.getDescription()).setParent(row);
					
					final String ENGINE_ID = "BookingListEngine";
					// The engine is fetched by bean name from the application context for every
					// rendered row.
					BookingListEngine bookingListEngine = (BookingListEngine) ContextHelper
							.getApplicationContext()
							.getBean(ENGINE_ID);
					// The order must hold at least one booking list, because get(0) throws
					// IndexOutOfBoundsException on an empty list.
					log.info("booking list created by "+bookingListOrder.getBookingLists().get(0).getCreatedBy());
					log.info("transaction id "+bookingListOrder.getBookingLists().get(0).getTrxId());
					log.info("booking list id "+bookingListOrder.getBookingLists().get(0).getBookingListId());
					// The creator and created date come from the stored booking list fetched by
					// id, not from the serialized copy inside the AVM data.
					BookingList bookinglist = bookingListEngine
					.getBookingListById(bookingListOrder.getBookingLists().get(0).getBookingListId());
					log.info("created by : " +bookinglist.getCreatedBy());
					new Label(bookinglist.getCreatedBy()).setParent(row);
					
					new Label(format.format(bookinglist
							.getCreatedDate())).setParent(row);
				}
				else 
				{
					// A row whose payload is not a BookingListOrder is detached from the grid, so
					// it shows no cells.
					row.setParent(null);		
					row=null;
				}
				
			}
		};
	}


}
