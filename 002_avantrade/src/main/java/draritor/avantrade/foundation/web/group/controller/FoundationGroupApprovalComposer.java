/*
 * Builds the group approval inbox. For the signed-in approver it fetches pending create, update
 * and delete group requests, sorts them by transaction type into three lists and binds each list
 * to its own grid. A request is kept only when its serialized payload deserializes to a Group.
 * Each renderer turns a request into a row with a link labelled with the group code, plus the
 * submitter and the action time. The link's target page and argument map are built when the row is
 * rendered and opened on click: create and delete rows use getArgs, and edit rows use getEditArgs,
 * which adds the group as currently stored.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.engine.GroupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.PrincipalManager;
import draritor.entity.model.domain.PrincipalPrivilege;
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

public class FoundationGroupApprovalComposer extends CommonComposer{

	private static final long serialVersionUID = -877974115184448930L;

	/**
	 * Main window hosting this screen; it receives this window as its summary window during
	 * compose.
	 */
	private AbstractMainWindowApproval parent;

	private Window winGroupApproval;
	private Grid grdGroupCreate;
	private Grid grdGroupEdit;
	private Grid grdGroupDelete;

	/**
	 * One model per grid, each holding the requests of a single transaction type.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	/**
	 * Create and delete requests open the same detail page, while updates open a separate page
	 * whose arguments also carry the stored group's old values.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.groupApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.groupApprovalEditDetail";
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.groupApprovalDetail";
	/**
	 * Formats transaction dates in the application's date-time pattern, both for the argument maps
	 * and for the grid labels.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	/**
	 * Resolved once when the class is initialised and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window's parent must be an AbstractMainWindowApproval or this cast throws.
		parent = (AbstractMainWindowApproval) winGroupApproval.getParent();
		parent.setWinSummary(winGroupApproval);

		grdGroupCreate.setRowRenderer(getSubmitRowRenderer());
		grdGroupEdit.setRowRenderer(getEditRowRenderer());
		grdGroupDelete.setRowRenderer(getDeleteRowRenderer());

		// Requests are fetched per transaction type for the current user and merged into one list,
		// then split again by type below.
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		int trxType = TransactionType.CREATE_GROUP.getCode();

		List<AVMApplicationData> resultList = avmEngine
				.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);

		trxType = TransactionType.UPDATE_GROUP.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(
				approverId, trxType));

		trxType = TransactionType.DELETE_GROUP.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(
				approverId, trxType));

		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();

		// Each request's payload is deserialized and must be a Group to be kept; requests of other
		// types or with other payloads are dropped. For example, an UPDATE_GROUP request carrying
		// a Group goes into editList.
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			if (tType == TransactionType.CREATE_GROUP.getCode()
					&& Serialization.deserializedObject(data
							.getSerializedData()) instanceof Group) {
				createList.add(data);
			} else if (tType == TransactionType.UPDATE_GROUP.getCode()
					&& Serialization.deserializedObject(data
							.getSerializedData()) instanceof Group) {
				editList.add(data);
			} else if (tType == TransactionType.DELETE_GROUP.getCode()
					&& Serialization.deserializedObject(data
							.getSerializedData()) instanceof Group) {
				deleteList.add(data);
			}
		}

		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);

		grdGroupCreate.setModel(createModel);
		grdGroupEdit.setModel(editModel);
		grdGroupDelete.setModel(deleteModel);
	}

	/**
	 * Builds the detail-page arguments from the Group in the request payload. AVMData, title and
	 * trxDate are added even when the payload is null, so the detail page always has the request
	 * and its date.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException, Exception {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());

		// Both callers check that the payload is a Group before calling, so this cast holds for
		// them.
		Group group = (Group) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();

		if (group != null) {

			GroupEngine groupEngine = (GroupEngine) ContextHelper
					.getApplicationContext().getBean("GroupEngine");

			PrincipalManager principalManager = (PrincipalManager) ContextHelper
					.getApplicationContext().getBean("PrincipalManager");

			args.put("groupId", group.getGroupId());
			args.put("groupCode", group.getGroupCode());
			args.put("groupName", group.getGroupName());
			args.put("groupDescription", group.getGroupDescription());
			args.put("status", group.getGroupStatus());

			// If the payload carries no member privileges, they are loaded from storage by the
			// group's entity-group id instead.
			if (group.getPrincipalPrivileges() == null) {
				args.put(
						"principalPrivileges",
						principalManager.getPrincipalsPrivileges(groupEngine
								.getOneEntityGroupId(group.getGroupId())));
			} else {
				args.put("principalPrivileges",
						group.getPrincipalPrivileges());
			}

			// The creator counts as the submitter for a create request; for update and delete
			// requests the last updater does.
			if (data.getTrxType() == TransactionType.CREATE_GROUP.getCode()) {
				args.put("submitterName", group.getCreatedBy());
			} else {
				args.put("submitterName", group.getLastUpdatedBy());
			}

		}

		args.put("AVMData", data);
		args.put("title",
				CommonFns.getLabel("lbl.foundation.group.approval.title"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;

	}

	/**
	 * Builds the update detail-page arguments: the requested values from the payload, plus the
	 * group currently stored under the same id and its stored member privileges under old-prefixed
	 * keys. If no stored group is found, every old-prefixed key is left out.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data)
			throws Exception {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());

		Group group = (Group) serializedData;
		Group oldGroup = null;
		List<PrincipalPrivilege> oldPrincipalPrivileges = new ArrayList<PrincipalPrivilege>();
		Map<String, Object> args = new HashMap<String, Object>();

		if (group != null) {

			GroupEngine groupEngine = (GroupEngine) ContextHelper
					.getApplicationContext().getBean("GroupEngine");

			PrincipalManager principalManager = (PrincipalManager) ContextHelper
					.getApplicationContext().getBean("PrincipalManager");

			// Looks up the current stored version of the group, so the detail page can show what
			// the update would change.
			oldGroup = groupEngine.getGroup(group.getGroupId());
			if (oldGroup != null) {
				oldPrincipalPrivileges = principalManager.getPrincipalsPrivileges(
						groupEngine.getOneEntityGroupId(oldGroup.getGroupId()));
			}

			args.put("groupId", group.getGroupId());
			args.put("groupCode", group.getGroupCode());
			args.put("groupName", group.getGroupName());
			args.put("groupDescription", group.getGroupDescription());
			args.put("submitterName", group.getLastUpdatedBy());

			// Unlike getArgs, this has no fallback to storage, so a null privilege list in the
			// payload is passed on as null.
			args.put("principalPrivileges", group.getPrincipalPrivileges());
		}

		if (oldGroup != null) {
			args.put("oldGroupId", oldGroup.getGroupId());
			args.put("oldGroupCode", oldGroup.getGroupCode());
			args.put("oldGroupName", oldGroup.getGroupName());
			args.put("oldGroupDescription", oldGroup.getGroupDescription());

			args.put("oldPrincipalPrivileges", oldPrincipalPrivileges);
		}

		args.put("AVMData", data);
		args.put("title",
				CommonFns.getLabel("lbl.foundation.group.approval.title"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;

	}

	/**
	 * The link keeps the argument map built at render time, so the page opened on click shows data
	 * as of rendering, not as of the click.
	 */
	private A createDataLink(final Group group, final String zulName,
			final Map<String, Object> args) {

		A link = new A(group.getGroupCode());

		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = 4250949968332631033L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick"))
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winGroupApproval);
			}
		});
		return link;
	}

	/**
	 * Renders update requests: the link opens the update detail page with getEditArgs, and the
	 * submitter column shows the last updater.
	 */
	private SerializableRowRenderer getEditRowRenderer() {

		SerializableRowRenderer gridRowRenderer = new SerializableRowRenderer() {

			private static final long serialVersionUID = -2880769331443920982L;

			public void render(Row row, Object data) throws Exception {

				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws Exception {

				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());

				if (serializedData instanceof Group) {
					Group group = (Group) serializedData;
					String submitterName = group.getLastUpdatedBy();
					createDataLink(group, ZUL_APPROVE_UPDATE_PAGE_NAME,
							getEditArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
							.setParent(row);
				} else {
					// A row whose payload is not a Group is detached from the grid and left
					// without cells.
					row.setParent(null);
					row = null;
				}
			}
		};

		return gridRowRenderer;
	}

	/**
	 * Renders create requests: the link opens the submit detail page with getArgs, and the
	 * submitter column shows the group's creator.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {

		SerializableRowRenderer gridRowRenderer = new SerializableRowRenderer() {

			private static final long serialVersionUID = -6311047318494003223L;

			public void render(Row row, Object data) throws Exception {

				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException, Exception {

				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());

				if (serializedData instanceof Group) {
					Group group = (Group) serializedData;
					String submitterName = group.getCreatedBy();
					createDataLink(group, ZUL_APPROVE_SUBMIT_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
							.setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};

		return gridRowRenderer;
	}

	/**
	 * Renders delete requests with getArgs and the shared detail page; the submitter column shows
	 * the last updater.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {

		SerializableRowRenderer gridRowRenderer = new SerializableRowRenderer() {

			private static final long serialVersionUID = 1011782666083137713L;

			public void render(Row row, Object data) throws Exception {

				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException, Exception {

				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());

				if (serializedData instanceof Group) {
					Group group = (Group) serializedData;
					String submitterName = group.getLastUpdatedBy();
					createDataLink(group, ZUL_APPROVE_DELETE_PAGE_NAME,
							getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime()))
							.setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}
		};

		return gridRowRenderer;
	}

}
