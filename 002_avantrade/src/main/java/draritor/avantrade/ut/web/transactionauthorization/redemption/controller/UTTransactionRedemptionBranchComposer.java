/*
 * Shows incoming redemption transactions summarised per branch or per selling agent and lets the
 * user open the per-product page for a row. doAfterCompose reads the application type from a
 * system parameter, registers the window with its parent, loads summaries from the transaction
 * engine, and binds them to gridResult for selling agents or gridResultSellingAgent for
 * custodians, hiding the other grid. The renderer and getArgs branch on the same appType field:
 * they use the branch name and id for selling agents and the SellingAgent object for custodians.
 */
package draritor.avantrade.ut.web.transactionauthorization.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTTransactionRedemptionBranchComposer extends CommonGridComposer {

	private Window winUTRedemptionTransactionPerBranch;
	private AbstractMainWindowAuthorizeAndSettle parent;

	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private static final long serialVersionUID = -629221073438548076L;
	private static final String UT = "ut";
	
	/**
	 * Read from a system parameter in doAfterCompose before any grid is bound, so the renderer and
	 * getArgs see the final value.
	 */
	private short appType;
	/**
	 * The grid shown instead of gridResult when the application type is custodian.
	 */
	private Grid gridResultSellingAgent;
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 9151583209909491909L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByBranch) data);
			}

			private void renderDataRow(final Row row,
					final TransactionSummaryByBranch transaction)
					throws DraritorException {
				// The first cell is a link labelled with the branch name or the selling agent's
				// display name; both open the per-product page with getArgs. For any other appType
				// no link cell is added and the row holds only the count.
				if(appType == ApplicationType.SELLINGAGENT.getCode()){
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean("ReferenceLookupEngine");
					// The branch is looked up again for every row.
					String branchName = referenceLookupEngine.getBranchById(
							transaction.getTrxBranchId()).getBranchName();
					A code = new A(branchName);
					code.addEventListener("onClick", new SerializableEventListener() {
	
						private static final long serialVersionUID = -8460342337274170372L;
	
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								navigateTo(
										ResourceBundle.getBundle(UT).getString(
												"zul.utRedemptionTransactionPerProduct"),
										getArgs(transaction),
										winUTRedemptionTransactionPerBranch);
							}
						}
					});
					code.setParent(row);
				}else if(appType == ApplicationType.CUSTODIAN.getCode()){
					SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper
							.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
					A code = new A(sa.getDisplayName());
					code.addEventListener("onClick", new SerializableEventListener() {
	
						private static final long serialVersionUID = -8460342337274170372L;
	
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals("onClick")) {
								navigateTo(
										ResourceBundle.getBundle(UT).getString(
												"zul.utRedemptionTransactionPerProduct"),
										getArgs(transaction),
										winUTRedemptionTransactionPerBranch);
							}
						}
					});
					code.setParent(row);
				}
				// The transaction count is the last cell in both layouts.
				new Label(numberFormatInteger.format(transaction
						.getTotalTransaction()))
						.setParent(row);

			}
		};

	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Short.valueOf throws NumberFormatException if the parameter value is not a short
		// integer.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		// The window's parent must be a MainWinUTTransactionRedemption, or the cast throws
		// ClassCastException.
		parent = (MainWinUTTransactionRedemption) winUTRedemptionTransactionPerBranch
				.getParent();
		parent.setWinPerBranch(winUTRedemptionTransactionPerBranch);

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();

		int trxType = TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode();
		List<TransactionSummaryByBranch> transactions = new ArrayList<TransactionSummaryByBranch>();

		// The summaries are filtered only by user and transaction type; grouping by branch or
		// selling agent comes from the returned rows.
		transactions = transactionEngine
				.listTransactionSummaryIncoming(userId, trxType);
		
		// One model serves whichever grid is active; if appType matches neither case, no grid gets
		// the model or a renderer.
		modelList = new ListModelList(transactions);
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			gridResult.setVisible(true);
			gridResultSellingAgent.setVisible(false);
			gridResult.setModel(modelList);
			gridResult.setRowRenderer(createGridRowRenderer());
		}else if(appType == ApplicationType.CUSTODIAN.getCode()){
			gridResult.setVisible(false);
			gridResultSellingAgent.setVisible(true);
			gridResultSellingAgent.setModel(modelList);
			gridResultSellingAgent.setRowRenderer(createGridRowRenderer());
		}

	}

	/**
	 * Builds the per-product page's arguments, looking up the branch or selling agent again rather
	 * than reusing what the renderer fetched; dailyCutOff and appType are passed in every case.
	 */
	public Map<String, Object> getArgs(TransactionSummaryByBranch transaction)
			throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			String branchName = referenceLookupEngine.getBranchById(
					transaction.getTrxBranchId()).getBranchName();
			args.put("branchName", branchName);
			args.put("branchId", transaction.getTrxBranchId());
		}else if(appType == ApplicationType.CUSTODIAN.getCode()){
			SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper
					.getApplicationContext().getBean("sellingAgentEngine");
			SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
			// The whole SellingAgent object is passed, not only its id.
			args.put("sellingAgent", sa);
		}
		args.put("dailyCutOff", transaction.getDailyCutOffTime());
		args.put("appType", appType);

		return args;
	}

}
