/*
 * Shows the signed-in user's pending customer create, update and delete transactions in three
 * read-only grids, each row linking to a detail page. doAfterCompose registers the window with the
 * parent approval window, loads pending transactions of each type from the shared AVMEngine, then
 * binds each grid to its model with its own renderer. The renderer deserializes each transaction's
 * Customer, drops rows whose payload is not a Customer, and takes the submitter from createdBy for
 * creates and from lastUpdatedBy for the other types.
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

public class FoundationCustomerOutgoingComposer extends CommonComposer {
	private static final long serialVersionUID = -4978443091518053547L;
	private AbstractMainWindowApproval parent;
	private Window winCustomerOutgoing;
	private Grid grdCorporateCreate;
	private Grid grdCorporateEdit;
	private Grid grdCorporateDelete;
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	/**
	 * Looked up once, when the class is initialized, and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.foundationCustomerCorporateOutgoingCreate";
	private static final String ZUL_OUTGOING_PERSONAL_DETAIL_PAGE_NAME = "zul.foundationCustomerPersonalOutgoing";

	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winCustomerOutgoing.getParent();
		parent.setWinSummary(winCustomerOutgoing);

		// Refresh Data
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		// The same variable is reused for the three queries, one per transaction type, each
		// building its own model.
		int trxType = TransactionType.CREATE_CUSTOMER.getCode();
		List<AVMApplicationData> resultListCreate = avmEngine
				.getPendingTransactions(userId, trxType);
		createModel = new SimpleListModel(resultListCreate);
		trxType = TransactionType.UPDATE_CUSTOMER.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine
				.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);
		trxType = TransactionType.DELETE_CUSTOMER.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine
				.getPendingTransactions(userId, trxType);
		deleteModel = new SimpleListModel(resultListDelete);

		// Each init method sets the model and then the renderer on its grid.
		initCreate();
		iniEdit();
		initDelete();
	}

	private void initCreate() {
		grdCorporateCreate.setModel(createModel);
		grdCorporateCreate.setRowRenderer(createCustomerGridRowRenderer());
	}

	private void iniEdit() {
		grdCorporateEdit.setModel(editModel);
		grdCorporateEdit.setRowRenderer(createCustomerGridRowRenderer());
	}

	private void initDelete() {
		grdCorporateDelete.setModel(deleteModel);
		grdCorporateDelete.setRowRenderer(createCustomerGridRowRenderer());
	}

	/**
	 * Returns a new renderer on each call, so each grid gets its own instance.
	 */
	protected SerializableRowRenderer createCustomerGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4764375819733282832L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMApplicationData) data);
			}

			private void renderDataRow(Row row, AVMApplicationData data) {

				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Customer) {

					Customer customer = (Customer) serializedData;
					String submitterName = "";
					// Creates show who created the customer; updates and deletes show who last
					// updated it.
					if (data.getTrxType() == TransactionType.CREATE_CUSTOMER
							.getCode()) {
						submitterName = customer.getCreatedBy();
					} else {
						submitterName = customer.getLastUpdatedBy();
					}

					String zulName = null;
					// Corporate customers open the corporate detail page; any other type opens the
					// personal page.
					if (CustomerType.CORPORATE.getCode() == customer
							.getCustomerType().shortValue()) {
						zulName = ZUL_OUTGOING_DETAIL_PAGE_NAME;
					} else {
						zulName = ZUL_OUTGOING_PERSONAL_DETAIL_PAGE_NAME;
					}

					// Columns are the CIF link, the submitter and the formatted submit time.
					createDataLink(customer, zulName, getArgs(data))
							.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime()))
							.setParent(row);
				} else {
					// Rows whose payload is not a Customer are detached from the grid.
					row.setParent(null);
					row = null;
				}
			}

		};

	}

	private A createDataLink(final Customer customer, final String zulName,
			final Map<String, Object> args) {
		A link = new A(customer.getCifBank());

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 4526218389104035096L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();

				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winCustomerOutgoing);
				}
			}
		});
		return link;
	}

	/**
	 * Deserializes the payload again and casts it to Customer without a check. The renderer calls
	 * it only after its own instanceof test. It puts the customer, submitter name, a title chosen
	 * by customer type, and the formatted submit time into the map.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		Customer customer = (Customer) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();

		String submitterName = "";
		if (data.getTrxType() == TransactionType.CREATE_CUSTOMER.getCode()) {
			submitterName = customer.getCreatedBy();
		} else {
			submitterName = customer.getLastUpdatedBy();
		}

		args.put("customer", customer);
		args.put("submitterName", submitterName);
		if (CustomerType.CORPORATE.getCode() == customer.getCustomerType()
				.shortValue()) {
			args.put("title",
					CommonFns.getLabel("lbl.foundation.customer.corporate.outgoing"));
		} else {
			args.put("title",
					CommonFns.getLabel("lbl.foundation.customer.personal.outgoing"));
		}

		// Formatted here, so the detail page receives a display string rather than the raw time.
		args.put("trxDate", format.format(data.getSubmitTime()));

		return args;
	}

}
