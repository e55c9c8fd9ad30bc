/*
 * Outgoing RSP summary screen with three grids, for create, update and delete transactions. Each
 * grid shows, per branch, how many transactions of that type the logged-in user has outgoing, as
 * returned by RSPEngine. The window registers itself with its AbstractMainWindowAuthorizeAndSettle
 * parent. Clicking a branch name opens the per-product page with that branch's id and name and a
 * trxType of "create", "edit" or "delete", matching the grid.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.ut.model.engine.RSPEngine;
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

public class UTRSPOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 2270468168371960317L;
	
	private AbstractMainWindowAuthorizeAndSettle parent;
	private Window winUTRSPOutgoing;
	private Grid grdRSPCreate, grdRSPEdit, grdRSPDelete;
	private ListModelList rspCreateModel, rspEditModel, rspDeleteModel;
	
	/**
	 * Resolved once per class load and shared by every instance of this composer.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	
	/**
	 * Pattern read once from the UT resource key "format.decimal.int". It is used only for the
	 * counts in the create grid.
	 */
	private static final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Looked up by bean name on each compose. It is only needed here, to load the three
		// summary lists.
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
		
		parent = (AbstractMainWindowAuthorizeAndSettle) winUTRSPOutgoing.getParent();
		// Registers this window with the parent as its per-branch window, so later screens in the
		// flow can get back to it.
		parent.setWinPerBranch(winUTRSPOutgoing);
		
		// create
		grdRSPCreate.setRowRenderer(getCreateRowRenderer());
		// The same authenticated user id scopes all three summary queries below.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		List<TransactionSummaryByBranch> createTransactionSummaryByBranch = new ArrayList<TransactionSummaryByBranch>();
		// Replaces the empty list created above with the engine's result for CREATE_RSP. The edit
		// and delete grids follow the same steps with UPDATE_RSP and DELETE_RSP.
		createTransactionSummaryByBranch = rspEngine.listTransactionSummaryOutgoing(
				userId, TransactionType.CREATE_RSP.getCode());
		rspCreateModel = new ListModelList(createTransactionSummaryByBranch);
		grdRSPCreate.setModel(rspCreateModel);
		
		// edit
		grdRSPEdit.setRowRenderer(getEditRowRenderer());
		List<TransactionSummaryByBranch> editTransactionSummaryByBranch = new ArrayList<TransactionSummaryByBranch>();
		editTransactionSummaryByBranch = rspEngine.listTransactionSummaryOutgoing(
				userId, TransactionType.UPDATE_RSP.getCode());
		rspEditModel = new ListModelList(editTransactionSummaryByBranch);
		grdRSPEdit.setModel(rspEditModel);
		
		// delete
		grdRSPDelete.setRowRenderer(getDeleteRowRenderer());
		List<TransactionSummaryByBranch> deleteTransactionSummaryByBranch = new ArrayList<TransactionSummaryByBranch>();
		deleteTransactionSummaryByBranch = rspEngine.listTransactionSummaryOutgoing(
				userId, TransactionType.DELETE_RSP.getCode());
		rspDeleteModel = new ListModelList(deleteTransactionSummaryByBranch);
		grdRSPDelete.setModel(rspDeleteModel);
	}
	
	/**
	 * Each create row gets two cells in order: a clickable branch name, then the branch's
	 * transaction count.
	 */
	private SerializableRowRenderer getCreateRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1524211886854293570L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByBranch) data);
			}
			
			private void renderDataRow(Row row, final TransactionSummaryByBranch transaction) throws DraritorException {
				// The branch is looked up once per rendered row to get its display name, and again
				// in getArgs when the link is clicked.
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
				
				A code = new A(branchName);
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -1625897364432605294L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// The listener is registered only for "onClick", and the name is checked
						// again before navigating.
						if (eventName.equals("onClick")) {
							// getArgs returns a new mutable map, so adding trxType here does not
							// affect other rows.
							Map<String,Object> map = getArgs(transaction);
							map.put("trxType", "create");
							// The per-product page path comes from the "ut" resource bundle. The
							// current window is passed as the window being navigated away from.
							navigateTo(ResourceBundle.getBundle("ut").getString("zul.utRSPOutgoingPerProduct"), map, winUTRSPOutgoing);							
						}
					}
				});
				code.setParent(row);
				// Count formatted with the integer pattern, e.g. 1234 appears with the grouping
				// that pattern defines.
				new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
			}
		};
	}
	
	/**
	 * Same row layout and navigation as the create renderer, but it sends trxType "edit" and shows
	 * the count through toString() without the integer pattern.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 940397225571208639L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByBranch) data);
			}
			
			private void renderDataRow(Row row, final TransactionSummaryByBranch transaction) throws DraritorException {
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();

				A code = new A(branchName);
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 5559868559449489688L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String,Object> map = getArgs(transaction);
							map.put("trxType", "edit");
							navigateTo(ResourceBundle.getBundle("ut").getString("zul.utRSPOutgoingPerProduct"), map, winUTRSPOutgoing);
						}
					}
				});
				code.setParent(row);
				new Label(transaction.getTotalTransaction().toString()).setParent(row);
			}
		};
	}
	
	/**
	 * Same row layout as the edit renderer, sending trxType "delete" to the per-product page.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4710266096947750631L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByBranch) data);
			}
			
			private void renderDataRow(Row row, final TransactionSummaryByBranch transaction) throws DraritorException {
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();

				A code = new A(branchName);
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 5559868559449489688L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String,Object> map = getArgs(transaction);
							map.put("trxType", "delete");
							navigateTo(ResourceBundle.getBundle("ut").getString("zul.utRSPOutgoingPerProduct"), map, winUTRSPOutgoing);
						}
					}
				});
				code.setParent(row);
				new Label(transaction.getTotalTransaction().toString()).setParent(row);
			}
		};
	}
	
	/**
	 * Builds the navigation arguments for one branch: its display name, resolved through
	 * ReferenceLookupEngine, and its id. The lookup can throw DraritorException, which propagates
	 * to the click listener.
	 */
	public Map<String,Object> getArgs(TransactionSummaryByBranch transaction) throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Map<String,Object> args = new HashMap<String, Object>();
		String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
		args.put("branchName", branchName);
		args.put("branchId", transaction.getTrxBranchId());
		return args;
	}
}
