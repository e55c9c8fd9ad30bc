/*
 * Lists the logged-in user's rejected create-account and update-account transactions in two grids,
 * where the user can cancel checked rows or open one to resubmit it. refreshGrid fetches the
 * user's rejected AVM transactions of both types. It keeps those whose serialized payload is an
 * Account and splits them by type into two models. Both renderers store the AVMApplicationData as
 * the row value and put a checkbox first; select-all, the selection check and deleteData all find
 * the checkbox as the row's first child. The delete buttons open a confirm dialog whose args carry
 * "Create" or "Update". confirmDialogDoYes then cancels the checked rows of the matching grid and
 * refreshes both grids.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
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
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationAccountManagementRejectedComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(FoundationAccountManagementRejectedComposer.class);
	
	/**
	 * The enclosing window, which must be an AbstractMainWindowRejected; doAfterCompose registers
	 * this list window with it.
	 */
	private AbstractMainWindowRejected parent;
	private Window winAccountManagementRejected;
	private Grid grdAccountCreate;
	private Grid grdAccountEdit;
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	/**
	 * Constants for the confirm-dialog args: Action is the key, Create or Update the value, and
	 * ACCOUNT is the entity name put into cancel messages.
	 */
	private static final String ACCOUNT				= "Account";
	private static final String Action				= "Action";
	private static final String Create				= "Create";
	private static final String Update 				= "Update";
	
	/**
	 * Hides the error label first, then returns true at the first checked first-column checkbox;
	 * an empty grid or no checked row leaves the label shown and returns false.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		for(Row row : rows) {
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox) {					// if comp has Checkbox row.getFirstChild()
				Checkbox checkbox = (Checkbox) comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		errLabel.setVisible(true);
		return false;
	}
	
	/**
	 * Cancels every checked row through AccountEngine. It reads the AVMApplicationData that the
	 * renderer stored as the row value. Each row gets its own message box. A DraritorException on one
	 * row shows its message, and the loop goes on to the next row.
	 */
	private void deleteData(Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();
		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) {
					
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					// The payload is deserialized only to get the CIF for the messages; the engine
					// gets the AVM record itself.
					Account account = (Account) Serialization.deserializedObject(avmData.getSerializedData());
					
					try {
						// A missing CIF is shown as the text "null" in the message.
						String cif = "null";
						if(account.getCif() != null) {
							cif = account.getCif();
						}
						
						ReturnCode returnCode = accountEngine.cancelAccount(avmData);
						if(!returnCode.isError()) {
							// The success message gets the transaction type's command description,
							// the entity name and the CIF.
							Messagebox.show(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), ACCOUNT ,cif}));
						} else {
							// An error return code is turned into its message, with the entity
							// name and CIF as arguments.
							Messagebox.show(MessageHelper.getMessage(returnCode.getCode(), new Object[] {ACCOUNT, cif}));
						}
					} catch (InterruptedException e) {
					} catch (DraritorException e) {
						try {
							// A thrown exception is reported by its code with no message
							// arguments, and the loop goes on to the next row.
							Messagebox.show(MessageHelper.getMessage(e.getCode(), new Object[] {}));
						} catch (InterruptedException e1) {
							log.error(e1.getMessage(), e1);
						}
					}
				}
			}
		}
	}
	
	public void onCheck$chkSelectAllCreate(Event e) throws Exception {
		doCheckedCreate(grdAccountCreate);
	}
	
	public void onCheck$chkSelectAllEdit(Event e) throws Exception {
		doCheckedEdit(grdAccountEdit);
	}
	
	/**
	 * Sets every first-column checkbox in the grid to the state of the create select-all box,
	 * checked or cleared.
	 */
	private void doCheckedCreate(Grid grid) {
		if (chkSelectAllCreate.isChecked()) {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(true);
				}
			}
		} else {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Same as doCheckedCreate, but follows the edit select-all box.
	 */
	private void doCheckedEdit(Grid grid) {
		if (chkSelectAllEdit.isChecked()) {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(true);
				}
			}
		} else {
			List<Row> listRows = grid.getRows().getChildren();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					chk.setChecked(false);
				}
			}
		}
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The value comes from the map that onClick$btnDeleteCreate or onClick$btnDeleteEdit
		// built; any other value cancels nothing and only refreshes.
		String action = (String) args.get(Action);
		if(action.equals(Create)) {
			deleteData(grdAccountCreate);
		} else if(action.equals(Update)) {
			deleteData(grdAccountEdit);
		}
		try {
			// Re-queries both lists after the cancels so the grids show what the engine now holds;
			// a failure here is only logged.
			refreshGrid();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		if(checkSelectedItem(grdAccountCreate, errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Create);
			// Nothing is cancelled here; cancelling waits for confirmDialogDoYes.
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
		
	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if(checkSelectedItem(grdAccountEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast ties this window to an AbstractMainWindowRejected parent; any other parent
		// throws ClassCastException.
		parent = (AbstractMainWindowRejected) winAccountManagementRejected.getParent();
		parent.setWinRejectedList(winAccountManagementRejected);
		
		// Each grid gets its own renderer before refreshGrid sets the models.
		grdAccountCreate.setRowRenderer(getRowRenderer());
		grdAccountEdit.setRowRenderer(getEditRowRenderer());
		
		refreshGrid();
		
	}
	
	@SuppressWarnings("rawtypes")
	private void refreshGrid() throws Exception {
		
		// Finds rejected transactions by the current user's id, two queries (create, then update)
		// merged into one list.
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(
				inputterId, TransactionType.CREATE_ACCOUNT.getCode());
		resultList.addAll(avmEngine.getRejectedTransactions(inputterId, TransactionType.UPDATE_ACCOUNT.getCode()));
		List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
		List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
		
		// Sorting by type: a CREATE_ACCOUNT record whose payload is an Account goes to the create
		// grid, and an UPDATE_ACCOUNT one to the edit grid. A record of either type whose payload
		// is not an Account goes to neither grid.
		for (AVMApplicationData data : resultList) {
			int tType = data.getTrxType();
			
			if (tType == TransactionType.CREATE_ACCOUNT.getCode() &&
					Serialization.deserializedObject(data.getSerializedData()) instanceof Account) {
				createList.add(data);
			} else if(tType == TransactionType.UPDATE_ACCOUNT.getCode() && 
					Serialization.deserializedObject(data.getSerializedData()) instanceof Account) {
				editList.add(data);
			}
		}
		
		// Fresh models replace whatever each grid showed before.
		createModel = new SimpleListModel(createList);
		editModel = new SimpleListModel(editList);
		
		grdAccountCreate.setModel(createModel);
		grdAccountEdit.setModel(editModel);
		
	}
	
	/**
	 * Builds the arguments for the resubmit page. "account" is added only when the payload is
	 * non-null. "AVMData" and "rejectionNote" are always added. "rejectBy" is the credential name
	 * of the submitter id, or null if that lookup throws, which is logged.
	 */
	private Map<String, Object> getArgs(final AVMApplicationData data) {
		
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Account account = (Account) serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();
		if (account != null) {
			args.put("account", account);
		}
		args.put("AVMData", data);
		args.put("rejectionNote", data.getRemarks());
		
		String rejectBy = null;
		try {
			CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
			rejectBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
		} catch (Exception e) {
			log.error(e);
		}
		args.put("rejectBy", rejectBy);
		
		return args;
	}
	
	/**
	 * Uses the createdBy of the last investment account. If there is none, it uses the last
	 * settlement account. If both are empty or missing, it returns an empty string.
	 */
	private String getSubmitterName(Account account) {
		
		List<InvestmentAccount> investmentAccounts = account.getInvestmentAccounts();
		List<SettlementAccount> settlementAccounts = account.getSettlementAccounts();
		
		String submitterName = "";
		if (investmentAccounts != null && investmentAccounts.size() > 0) {
			submitterName = investmentAccounts.get(investmentAccounts.size() - 1).getCreatedBy();
		} else if (settlementAccounts != null && settlementAccounts.size() > 0) {
			submitterName = settlementAccounts.get(settlementAccounts.size() - 1).getCreatedBy();
		}
		
		return submitterName;
		
	}
	/**
	 * Renderer for the create grid; the submitter column comes from getSubmitterName.
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6193458603260788865L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}
			
			private void renderRow(Row row, final AVMApplicationData data) {
				
				// A row whose payload is not an Account is detached, so it shows nothing.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Account) {
					
					
					Account account = (Account) serializedData;
					// deleteData reads this row value to know which transaction to cancel.
					row.setValue(data);
					
					String submitterName = getSubmitterName(account); 
					// getSubmitterName can return a null createdBy; it is shown as "null name".
					if (submitterName == null) {
						submitterName = "null name";
					}
					
					String trxDate = null;
					if (data.getActionTime() == null) {
						trxDate = "null date";
					} else {
						trxDate = format.format(data.getActionTime());
					}
					
					String rejNote = data.getRemarks();
					if (rejNote == null) {
						rejNote = "null rejection note";
					}
					
					A link;
					// The link text is the CIF, or "null" when there is none.
					if (account.getCif() != null) {
						link = new A(account.getCif());
					} else {
						link = new A("null");
					}
					
					// A click builds the arguments anew through getArgs and opens the resubmit
					// page from this window.
					link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 2984345383179180207L;
						
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals(Events.ON_CLICK)) {
								navigateTo(
										ResourceHelper.getFoundationResource("zul.amAccountManagementResubmit"), getArgs(data), winAccountManagementRejected);
							}
						}
					});
					
					// Column order: checkbox, CIF link, rejection note, submitter, date, then the
					// hidden transaction id; the checkbox must come first for the select and
					// delete code.
					Checkbox chk = new Checkbox();
					chk.setParent(row);
					link.setParent(row);
					new Label(rejNote).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(trxDate).setParent(row);
					Label lbl = new Label(data.getAvmTrxId().toString());
					lbl.setParent(row);
					// The transaction id stays in the row but is not displayed.
					lbl.setVisible(false);
							
				} else {
					row.setParent(null);
					row = null;
				}
				
			}
		};
	}
	
	/**
	 * Renderer for the edit grid, with the same layout as the create renderer, except that the
	 * fourth column is the credential name of the record's submitter id. That lookup is not
	 * wrapped, so its exceptions leave render.
	 */
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1532107245299767702L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}
			
			private void renderRow(Row row, final AVMApplicationData data) throws Exception {
				
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Account) {
					row.setValue(data);
					final Account account = (Account) serializedData;
							
					log.info("set edit row render");
					
					// The credential lookup runs once for each rendered row.
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					Map<String, Object> args = getArgs(data);
					String trxDate = null;
					if (args != null) {
						
						args.put("rejectedBy", rejectedBy);
						
						if (data.getActionTime() == null) {
							trxDate = "null date";
						} else {
							trxDate = format.format(data.getActionTime());
						}
						
						String rejNote = data.getRemarks();
						if (rejNote == null) {
							rejNote = "null rejection note";
						}
						
						A link;
						if (account.getCif() != null) {
							link = new A(account.getCif());
						} else {
							link = new A("null");
						}
						link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
							private static final long serialVersionUID = -5314911246824128754L;
							
							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if(eventName.equals(Events.ON_CLICK)) {
									navigateTo(
											ResourceHelper.getFoundationResource("zul.amAccountManagementResubmit"), getArgs(data), winAccountManagementRejected);
								}
							}
						});
						
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						link.setParent(row);
						new Label(rejNote).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(trxDate).setParent(row);
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
			
				} else {
					row.setParent(null);
					row = null;
				}
				
			}
		};
	}

}
