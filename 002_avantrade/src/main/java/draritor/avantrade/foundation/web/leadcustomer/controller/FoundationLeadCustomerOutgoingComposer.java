/*
 * Shows the signed-in user's pending lead-customer transactions in three grids, one each for
 * create, update and delete. doAfterCompose registers this window with its parent approval window
 * and gives each grid a renderer. It then asks AVMEngine for the pending transactions of each type
 * and sets one model per grid. The renderer deserializes each entry; a LeadCustomer payload
 * becomes a row holding a link to a personal or corporate detail page, the submitter and the
 * submit time, and any other payload has its row detached. Clicking the link opens that detail
 * page with the map built by getArgs.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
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

public class FoundationLeadCustomerOutgoingComposer extends CommonComposer {
	private static final long serialVersionUID = 6813597896531723454L;

	/**
	 * The enclosing window. doAfterCompose casts the window's direct parent to this type, so any
	 * other parent fails with a ClassCastException.
	 */
	private AbstractMainWindowApproval parent;

	private Window winLeadCustomerOutgoing;

	private Grid grdCreate;
	private Grid grdEdit;
	private Grid grdDelete;

	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	/**
	 * One formatter serves both the grid's time column and the trxDate argument, so the list and
	 * the detail page show the same pattern.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private static final String ZUL_OUTGOING_PERSONAL_DETAIL_PAGE_NAME = "zul.foundationLeadCustomerPersonalOutgoingDetail";
	private static final String ZUL_OUTGOING_CORPORATE_DETAIL_PAGE_NAME = "zul.foundationLeadCustomerCorporateOutgoingDetail";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// setWinSummary hands this window to the parent.
		parent = (AbstractMainWindowApproval) winLeadCustomerOutgoing.getParent();
		parent.setWinSummary(winLeadCustomerOutgoing);

		// Each grid gets its own renderer instance, but all three behave the same.
		grdCreate.setRowRenderer(getRowRenderer());
		grdEdit.setRowRenderer(getRowRenderer());
		grdDelete.setRowRenderer(getRowRenderer());

		// The three queries share this user id and engine; only trxType changes between them.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_LEAD_CUSTOMER.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
		createModel = new SimpleListModel(resultListCreate);

		trxType = TransactionType.UPDATE_LEAD_CUSTOMER.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);

		trxType = TransactionType.DELETE_LEAD_CUSTOMER.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);
		deleteModel = new SimpleListModel(resultListDelete);

		grdCreate.setModel(createModel);
		grdEdit.setModel(editModel);
		grdDelete.setModel(deleteModel);
	}

	/**
	 * Deserializes the payload again and builds the detail page's arguments: leadCustomer,
	 * submitterName, a title chosen by customer type, and trxDate. The submitter is createdBy for
	 * a create transaction and lastUpdatedBy otherwise; an UPDATE_LEAD_CUSTOMER entry, for
	 * example, takes lastUpdatedBy.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws Exception {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		LeadCustomer leadCustomer = (LeadCustomer) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();

		if (leadCustomer != null) {
			args.put("leadCustomer", leadCustomer);
			String submitterName = "";
			if (data.getTrxType() == TransactionType.CREATE_LEAD_CUSTOMER.getCode()) {
				submitterName = leadCustomer.getCreatedBy();
			} else {
				submitterName = leadCustomer.getLastUpdatedBy();
			}
			args.put("submitterName", submitterName);
		}

		// The customer type is compared as a short against the CORPORATE code; every other code
		// gets the personal title.
		if (CustomerType.CORPORATE.getCode() == leadCustomer.getCustomerType().shortValue()) {
			args.put("title", CommonFns.getLabel("lbl.foundation.leadcustomer.corporate.outgoing"));
		} else {
			args.put("title", CommonFns.getLabel("lbl.foundation.leadcustomer.personal.outgoing"));
		}

		args.put("trxDate", format.format(data.getSubmitTime()));

		return args;
	}

	/**
	 * The args map is captured when the row is rendered, so the detail page receives the values
	 * built at that moment and not at click time.
	 */
	private A createDataLink(final LeadCustomer leadCustomer, final String zulName, final Map<String, Object> args) {
		A link = new A(leadCustomer.getCustomerName());

		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = -4144334297786524892L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winLeadCustomerOutgoing);
				}
			}
		});

		return link;
	}

	/**
	 * The three grids share this logic, but each call returns a new renderer.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4044293128025663719L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				String submitterName;
				// Only LeadCustomer payloads produce cells, in this order: a link named after the
				// customer, the submitter and the formatted submit time.
				if (serializedData instanceof LeadCustomer) {
					LeadCustomer leadCustomer = (LeadCustomer) serializedData;
					if (data.getTrxType() == TransactionType.CREATE_LEAD_CUSTOMER.getCode()) {
						submitterName = leadCustomer.getCreatedBy();
					} else {
						submitterName = leadCustomer.getLastUpdatedBy();
					}

					String zulName = null;
					// The same customer-type test as in getArgs, so the detail page and its title
					// always agree on corporate versus personal.
					if (CustomerType.CORPORATE.getCode() == leadCustomer.getCustomerType().shortValue()) {
						zulName = ZUL_OUTGOING_CORPORATE_DETAIL_PAGE_NAME;
					} else {
						zulName = ZUL_OUTGOING_PERSONAL_DETAIL_PAGE_NAME;
					}

					createDataLink(leadCustomer, zulName, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime())).setParent(row);

				} else {
					// Rows whose payload is not a LeadCustomer are detached from the grid, so they
					// never show up.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

}
