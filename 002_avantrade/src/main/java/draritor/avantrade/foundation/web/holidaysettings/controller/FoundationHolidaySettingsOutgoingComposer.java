/*
 * Lists the signed-in user's pending holiday submissions, split into create, update and delete
 * grids. On compose, it registers its window as the parent approval window's summary and asks the
 * AVM engine for pending transactions of each of the three types for the authenticated user id.
 * One shared renderer deserializes each entry's payload. A Holiday payload becomes a row with a
 * date link, the submitter and the submit time, and the link opens the outgoing detail page with
 * args built from that same payload.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Holiday;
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

public class FoundationHolidaySettingsOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	//Controller Components
	private AbstractMainWindowApproval parent;
	private Window winHolidaySettingsOutgoing;
	private Grid grdHolidayCreate;
	private Grid grdHolidayEdit;
	private Grid grdHolidayDelete;
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	//Resources
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.foundationHolidaySettingsOutgoingDetail";
	
	/**
	 * A static field, so the engine is looked up once per class load, shared by all instances, and
	 * not held in each composer's serialized state.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private static final Logger logger = LogManager.getLogger(FoundationHolidaySettingsOutgoingComposer.class);
	/**
	 * Date-time pattern, used for submit times in rows and for the trxDate arg.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	/**
	 * Date-only pattern, used for the link text that shows the holiday date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval) winHolidaySettingsOutgoing.getParent();
		parent.setWinSummary(winHolidaySettingsOutgoing);
		
		// The same renderer logic serves all three grids; the grids differ only in which
		// transaction type fills their models.
		grdHolidayCreate.setRowRenderer(getRowRenderer());
		grdHolidayEdit.setRowRenderer(getRowRenderer());
		grdHolidayDelete.setRowRenderer(getRowRenderer());
		
		// Every query below is filtered by this user id.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		@SuppressWarnings("unchecked")
		int trxType = TransactionType.CREATE_HOLIDAY.getCode();
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		createModel = new SimpleListModel(resultListCreate);
		
		trxType = TransactionType.UPDATE_HOLIDAY.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);
		
		trxType = TransactionType.DELETE_HOLIDAY.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);
		deleteModel = new SimpleListModel(resultListDelete);
		
		// The models are set after the renderers, so rows are drawn with the renderer from the
		// first render.
		grdHolidayCreate.setModel(createModel);
		grdHolidayEdit.setModel(editModel);
		grdHolidayDelete.setModel(deleteModel);
	}
	
	/**
	 * Put object into args
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Holiday holiday = (Holiday)serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		
		if(holiday != null){
			// This local date-only format hides the date-time field of the same name. holidayDate
			// is formatted as a date here, while trxDate at the end uses the field's date-time
			// pattern.
			SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
			
			args.put("holidayDate", format.format(holiday.getHolidayDate()));
			args.put("holidayDescription", holiday.getHolidayDescription());
			args.put("productTypes", holiday.getProductTypes());
			args.put("holiday", holiday);
			
			if(data.getTrxType() == TransactionType.CREATE_HOLIDAY.getCode()){
				args.put("submitterName", holiday.getCreatedBy());
			}else{
				args.put("submitterName", holiday.getLastUpdatedBy());
			}
		}
		
		args.put("title", CommonFns.getLabel("lbl.foundation.holiday.title.outgoing"));
		args.put("trxDate", format.format(data.getSubmitTime()));

		return args;
	}
	
	private A createDataLink(final Holiday holiday, final String zulName, final Map<String, Object> args) {
		// Args are built when the row renders and kept by the listener, so a click shows the
		// payload as it was at render time.
		A link = new A(sdf.format(holiday.getHolidayDate()));
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = -2291048089009442850L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winHolidaySettingsOutgoing);
				}
			}
		});
		return link;
	}
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -6744049313688892241L;

			public void render(Row row, Object data) throws Exception {
				AVMApplicationData rowData = (AVMApplicationData) data;
				renderRow(row, rowData);
			}

			// A payload that is not a Holiday detaches the row, so that entry does not show.
			// Exceptions while building a row are logged only, which can leave the row partly
			// filled.
			private void renderRow(Row row, AVMApplicationData data) {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				
				if(serializedData instanceof Holiday){
					try{
						Holiday holiday = (Holiday)serializedData;
						String submitterName = "";
						if(data.getTrxType() == TransactionType.CREATE_HOLIDAY.getCode()){
							submitterName = holiday.getCreatedBy();
						}else{
							submitterName = holiday.getLastUpdatedBy();
						}
						
						// Column order is date link, submitter, submit time. getArgs deserializes
						// the payload a second time.
						createDataLink(holiday, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
						new Label(submitterName).setParent(row);
						new Label(format.format(data.getSubmitTime())).setParent(row);
					}catch(Exception ex){
						logger.error(ex.getMessage(), ex);
					}
				}else{
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
