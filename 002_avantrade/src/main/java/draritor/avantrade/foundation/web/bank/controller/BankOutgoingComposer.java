/*
 * Lists the signed-in user's pending bank transactions for approval in three grids: create, update
 * and delete. doAfterCompose registers the window as the approval container's summary window and
 * installs a renderer on each grid. It then fetches the pending AVMApplicationData for each
 * transaction type from AVMEngine and gives each grid its own list model. For each row the
 * renderer deserializes the stored payload. When the payload is a Bank, the row gets a link
 * labelled with the bank code, the submitter and the submission time. The link opens the outgoing
 * detail page with a map built by getArgs.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Bank;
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

public class BankOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private AbstractMainWindowApproval parent;
	private Window winBankOutgoing;
	private Grid grdBankCreate, grdBankEdit, grdBankDelete;
	private SimpleListModel createModel, editModel, deleteModel;
	/**
	 * The pattern comes from FormatterUtil. This one instance formats both the time column and the
	 * trxDate argument.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.bankOutgoingDetail";

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) winBankOutgoing.getParent();

		parent.setWinSummary(winBankOutgoing);

		// Each grid gets its own renderer instance, set before any model is assigned at the end of
		// this method.
		grdBankCreate.setRowRenderer(getRowRenderer());
		grdBankEdit.setRowRenderer(getRowRenderer());
		grdBankDelete.setRowRenderer(getRowRenderer());

		// All three queries use the same authenticated user id; only the trxType code changes
		// between them.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_BANK.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);

		createModel = new SimpleListModel(resultListCreate);

		trxType = TransactionType.UPDATE_BANK.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
		
		editModel = new SimpleListModel(resultListEdit);

		trxType = TransactionType.DELETE_BANK.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);

		deleteModel = new SimpleListModel(resultListDelete);
		
		grdBankCreate.setModel(createModel);
		grdBankEdit.setModel(editModel);
		grdBankDelete.setModel(deleteModel);
	}

	/**
	 * Deserializes the payload again, separately from the renderer, and casts it to Bank. If the
	 * result is null, only title and trxDate go into the map.
	 */
	private Map<String, Object> getArgs(final AVMApplicationData data) throws Exception {

		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Bank bank = (Bank)serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		if (bank != null) {
			args.put("bankId", bank.getBankId());
			args.put("bankCode", bank.getBankCode());
			args.put("bankName", bank.getBankName());
			args.put("swiftCode", bank.getSwiftCode());
			args.put("bicCode", bank.getBicCode());
			
			String submitterName = "";
			// A create is attributed to createdBy, and any other transaction type to
			// lastUpdatedBy.
			if (data.getTrxType() == TransactionType.CREATE_BANK.getCode()) {
				submitterName = bank.getCreatedBy();
			} else {
				submitterName = bank.getLastUpdatedBy();
			}
			args.put("submitterName", submitterName);
			
		}		
		
		args.put("title", CommonFns.getLabel("lbl.bank.paneltitle.outgoingdetail"));
		args.put("trxDate", format.format(data.getSubmitTime()));

		return args;
	}

	/**
	 * The args map is built when the row renders and is captured by the listener, so a click opens
	 * the detail page with the values from render time.
	 */
	private A createDataLink(final Bank bank, final String zulName, final Map<String, Object> args) {
		A link = new A(bank.getBankCode());
		link.addEventListener("onClick", new SerializableEventListener() {

			private static final long serialVersionUID = -4144334297786524892L;

			@Override
			public void onEvent(final Event event) throws Exception {
				String eventName = event.getName();
				// The listener is registered only for onClick, so this check matches every event
				// it receives.
				if (eventName.equals("onClick")) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winBankOutgoing);
				}

			}
		});

		return link;
	}

	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -4044293128025663719L;

			public void render(final Row row, final Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			// The submitter rule matches getArgs: createdBy for CREATE_BANK, otherwise
			// lastUpdatedBy.
			private void renderRow(Row row, final AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());

				// A payload that is not a Bank gets no cells, and the row is detached from its
				// parent instead.
				if (serializedData instanceof Bank) {
					Bank bank = (Bank)serializedData;
					
					String submitterName = "";
					if (data.getTrxType() == TransactionType.CREATE_BANK.getCode()) {
						submitterName = bank.getCreatedBy();
					} else {
						submitterName = bank.getLastUpdatedBy();
					}
					
					// getArgs runs here for every Bank row, so each rendered row deserializes its
					// payload twice.
					createDataLink(bank, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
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
