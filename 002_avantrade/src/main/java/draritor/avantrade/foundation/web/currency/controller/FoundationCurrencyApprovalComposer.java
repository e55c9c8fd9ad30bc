/*
 * Lists currency updates awaiting approval by the current user in a grid, and links each one to an
 * approval detail page that compares new and stored values. On compose, the window registers as
 * the parent's summary. It then sets the row renderer and loads pending UPDATE_CURRENCY approvals
 * for this approver from AVMEngine into a SimpleListModel. For each Currency record, the renderer
 * builds arguments with getEditArgs, which also loads the currently stored currency through
 * CurrencyEngine. Rows whose payload is not a Currency are detached.
 */
package draritor.avantrade.foundation.web.currency.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.CurrencyEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class FoundationCurrencyApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 2038195410233962566L;

	// Main Window
	private AbstractMainWindowApproval parent;
	private Window winCurrencyApproval;

	private Grid grdCurrencyEdit;
	private SimpleListModel editModel;

	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME 	= "zul.currencyApprovalEditDetail";
	

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winCurrencyApproval.getParent();
		parent.setWinSummary(winCurrencyApproval);			

		grdCurrencyEdit.setRowRenderer(getEditRowRenderer());
		
		// render edit data
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, TransactionType.UPDATE_CURRENCY.getCode());
		// The model is given its own list, filled from the engine's result in the same order.
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		for(AVMApplicationData data : resultList ) {
			editList.add(data);
		}	
		editModel = new SimpleListModel(editList);
		grdCurrencyEdit.setModel(editModel);
	}	
	
	/**
	 * Create data link
	 * 
	 * @return A
	 */
	private A createDataLink(Currency currency, final String zulName, final Map<String, Object> args) {
		// The link shows the currency code; the args captured here were built when the row was
		// rendered.
		A link = new A(currency.getCurrencyCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = 1883676442853649003L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winCurrencyApproval);
				}
			}
		});
		return link;
	}
	
	/**
	 * get args for edit new list
	 * 
	 * @param data
	 * 
	 * @return Map<String, Object>
	 * @throws DraritorException 
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException {
		Map<String, Object> args = null;
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Currency currency = (Currency) serializedData;
		Currency oldCurrency = null;

		args = new HashMap<String, Object>();
		// The stored currency is only loaded when the record held a currency, so otherwise every
		// "old" key is absent.
		if (currency != null) {
			CurrencyEngine currencyEngine = (CurrencyEngine) ContextHelper.getApplicationContext().getBean("currencyEngine");
			// Looks up the stored version by the submitted currency code; if none is found, only
			// the new values are sent.
			oldCurrency = currencyEngine.loadCurrencyDetail(currency.getCurrencyCode());
			
			args.put("currencyCode", currency.getCurrencyCode());
			args.put("numericCode", currency.getNumericCode());
			args.put("currencyName", currency.getCurrencyName());
			// Status becomes a label: Active's code shows Active, and any other code shows
			// Inactive.
			args.put("status", currency.getStatus().shortValue() == Status.Active.getCode() ? Status.Active.getLabel()
					: Status.Inactive.getLabel());
			args.put("submitterName", currency.getLastUpdatedBy());
		}
		
		if (oldCurrency != null) {
			args.put("oldCurrencyCode", oldCurrency.getCurrencyCode());
			args.put("oldCurrencyName", oldCurrency.getCurrencyName());
			args.put("oldNumericCode", oldCurrency.getNumericCode());
			// The old status is mapped to a label the same way as the new status.
			args.put("oldStatus", oldCurrency.getStatus().shortValue() == Status.Active.getCode() ? Status.Active.getLabel() : Status.Inactive.getLabel());
		}
		
		// The AVM record itself is passed so the detail page can act on this pending application.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.foundation.currency.title.approval"));
		// This list dates entries by action time, while the outgoing list uses submit time.
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}
	
	/**
	 * Get the row renderer for edit data list box.
	 * 
	 * @return SerializableRowRenderer object.
	 */
	private SerializableRowRenderer getEditRowRenderer() {		
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2923018271546081939L;

			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}
	
			// A DraritorException from loading the stored currency propagates out through render.
			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
	
				if (serializedData instanceof Currency) {
					Currency currency = (Currency) serializedData;
					String submitterName = currency.getLastUpdatedBy();

					// This does one engine lookup and one stored-currency load for every rendered
					// row.
					Map<String, Object> args = getEditArgs(data);
					// getEditArgs builds a new map on each call, so this branch runs for every
					// Currency record.
					if (args != null) {
						createDataLink(currency, ZUL_APPROVE_UPDATE_PAGE_NAME, args).setParent(row);
						new Label(submitterName).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
					} 
					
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
