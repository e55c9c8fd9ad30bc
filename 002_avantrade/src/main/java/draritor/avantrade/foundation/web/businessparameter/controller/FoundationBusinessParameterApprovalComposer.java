/*
 * Builds the summary screen that lists business-parameter requests waiting for the signed-in
 * user's approval, with new entries in one grid and updates in another. doAfterCompose registers
 * this window with its parent approval frame. It then fetches pending create and update items from
 * the AVM engine for the current user and keeps only items whose serialized payload is a
 * LookupDetail. Those items are bound to the two grids through list models. Each grid's renderer
 * turns an item into a clickable lookup-code link plus submitter and time labels. The link opens a
 * detail page with an argument map built by getArgs (create) or getEditArgs (update); the shared
 * date formatter fills both the time column and the trxDate argument.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.LookupEngine;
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

public class FoundationBusinessParameterApprovalComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;
	/**
	 * Set in doAfterCompose; the summary window is stored on it so the detail page can return here
	 * through getWinSummary.
	 */
	private AbstractMainWindowApproval parent;
	private Window winBusinessParameterApproval;
	private Grid grdBusinessParameterCreate;
	private Grid grdBusinessParameterEdit;

	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.businessParameterApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.businessParameterApprovalEditDetail";
	/**
	 * Uses the application-wide date-time pattern, and one instance is shared by both renderers
	 * and both argument builders.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowApproval, or this cast throws a
		// ClassCastException before anything is rendered.
		parent = (AbstractMainWindowApproval) winBusinessParameterApproval.getParent();
		parent.setWinSummary(winBusinessParameterApproval);

		// The renderers are attached before the models, so the first render of each grid already
		// uses them.
		grdBusinessParameterCreate.setRowRenderer(getRowRenderer());
		grdBusinessParameterEdit.setRowRenderer(getEditRowRenderer());
		
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		List<AVMApplicationData> resultList = new ArrayList<AVMApplicationData>();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		
		// Both queries go into one list, and the loop below splits them again by transaction type.
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, TransactionType.CREATE_BUSINESS_PARAMETER.getCode()));
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, TransactionType.UPDATE_BUSINESS_PARAMETER.getCode()));

		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			// An item reaches a grid only if its type matches and its payload deserializes to a
			// LookupDetail; anything else appears in neither grid. The payload is deserialized
			// again when the row renders.
			if(tType == TransactionType.CREATE_BUSINESS_PARAMETER.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof LookupDetail)){				
				createList.add(data);
			} else if(tType == TransactionType.UPDATE_BUSINESS_PARAMETER.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof LookupDetail)){
				editList.add(data);
			}
		}
		
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		
		grdBusinessParameterCreate.setModel(createModel);
		grdBusinessParameterEdit.setModel(editModel);
	}

	/**
	 * Builds the argument map for the create-approval detail page. If the payload is null, only
	 * AVMData, title and trxDate are set. A payload that is not a LookupDetail fails at the cast,
	 * but items are filtered by type before they reach here.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		LookupDetail lookupDetail = (LookupDetail) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		
		if (lookupDetail != null) {
			LookupEngine lookupEngine = (LookupEngine) ContextHelper.getApplicationContext().getBean("lookupEngine");	
			
			args.put("category",
					lookupDetail.getLookupHdrId());
			// The header returned for the detail's header id is dereferenced directly, so that
			// header must exist.
			args.put("categoryLabel", lookupEngine.loadLookupHeaderById(lookupDetail.getLookupHdrId()).getDescription());
			args.put("key", lookupDetail.getLookupCode());
			args.put("value",
					lookupDetail.getLookupValue());
			args.put("description",
					lookupDetail.getDescription());
			args.put("lookupDetailId",
					lookupDetail.getLookupDtlId());
			args.put("status",
					Status.getStatus(lookupDetail.getActiveStatus())
							.getLabel());
			
			// New entries credit the creator. Any other transaction type credits the last updater.
			if (data.getTrxType() == TransactionType.CREATE_BUSINESS_PARAMETER.getCode())
				args.put("submitterName", lookupDetail.getCreatedBy());
			else
				args.put("submitterName", lookupDetail.getLastUpdatedBy());
		}

		args.put("AVMData", data);
		args.put("title",
				CommonFns.getLabel("lbl.foundation.businessparameter.title.approval"));

		// For example, with a date-time pattern configured, the action time is formatted with it,
		// the same text shown in the grid's time column.
		args.put("trxDate",
				format.format(data.getActionTime()));

		return args;
	}
	
	/**
	 * Builds the argument map for the update-approval page. It holds the requested values under
	 * the same keys as getArgs, plus old* keys from the currently stored record, so the page can
	 * show before and after. If the payload is null or the stored record is not found, no old*
	 * keys are added.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		LookupDetail lookupDetail = (LookupDetail) serializedData;
		LookupDetail oldLookupDetail = null;
		Map<String, Object> args = new HashMap<String, Object>();
		
		LookupEngine lookupEngine = (LookupEngine) ContextHelper
				.getApplicationContext()
				.getBean("lookupEngine");
		
		if (lookupDetail != null) {
			// Loads the stored version by the requested detail's id; this is the record the update
			// would replace.
			oldLookupDetail = lookupEngine.loadLookupdetail(lookupDetail.getLookupDtlId());
			args.put("category",
					lookupDetail.getLookupHdrId());
			args.put("categoryLabel", lookupEngine.loadLookupHeaderById(lookupDetail.getLookupHdrId()).getDescription());
			args.put("key", lookupDetail.getLookupCode());
			args.put("value",
					lookupDetail.getLookupValue());
			args.put("description",
					lookupDetail.getDescription());
			args.put("lookupDetailId",
					lookupDetail.getLookupDtlId());
			args.put("status",
					Status.getStatus(lookupDetail.getActiveStatus())
							.getLabel());
			// Updates always credit the last updater, unlike getArgs, which checks the transaction
			// type.
			args.put("submitterName", lookupDetail.getLastUpdatedBy());
		}
	
		if(oldLookupDetail != null){
			args.put("oldCategory",
					oldLookupDetail.getLookupHdrId());
			args.put("oldCategoryLabel", lookupEngine.loadLookupHeaderById(oldLookupDetail.getLookupHdrId()).getDescription());
			args.put("oldKey", oldLookupDetail.getLookupCode());
			args.put("oldValue",
					oldLookupDetail.getLookupValue());
			args.put("oldDescription",
					oldLookupDetail.getDescription());
			args.put("oldLookupDetailId",
					oldLookupDetail.getLookupDtlId());
			args.put("oldStatus",
					Status.getStatus(oldLookupDetail.getActiveStatus())
							.getLabel());
		}

		args.put("AVMData", data);
		args.put("title",
				CommonFns.getLabel("lbl.foundation.businessparameter.title.approval"));

		args.put("trxDate",
				format.format(data.getActionTime()));

		return args;
	}
	
	/**
	 * The link text is the lookup code. The args map is built when the row is rendered and
	 * captured by the listener, so the detail page receives values as they were at render time,
	 * not at click time.
	 */
	private A createDataLink(final LookupDetail lookupDetail, final String zulName, final Map<String, Object> args) {
		A link = new A(lookupDetail.getLookupCode());

		link.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = 7517762626952911175L;

							public void onEvent(Event event)
									throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									// The zul key is resolved to a foundation resource path, and
									// the page opens from this summary window so it can navigate
									// back.
									navigateTo(
											ResourceHelper.getFoundationResource(zulName),
											args, winBusinessParameterApproval);
								}
							}
						});

		return link;
	}
	
	/**
	 * The update grid's columns, in order, are the link to the edit-approval page, the last
	 * updater, and the formatted action time.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 525945124880813174L;

			@Override
			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(serializedData instanceof LookupDetail){
					LookupDetail lookupDetail = (LookupDetail) serializedData;
					String submitterName = lookupDetail.getLastUpdatedBy();
					
					// getEditArgs runs here for every row, so each rendered update row loads the
					// stored record and its headers.
					createDataLink(lookupDetail, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data))
					.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
					.setParent(row);
				}
				else{
					// A row whose payload is not a LookupDetail is detached from the grid instead
					// of being left empty.
					row.setParent(null);
					row = null;
				}	
			}
		};
	}
	
	/**
	 * Same layout as the update renderer. Only the submitter (the creator), the target page and
	 * the argument builder (getArgs) differ.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5822508737699705050L;

			@Override
			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(serializedData instanceof LookupDetail){
					LookupDetail lookupDetail = (LookupDetail) serializedData;
					String submitterName = lookupDetail.getCreatedBy();
					
					createDataLink(lookupDetail, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data))
					.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
					.setParent(row);
				}
				else{
					row.setParent(null);
					row = null;
				}	
			}
		};
	}
}
