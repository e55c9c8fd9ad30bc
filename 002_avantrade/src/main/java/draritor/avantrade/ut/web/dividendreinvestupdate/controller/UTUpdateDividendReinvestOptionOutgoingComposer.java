/*
 * Lists the current user's pending update-reinvest-option transactions in a grid and opens a
 * detail page for one of them. doAfterCompose registers this window with the enclosing main
 * window, installs the row renderer, then loads the pending list from AVMEngine as the grid model.
 * For each transaction, the renderer deserializes the stored payload. It draws a row only when
 * that payload is a ReinvestSetupGroup. Clicking a row's CIF link builds an argument map and
 * navigates to the detail page.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.ReinvestSetupGroup;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.scheduler.model.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTUpdateDividendReinvestOptionOutgoingComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(UTUpdateDividendReinvestOptionOutgoingComposer.class);
	/**
	 * Resource key resolved through ResourceHelper.getUtResource into the detail page that each
	 * CIF link opens.
	 */
	private static final String ZUL_OUTGOING_DETAIL = "zul.UTUpdateDividendReinvestedOptionOutgoingDetail";
	/**
	 * The renderer and getArgs share this formatter, so the grid and the detail page show the
	 * submit time in the same pattern.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			FormatterUtil.getDateTimeFormat());

	/**
	 * The enclosing main window; it keeps this window as the summary so the detail composer can
	 * return here through parent.getWinSummary().
	 */
	private MainWinUTUpdateDividendReinvestOptionOutgoing parent;

	private Window winUTUDROOutgoing;
	private Grid grdDividendReinvestUpdate;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// This window must sit directly inside a MainWinUTUpdateDividendReinvestOptionOutgoing, or
		// the cast throws ClassCastException before anything is shown.
		parent = (MainWinUTUpdateDividendReinvestOptionOutgoing) winUTUDROOutgoing
				.getParent();
		parent.setWinSummary(winUTUDROOutgoing);
		// The renderer is installed before the model is set, so the first render of the rows
		// already uses it.
		grdDividendReinvestUpdate.setRowRenderer(createGridRowRenderer());
		try {
			// Only transactions submitted under the logged-in user's id with the
			// UPDATE_REINVEST_OPTION code are fetched.
			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			int trxType = TransactionType.UPDATE_REINVEST_OPTION.getCode();
			AVMEngine engine = ContextHelper.getBean(AVMEngine.class);
			List<AVMApplicationData> result = engine.getPendingTransactions(userId, trxType);
			SimpleListModel modelList = new SimpleListModel(result);
			grdDividendReinvestUpdate.setModel(modelList);
		} catch (Exception ex) {
			// The failure is logged and rethrown, so composing the page fails instead of showing
			// an empty grid.
			logger.error(ex.getMessage(), ex);
			throw ex;
		}
	}

	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public void render(final Row row, final Object data)
					throws Exception {
				renderDataRow(row, (AVMApplicationData) data);
			}

			private void renderDataRow(Row row, AVMApplicationData data)
					throws DraritorException {
				Object serialized = Serialization.deserializedObject(data.getSerializedData());
				if (serialized instanceof ReinvestSetupGroup) {
					final ReinvestSetupGroup group = (ReinvestSetupGroup) serialized;
					// The map is built once per row and captured by the click listener, so
					// navigation reuses it rather than deserializing again.
					final Map<String, Object> args = getArgs(data);
					// Cells are appended in order CIF link, customer name, last updater, submit
					// time; this order must match the grid's columns.
					A code = new A(group.getCustomerCIF());
					code.addEventListener("onClick",
							new SerializableEventListener() {
							private static final long serialVersionUID = 1L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									if (event.getName().equals("onClick")) {
										navigateTo(
												ResourceHelper
														.getUtResource(ZUL_OUTGOING_DETAIL),
												args, winUTUDROOutgoing);
									}
								}
							});
					code.setParent(row);
					new Label(group.getCustomerName()).setParent(row);
					// Only the first setup's updater is shown, so a group must hold at least one
					// setup or get(0) throws.
					new Label(group.getReinvestSetups().get(0).getLastUpdatedBy()).setParent(row);
					new Label(dateFormat.format(data.getSubmitTime()))
							.setParent(row);
				} else {
					// Trying to hide invalid record
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * getArgs casts without checking the type; it is only called after the renderer's instanceof
	 * test has passed. The detail composer reads the "reinvestSetupGroup" key.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data
				.getSerializedData());
		ReinvestSetupGroup group = (ReinvestSetupGroup) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();

		args.put("reinvestSetupGroup", group);
		args.put("AVMData", data);
		args.put("trxDate", dateFormat.format(data.getSubmitTime()));

		return args;
	}

}
