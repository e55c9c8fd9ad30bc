/*
 * Lists the signed-in user's rejected system-parameter update transactions, with a checkbox on
 * each row and a link to a resubmit page. doAfterCompose registers the window with the
 * rejected-list parent, installs the renderer and calls refreshGrid. Cancelling takes two steps.
 * First, the delete button checks that at least one row is ticked and opens a confirmation
 * carrying Action=Update. Then confirmDialogDoYes cancels each ticked row's transaction through
 * the sysParamEngine bean and reloads the grid. The select-all checkbox and the row checkboxes
 * keep each other in step.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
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
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationSystemParameterRejectedComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(FoundationSystemParameterRejectedComposer.class);

	/**
	 * Rejected-list main window; it holds this window as the rejected list, so the resubmit page's
	 * back button returns here.
	 */
	private AbstractMainWindowRejected parent;

	private Window winSystemParameterRejected;

	private Grid grdSystemParameterEdit;

	/**
	 * Shown with the engine's message when a cancel throws DraritorException, and hidden again at
	 * the start of each delete click.
	 */
	private Label errCommonError;

	private Checkbox chkSelectAllEdit;
	private Label errEmptyEditSelected;

	/**
	 * Key under which the raw transaction is passed to the resubmit page, which forwards it under
	 * the same key.
	 */
	private static final String AVM_DATA = "AVMData";

	private static final String MODULE_NAME = "System Parameter";

	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.foundationSystemParameterResubmit";

	private static final String ENGINE_ID = "sysParamEngine";

	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@SuppressWarnings("rawtypes")
	private SimpleListModel editModel;

	/**
	 * Key and value put into the confirmation map; confirmDialogDoYes acts only when the action
	 * equals Update.
	 */
	private static final String Action = "Action";
	private static final String Update = "Update";
	
	private static final String PASSWORD = "Password";

	/**
	 * Copies the select-all state to every row whose first child is a Checkbox, which the renderer
	 * places first in each row.
	 */
	public void onClick$chkSelectAllEdit(Event e) {
		List<Row> listRows = grdSystemParameterEdit.getRows().getChildren();
		int rows = listRows.size();
		boolean state = chkSelectAllEdit.isChecked();
		for (int i = 0; i < rows; i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				chk.setChecked(state);
			}
		}
	}

	/**
	 * Returns false as soon as any row checkbox is unticked. Rows without a checkbox are ignored,
	 * and an empty list gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (!checkbox.isChecked()) {
					checked = false;
				}
			}
		}
		return checked;
	}

	/**
	 * Hides the error label and returns true at the first ticked row. With none ticked, including
	 * an empty grid, it shows the label and returns false.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		for (Row row : rows) {
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		errLabel.setVisible(true);
		return false;
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
        String action = (String) args.get(Action);
        if (action.equals(Update)) {
            List<Row> listRows = grdSystemParameterEdit.getRows().getChildren();
            for (int i = 0; i < listRows.size(); i++) {
                Row row = listRows.get(i);
                Component child = row.getFirstChild();
                if (child instanceof Checkbox) {
                    Checkbox chk = (Checkbox) child;
                    if (chk.isChecked()) {
                        // The renderer stored each row's AVMApplicationData as the row value, so
                        // every ticked row yields its own transaction.
                        AVMApplicationData avmData = (AVMApplicationData) row.getValue();
                        SysParam sysParam = (SysParam) Serialization.deserializedObject(avmData.getSerializedData());

                        try {
                            // The engine is fetched by bean name once for each ticked row.
                            SysParamEngine engine = (SysParamEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
                            ReturnCode returnCode = engine.cancelSysParam(avmData);
                            // Each ticked row opens its own dialog. A success message names the
                            // command description, the module and the parameter id. An error uses
                            // the return code's message.
                            if (!returnCode.isError()) {
                                showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, sysParam.getSysParamId()}));
                            } else {
                                showInformationDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, sysParam.getSysParamId()}));
                            }

                        } catch (DraritorException e) {
                            errCommonError.setVisible(true);
                            Clients.scrollIntoView(errCommonError);
                            errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[0]));
                        }
                    }
                }
            }
            // Runs once after all ticked rows are handled; it reloads the list from the engine and
            // unticks select-all.
            refreshGrid();
        }
    }

	public void onClick$btnDeleteEdit(Event e) throws Exception {
		// Clears the error from any earlier cancel before the selection is checked.
		errCommonError.setVisible(false);
        if (checkSelectedItem(grdSystemParameterEdit, errEmptyEditSelected)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Update);
            showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
        }
	}

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowRejected) this.winSystemParameterRejected.getParent();
		parent.setWinRejectedList(this.winSystemParameterRejected);
		grdSystemParameterEdit.setRowRenderer(getEditRowRenderer());
		refreshGrid();
	}

	/**
	 * A DraritorException is only logged, and the grid then keeps its previous model.
	 */
	private void refreshGrid() {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			int trxType = TransactionType.UPDATE_SYSTEM_PARAMETER.getCode();
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, trxType);
			List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();

			// The model gets its own list with the same transactions in the same order.
			for (AVMApplicationData data : resultList) {
				editList.add(data);
			}
			editModel = new SimpleListModel(editList);
			grdSystemParameterEdit.setModel(editModel);
			// Rows are rebuilt unticked, so select-all is reset to match them.
			chkSelectAllEdit.setChecked(false);

		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Builds the resubmit page's arguments. It includes the SysParam object itself, its data type
	 * (which the resubmit page uses to pick the value input), the transaction under AVM_DATA, and
	 * the remarks as the rejection note. The value is passed unmasked.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		SysParam sysParam = (SysParam) serializedData;

		Map<String, Object> args = new HashMap<String, Object>();
		if (sysParam != null) {
			args.put("sysParamCat", sysParam.getSysParamCat());
			args.put("sysParamKey", sysParam.getSysParamId());
			args.put("sysParamValue", sysParam.getParamValue());
			args.put("sysParamDesc", sysParam.getParamDescription());
			args.put("sysParamDataType", sysParam.getDataType());
		}
		args.put("sysParam", sysParam);
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		return args;
	}

	/**
	 * The link text is the parameter id. The listener keeps this row's args map, including the
	 * rejectBy entry that the renderer adds before calling this method.
	 */
	private A createDataLink(final SysParam sysParam, final String zulName, final Map<String, Object> args) {
		A link = new A(sysParam.getSysParamId());
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = 2429830523299333652L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winSystemParameterRejected);
				}
			}
		});

		return link;
	}

	@SuppressWarnings("rawtypes")
	private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6852262225550474892L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
			}

			private void renderRow(Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof SysParam) {
					// This row value is what confirmDialogDoYes reads back to find the transaction
					// to cancel.
					row.setValue(data);
					SysParam sysParam = (SysParam) serializedData;

					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext()
							.getBean("CredentialManager");

					// The rejecter shown is the credential name for the transaction's submitter
					// id, looked up through the CredentialManager bean for each rendered row.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();

					Map<String, Object> args = getArgs(data);
					if (args != null) {
						args.put("rejectBy", rejectedBy);
						// The checkbox must be the row's first child: select-all, doCheckAll,
						// checkSelectedItem and confirmDialogDoYes all look only at getFirstChild.
						Checkbox chk = new Checkbox();
						chk.setParent(row);
						chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

							private static final long serialVersionUID = 4269913246907267490L;

							@Override
							public void onEvent(Event event) throws Exception {
								// Ticking or unticking any row recomputes select-all from every
								// row. For example, with 3 rows and 2 ticked, it becomes unticked.
								if (event.getName().equals(Events.ON_CHECK)) {
									List<Row> rows = grdSystemParameterEdit.getRows().getChildren();
									if (doCheckAll(rows)) {
										chkSelectAllEdit.setChecked(true);
									} else {
										chkSelectAllEdit.setChecked(false);
									}
								}
							}
						});

						createDataLink(sysParam, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						// This column uses the action time, while the other pages show the submit
						// time.
						new Label(format.format(data.getActionTime())).setParent(row);

						// A hidden label holds the transaction id as text in the last column.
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
