/*
 * Lists the signed-in user's pending business parameter transactions in two grids, creates in one
 * and updates in the other. Both lists are fetched once from AVMEngine when the page is composed.
 * The row renderer deserializes each transaction's payload into a LookupDetail and shows a link
 * labelled with the lookup code, then the submitter, then the submit time. Clicking the link opens
 * the outgoing detail page with an argument map that getArgs built when the row rendered. The
 * window registers itself as the parent approval window's summary, so the detail page can return
 * to it.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.LookupEngine;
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

public class FoundationBusinessParameterOutgoingComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;

	/**
	 * Set in doAfterCompose by casting the window's parent, so this page must sit inside an
	 * AbstractMainWindowApproval or composing fails with a ClassCastException.
	 */
	private AbstractMainWindowApproval parent;

	private Window winBusinessParameterOutGoing;

	private Grid grdBusinessParameterCreate;

	private Grid grdBusinessParameterEdit;

	private SimpleListModel createModel;

	private SimpleListModel editModel;

	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.businessParameterOutGoingDetail";
	/**
	 * One date-time formatter, with its pattern from FormatterUtil, formats submit times both in
	 * grid cells and in the detail page's trxDate argument.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) winBusinessParameterOutGoing
				.getParent();
		// Registering the summary window lets the detail composer's back button return here
		// through parent.getWinSummary().
		parent.setWinSummary(winBusinessParameterOutGoing);

		// Renderers are attached before the models below are set, so the first render goes through
		// them.
		grdBusinessParameterCreate.setRowRenderer(getRowRenderer());
		grdBusinessParameterEdit.setRowRenderer(getRowRenderer());

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();

		int trxType = TransactionType.CREATE_BUSINESS_PARAMETER.getCode();

		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		List<AVMApplicationData> resultListCreate = avmEngine
				.getPendingTransactions(userId, trxType);

		createModel = new SimpleListModel(resultListCreate);

		// The same user id and engine are reused and only the transaction type changes, which
		// gives the update list for the second grid.
		trxType = TransactionType.UPDATE_BUSINESS_PARAMETER.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine
				.getPendingTransactions(userId, trxType);
		editModel = new SimpleListModel(resultListEdit);

		grdBusinessParameterCreate.setModel(createModel);

		grdBusinessParameterEdit.setModel(editModel);

	}

	/**
	 * Builds the detail page's arguments from a transaction whose payload is a LookupDetail. The
	 * category is the header's description, loaded by the detail's header id, not the id itself.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data)
			throws DraritorException {
		Object serializedData = Serialization
				.deserializedObject(data.getSerializedData());
		LookupDetail lookupDetail = (LookupDetail) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();
		// When the payload deserializes to null, only title and trxDate are set, so the detail
		// page gets no lookup fields.
		if (lookupDetail != null) {
			LookupEngine engine = (LookupEngine) ContextHelper
					.getApplicationContext().getBean("lookupEngine");
			args.put("category",
					engine.loadLookupHeaderById(lookupDetail.getLookupHdrId())
							.getDescription());
			args.put("key", lookupDetail.getLookupCode());
			args.put("value", lookupDetail.getLookupValue());
			args.put("description", lookupDetail.getDescription());
			args.put("lookupDetailId", lookupDetail.getLookupDtlId());
			args.put("activeStatusLabel", Status.getStatus(
					lookupDetail.getActiveStatus()).getLabel());
			// Create transactions credit the record's creator and any other type its last updater,
			// which is the same rule the renderer uses.
			if (data.getTrxType() == TransactionType.CREATE_BUSINESS_PARAMETER
					.getCode()) {
				args.put("submitterName", lookupDetail.getCreatedBy());
			} else {
				args.put("submitterName", lookupDetail.getLastUpdatedBy());
			}
		}
		args.put("title", CommonFns.getLabel("lbl.businessparameter.title.outgoingdetail"));
		args.put("trxDate", format.format(data.getSubmitTime()));

		return args;
	}

	private A createDataLink(final LookupDetail lookupDetail,
			final String zulName, final Map<String, Object> args) {
		// The link text is the lookup code. The listener captures args, so a click sends the map
		// as it was when the row rendered.
		A link = new A(lookupDetail.getLookupCode());
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = 8566710788675291797L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFoundationResource(zulName),
							args, winBusinessParameterOutGoing);
				}
			}
		});
		return link;
	}

	/**
	 * Each call returns a new renderer, and both grids get one because the row layout does not
	 * depend on transaction type.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5785668383550720079L;

			@Override
			public void render(Row row, Object item) throws Exception {
				renderRow(row, (AVMApplicationData) item);
			}

			private void renderRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serializedData = Serialization
						.deserializedObject(data.getSerializedData());
				// A LookupDetail payload yields a link, the submitter and the submit time, in that
				// order. Any other payload leaves the row detached from the grid instead.
				if (serializedData instanceof LookupDetail) {
					LookupDetail lookupDetail = (LookupDetail) serializedData;
					String submitterName = "";
					if (data.getTrxType() == TransactionType.CREATE_BUSINESS_PARAMETER
							.getCode()) {
						submitterName = lookupDetail.getCreatedBy();
					} else {
						submitterName = lookupDetail.getLastUpdatedBy();
					}

					createDataLink(lookupDetail,
							ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data))
							.setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getSubmitTime()))
							.setParent(row);

				} else {
					row.setParent(null);
					row = null;
				}
			}
		};
	}
}
