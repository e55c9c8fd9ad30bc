/*
 * Lists the current user's own pending currency update submissions in a grid and links each one to
 * a detail page. On compose, the window registers as the summary of its AbstractMainWindowApproval
 * parent. It then sets the row renderer and loads the user's pending UPDATE_CURRENCY transactions
 * from AVMEngine into a SimpleListModel. The renderer deserializes each record: a Currency yields
 * a code link, a submitter label and a submit-time label, and any other payload removes the row.
 * One SimpleDateFormat built from FormatterUtil formats dates both in the rows and in the detail
 * page arguments.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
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

public class CurrencyOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	// Main Window
	private AbstractMainWindowApproval parent;
	private Window winCurrencyOutGoing;

	private Grid grdCurrencyEdit;
	private SimpleListModel editModel;

	// Zul
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.currencyOutGoingDetail";

	/**
	 * One formatter per composer, shared by getArgs and the row renderer.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winCurrencyOutGoing.getParent();
		parent.setWinSummary(winCurrencyOutGoing);		

		// The renderer is set before the model is attached, so the first rendering of the rows
		// already uses it.
		grdCurrencyEdit.setRowRenderer(getRowRenderer());
		
		// render edit data
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		// Only transactions submitted by this user and of the update-currency type code are
		// listed.
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, TransactionType.UPDATE_CURRENCY.getCode());
		editModel = new SimpleListModel(resultListEdit);
		grdCurrencyEdit.setModel(editModel);
	}	
	
	/**
	 * get args for edit new list
	 * 
	 * @param data
	 *            AVMApplicationData
	 * @return Map<String, Object>
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Currency currency = (Currency) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();
		// Currency fields are added only when deserialization yields a currency; title and trxDate
		// are always present.
		if (currency != null) {
			args.put("currencyCode", currency.getCurrencyCode());
			args.put("numericCode", currency.getNumericCode());
			args.put("currencyName", currency.getCurrencyName());
			// Any status code other than Active's shows the Inactive label, e.g. Active's code
			// gives Active and any other code gives Inactive.
			args.put("status", currency.getStatus().shortValue() == Status.Active.getCode() ? Status.Active.getLabel()
					: Status.Inactive.getLabel());
			args.put("submitterName", currency.getLastUpdatedBy());
		}
		args.put("title", CommonFns.getLabel("lbl.currency.title.outgoingdetail"));
		// The date shown on the detail page is the record's submit time.
		args.put("trxDate", format.format(data.getSubmitTime()));
		return args;
	}
	
	/**
	 * Create data link
	 * 
	 * @return A
	 */
	private A createDataLink(Currency currency, final String zulName, final Map<String, Object> args) {
		// The link shows the currency code, and the args built at render time are captured, so the
		// detail page shows the data as it was when the row was drawn.
		A link = new A(currency.getCurrencyCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 5946153344827342443L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winCurrencyOutGoing);
				}
			}
		});
		return link;
	}
	
	/**
	 * Get the row renderer for edit data list box.
	 * 
	 * @return SerializableRowRenderer object.
	 */
	private SerializableRowRenderer getRowRenderer() {		
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -660840072383930697L;

			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				// Each row deserializes its record here, and getArgs deserializes it once more.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
	
				// Also false for a null result, which takes the removal branch.
				if (serializedData instanceof Currency) {
					Currency currency = (Currency) serializedData;
					
					String submitterName = currency.getLastUpdatedBy();
					createDataLink(currency, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
					
				} else {			
					// A record without a Currency payload has its row detached from the grid, so
					// it is not shown.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
