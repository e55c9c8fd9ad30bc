/*
 * Shows an approver the holiday changes still waiting for their decision, split into create,
 * update and delete grids, and opens a detail page for the one they click. doAfterCompose asks the
 * AVM engine for pending items of the three holiday transaction types, keeps only those whose
 * payload deserializes to a Holiday, and gives each grid its own list model. Each grid's row
 * renderer adds a link, a submitter label and an action-time label. The link's click handler goes
 * to the matching detail page, passing an argument map built when the row was rendered. The
 * summary window is registered with the enclosing approval window so that detail pages can come
 * back to it.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.engine.HolidayEngine;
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

public class FoundationHolidaySettingsApprovalComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;

	/**
	 * Enclosing approval window; it holds the summary window that detail pages return to through
	 * getWinSummary.
	 */
	private AbstractMainWindowApproval parent;
	
	private Window winFoundationHolidaySettingsApproval;
	private Grid grdHolidayCreate, grdHolidayEdit, grdHolidayDelete;

	/**
	 * Models for the filtered pending items, one per transaction type.
	 */
	private SimpleListModel createModel, editModel, deleteModel;
	
	private static final String HOLIDAY_ENGINE_ID = "holidayEngine";
	
	/**
	 * Create and delete share one detail page; update uses a separate page that receives both the
	 * pending and the stored holiday.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.foundationHolidayApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.foundationHolidayApprovalEditDetail";
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.foundationHolidayApprovalDetail";
	
	/**
	 * Static, so the bean is looked up once, when the class is initialised.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	
	/**
	 * Date-time format for the action time in each row and in trxDate; sdf below is date-only and
	 * is used for the holiday date shown as link text.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	
	
	@SuppressWarnings("unchecked")
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast needs the composed window's parent to be an AbstractMainWindowApproval;
		// registering this window lets the detail composer's back button return here.
		parent = (AbstractMainWindowApproval) winFoundationHolidaySettingsApproval.getParent();
		parent.setWinSummary(winFoundationHolidaySettingsApproval);
		
		grdHolidayCreate.setRowRenderer(getSubmitRowRenderer());
		grdHolidayEdit.setRowRenderer(getEditRowRenderer());
		grdHolidayDelete.setRowRenderer(getDeleteRowRenderer());
		
		// Three queries for the same approver are merged into one list, which is then split again
		// by trxType; other transaction types fall through all three branches and are dropped.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_HOLIDAY.getCode();
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		trxType = TransactionType.UPDATE_HOLIDAY.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		trxType = TransactionType.DELETE_HOLIDAY.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		List<AVMApplicationData> createList = new ArrayList<>();
		List<AVMApplicationData> editList = new ArrayList<>();
		List<AVMApplicationData> deleteList = new ArrayList<>();
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			if(tType == TransactionType.CREATE_HOLIDAY.getCode()) {
				// Items whose payload is not a Holiday are left out here, so the casts in getArgs
				// and getEditArgs only see Holiday payloads when called from these grids.
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof Holiday) {
					createList.add(data);
				}
			} else if(tType == TransactionType.UPDATE_HOLIDAY.getCode()) {
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof Holiday) {
					editList.add(data);
				}
			} else if(tType == TransactionType.DELETE_HOLIDAY.getCode()) {
				if(Serialization.deserializedObject(data.getSerializedData()) instanceof Holiday) {
					deleteList.add(data);
				}
			}
		}
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		grdHolidayCreate.setModel(createModel);
		grdHolidayEdit.setModel(editModel);
		grdHolidayDelete.setModel(deleteModel);
		
	}
	
	/**
	 * Builds arguments for the create and delete detail page. The holiday date is passed as an
	 * already formatted string, and the submitter is createdBy for CREATE_HOLIDAY and
	 * lastUpdatedBy for anything else, such as a delete. If the payload is null, only AVMData,
	 * title and trxDate are set.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());

		Holiday holiday = (Holiday) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();

		if (holiday != null) {
			SimpleDateFormat format = new SimpleDateFormat(
					FormatterUtil.getDateFormat());

			args.put("holidayDate", format.format(holiday.getHolidayDate()));
			args.put("holidayDescription",
					holiday.getHolidayDescription());
			args.put("productTypes", holiday.getProductTypes());
			args.put("holidayId", holiday.getHolidayId());
			if(data.getTrxType() == TransactionType.CREATE_HOLIDAY.getCode()) {
				args.put("submitterName", holiday.getCreatedBy());
			} else {
				args.put("submitterName", holiday.getLastUpdatedBy());
			}
		}

		 // These three entries are set even when the payload is null.
		 args.put("AVMData", data);
		 args.put("title", CommonFns.getLabel("lbl.foundation.holiday.title.approval"));
		 args.put("trxDate", format.format(data.getActionTime()));
		 return args;
	}
	
	/**
	 * Renders rows of the update grid: a link to the update detail page built with getEditArgs,
	 * then lastUpdatedBy as submitter and the formatted action time.
	 */
	private SerializableRowRenderer getEditRowRenderer() { 
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5716858228910290896L;
	
			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}
	
			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				if (serializedData instanceof Holiday) {
				
					Holiday holiday = (Holiday) serializedData;
					String submitterName = holiday.getLastUpdatedBy();
					
					createDataLink(holiday, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data))
						.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(
							format.format(data.getActionTime()))
							.setParent(row);
	
				} else {
					// Detaching the row hides a non-Holiday item; doAfterCompose has already
					// filtered those out, so this branch only matters for items added to the model
					// some other way.
					row.setParent(null);
					row = null;
				}
			}
	
		};
	}

	/**
	 * Pairs the pending holiday with the stored one, which is loaded by holidayId through the
	 * holidayEngine bean. Dates are passed as Date objects here, unlike getArgs, and product types
	 * are put under two keys on each side. The load happens when the row is rendered, not when the
	 * link is clicked. If it returns null, the old-side keys are simply absent.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data)
			throws DraritorException {

		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		Holiday holiday = (Holiday) serializedData;
		Holiday oldHoliday = null;
		Map<String, Object> args = new HashMap<String, Object>();

		if (holiday != null) {
			HolidayEngine engine = (HolidayEngine) ContextHelper
					.getApplicationContext().getBean(HOLIDAY_ENGINE_ID);
			oldHoliday = engine.loadHolidayDetail(holiday.getHolidayId());
			args.put("holidayDate", holiday.getHolidayDate());
			args.put("holidayDescription",
					holiday.getHolidayDescription());

			args.put("productTypes", holiday.getProductTypes());
			args.put("holidayId", holiday.getHolidayId());
		
			args.put("newMapList", holiday.getProductTypes());
			
			args.put("submitterName", holiday.getLastUpdatedBy());
			args.put("holiday", holiday);
		}
		if (oldHoliday != null) {
			args.put("oldHolidayDate", oldHoliday.getHolidayDate());
			args.put("oldHolidayDescription",
					oldHoliday.getHolidayDescription());
			args.put("oldProductTypes", oldHoliday.getProductTypes());

			args.put("oldMapList", oldHoliday.getProductTypes());
			args.put("oldHoliday", oldHoliday);
		}

		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.holiday.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}
	
	/**
	 * Renders rows of the create grid, with createdBy as submitter and getArgs for the link's
	 * arguments.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() { 
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -308542021202103840L;
	
			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}
	
			private void renderRow(Row row, AVMApplicationData data) {
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				if (serializedData instanceof Holiday) {
	
					Holiday holiday = (Holiday) serializedData;
					String submitterName = holiday.getCreatedBy();
					
					createDataLink(holiday, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data))
						.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(
							format.format(data.getActionTime()))
							.setParent(row);
	
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	
	/**
	 * The argument map is computed by the caller at render time and captured by the listener, so a
	 * click opens the detail page with the data as it was when the row was drawn.
	 */
	private A createDataLink(final Holiday holiday, final String zulName,
			final Map<String, Object> args) {
		A link = new A(sdf.format(holiday.getHolidayDate()));

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -3600922102216288473L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					// The zul key is resolved through ResourceHelper, and the summary window is
					// passed as the window being left.
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winFoundationHolidaySettingsApproval);
				}
			}

		});
		return link;
	}
	
	/**
	 * Renders rows of the delete grid; it uses the same page and getArgs as the create grid, but
	 * takes lastUpdatedBy as submitter.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() { 
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 803486500808258720L;
	
			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}
	
			private void renderRow(Row row, AVMApplicationData data) {
				Object serializedData = Serialization.deserializedObject(data
						.getSerializedData());
				if (serializedData instanceof Holiday) {
	
					Holiday holiday = (Holiday) serializedData;
					String submitterName = holiday.getLastUpdatedBy();
					
					createDataLink(holiday, ZUL_APPROVE_DELETE_PAGE_NAME, getArgs(data))
						.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(
							format.format(data.getActionTime()))
							.setParent(row);
	
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
