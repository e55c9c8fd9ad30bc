package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.engine.LeadCustomerEngine;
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

/**
 * Lists the lead customer create, update and delete requests waiting on the signed-in approver,
 * one grid per type. Each row links to the matching detail page.
 */
public class FoundationLeadCustomerApprovalComposer extends CommonComposer {

	/**
	 * auto generated serial version UID
	 */
	private static final long serialVersionUID = 3210299485534462581L;

	/**
	 * The parent window.
	 */
	private AbstractMainWindowApproval parent;

	/**
	 * Lead customer approval window.
	 */
	private Window winLeadCustomerApproval;

	/**
	 * Grid component.
	 */
	private Grid grdCreate, grdEdit, grdDelete;

	/**
	 * The model.
	 */
	private SimpleListModel createModel, editModel, deleteModel;

	/**
	 * Lead customer engine bean id.
	 */
	private static final String LEAD_CUSTOMER_ENGINE_ID = "LeadCustomerEngine";

	/**
	 * Lead Customer Approve Transaction detail ZUL Page.
	 */
	private static final String ZUL_PERSONAL_APPROVE_SUBMIT_PAGE_NAME = "zul.foundationLeadCustomerPersonalApprovalDetail";
	private static final String ZUL_CORPORATE_APPROVE_SUBMIT_PAGE_NAME = "zul.foundationLeadCustomerCorporateApprovalDetail";
	private static final String ZUL_PERSONAL_APPROVE_UPDATE_PAGE_NAME = "zul.foundationLeadCustomerPersonalApprovalEditDetail";
	private static final String ZUL_CORPORATE_APPROVE_UPDATE_PAGE_NAME = "zul.foundationLeadCustomerCorporateApprovalEditDetail";
	/**
	 * Delete approvals open the same detail pages as create approvals.
	 */
	private static final String ZUL_PERSONAL_APPROVE_DELETE_PAGE_NAME = "zul.foundationLeadCustomerPersonalApprovalDetail";
	private static final String ZUL_CORPORATE_APPROVE_DELETE_PAGE_NAME = "zul.foundationLeadCustomerCorporateApprovalDetail";

	/**
	 * Date format.
	 */
	private SimpleDateFormat format;

	/**
	 * One formatter per composer, shared by all three renderers and both argument builders.
	 */
	public FoundationLeadCustomerApprovalComposer() {
		super();
		// create a default date format
		format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The window and grid fields must be set once this call returns, because they are used
		// immediately below.
		super.doAfterCompose(comp);
		// get parent component
		parent = (AbstractMainWindowApproval) winLeadCustomerApproval.getParent();
		// The parent of the window must be an AbstractMainWindowApproval, otherwise the cast
		// throws.
		parent.setWinSummary(winLeadCustomerApproval);
		// load all renderer
		grdCreate.setRowRenderer(getSubmitRowRenderer());
		grdEdit.setRowRenderer(getEditRowRenderer());
		grdDelete.setRowRenderer(getDeleteRowRenderer());

		// load all new approval data
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_LEAD_CUSTOMER.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		trxType = TransactionType.UPDATE_LEAD_CUSTOMER.getCode();
		// addAll mutates the list returned for the create type, so that list must be modifiable.
		// All three transaction types are merged here and split again below.
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		trxType = TransactionType.DELETE_LEAD_CUSTOMER.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		// List create approval
		List<AVMApplicationData> createList = new ArrayList<>();
		// List edit approval
		List<AVMApplicationData> editList = new ArrayList<>();
		// List delete approval
		List<AVMApplicationData> deleteList = new ArrayList<>();
		// sort all the data
		for (AVMApplicationData data : resultList) {
			// Entries of any other transaction type, or whose payload does not deserialize to a
			// LeadCustomer, are dropped and never reach a grid.
			int tType = data.getTrxType();
			if (tType == TransactionType.CREATE_LEAD_CUSTOMER.getCode()) {
				// Each payload is deserialized again when its row is rendered and when its
				// arguments are built.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof LeadCustomer) {
					createList.add(data);
				}
			} else if (tType == TransactionType.UPDATE_LEAD_CUSTOMER.getCode()) {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof LeadCustomer) {
					editList.add(data);
				}
			} else if (tType == TransactionType.DELETE_LEAD_CUSTOMER.getCode()) {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof LeadCustomer) {
					deleteList.add(data);
				}
			}
		}
		// initialize the create, edit and delete models
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		// bind the models with the grid
		grdCreate.setModel(createModel);
		grdEdit.setModel(editModel);
		grdDelete.setModel(deleteModel);

	}

	/**
	 * This method will create data link component.
	 * 
	 * @param leadCustomer
	 *            - the lead customer
	 * @param zulName
	 *            - the resource name of the detail page
	 * @param args
	 *            - the arguments for the detail page
	 * @return the created link
	 */
	private A createDataLink(LeadCustomer leadCustomer, final String zulName, final Map<String, Object> args) {
		A link = new A(leadCustomer.getCustomerName());
		link.addEventListener("onClick", new SerializableEventListener() {

			/**
			 * auto generated serial version UID
			 */
			private static final long serialVersionUID = -2420898257240480194L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals("onClick")) {
					// The args map is built when the row is rendered, so the detail page gets the
					// values from that moment.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winLeadCustomerApproval);
				}
			}
		});

		return link;
	}

	/**
	 * Edit row renderer
	 * 
	 * @return edit row rendered
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2359449698664525111L;

			@Override
			public void render(Row row, Object value) throws Exception {
				renderRow(row, (AVMApplicationData) value);
			}

			/**
			 * Edit row rendering
			 * 
			 * @param row
			 *            the row
			 * @param data
			 *            the data
			 * @throws Exception
			 */
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof LeadCustomer) {
					LeadCustomer leadCustomer = (LeadCustomer) serializedData;
					// Edit rows show the last updater as the submitter.
					String submitterName = leadCustomer.getLastUpdatedBy();
					String zulName = null;
					// Any customer type other than corporate opens the personal page.
					if (CustomerType.CORPORATE.getCode() == leadCustomer.getCustomerType()) {
						zulName = ZUL_CORPORATE_APPROVE_UPDATE_PAGE_NAME;
					} else {
						zulName = ZUL_PERSONAL_APPROVE_UPDATE_PAGE_NAME;
					}
					// Only edit rows use getEditArgs, which also loads the stored record for
					// comparison.
					createDataLink(leadCustomer, zulName, getEditArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					// The row is detached so that a payload that is not a LeadCustomer leaves no
					// empty row. Setting the parameter to null only clears the local variable.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Submit row renderer
	 * 
	 * @return submit row rendered
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {

			/**
			 * serial version UID
			 */
			private static final long serialVersionUID = -7246874480425097844L;

			@Override
			public void render(Row row, Object value) throws Exception {
				renderRow(row, (AVMApplicationData) value);
			}

			/**
			 * Submit row rendering
			 * 
			 * @param row
			 *            the row
			 * @param data
			 *            the data
			 * @throws Exception
			 */
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof LeadCustomer) {
					LeadCustomer leadCustomer = (LeadCustomer) serializedData;
					// New lead customers show their creator as the submitter.
					String submitterName = leadCustomer.getCreatedBy();
					String zulName = null;
					if (CustomerType.CORPORATE.getCode() == leadCustomer.getCustomerType()) {
						zulName = ZUL_CORPORATE_APPROVE_SUBMIT_PAGE_NAME;
					} else {
						zulName = ZUL_PERSONAL_APPROVE_SUBMIT_PAGE_NAME;
					}
					createDataLink(leadCustomer, zulName, getArgs(data)).setParent(row);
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
	 * Delete row renderer
	 * 
	 * @return delete row rendered
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {
		return new SerializableRowRenderer() {

			/**
			 * serial version UID
			 */
			private static final long serialVersionUID = -6915195400219585480L;

			@Override
			public void render(Row row, Object value) throws Exception {
				renderRow(row, (AVMApplicationData) value);
			}

			/**
			 * Delete row rendering
			 * 
			 * @param row
			 *            the row
			 * @param data
			 *            the data
			 * @throws Exception
			 */
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof LeadCustomer) {
					LeadCustomer leadCustomer = (LeadCustomer) serializedData;
					String submitterName = leadCustomer.getLastUpdatedBy();
					String zulName = null;
					if (CustomerType.CORPORATE.getCode() == leadCustomer.getCustomerType()) {
						zulName = ZUL_CORPORATE_APPROVE_DELETE_PAGE_NAME;
					} else {
						zulName = ZUL_PERSONAL_APPROVE_DELETE_PAGE_NAME;
					}
					// Delete rows use getArgs, so the submitter passed on is the last updater.
					createDataLink(leadCustomer, zulName, getArgs(data)).setParent(row);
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
	 * Get arguments for the Lead Customer approval detail.
	 * 
	 * @param data
	 *            the data
	 * @return the arguments
	 * @throws Exception
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws Exception {
		// initialize data
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		// A payload that is not a LeadCustomer throws ClassCastException here. A null payload
		// leaves out the "leadCustomer" and "submitterName" keys.
		LeadCustomer leadCustomer = (LeadCustomer) serializedData;
		Map<String, Object> args = new HashMap<>();
		// if not null put value into create/update map
		if (leadCustomer != null) {
			args.put("leadCustomer", leadCustomer);
			// Create transactions credit the creator. Update and delete transactions credit the
			// last updater, which matches the submitter column of each grid.
			if (data.getTrxType() == TransactionType.CREATE_LEAD_CUSTOMER.getCode()) {
				args.put("submitterName", leadCustomer.getCreatedBy());
			} else {
				args.put("submitterName", leadCustomer.getLastUpdatedBy());
			}
		}
		// put AVM data into the map
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.leadcustomer.paneltitle.approvaldetail"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}

	/**
	 * Get arguments for the Lead Customer edit approval detail.
	 * 
	 * @param data
	 *            the data
	 * @return the arguments
	 * @throws Exception
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws Exception {
		// initialize data
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		LeadCustomer leadCustomer = (LeadCustomer) serializedData;
		LeadCustomer oldLeadCustomer = null;
		Map<String, Object> args = new HashMap<>();
		// if not null put value into create/update map
		if (leadCustomer != null) {
			LeadCustomerEngine leadCustomerEngine = (LeadCustomerEngine) ContextHelper.getApplicationContext()
					.getBean(LEAD_CUSTOMER_ENGINE_ID);
			// The stored record is looked up by the id in the pending payload, giving the edit
			// detail page the current and proposed values. If nothing is found, "oldLeadCustomer"
			// is left out of the map.
			oldLeadCustomer = leadCustomerEngine.getLeadCustomer(leadCustomer.getLeadCustId());
			args.put("leadCustomer", leadCustomer);
			if (data.getTrxType() == TransactionType.CREATE_LEAD_CUSTOMER.getCode()) {
				args.put("submitterName", leadCustomer.getCreatedBy());
			} else {
				args.put("submitterName", leadCustomer.getLastUpdatedBy());
			}
		}
		if (oldLeadCustomer != null) {
			args.put("oldLeadCustomer", oldLeadCustomer);
		}
		// put AVM data into the map
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.leadcustomer.paneltitle.approvaleditdetail"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}

}
