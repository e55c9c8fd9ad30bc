/*
 * Shows the current user's pending exchange-rate approvals in three grids, one each for create,
 * update and delete requests, and opens a detail page when a request's currency link is clicked.
 * doAfterCompose fetches the pending items for each transaction type, keeps those whose serialized
 * payload deserializes to an ExchangeRate, and sets each grid's renderer and model. Each renderer
 * deserializes the payload again and builds the detail-page arguments with getArgs or getEditArgs
 * when the row renders. It then attaches those arguments to the link made by createDataLink. For
 * update requests, getEditArgs adds the currently stored rate under "old" keys next to the
 * submitted values.
 */
package draritor.avantrade.foundation.web.exchangerate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
import draritor.avantrade.foundation.model.engine.ExchangeRateEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationExchangeRateApprovalComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Enclosing approval window; this window registers itself with it as the summary window.
	 */
	private AbstractMainWindowApproval parent;
	
	private Window winExchangeRateApproval;
	private Grid grdExchangeRateCreate;
	private Grid grdExchangeRateEdit;
	private Grid grdExchangeRateDelete;
	
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	/**
	 * Create and delete requests open the same page key; only update requests use the page that
	 * receives the old values.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.exchangeRateApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.exchangeRateApprovalEditDetail";
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.exchangeRateApprovalDetail";
	
	/**
	 * Resolved once when the class loads and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	/**
	 * format renders date-times: the action time, and the rate date in the create and update
	 * grids. formatExchangeRate renders the rate date alone.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private SimpleDateFormat formatExchangeRate = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast requires the parent window to be an AbstractMainWindowApproval.
		parent = (AbstractMainWindowApproval) winExchangeRateApproval.getParent();
		parent.setWinSummary(winExchangeRateApproval);
		grdExchangeRateCreate.setRowRenderer(getSubmitRowRenderer());
		grdExchangeRateEdit.setRowRenderer(getEditRowRenderer());
		grdExchangeRateDelete.setRowRenderer(getDeleteRowRenderer());
		
		// Requests are fetched with the logged-in user as approver, one query per transaction
		// type, and merged into the list returned by the first query.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		int trxType = TransactionType.CREATE_EXCHANGE_RATE.getCode();
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		
		trxType = TransactionType.UPDATE_EXCHANGE_RATE.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		
		trxType = TransactionType.DELETE_EXCHANGE_RATE.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		
		// Each payload is deserialized to check its type; an item of one of the three types whose
		// payload is not an ExchangeRate goes into none of the lists and so appears in no grid.
		for(AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			if(tType == TransactionType.CREATE_EXCHANGE_RATE.getCode()) {
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof ExchangeRate) {
					createList.add(data);
					continue;
				}
			} else if(tType == TransactionType.UPDATE_EXCHANGE_RATE.getCode()) {
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof ExchangeRate) {
					editList.add(data);
					continue;
				}
			} else if(tType == TransactionType.DELETE_EXCHANGE_RATE.getCode()) {
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof ExchangeRate) {
					deleteList.add(data);
				}
			}
		}
		
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		
		grdExchangeRateCreate.setModel(createModel);
		grdExchangeRateEdit.setModel(editModel);
		grdExchangeRateDelete.setModel(deleteModel);
	}
	
	/**
	 * Builds the detail-page arguments for a create or delete request. If deserialization yields
	 * null, only AVMData, title and trxDate are set. The submitter is the creator for a create
	 * request and the last updater otherwise.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		ExchangeRate exchangeRate = (ExchangeRate) serializedData;;
		Map<String, Object> args = new HashMap<String, Object>();
		
		if (exchangeRate != null) {
			
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			
			args.put("exchangeRateId", exchangeRate.getExchangeRateId());
			args.put("date", exchangeRate.getExchangeRateDate());
			args.put("dateLabel", formatExchangeRate.format(exchangeRate.getExchangeRateDate()));
			args.put("currency", exchangeRate.getCurrency());
			// Expects the currency code to resolve through the lookup engine, since
			// getCurrencyName is called on the result directly.
			args.put("currencyDesc", engineRef.getCurrencyByCode(exchangeRate.getCurrency()).getCurrencyName());
			args.put("value", exchangeRate.getValue());
			if (data.getTrxType() == TransactionType.CREATE_EXCHANGE_RATE.getCode()) {
				args.put("submitterName", exchangeRate.getCreatedBy());
			} else {
				args.put("submitterName", exchangeRate.getLastUpdatedBy());
			}
			
		}
		
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.exchangerate.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}
	
	/**
	 * Builds the arguments for an update request: the submitted values from the payload, plus the
	 * rate stored under the same id, loaded through the exchange rate engine, under keys that
	 * start with "old". The id is stored under both "exchangeRateId" and "exchangerateId", and the
	 * old id likewise. If the payload is null, no lookup is made and only the common keys are set.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		ExchangeRate exchangeRate = (ExchangeRate) serializedData;;
		ExchangeRate oldExchangeRate = null;
		Map<String, Object> args = new HashMap<String, Object>();
		if (exchangeRate != null) {
			ExchangeRateEngine exchangeRateEngine = (ExchangeRateEngine) ContextHelper.getApplicationContext().getBean("exchangerateEngine");
			oldExchangeRate = exchangeRateEngine.loadExchangeRateDetail(exchangeRate.getExchangeRateId());
			
			args.put("exchangeRateId", exchangeRate.getExchangeRateId());
			args.put("date", exchangeRate.getExchangeRateDate());
			args.put("dateLabel", formatExchangeRate.format(exchangeRate.getExchangeRateDate()));
			args.put("currency", exchangeRate.getCurrency());
			args.put("value", exchangeRate.getValue());
			args.put("exchangerateId", exchangeRate.getExchangeRateId());
			args.put("submitterName", exchangeRate.getLastUpdatedBy());
		}
		// The old keys are left out when the load returns null for the id.
		if (oldExchangeRate != null) {
			args.put("oldExchangeRateId", oldExchangeRate.getExchangeRateId());
			args.put("oldDate", oldExchangeRate.getExchangeRateDate());
			args.put("oldDateLabel", formatExchangeRate.format(oldExchangeRate.getExchangeRateDate()));
			args.put("oldCurrency", oldExchangeRate.getCurrency());
			args.put("oldValue", oldExchangeRate.getValue());
			args.put("oldExchangerateId", oldExchangeRate.getExchangeRateId());
		}
		
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.exchangerate.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}
	
	/**
	 * The link text is the currency code. args are built by the caller when the row renders, not
	 * on click; zulName is a resource key that is resolved only when the link is clicked.
	 */
	private A createDataLink(ExchangeRate exchangeRate , final String zulName , final Map<String, Object> args) {
		
		A link = new A(exchangeRate.getCurrency());
		link.addEventListener("onClick", new SerializableEventListener() {
			
			private static final long serialVersionUID = -6786493768308778768L;
			
			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if(eventName.equals("onClick")){
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winExchangeRateApproval);
				}
			}
		});	
		return link;
	}

	/**
	 * Renders an update request: a currency link to the update page with getEditArgs, the last
	 * updater as submitter, and both the rate date and the action time as date-times.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8723766730954595592L;

			@Override
			public void render(Row row, Object data) throws Exception {
				AVMApplicationData applicationData = (AVMApplicationData) data;
				renderRow(row, applicationData);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof ExchangeRate) {
					ExchangeRate exchangeRate = (ExchangeRate) serializedData;
					String submitterName = exchangeRate.getLastUpdatedBy();
					createDataLink(exchangeRate, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);					
					new Label(format.format(exchangeRate.getExchangeRateDate())).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					// A row whose payload is not an ExchangeRate is detached from the grid instead
					// of being filled.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	
	/**
	 * Renders a create request: a link to the submit page with getArgs, the creator as submitter,
	 * and both dates as date-times.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 765239291305656247L;

			@Override
			public void render(Row row, Object data) throws Exception {
				AVMApplicationData applicationData = (AVMApplicationData) data;
				renderRow(row, applicationData);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof ExchangeRate) {
					ExchangeRate exchangeRate = (ExchangeRate) serializedData;
					String submitterName = exchangeRate.getCreatedBy();
					createDataLink(exchangeRate, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);					
					new Label(format.format(exchangeRate.getExchangeRateDate())).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	
	/**
	 * Renders a delete request with getArgs; unlike the other two grids, it shows the rate date in
	 * the date-only format. The submitter label is the last updater, the same person getArgs
	 * passes for requests that are not creates.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -9220908346555987110L;

			@Override
			public void render(Row row, Object data) throws Exception {
				AVMApplicationData applicationData = (AVMApplicationData) data;
				renderRow(row, applicationData);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof ExchangeRate) {
					ExchangeRate exchangeRate = (ExchangeRate) serializedData;
					String submitterName = exchangeRate.getLastUpdatedBy();
					createDataLink(exchangeRate, ZUL_APPROVE_DELETE_PAGE_NAME, getArgs(data)).setParent(row);					
					new Label(formatExchangeRate.format(exchangeRate.getExchangeRateDate())).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	
}
