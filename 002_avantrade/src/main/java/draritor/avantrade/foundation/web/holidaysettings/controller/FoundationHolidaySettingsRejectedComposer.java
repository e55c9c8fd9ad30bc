/*
 * Lists the signed-in user's rejected holiday transactions in three grids, one each for create,
 * update and delete requests, and lets the user cancel ticked rows or open a resubmit page.
 * doAfterCompose registers the window with its parent, gives each grid a row renderer tied to that
 * grid's select-all box, then loads each grid from the AVM engine. A cancel button checks that at
 * least one row is ticked and opens a confirm dialog whose args carry an Action key.
 * confirmDialogDoYes reads that key, cancels the ticked rows of the matching grid, reloads it and
 * clears its select-all box. Every rendered row keeps its AVMApplicationData as its value and a
 * checkbox as its first child, which the selection and cancel helpers rely on.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.engine.HolidayEngine;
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

public class FoundationHolidaySettingsRejectedComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(FoundationHolidaySettingsRejectedComposer.class);
	/**
	 * Set in doAfterCompose by casting the window's parent, so the window must sit inside an
	 * AbstractMainWindowRejected or composing fails with a ClassCastException.
	 */
	private AbstractMainWindowRejected parent;
	private Window winHolidaySettingsRejected;
	private Grid grdHolidayCreate, grdHolidayEdit, grdHolidayDelete;
	private Checkbox chkSelectAllCreate, chkSelectAllEdit, chkSelectAllDelete;
	
	private Label errCommonError;
	private Label errEmptyCreateSelected, errEmptyEditSelected, errEmptyDeleteSelected;
	
	/**
	 * Passed to refreshGridHoliday, which builds a fresh SimpleListModel from the engine's result
	 * and sets it on the grid.
	 */
	private SimpleListModel createModel, editModel, deleteModel;
	
	private static final String ZUL_RESUBMIT_PAGE_NAME = "zul.foundationHolidayResubmit";
	
	private static final String ENGINE_ID = "holidayEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Holiday";
	/**
	 * The date-time pattern is used for the delete-row date and the action time; sdf, with the
	 * date pattern, is used for the resubmit link text.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	/**
	 * Key of the confirm-dialog args; its value, one of the three constants below, tells
	 * confirmDialogDoYes which grid to act on.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";
	private static final String Delete = "Delete";
	
	public void onClick$chkSelectAllCreate(Event e) {
		setCheckBox(chkSelectAllCreate, grdHolidayCreate);
	}
	
	public void onClick$chkSelectAllEdit(Event e) {
		setCheckBox(chkSelectAllEdit, grdHolidayEdit);
	}
	
	public void onClick$chkSelectAllDelete(Event e) {
		setCheckBox(chkSelectAllDelete, grdHolidayDelete);
	}
	
	/**
	 * Hides the label first so an earlier warning is cleared, returns at the first ticked row, and
	 * shows the label only when nothing is ticked, which includes an empty grid.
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
	
	/**
	 * Copies the select-all box's current state onto every row whose first child is a checkbox;
	 * other rows are left alone.
	 */
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();
		int rows = listRows.size();
		boolean state = checkbox.isChecked();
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
	 * True only when no row checkbox is unticked, so an empty grid also gives true; the loop does
	 * not stop early.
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
	
	private void createDeleteData(Grid grid) {
		// Hidden first so only an error from this run is shown.
		errCommonError.setVisible(false);
		List<Row> listRows = grid.getRows().getChildren();
		// item pada setiap baris
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				// klo checked cancel
				if (chk.isChecked()) {
					HolidayEngine engine = (HolidayEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					// The row value was set by the renderer; the deserialized Holiday supplies the
					// description and date for the messages.
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					Holiday holiday = (Holiday) Serialization.deserializedObject(avmData.getSerializedData());
					// cek errornya
					try {
						// Each checked row is cancelled on its own, with one dialog per row; a
						// DraritorException on one row does not stop the rows after it, and the error
						// label keeps only the last message.
						ReturnCode returnCode = engine.cancelHoliday(avmData);
						// On success the message names the command of the transaction type, the
						// module and the holiday description; on an error code it uses that code
						// with the holiday date.
						if (!returnCode.isError()) {
							// info sukses
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[]{
								TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, holiday.getHolidayDescription()}));
						} else {
							// info error
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, holiday.getHolidayDate()}));
						}
					} catch (DraritorException e) {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[]{}));
					}
				}
			}
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The value comes from the maps built by the three cancel buttons; a map without it would
		// make equals throw a NullPointerException.
		String action = (String) args.get(Action);
		
		if (action.equals(Create)) {
			createDeleteData(grdHolidayCreate);
			// Reloads from the engine after cancelling and then clears the select-all box, since
			// the rebuilt rows start with unticked checkboxes.
			refreshGridHoliday(TransactionType.CREATE_HOLIDAY, grdHolidayCreate, createModel);
			chkSelectAllCreate.setChecked(false);
		} else if (action.equals(Update)) {
			createDeleteData(grdHolidayEdit);
			refreshGridHoliday(TransactionType.UPDATE_HOLIDAY, grdHolidayEdit, editModel);
			chkSelectAllEdit.setChecked(false);
		} else if (action.equals(Delete)) {
			createDeleteData(grdHolidayDelete);
			refreshGridHoliday(TransactionType.DELETE_HOLIDAY, grdHolidayDelete, deleteModel);
			chkSelectAllDelete.setChecked(false);
		}
	}
	
	/**
	 * Only validates and asks for confirmation; the cancel itself runs later in confirmDialogDoYes
	 * when the user confirms.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		if (checkSelectedItem(grdHolidayCreate, errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if (checkSelectedItem(grdHolidayEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	public void onClick$btnDeleteDelete(Event e) throws Exception {
		if (checkSelectedItem(grdHolidayDelete, errEmptyDeleteSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Delete);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowRejected) winHolidaySettingsRejected.getParent();
		parent.setWinRejectedList(winHolidaySettingsRejected);
		
		// Each renderer is built around its own grid's select-all box, and renderers are set
		// before the models so rows are drawn with them.
		grdHolidayCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		grdHolidayEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
		grdHolidayDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));
		
		refreshGridHoliday(TransactionType.CREATE_HOLIDAY, grdHolidayCreate, createModel);
		refreshGridHoliday(TransactionType.UPDATE_HOLIDAY, grdHolidayEdit, editModel);
		refreshGridHoliday(TransactionType.DELETE_HOLIDAY, grdHolidayDelete, deleteModel);
	}
	
	private void refreshGridHoliday(TransactionType transactionType, Grid grid, SimpleListModel listModel) {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			// Only transactions rejected for this user as inputter and of the given type code are
			// fetched.
			UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			List<AVMApplicationData> resultList = avmEngine.getRejectedTransactions(inputterId, transactionType.getCode());
			ArrayList<AVMApplicationData> list = new ArrayList<AVMApplicationData>();
			for (AVMApplicationData data : resultList) {
				list.add(data);
			}
			listModel = new SimpleListModel(list);
			grid.setModel(listModel);
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Builds the arguments handed to the resubmit page, including the Holiday, the AVM data and
	 * the rejection remarks. codedisabled is false only for create transactions and true for
	 * update and delete.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Holiday holiday = (Holiday) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("holidayDate", holiday.getHolidayDate());
		args.put("holidayId", holiday.getHolidayId());
		args.put("holidayDescription", holiday.getHolidayDescription());
		args.put("holiday", holiday);
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_HOLIDAY) {
			args.put("codedisabled", false);
		} else {
			args.put("codedisabled", true);
		}
		return args;
	}
	
	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2222816341760674601L;
			
			@Override
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData) arg1);
			}
			
			@SuppressWarnings("unchecked")
			private void renderRow(final Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// Rows whose data is not a Holiday stay empty, with no checkbox, so the selection
				// and cancel helpers skip them.
				if (serializedData instanceof Holiday) {
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					// Stored so createDeleteData can read the transaction back when the row is
					// ticked.
					row.setValue(data);
					Holiday holiday = (Holiday) serializedData;
					// The name shown is the credential name looked up from the submitter id.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					Map<String, Object> args = getArgs(data);
					if (args != null) {
						args.put("rejectBy", rejectedBy);
						Checkbox chk = new Checkbox();
						// Added before any other child so it becomes the row's first child, which
						// every helper checks.
						chk.setParent(row);
						chk.addEventListener(Events.ON_CHECK,
								new SerializableEventListener() {
									private static final long serialVersionUID = -2343138837870673408L;
									
									public void onEvent(Event event) throws Exception {
										if (event.getName().equals(Events.ON_CHECK)) {
											// The grid is the row's grandparent (Rows, then Grid),
											// so the listener finds the right grid without
											// capturing it.
											Grid grid = (Grid) (row.getParent()).getParent();
											List<Row> rows = grid.getRows().getChildren();
											if (doCheckAll(rows)) {
												chkSelectAll.setChecked(true);
											} else {
												chkSelectAll.setChecked(false);
											}
										}
									}
								});
						
						// Create and update rows get a date link that opens the resubmit page;
						// delete rows show the date as plain text in the date-time format.
						if (TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_HOLIDAY) {
							createDataLink(holiday, ZUL_RESUBMIT_PAGE_NAME, args).setParent(row);
						} else {
							new Label(format.format(holiday.getHolidayDate())).setParent(row);
						}
						// Columns after the checkbox and date are remarks, the name found above
						// and the action time.
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						new Label(format.format(data.getActionTime())).setParent(row);
						
						// The AVM transaction id is kept in the row as a hidden label.
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}
			}
		};
	}
	
	private A createDataLink(final Holiday holiday, final String zulName, final Map<String, Object> args) {
		// The link text uses the date-only pattern, unlike the delete-row label.
		A link = new A(sdf.format(holiday.getHolidayDate()));
		link.addEventListener(Events.ON_CLICK,
				new SerializableEventListener() {
					
					private static final long serialVersionUID = 7217092865772525402L;
					
					@Override
					public void onEvent(Event arg0) throws Exception {
						String eventName = arg0.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Navigates with the args captured when the row was rendered, so the
							// page receives the data from the last grid refresh.
							navigateTo(ResourceHelper.getFoundationResource(zulName), args, winHolidaySettingsRejected);
						}
					}
				});
		return link;
	}
	
}
