/*
 * Builds the approver's list of pending city approvals. It asks the AVM engine for the logged-in
 * user's pending create, update and delete city transactions and sorts them into three grids. Each
 * row shows a city-code link, the submitter and the action time. The link opens a detail page with
 * an argument map built when the row renders: getArgs builds it for create and delete rows, and
 * getEditArgs for update rows. That map carries the AVMApplicationData under AVMData for the
 * detail page to act on. One SimpleDateFormat formats every action time, both on rows and in the
 * maps.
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
import draritor.avantrade.foundation.model.engine.CityEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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

public class FoundationCityApprovalComposer extends CommonComposer {

	private static final long serialVersionUID = 1722236308282269685L;
	/**
	 * Set in doAfterCompose, which registers winCityApproval with it as the summary window; the
	 * detail page's Back button returns to that window.
	 */
	private AbstractMainWindowApproval parent;
	private Window winCityApproval;
	private Grid grdCityCreate;
	private Grid grdCityEdit;
	private Grid grdCityDelete;
	/**
	 * Each model holds only entries whose transaction type matches its grid and whose payload
	 * deserializes to a City.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";
	private static final String CITY_ENGINE_ID = "cityEngine";
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.cityApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.cityApprovalEditDetail";
	/**
	 * Has the same value as ZUL_APPROVE_SUBMIT_PAGE_NAME, so delete rows open the same detail page
	 * as create rows. Only update rows go to the edit page, which shows old and new values side by
	 * side.
	 */
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.cityApprovalDetail";
	/**
	 * The pattern comes from FormatterUtil, so list rows and detail arguments show action times
	 * the same way.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	/**
	 * The renderers are set before any model is assigned, so every row is drawn through them.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.parent = (AbstractMainWindowApproval)this.winCityApproval.getParent();
		this.parent.setWinSummary(this.winCityApproval);
		this.grdCityCreate.setRowRenderer(this.getSubmitRowRenderer());
		this.grdCityEdit.setRowRenderer(this.getEditRowRenderer());
		this.grdCityDelete.setRowRenderer(this.getDeleteRowRenderer());
		// All three queries below are filtered by this user's id, taken from the authenticated
		// principal.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_CITY.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		// The list returned here grows by addAll with the update and delete results. trxType is
		// reused for the three codes in turn.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		trxType = TransactionType.UPDATE_CITY.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		trxType = TransactionType.DELETE_CITY.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		List<AVMApplicationData> createList = new ArrayList();
		List<AVMApplicationData> editList = new ArrayList();
		List<AVMApplicationData> deleteList = new ArrayList();

		// Each entry goes to the list for its type only when its payload deserializes to a City.
		// Any other entry is dropped. For example, an UPDATE_CITY entry holding a City lands only
		// in editList. The continue statements stop a matched entry from being tested again.
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			if (tType == TransactionType.CREATE_CITY.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof City) {
				createList.add(data);
				continue;
			}

			if (tType == TransactionType.UPDATE_CITY.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof City) {
				editList.add(data);
				continue;
			}

			if (tType == TransactionType.DELETE_CITY.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof City) {
				deleteList.add(data);
			}
		}

		// The models are kept in fields. Assigning them to the grids draws the rows through the
		// renderers set above.
		this.createModel = new SimpleListModel(createList);
		this.editModel = new SimpleListModel(editList);
		this.deleteModel = new SimpleListModel(deleteList);
		this.grdCityCreate.setModel(this.createModel);
		this.grdCityEdit.setModel(this.editModel);
		this.grdCityDelete.setModel(this.deleteModel);
	}

	/**
	 * Any status code other than Active gets the Inactive label. The state name is looked up by
	 * the payload's state code. Inside the null check, the submitter comes from createdBy for
	 * CREATE_CITY and from lastUpdatedBy for any other type, so delete rows use lastUpdatedBy.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		City city = (City)serializedData;
		Map<String, Object> args = new HashMap();
		if (city != null) {
			args.put("cityCode", city.getCityCode());
			args.put("cityName", city.getCityName());
			args.put("rdStatus", city.getStatus().shortValue() == Status.Active.getCode() ? Status.Active.getLabel() : Status.Inactive.getLabel());
			args.put("cityCode", city.getCityCode());
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			State state = refEngine.getStateByCode(city.getStateCode());
			args.put("stateName", state.getStateName());
			//Cek dlu status submitter saat ini adalah create atau update
			if (data.getTrxType() == TransactionType.CREATE_CITY.getCode()) {
				// Submitter info di ambil dari createdBy
				args.put("submitterName", city.getCreatedBy());
			}else {
				// Submitter info di ambil dari lastUpdatedBy
				args.put("submitterName", city.getLastUpdatedBy());
			}
		}
		// These keys are added outside the null check, so even a null payload gives the detail
		// page the transaction, a title and a formatted date.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.foundation.city.title.approval"));
		args.put("trxDate", this.format.format(data.getActionTime()));
		return args;
	}

	/**
	 * Builds the arguments for the edit detail page. The pending values go under plain keys and
	 * the stored values under "old" keys, so both can be compared. If no stored city is found,
	 * only the new side is filled. If a DraritorException occurs, a notification page opens and the
	 * returned map holds only title and Notification, which the row link still uses.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) {
		Map<String, Object> args = null;

		try {
			Object serializedData = Serialization.deserializedObject(data.getSerializedData());
			City city = (City)serializedData;
			City oldCity = null;
			State oldState = null;
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			args = new HashMap();
			if (city != null) {
				State state = refEngine.getStateByCode(city.getStateCode());
				CityEngine cityEngine = (CityEngine)ContextHelper.getApplicationContext().getBean("cityEngine");
				// The stored city is loaded by the pending city's id at render time. The "old"
				// keys therefore reflect what was saved when the list was drawn.
				oldCity = cityEngine.loadCitydetail(city.getCityId());
				args.put("stateName", state.getStateName());
				args.put("cityCode", city.getCityCode());
				args.put("cityName", city.getCityName());
				args.put("status", city.getStatus().shortValue() == Status.Active.getCode() ? Status.Active.getLabel() : Status.Inactive.getLabel());
				args.put("submitterName", city.getLastUpdatedBy());
			}

			// oldCity stays null when the payload is null, and then only the common keys below are
			// filled.
			if (oldCity != null) {
				oldState = refEngine.getStateByCode(oldCity.getStateCode());
				args.put("oldStateName", oldState.getStateName());
				args.put("oldCityCode", oldCity.getCityCode());
				args.put("oldCityName", oldCity.getCityName());
				args.put("oldStatus", oldCity.getStatus().shortValue() == Status.Active.getCode() ? Status.Active.getLabel() : Status.Inactive.getLabel());
			}

			args.put("AVMData", data);
			args.put("title", CommonFns.getLabel("lbl.foundation.city.title.approval"));
			args.put("trxDate", this.format.format(data.getActionTime()));
		} catch (DraritorException je) {
			args = new HashMap();
			args.put("title", CommonFns.getLabel("msg.common.systemerror"));
			args.put("Notification", MessageHelper.getMessage(je.getCode(), new Object[0]));
			// The notify page opens in winCityApproval, the same window the detail pages open in.
			this.navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, this.winCityApproval);
		}

		return args;
	}

	/**
	 * The link text is the city code. The page name and args are captured when the row renders, so
	 * each click reuses the same map rather than rebuilding it. The event-name check passes
	 * onClick, the only event registered here.
	 */
	private A createDataLink(City city, final String zulName, final Map<String, Object> args) {
		A link = new A(city.getCityCode());
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 8092886873455623553L;

			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					FoundationCityApprovalComposer.this.navigateTo(ResourceHelper.getFoundationResource(zulName), args, FoundationCityApprovalComposer.this.winCityApproval);
				}

			}
		});
		return link;
	}

	/**
	 * Update rows show lastUpdatedBy as the submitter, matching the submitterName that getEditArgs
	 * sets. getEditArgs runs once per rendered row, so the stored city is read while the grid is
	 * drawn.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3745772063361486334L;

			public void render(Row row, Object item) throws Exception {
				this.renderRow(row, (AVMApplicationData)item);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof City) {
					City city = (City)serializedData;
					String submitterName = city.getLastUpdatedBy();
					FoundationCityApprovalComposer.this.createDataLink(city, FoundationCityApprovalComposer.ZUL_APPROVE_UPDATE_PAGE_NAME, FoundationCityApprovalComposer.this.getEditArgs(data)).setParent(row);
					(new Label(submitterName)).setParent(row);
					(new Label(FoundationCityApprovalComposer.this.format.format(data.getActionTime()))).setParent(row);
				} else {
					// doAfterCompose already keeps only City payloads in the models. This branch
					// detaches any other item the grid is given instead of drawing it.
					row.setParent((Component)null);
					row = null;
				}

			}
		};
	}

	/**
	 * Create rows show createdBy as the submitter, matching the CREATE_CITY branch of getArgs.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3969931908661421977L;

			public void render(Row row, Object item) throws Exception {
				this.renderRow(row, (AVMApplicationData)item);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof City) {
					City city = (City)serializedData;
					String submitterName = city.getCreatedBy();
					FoundationCityApprovalComposer.this.createDataLink(city, FoundationCityApprovalComposer.ZUL_APPROVE_SUBMIT_PAGE_NAME, FoundationCityApprovalComposer.this.getArgs(data)).setParent(row);
					(new Label(submitterName)).setParent(row);
					(new Label(FoundationCityApprovalComposer.this.format.format(data.getActionTime()))).setParent(row);
				} else {
					row.setParent((Component)null);
					row = null;
				}

			}
		};
	}

	/**
	 * Delete rows show lastUpdatedBy, as getArgs does for every type other than CREATE_CITY, and
	 * they reuse the create detail page.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5648209270239862395L;

			public void render(Row row, Object item) throws Exception {
				this.renderRow(row, (AVMApplicationData)item);
			}

			private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof City) {
					City city = (City)serializedData;
					String submitterName = city.getLastUpdatedBy();
					FoundationCityApprovalComposer.this.createDataLink(city, FoundationCityApprovalComposer.ZUL_APPROVE_DELETE_PAGE_NAME, FoundationCityApprovalComposer.this.getArgs(data)).setParent(row);
					(new Label(submitterName)).setParent(row);
					(new Label(FoundationCityApprovalComposer.this.format.format(data.getActionTime()))).setParent(row);
				} else {
					row.setParent((Component)null);
					row = null;
				}

			}
		};
	}
}
