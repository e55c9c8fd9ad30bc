/*
 * Lists the signed-in user's rejected sales create, update and delete transactions in three grids
 * and lets the user cancel the checked ones. refreshGrid fetches the rejected AVM records for the
 * three transaction codes. It keeps only those whose payload deserializes to Sales and gives each
 * grid a new list model. The renderers installed in doAfterCompose then draw each row with a
 * checkbox, a resubmit link or plain code, remarks, name, time and a hidden id. Cancel buttons
 * check the selection and open a confirm dialog tagged with an Action value. confirmDialogDoYes
 * then cancels the checked rows of the matching grid and reloads all three grids.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Citizenship;
import draritor.avantrade.foundation.model.constant.Gender;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SalesEngine;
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
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * Grids, error labels, list models and select-all boxes come in matched Create, Edit and Delete
 * triples, and each method takes or picks the member of a triple for one grid.
 */
public class FoundationSalesRejectedComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;

	private static Logger logger = LogManager.getLogger(FoundationSalesRejectedComposer.class);
	
	/* UI Attributes */
	private AbstractMainWindowRejected parent;
	
	/* ZK Attributes */
	private Window winFoundationSalesRejected;
	private Grid grdSalesCreate;
	private Grid grdSalesEdit;
	private Grid grdSalesDelete;
	/**
	 * Hidden at the start of each checkSelectedItem call and shown only when its grid has no
	 * checked row.
	 */
	private Label errEmptyCreateSelected;
	private Label errEmptyEditSelected;
	private Label errEmptyDeleteSelected;
	/**
	 * Replaced with fresh models on every refreshGrid, so they hold only the last loaded records.
	 */
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;
	/**
	 * Checking one sets every row checkbox in its grid; the row listeners set it back to checked
	 * or unchecked whenever a row checkbox changes.
	 */
	private Checkbox chkSelectAllCreate;
	private Checkbox chkSelectAllEdit;
	private Checkbox chkSelectAllDelete;
	
	/**
	 * Resource key resolved through ResourceHelper when a row's sales-code link is clicked.
	 */
	private static final String  ZUL_RESUBMIT_PAGE_NAME = "zul.commonSalesResubmit";
	/**
	 * Bean names looked up in the application context by createDeleteData and getArgs.
	 */
	private static final String ENGINE_ID = "salesEngine";
	private static final String REFERENCE_LOOKUP_ENGINE_ID = "ReferenceLookupEngine";
	/**
	 * Key under which getArgs stores the whole AVM record, so the resubmit page receives the
	 * rejected transaction itself.
	 */
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Sales";
	/**
	 * Formats each row's action time in renderRow, using the pattern from FormatterUtil.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	/**
	 * Key and values of the confirm-dialog args map; the button puts one value in, and
	 * confirmDialogDoYes matches it with equals to pick the grid.
	 */
	private static final String Action = "Action";
	private static final String Create = "Create";
	private static final String Update = "Update";
	private static final String Delete = "Delete";
	
	/**
	 * Cancels every checked row of the grid, one engine call and one dialog per row. Only rows
	 * whose first child is a Checkbox are considered, and renderRow adds one only for Sales
	 * payloads. A DraritorException on one row opens the notify page and the loop goes on with the
	 * next row.
	 */
	private void createDeleteData(Grid grid) {
		// Rows rendered for non-Sales payloads have no checkbox, so the instanceof test below
		// skips them.
		List<Row> listRows = grid.getRows().getChildren();
		SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		for (int i = 0; i < listRows.size(); i++) {
			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				if (chk.isChecked()) {
					// Row value was set to the AVM record in renderRow, only for rows that also
					// got a checkbox.
					AVMApplicationData avmData = (AVMApplicationData) row.getValue();
					// Payload is deserialized here only to put the sales code into the result
					// messages.
					Sales sales = (Sales) Serialization.deserializedObject(avmData.getSerializedData());
					try {
						// Failures arrive two ways: an error ReturnCode gives an error dialog with
						// module and code, while a thrown DraritorException opens the notify page.
						ReturnCode returnCode = engine.cancelSales(avmData);
						if (!returnCode.isError()) {
							showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, sales.getSalesCode()}));
						} else {
							showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME,sales.getSalesCode()}));
						}
					} catch (DraritorException e) {
						Map<String, Object> args = new HashMap<String, Object>();
						args.put("title", CommonFns.getLabel("msg.common.systemerror"));
						args.put("Notification", MessageHelper.getMessage(e.getCode(),
								new Object[] {}));
						// Notify page is opened on the composer's own window, once for each row
						// that throws.
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
								args, winFoundationSalesRejected);
					}
				}
			}
		}
	}
	
	/**
	 * Each select-all handler passes its own grid, and the doChecked method reads the matching
	 * select-all box.
	 */
	public void onCheck$chkSelectAllCreate(Event e) throws Exception {
		doCheckedCreate(grdSalesCreate);
	}

	public void onCheck$chkSelectAllEdit(Event e) throws Exception {
		doCheckedEdit(grdSalesEdit);
	}
	
	public void onCheck$chkSelectAllDelete(Event e) throws Exception {
		doCheckedDelete(grdSalesDelete);
	}
	
	/**
	 * Returns true at the first checked row checkbox; with no rows, or none checked, it shows the
	 * error label and returns false.
	 */
	private boolean checkSelectedItem(Grid grid, Label errLabel) {
		errLabel.setVisible(false);
		
		List<Row> rows = grid.getRows().getChildren();
		
		for(Row row: rows) {
			Component comp = row.getFirstChild();
			if (comp instanceof Checkbox) {
				Checkbox checkbox = (Checkbox)comp;
				if (checkbox.isChecked()) {
					return true;
				}
			}
		}
		
		errLabel.setVisible(true);
		return false;
	}

	/**
	 * Copies the state of the Create select-all box onto every row checkbox of the grid; rows
	 * without a checkbox are left alone.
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
	 * Same as doCheckedCreate, but driven by the Edit select-all box.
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
	
	/**
	 * Same as doCheckedCreate, but driven by the Delete select-all box.
	 */
	private void doCheckedDelete(Grid grid) {
		if (chkSelectAllDelete.isChecked()) {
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
		
	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.CommonComposer#confirmDialogDoYes(java.util.Map)
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Value comes from the map built by one of the three cancel buttons; a value matching none
		// of them cancels nothing but still refreshes.
		String action = (String) args.get(Action);
		if (action.equals(Create)) {
			createDeleteData(grdSalesCreate);
		} else if (action.equals(Update)) {
			createDeleteData(grdSalesEdit);
		} else if (action.equals(Delete)) {
			createDeleteData(grdSalesDelete);
		}
		// Reloads all three grids, not only the one acted on.
		refreshGrid();
	}

	/**
	 * Only the Action value travels with the confirmation; the checked rows are read again from
	 * the grid when the user confirms.
	 */
	public void onClick$btnDeleteCreate(Event e) throws Exception {
		if (checkSelectedItem(grdSalesCreate, errEmptyCreateSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Create);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	public void onClick$btnDeleteEdit(Event e) throws Exception {
		if (checkSelectedItem(grdSalesEdit, errEmptyEditSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Update);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	public void onClick$btnDeleteDelete(Event e) throws Exception {
		if (checkSelectedItem(grdSalesDelete, errEmptyDeleteSelected)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Delete);
			showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), map);
		}
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowRejected, or the cast fails; this
		// window is registered with it as the rejected list.
		parent = (AbstractMainWindowRejected)winFoundationSalesRejected.getParent();
		parent.setWinRejectedList(winFoundationSalesRejected);
		
		// Each renderer is bound to its own grid's select-all box so row listeners update the
		// right one.
		grdSalesCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
		grdSalesEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
		grdSalesDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));
		
		// First load of all three grids once the fields are in place.
		refreshGrid();
	}
	
	private void refreshGrid() {
		// All three queries use the authenticated principal's user id, one per sales transaction
		// code.
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		try {
			List<AVMApplicationData> resultList1 = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_SALES.getCode());
			List<AVMApplicationData> resultList2 = avmEngine.getRejectedTransactions(inputterId, TransactionType.UPDATE_SALES.getCode());
			List<AVMApplicationData> resultList3 = avmEngine.getRejectedTransactions(inputterId, TransactionType.DELETE_SALES.getCode());
			// Results are merged and then split again by trxType and payload type. For example, an
			// UPDATE_SALES record whose payload is not Sales lands in no list.
			resultList1.addAll(resultList2);
			resultList1.addAll(resultList3);
			
			List<AVMApplicationData> createList = new ArrayList<>();
			List<AVMApplicationData> editList = new ArrayList<>();
			List<AVMApplicationData> deleteList = new ArrayList<>();
			for (AVMApplicationData data : resultList1) {
				int tType = data.getTrxType();
				// Payloads are deserialized here only for the type test; renderRow and getArgs
				// deserialize them again.
				if (tType == TransactionType.CREATE_SALES.getCode() && ((Serialization.deserializedObject(data.getSerializedData())) instanceof Sales)) {
					createList.add(data);
				}
				else if (tType == TransactionType.UPDATE_SALES.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof Sales)) {
					editList.add(data);
				}
				else if (tType == TransactionType.DELETE_SALES.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof Sales)) {
					deleteList.add(data);
				}
			}
			// Setting a model makes each grid render its rows through the renderer installed in
			// doAfterCompose.
			createModel = new SimpleListModel(createList);
			editModel = new SimpleListModel(editList);
			deleteModel = new SimpleListModel(deleteList);
			grdSalesCreate.setModel(createModel);
			grdSalesEdit.setModel(editModel);
			grdSalesDelete.setModel(deleteModel);
		} catch (DraritorException ex) {
			// On a DraritorException, the error is only logged and the grids keep their earlier
			// models.
			logger.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Builds the argument map for the resubmit page, keyed by that page's field names; the cast
	 * assumes a Sales payload, which renderRow checks before calling.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Sales sales = (Sales)serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		// additional args for resubmit to create page
		args.put("txtSalesCode", sales.getSalesCode());
		args.put("txtSalesName", sales.getSalesName());
		args.put("txtMiddleName", sales.getMiddleName());
		args.put("txtLastName", sales.getLastName());
		args.put("salesLevel", sales.getSalesLevel());
		List<SalesSupervisor> salesSupervisors = sales.getSalesSupervisors();
		SalesSupervisor spv1 = null;
		SalesSupervisor spv2 = null;
		SalesSupervisor spv3 = null;
		Sales spvs1 = null;
		Sales spvs2 = null;
		Sales spvs3 = null;
		// Supervisors are matched by seq 1, 2 or 3, and each is looked up by id to get its name.
		// Other seq values are skipped, a repeated seq overwrites the earlier keys, and a null
		// list adds no spv keys.
		if (salesSupervisors != null) {
			SalesEngine engine = (SalesEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);

			for (SalesSupervisor salesSupervisor : salesSupervisors) {
				if (salesSupervisor.getSeq().longValue() == 3) {
					spv3 = salesSupervisor;
					spvs3 = engine.getSalesObjectById(spv3.getSupervisorSalesId());
					args.put("spv3", spvs3);
					args.put("cmbSalesSupervisor3Value", spvs3.getSalesName());
					args.put("spvSeq3", spv3.getSeq());
				}
				if (salesSupervisor.getSeq().longValue() == 2) {
					spv2 = salesSupervisor;
					spvs2 = engine.getSalesObjectById(spv2.getSupervisorSalesId());
					args.put("spv2", spvs2);
					args.put("cmbSalesSupervisor2Value", spvs2.getSalesName());
					args.put("spvSeq2", spv2.getSeq());
				}
				if (salesSupervisor.getSeq().longValue() == 1) {
					spv1 = salesSupervisor;
					spvs1 = engine.getSalesObjectById(spv1.getSupervisorSalesId());
					args.put("spv1", spvs1);
					args.put("cmbSalesSupervisor1Value", spvs1.getSalesName());
					args.put("spvSeq1", spv1.getSeq());
				}
			}
		}
		
		args.put("referralInfo", sales.getReferralInfo());
		args.put("outsourceAgentValue", sales.getOutsourceAgent());
		args.put("salesAgentId", sales.getAgent());
		
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(REFERENCE_LOOKUP_ENGINE_ID);
		// Branch is looked up by the sales branch id, and its id, code and name are passed
		// separately.
		Branch branch = engineRef.getBranchById(sales.getBranchId());
		args.put("branchId", branch.getBranchId());
		args.put("branchCode", branch.getBranchCode());
		args.put("branchName", branch.getBranchName());
		
		// Gender, citizenship and WAPERD status codes are turned into display values through their
		// enum lookups.
		args.put("lblGender", Gender.getGender(sales.getGender()).getValue());
		args.put("lblBirthPlace", sales.getBirthPlace());
		args.put("lblBirthDate", sales.getBirthDate());
		args.put("lblNPWP", sales.getNpwp());
		args.put("lblCitizenship", Citizenship.getCitizenship(sales.getCitizenship()).getValue());
		args.put("lblWaperdTypeCode", sales.getWaperdTypeCodeValue());
		args.put("lblEducationalBackground", sales.getEducationalBackgroundValue());
		args.put("lblWaperdStatusCode", Status.getStatus(sales.getWaperdStatusCode()).getLabel());
		
		List<SalesAddress> salesAddresses = sales.getSalesAddresses();
		// First address fills the L-prefixed fields plus phone, mobile and email; a second one, if
		// present, fills the H-prefixed fields; any further addresses are ignored.
		if (salesAddresses != null && salesAddresses.size()>0) {
			SalesAddress sa = salesAddresses.get(0);
			args.put("txtLadrLine1", sa.getLine1());
			args.put("txtLadrLine2", sa.getLine2());
			args.put("txtLadrLine3", sa.getLine3());
			args.put("txtLadrLine4", sa.getLine4());
			args.put("cmbLadrCountryValue", sa.getCountryValue());
			args.put("cmbLadrProvinceValue", sa.getProvinceValue());
			args.put("cmbLadrCityValue", sa.getCityValue());
			args.put("txtLadrPostalCode", sa.getPostalCode());
			
			args.put("txtPhoneNo", sa.getPhoneNo());
			args.put("txtMobileNo", sa.getMobilePhoneNo());
			args.put("txtEmail", sa.getEmailAddress());
			
			if (salesAddresses.size()>1) {
				sa = salesAddresses.get(1);
				args.put("txtHadrLine1", sa.getLine1());
				args.put("txtHadrLine2", sa.getLine2());
				args.put("txtHadrLine3", sa.getLine3());
				args.put("txtHadrLine4", sa.getLine4());
				args.put("cmbHadrCountryValue", sa.getCountryValue());
				args.put("cmbHadrProvinceValue", sa.getProvinceValue());
				args.put("cmbHadrCityValue", sa.getCityValue());
				args.put("txtHadrPostalCode", sa.getPostalCode());
			}
		}
		
		args.put("salesIds", sales.getCustomerIds());
		// reference for update and delete trx
		args.put("salesId", sales.getSalesId());
		// additional args for rejected list
		args.put(AVM_DATA, data);
		args.put("rejectionNote", data.getRemarks());
		// Only CREATE_SALES leaves the code editable on the resubmit page; update and delete
		// records get codedisabled true.
		if ( TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_SALES) {
			args.put("codedisabled", false);
		}
		else {
			args.put("codedisabled", true);
		}
		
		return args;
	}
	
	/**
	 * True when no row checkbox is unchecked; rows without a checkbox are ignored, so an empty
	 * list also yields true.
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
	 * Returns a renderer whose row listeners keep the given select-all box in step with the rows
	 * of whichever grid uses it.
	 */
	private SerializableRowRenderer getRowRenderer(final Checkbox chkSelectAll) {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 9028711247561669832L;

			@Override
			public void render(Row arg0, Object arg1) throws Exception {
				renderRow(arg0, (AVMApplicationData)arg1);
			}
			
			// A non-Sales payload leaves the row empty and without a value, so selection and
			// cancel methods skip it.
			private void renderRow(final Row row, AVMApplicationData data) throws Exception {
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Sales) {
					row.setValue(data);
					Sales sales = (Sales) serializedData;
					CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
					// Credential name of the record's submitter id is shown in the row and added
					// to the resubmit args as rejectBy.
					String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();
					Map<String, Object> args = getArgs(data);
					if(args != null) {
						args.put("rejectBy", rejectedBy);
						Checkbox chk = new Checkbox();
						// Checkbox must be the row's first child, since every selection method
						// looks only at getFirstChild.
						chk.setParent(row);
						chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
							private static final long serialVersionUID = 8212115423415783166L;

							@Override
							public void onEvent(Event event) throws Exception {
								if (event.getName().equals(Events.ON_CHECK)) {
									// Walks from the row through the Rows container to its Grid,
									// so all rows of that grid are rechecked.
									Grid grid = (Grid) row.getParent().getParent();
									List<Row> rows = grid.getRows().getChildren();
									if (doCheckAll(rows)) {
										chkSelectAll.setChecked(true);
									} else {
										chkSelectAll.setChecked(false);
									}
								}
							}
						});
						
						// Delete records get only their sales code as plain text, with no resubmit
						// link.
						if (  TransactionType.fromInt(data.getTrxType()) != TransactionType.DELETE_SALES ) {
							A link1 = createDataLink(sales, ZUL_RESUBMIT_PAGE_NAME, args);
							link1.setParent(row);
						}
						else {
							new Label(sales.getSalesCode()).setParent(row);
						}
						
						new Label(data.getRemarks()).setParent(row);
						new Label(rejectedBy).setParent(row);
						
						new Label(format.format(data.getActionTime())).setParent(row);
						
						// hidden field
						Label lbl = new Label(data.getAvmTrxId().toString());
						lbl.setParent(row);
						lbl.setVisible(false);
					}
				}
			}
		};
	}
	
	/**
	 * Link text is the sales code; the args map is captured at render time, so the resubmit page
	 * gets the values from the last refresh.
	 */
	private A createDataLink(final Sales sales, final String zulName, final Map<String, Object> args){
		A link=new A(sales.getSalesCode());
		link.addEventListener("onClick", new SerializableEventListener() {
			private static final long serialVersionUID = -3895016589515244614L;

			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();
				if(eventName.equals(Events.ON_CLICK)){
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winFoundationSalesRejected);
				}
			}
		});
		return link;
	}
	

}
