/*
 * Shows the pending create, update and delete group transactions that the AVM engine returns for
 * the signed-in user, in three grids. After composition the window registers itself with its
 * approval parent, gives each grid a renderer, and fills each grid with the list for one
 * transaction-type code. Each row deserializes the stored Group and shows a link with its code,
 * the submitter and the submit time. Clicking the link opens the outgoing detail page with
 * arguments built from the same record. Rows whose data is not a Group are detached.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Group;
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

public class FoundationGroupOutgoingComposer extends CommonComposer{
	private static final long serialVersionUID = -5605580880114552561L;
	private AbstractMainWindowApproval parent;
	private Window winGroupOutgoing;
	private Grid grdGroupCreate;
	private Grid grdGroupEdit;
	private Grid grdGroupDelete;
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.groupOutgoingDetail";
	/**
	 * Looked up once when the class loads and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	/**
	 * One formatter per composer instance, with its pattern from FormatterUtil. It formats both
	 * the submit-time column and the trxDate argument.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Set this component to the parent
		parent = (AbstractMainWindowApproval) winGroupOutgoing.getParent();
		parent.setWinSummary(winGroupOutgoing);
		
		// Set row renderer of all result grid
		grdGroupCreate.setRowRenderer(getRowRenderer());
		grdGroupEdit.setRowRenderer(getRowRenderer());
		grdGroupDelete.setRowRenderer(getRowRenderer());

		// Initialize user id
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		
		// CREATE ------------------------------------------------------------------------------------------------
		int trxType = TransactionType.CREATE_GROUP.getCode();
		// All three queries use the authenticated user's id. trxType is reassigned for each code,
		// and each model wraps the list returned for one code.
		List<AVMApplicationData> resultListCreate = avmEngine
				.getPendingTransactions(userId, trxType);
		createModel = new SimpleListModel(resultListCreate);
		
		// EDIT ------------------------------------------------------------------------------------------------
		trxType = TransactionType.UPDATE_GROUP.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine
				.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);
		
		// DELETE ------------------------------------------------------------------------------------------------
		trxType = TransactionType.DELETE_GROUP.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine
				.getPendingTransactions(userId, trxType);
		deleteModel = new SimpleListModel(resultListDelete);
		
		// Set model grid
		grdGroupCreate.setModel(createModel);
		grdGroupEdit.setModel(editModel);
		grdGroupDelete.setModel(deleteModel);
	}
	
	/**
	 * Create map of arguments
	 * @param data AVMApplicationData object
	 * @return Map of arguments
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		// Decodes the same bytes renderRow already decoded. Called only after renderRow's
		// instanceof check, so the cast holds and group is non-null there. A null group would
		// leave only title and trxDate in the map.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Group group = (Group)serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if(group != null) {
			args.put("groupCode", group.getGroupCode());
			args.put("groupName",group.getGroupName());
			args.put("groupDescription", group.getGroupDescription());
			args.put("principalPrivileges", group.getPrincipalPrivileges());
			args.put("groupId", group.getGroupId());
			
			//Additional column
			String submitterName = "";
			// A create transaction credits createdBy; update and delete use lastUpdatedBy.
			// Example: an UPDATE_GROUP record names the group's last updater, not its creator.
			if(data.getTrxType() == TransactionType.CREATE_GROUP.getCode()) {
				submitterName = group.getCreatedBy();
			}else {
				submitterName = group.getLastUpdatedBy();
			}
			args.put("submitterName", submitterName);
		}
		args.put("title", CommonFns.getLabel("lbl.foundation.group.outgoing.detail.title"));
		// The submit time is formatted with this instance's pattern.
		args.put("trxDate",format.format(data.getSubmitTime()));
		
		return args;
	}
	
	/**
	 * Create link for each row in result grid
	 * @param group Group object
	 * @param zulName Link identifier
	 * @param args Arguments that will passed to detail page
	 * @return Link component
	 */
	@SuppressWarnings("serial")
	private A createDataLink(final Group group , final String zulName, final Map<String, Object> args){
		
		A link = new A(group.getGroupCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -1191305225474868825L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// The listener is registered only for ON_CLICK, so this check passes for every
				// event it receives. args was built when the row rendered, not at click time.
				if(eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winGroupOutgoing);
				}
			}
		});
		return link;
	}
	
	/**
	 * Create row, column, etc. in result grid
	 * 
	 * @return SerializableRowRenderer object
	 */
	private SerializableRowRenderer getRowRenderer() {
		// Builds a new renderer on each call, so each of the three grids gets its own instance.
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7906723261088343184L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				// The stored bytes are decoded again on every render of the row.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if(serializedData instanceof Group){
					// Below, getArgs is called once per render and its map is captured by the
					// link's listener.
					Group group = (Group)serializedData;
					//Additional column
					String submitterName = "";
					if(data.getTrxType() == TransactionType.CREATE_GROUP.getCode()) {
						submitterName = group.getCreatedBy();
					}else {
						submitterName = group.getLastUpdatedBy();
					}
					//create link to detail page
					createDataLink(group, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data))
							.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);
				}else{
					// Detaches the row so non-Group data shows nothing; setting the local row
					// variable to null has no effect outside this method.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
