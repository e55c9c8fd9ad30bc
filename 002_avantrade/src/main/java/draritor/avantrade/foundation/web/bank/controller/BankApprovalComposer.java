/*
 * Builds the bank approval summary window for the signed-in approver. On compose it fetches
 * pending approvals from the AVM engine for the create, update and delete bank transaction types.
 * It keeps only entries whose serialized payload deserializes to a Bank and splits them into three
 * grid models, each drawn by its own row renderer as a bank-code link, submitter name and
 * formatted action time. Clicking a link opens a detail page with an argument map from getArgs, or
 * from getEditArgs, which also loads the stored bank so old and new values can be compared. The
 * window registers itself with the parent approval window as its summary, so detail pages can
 * return to it.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.engine.BankEngine;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class BankApprovalComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	/**
	 * Set in doAfterCompose; the cast there requires this window's parent to be an
	 * AbstractMainWindowApproval.
	 */
	private AbstractMainWindowApproval parent;
	
	/**
	 * None of these components are assigned in this class; doAfterCompose uses them right after
	 * super.doAfterCompose, so they must be bound by then.
	 */
	private Window winBankApproval;
	private Grid grdBankCreate;
	private Grid grdBankEdit;
	private Grid grdBankDelete;
	
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	
	private static final String BANK_ENGINE_ID = "bankEngine";
	
	/**
	 * Create and delete approvals share one detail page, while updates use the edit page, which
	 * can show old values beside new ones.
	 */
	private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.bankApprovalDetail";
	private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.bankApprovalEditDetail";
	private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.bankApprovalDetail";
	
	
	/**
	 * One formatter per composer, shared by all three renderers and both argument builders, so
	 * action times look the same in the grid and on the detail page.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registering as the summary window is what lets the detail composers go back here through
		// getWinSummary.
		parent = (AbstractMainWindowApproval)winBankApproval.getParent();
		parent.setWinSummary(winBankApproval);
		// Renderers are set before the models below, so rows are drawn with them from the first
		// render.
		grdBankCreate.setRowRenderer(getSubmitRowRenderer());
		grdBankEdit.setRowRenderer(getEditRowRenderer());
		grdBankDelete.setRowRenderer(getDeleteRowRenderer());
		UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_BANK.getCode();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		// The following addAll calls append to this returned list, so the engine must hand back a
		// modifiable list.
		List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
		trxType = TransactionType.UPDATE_BANK.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		trxType = TransactionType.DELETE_BANK.getCode();
		resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
		// Entries with any other transaction type, or whose payload is not a Bank, fall through
		// all branches and are dropped.
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			// Because of the short-circuit &&, an UPDATE_BANK entry fails here on the type test
			// without deserializing, then deserializes once in the next branch.
			if (tType == TransactionType.CREATE_BANK.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof Bank) {
				createList.add(data);
			} else if (tType == TransactionType.UPDATE_BANK.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof Bank) {
				editList.add(data);
			} else if (tType == TransactionType.DELETE_BANK.getCode() && Serialization.deserializedObject(data.getSerializedData()) instanceof Bank) {
				deleteList.add(data);	
			}
		}
		// Each model wraps its filtered list; an approver with nothing pending gets three empty
		// grids.
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		deleteModel = new SimpleListModel(deleteList);
		grdBankCreate.setModel(createModel);
		grdBankEdit.setModel(editModel);
		grdBankDelete.setModel(deleteModel);
		
	}
	/**
	 * The link text is the bank code, and the argument map is built when the row is rendered, not
	 * at click time.
	 */
	private A createDataLink(final Bank bank, final String zulName, final Map<String, Object> args) {
		A link = new A(bank.getBankCode());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = -2420898257240480194L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					// Opens the foundation resource for zulName with args, passing this summary
					// window as the current one.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winBankApproval);
				}
			}
		});
		return link;
	}
	/**
	 * Update rows name the last updater as submitter and use getEditArgs, which loads the stored
	 * bank for each row rendered.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 2359449698664525111L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData)data);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				// The payload is deserialized again here even though doAfterCompose already
				// checked it.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Bank) {
					Bank bank = (Bank)serializedData;
					String submitterName = bank.getLastUpdatedBy();
					createDataLink(bank, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				} else {
					// A row whose payload is not a Bank is detached from the grid, so no empty row
					// shows; clearing the local variable has no further effect.
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	/**
	 * Create rows name the bank's creator as submitter and link to the shared approval detail
	 * page.
	 */
	private SerializableRowRenderer getSubmitRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -7246874480425097844L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData)data);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Bank) {
					Bank bank = (Bank)serializedData;
					String submitterName = bank.getCreatedBy();
				
					createDataLink(bank, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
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
	 * Delete rows name the last updater as submitter and reuse getArgs and the same page as create
	 * approvals.
	 */
	private SerializableRowRenderer getDeleteRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -6915195400219585480L;

			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData)data);
			}
			
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Bank) {
					Bank bank = (Bank)serializedData;
					String submitterName = bank.getLastUpdatedBy();
				
					createDataLink(bank, ZUL_APPROVE_DELETE_PAGE_NAME, getArgs(data)).setParent(row);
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
	 * The cast throws ClassCastException if the payload is not a Bank; a null payload skips the
	 * bank keys and leaves only AVMData, title and trxDate.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws Exception{
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Bank bank = (Bank)serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		if(bank != null){
			args.put("bankCode", bank.getBankCode());
			args.put("bankName", bank.getBankName());
			args.put("swiftCode", bank.getSwiftCode());
			args.put("bicCode", bank.getBicCode());
			args.put("bankId", bank.getBankId());
			// The submitter follows the transaction type: for a CREATE_BANK entry it is
			// getCreatedBy, while UPDATE_BANK or DELETE_BANK entries use getLastUpdatedBy.
			if (data.getTrxType() == TransactionType.CREATE_BANK.getCode()) {
				args.put("submitterName", bank.getCreatedBy());
			} else {
				args.put("submitterName", bank.getLastUpdatedBy());
			}
		}
		// The detail composers read this entry back under the "AVMData" key to authorize or reject
		// it.
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.bank.paneltitle.approvaldetail"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}
	
	/**
	 * Like getArgs, but also loads the currently stored bank by the pending bank's id, so the edit
	 * detail page can show what changes.
	 */
	private Map<String, Object> getEditArgs(AVMApplicationData data) throws Exception{
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Bank bank = (Bank)serializedData;
		Bank oldBank = null;
		Map<String, Object> args = new HashMap<String, Object>();
		if(bank != null){
			// The engine is looked up by bean name here, while AVMEngine above is looked up by
			// class.
			BankEngine bankEngine = (BankEngine)(ContextHelper.getApplicationContext().getBean(BANK_ENGINE_ID));
			oldBank = bankEngine.loadBankDetail(bank.getBankId());
			args.put("bankCode", bank.getBankCode());
			args.put("bankName", bank.getBankName());
			args.put("swiftCode", bank.getSwiftCode());
			args.put("bicCode", bank.getBicCode());
			args.put("bankId", bank.getBankId());
			if (data.getTrxType() == TransactionType.CREATE_BANK.getCode()) {
				args.put("submitterName", bank.getCreatedBy());
			} else {
				args.put("submitterName", bank.getLastUpdatedBy());
			}
		}
		// If no stored bank is found, the old* keys are absent and only the pending values reach
		// the page.
		if(oldBank != null){
			args.put("oldBankCode", oldBank.getBankCode());
			args.put("oldBankName", oldBank.getBankName());
			args.put("oldSwiftCode", oldBank.getSwiftCode());
			args.put("oldBicCode", oldBank.getBicCode());
			args.put("oldBankId", oldBank.getBankId());
		}
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.bank.paneltitle.approvaleditdetail"));
		args.put("trxDate", format.format(data.getActionTime()));
		return args;
	}
}
