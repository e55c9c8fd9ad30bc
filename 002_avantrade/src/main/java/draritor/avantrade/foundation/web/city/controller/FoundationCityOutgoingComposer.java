/*
 * Lists the current user's pending city transactions in three grids, one each for create, update
 * and delete requests. Each list is fetched from the AVM engine by the user's id and a transaction
 * code. A row renderer deserializes each entry's payload into a City and shows a code link, the
 * submitter and the submit time. The link opens the outgoing detail page with arguments built by
 * getArgs. The parent approval window records this window as its summary, and the detail page
 * later returns to it.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationCityOutgoingComposer extends CommonComposer {
	private static final long serialVersionUID = -5145516083400058697L;
	
	private AbstractMainWindowApproval parent;
	private Window winCityOutgoing;
	private Grid grdCityCreate;
	private Grid grdCityEdit;
	private Grid grdCityDelete;
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.cityOutgoingDetail";
	/**
	 * One formatter per composer, using the configured date-time pattern and shared by the row
	 * time column and the detail arguments.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval)winCityOutgoing.getParent();
		parent.setWinSummary(winCityOutgoing);
		// Each grid gets its own renderer instance, but all three render the same way; a grid's
		// transaction type comes only from the list placed in its model.
		grdCityCreate.setRowRenderer(getRowRenderer());
		grdCityEdit.setRowRenderer(getRowRenderer());
		grdCityDelete.setRowRenderer(getRowRenderer());
		
		// Pending items are queried for the logged-in user; for example, with two pending creates
		// and nothing else, only the create grid shows rows.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_CITY.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(approverId, trxType);
		createModel = new SimpleListModel((List<?>) resultListCreate);
		
		trxType = TransactionType.UPDATE_CITY.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(approverId, trxType);
		editModel = new SimpleListModel((List<?>) resultListEdit);
		
		trxType = TransactionType.DELETE_CITY.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(approverId, trxType);
		deleteModel = new SimpleListModel((List<?>) resultListDelete);
		
		grdCityCreate.setModel(createModel);
		grdCityEdit.setModel(editModel);
		grdCityDelete.setModel(deleteModel);
	}
	
	/**
	 * Builds the detail-page arguments for one pending entry. It is called while each row is
	 * rendered, so the state lookup runs before any click.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		City city = (City) serializedData;
		
		Map<String, Object> args= new HashMap<String, Object>();
		// With a null payload the map still holds the title and transaction date, but no city
		// fields.
		if (city != null) {
			String stateCode = city.getStateCode();
			
			try {
				ReferenceLookupEngine engineRef= (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				State state = engineRef.getStateByCode(stateCode);
				args.put("stateName", state.getStateName());
			} catch (DraritorException e) {
				Map<String, Object>  argError = new HashMap<String, Object>();
				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				argError.put("Notification", MessageHelper.getMessage(e.getCode(),new Object[] {}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winCityOutgoing);
			}
			args.put("cityId", city.getCityId());
			args.put("cityCode", city.getCityCode());
			args.put("cityName", city.getCityName());
			// Status is held as a numeric code; any code other than Active's is shown with the
			// Inactive label.
			args.put("status", (city.getStatus().shortValue() == Status.Active.getCode()) ? Status.Active.getLabel() : Status.Inactive.getLabel());
			String submitterName = city.getLastUpdatedBy();
			args.put("submitterName", submitterName);
		}
		
		args.put("title", CommonFns.getLabel("lbl.city.title.outgoingdetail"));
		args.put("trxDate", format.format(data.getSubmitTime()));
		return args;
		
	}
	
	/**
	 * The listener captures the args map, so the detail page receives the values computed at
	 * render time rather than at click time.
	 */
	private A createDataLink(final City city, final String zulName, final Map<String, Object> args) {
		A link = new A(city.getCityCode());
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 995079532673321702L;
			
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winCityOutgoing);
				}
			}
		});
		return link;
	}
	
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5443973281433941022L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}
			
			private void renderRow(Row row, AVMApplicationData data) {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// An entry whose payload is not a City, including a null payload, is detached from
				// the grid instead of rendered.
				if (serializedData instanceof City) {
					City city = (City) serializedData;
					String submitterName = city.getLastUpdatedBy();
					createDataLink(city, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
