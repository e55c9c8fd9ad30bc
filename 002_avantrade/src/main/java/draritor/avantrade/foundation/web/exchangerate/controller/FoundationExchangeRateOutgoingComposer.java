/*
 * Lists the current user's pending exchange-rate transactions in three grids: create, update and
 * delete. On compose it registers as the summary window of its approval parent and gives each grid
 * a row renderer. It fills each grid from the AVM engine's pending transactions for the
 * authenticated user id and the matching transaction type code. Each row deserializes the stored
 * ExchangeRate and shows a currency link, the submitter and the submit time. Clicking the link
 * opens the outgoing detail page with an argument map built from the same transaction.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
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

public class FoundationExchangeRateOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private AbstractMainWindowApproval parent;
	
	private Window winExchangeRateOutGoing;
	private Grid grdExchangeRateCreate;
	private Grid grdExchangeRateEdit;
	private Grid grdExchangeRateDelete;
	
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.exchangeRateOutGoingDetail";
	
	/**
	 * Static, so the bean must be available from the application context when the class is first
	 * loaded.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Per-instance formatters: date-time for submit times, date only for the exchange-rate date.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private SimpleDateFormat formatExchangeRate = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The parent must be an AbstractMainWindowApproval; otherwise the cast throws
		// ClassCastException.
		parent = (AbstractMainWindowApproval) winExchangeRateOutGoing.getParent();
		parent.setWinSummary(winExchangeRateOutGoing);

		// Each call returns a new renderer, so the three grids do not share one.
		grdExchangeRateCreate.setRowRenderer(getRowRenderer());
		grdExchangeRateEdit.setRowRenderer(getRowRenderer());
		grdExchangeRateDelete.setRowRenderer(getRowRenderer());
		
		// The same user id is used for all three queries; only the transaction type code changes.
		final UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_EXCHANGE_RATE.getCode();
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		
		createModel = new SimpleListModel(resultListCreate);
		
		trxType = TransactionType.UPDATE_EXCHANGE_RATE.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
		
		editModel = new SimpleListModel(resultListEdit);
		
		trxType = TransactionType.DELETE_EXCHANGE_RATE.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);
		
		deleteModel = new SimpleListModel(resultListDelete);
		
		grdExchangeRateCreate.setModel(createModel);
		grdExchangeRateEdit.setModel(editModel);
		grdExchangeRateDelete.setModel(deleteModel);
	}
	
	/**
	 * Builds the detail page's arguments from one pending transaction. The date is kept both raw
	 * and as a date-only label, and the value is stored as an already formatted string. A null
	 * payload still yields the title and trxDate entries.
	 */
	private Map<String, Object> getArgs(final AVMApplicationData data) {
		final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		final ExchangeRate exchangeRate  = (ExchangeRate) serializedData;
		
		final Map<String, Object> args = new HashMap<String, Object>();

		if (exchangeRate != null) {
		args.put("exchangeRateId", exchangeRate.getExchangeRateId());
		args.put("date", exchangeRate.getExchangeRateDate());
		args.put("dateLabel", formatExchangeRate.format(exchangeRate.getExchangeRateDate()));
		args.put("currency", exchangeRate.getCurrency());
		args.put("value", numberFormatDecimal.format(exchangeRate.getValue()));
		String submitterName;
			// The submitter of a create is the record's creator; updates and deletes use the last
			// updater.
			if(data.getTrxType() == TransactionType.CREATE_EXCHANGE_RATE.getCode())
				submitterName = exchangeRate.getCreatedBy();
			else
				submitterName = exchangeRate.getLastUpdatedBy();
		
		args.put("submitterName", submitterName);
		}
		
		args.put("title", CommonFns.getLabel("lbl.foundation.exchangerate.title.outgoingdetail"));
		// Unlike the fields above, the submit time comes from the transaction record, so it is
		// added even when the payload is null.
		args.put("trxDate", format.format(data.getSubmitTime()));
		
		return args;
	}

	/**
	 * The link text is the currency. The argument map is built when the row is rendered, so the
	 * detail page shows the data as it was then.
	 */
	private A createDataLink(final ExchangeRate exchangeRate, final String zulName, final Map<String, Object> args) {
		final A link = new A(exchangeRate.getCurrency());

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 204024549623379190L;

			@Override
			public void onEvent(Event event) throws Exception {
				final String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					// Navigation replaces this summary window with the detail page inside the same
					// parent.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args,
							winExchangeRateOutGoing);
				}
			}

		});
		return link;
	}
	
	private SerializableRowRenderer getRowRenderer() {
		SerializableRowRenderer renderer = new SerializableRowRenderer() {

			private static final long serialVersionUID = 7783936365444077407L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				// Each row deserializes its payload here; getArgs below deserializes the same
				// bytes again for the link arguments.
				final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(serializedData instanceof ExchangeRate) {
					final ExchangeRate exchangeRate = (ExchangeRate) serializedData;
					final Map<String, Object> args = getArgs(data);
					String submitterName = "";
					if(data.getTrxType() == TransactionType.CREATE_EXCHANGE_RATE.getCode())
						submitterName = exchangeRate.getCreatedBy();
					else
						submitterName = exchangeRate.getLastUpdatedBy();
					
					// Cells are added in this order: currency link, submitter name, submit time.
					createDataLink(exchangeRate, ZUL_OUTGOING_DETAIL_PAGE_NAME, args).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				}else {
					// A row whose payload is not an ExchangeRate is detached from the grid, so it
					// is not shown.
					row.setParent(null);
					row = null;
				}
				
			}
		};
		return renderer;
	}
}
