/*
 * Lists the customer approvals pending for the signed-in user, split across three grids for
 * create, edit and delete requests. doAfterCompose registers its window with the parent approval
 * window and queries the AVM engine once per transaction type. It then sorts the results by type
 * into three SimpleListModels and binds them to the grids. Each row deserializes the stored
 * payload; when that is a Customer, the row shows a CIF link, the submitter and the action time.
 * The link opens an approval page chosen by customer type and passes it an argument map. Closing
 * the window goes through a confirmation dialog.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

public class FoundationCustomerCorporateApprovalComposer extends
		CommonComposer {

	private static final long serialVersionUID = -2524571615923782864L;
	private static final Logger log = LogManager.getLogger(FoundationCustomerCorporateApprovalComposer.class);
	/**
	 * The enclosing approval window; doAfterCompose requires the window's parent to be of this
	 * type, or the cast fails.
	 */
	private AbstractMainWindowApproval parent;
	private Window winCustomerCorporateApproval;
	private Grid grdCorporateCreate;
	private Grid grdCorporateEdit;
	private Grid grdCorporateDelete;
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	/**
	 * Resource keys resolved by ResourceHelper.getFoundationResource; corporate customers use the
	 * first three keys, and every other customer type uses the personal ones.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.foundationCustomerCorporateApprovalCreate";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.foundationCustomerCorporateApprovalEdit";
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.foundationCustomerCorporateApprovalDelete";
	private static final String ZUL_APPROVE_PERSONAL_SUBMIT_PAGE_NAME = "zul.foundationCustomerPersonalApprovalCreate";
	private static final String ZUL_APPROVE_PERSONAL_UPDATE_PAGE_NAME = "zul.foundationCustomerPersonalApprovalEdit";
	/**
	 * Holds the same key as the personal submit page, so personal delete rows open that page.
	 */
	private static final String ZUL_APPROVE_PERSONAL_DELETE_PAGE_NAME = "zul.foundationCustomerPersonalApprovalCreate";

	/**
	 * Static, so it is looked up once when the class loads and is not part of the composer's
	 * serialized state.
	 */
	private final static AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Per-instance formatter for action times, used both in rows and in the trxDate argument.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.parent = (AbstractMainWindowApproval) winCustomerCorporateApproval.getParent();
		this.parent.setWinSummary(winCustomerCorporateApproval);
		log.debug("doAfterCompose");

		// Renderers are installed before any model is set, so the first rendering of each grid
		// already uses them.
		grdCorporateCreate.setRowRenderer(getSubmitRowRenderer());
		grdCorporateEdit.setRowRenderer(getEditRowRenderer());
		grdCorporateDelete.setRowRenderer(getDeleteRowRenderer());

		// Only approvals assigned to the authenticated user's id are fetched.
		final UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		List<AVMApplicationData> resultList = new ArrayList<AVMApplicationData>();
		// Results are joined in create, update, delete order, and each of the split lists keeps
		// that order.
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId,
				TransactionType.CREATE_CUSTOMER.getCode()));
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId,
				TransactionType.UPDATE_CUSTOMER.getCode()));
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId,
				TransactionType.DELETE_CUSTOMER.getCode()));

		final List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		final List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		final List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		
		for (AVMApplicationData data : resultList) {
			final int tType = data.getTrxType();
			// Create and update items go to their own lists only when the payload deserializes to
			// a Customer. Everything else, including create or update items with another payload,
			// lands in deleteList, whose renderer then detaches every row without a Customer.
			if (tType == TransactionType.CREATE_CUSTOMER.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof Customer)
				createList.add(data);
			else if (tType == TransactionType.UPDATE_CUSTOMER.getCode()
					&& Serialization.deserializedObject(data.getSerializedData()) instanceof Customer)
				editList.add(data);
			else
				deleteList.add(data);

		}
		
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);

		grdCorporateCreate.setModel(createModel);
		grdCorporateEdit.setModel(editModel);
		grdCorporateDelete.setModel(deleteModel);
	}

	/**
	 * Builds the navigation arguments for submit and delete rows: the Customer, the submitter, the
	 * raw AVM data, the title and the formatted action time. The submitter is createdBy for create
	 * transactions and lastUpdatedBy otherwise. The renderers call this only after checking that
	 * the payload is a Customer, so the cast holds there; a null payload just leaves out customer
	 * and submitterName.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Customer customer = (Customer) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();
		if (customer != null) {
			args.put("customer", customer);
			if (data.getTrxType() == TransactionType.CREATE_CUSTOMER.getCode())
				args.put("submitterName", customer.getCreatedBy());
			else
				args.put("submitterName", customer.getLastUpdatedBy());
		}
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.customer.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}

	/**
	 * Like getArgs but for edit rows: there is no customer entry, and the submitter is always
	 * lastUpdatedBy.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) {
		final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Customer customer = (Customer) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();
		if (customer != null)
			args.put("submitterName", customer.getLastUpdatedBy());
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.customer.title.approval"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}

	/**
	 * A link labelled with the customer's CIF; the zul key and the args are fixed when the row
	 * renders and are handed to navigateTo with this window on click.
	 */
	private A createDataLink(final Customer customer, final String zulName, final Map<String, Object> args) {
		A link = new A(customer.getCifBank());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = -8039436671346896829L;

			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if (eventName.equals(Events.ON_CLICK))
					navigateTo(ResourceHelper.getFoundationResource(zulName), args,
							winCustomerCorporateApproval);
			}
		});
		return link;
	}

	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6016574742170090383L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// Rows whose payload is not a Customer are detached from the grid, so they do not
				// appear.
				if (serializedData instanceof Customer) {
					final Customer customer = (Customer) serializedData;
					String submitterName = customer.getLastUpdatedBy();
					String zulName = null;
					// Corporate customers open the corporate edit page, and any other type opens
					// the personal one.
					if (CustomerType.CORPORATE.getCode() == customer.getCustomerType().shortValue())
						zulName = ZUL_APPROVE_UPDATE_PAGE_NAME;
					else
						zulName = ZUL_APPROVE_PERSONAL_UPDATE_PAGE_NAME;

					createDataLink(customer, zulName, getEditArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}

		};
	}

	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8571816224880787985L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Customer) {
					final Customer customer = (Customer) serializedData;
					// Create rows credit the customer's creator; edit and delete rows use the last
					// updater.
					String submitterName = customer.getCreatedBy();
					String zulName = null;
					if (CustomerType.CORPORATE.getCode() == customer.getCustomerType().shortValue())
						zulName = ZUL_APPROVE_SUBMIT_PAGE_NAME;
					else
						zulName = ZUL_APPROVE_PERSONAL_SUBMIT_PAGE_NAME;

					createDataLink(customer, zulName, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					row.setParent(null);
					row = null;
				}
			}

		};
	}

	private SerializableRowRenderer getDeleteRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 9019850883593807098L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData) arg1);
			}

			private void renderRow(Row row, AVMApplicationData data) {
				final Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Customer) {
					final Customer customer = (Customer) serializedData;
					String submitterName = customer.getLastUpdatedBy();
					String zulPage = null;
					if (CustomerType.CORPORATE.getCode() == customer.getCustomerType().shortValue())
						zulPage = ZUL_APPROVE_DELETE_PAGE_NAME;
					else
						zulPage = ZUL_APPROVE_PERSONAL_DELETE_PAGE_NAME;
					// Uses getArgs, so delete pages get the customer entry, with lastUpdatedBy as
					// submitter because the type is not create.
					createDataLink(customer, zulPage, getArgs(data)).setParent(row);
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
	 * Confirm hook that closes the application desktop's active window and ignores args.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		((DefaultDesktop)SessionManager.getAppDesktop()).closeActiveWindow();
	}

	public void onClick$btnCloseApproval(Event e){
		// Only asks for confirmation, with no args; the window is closed in confirmDialogDoYes.
		showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), null);
	}
}
