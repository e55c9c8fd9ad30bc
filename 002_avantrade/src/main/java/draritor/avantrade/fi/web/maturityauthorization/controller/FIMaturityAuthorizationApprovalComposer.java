/*
 * Lists the FI maturity settlement requests and reject-settlement requests that wait for the
 * logged-in approver, in two paged grids, and lets the approver tick rows, type notes, and then
 * approve or reject them. The full lists come from AVMEngine once, in show(); each grid's model
 * then holds only the current page slice, rebuilt by the paging listeners along with a face-value
 * total for that page. The row renderers unpack each record into a Transaction and give its
 * checkbox, note box and error label ids built from the transaction id. The validators look those
 * components up again by id, while the confirm handler reads each row's first child and stored
 * value. Each button first validates, then opens a confirm dialog carrying an Action key, and
 * confirmDialogDoYes sends the ticked transactions to SettlementEngine and goes to a notify page
 * or shows the error.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * The component fields below are never assigned in this class yet are used directly, so they rely
 * on being wired from the page by matching ids; the onClick$ and onCheck$ methods follow the same
 * id naming for button and checkbox events.
 */
public class FIMaturityAuthorizationApprovalComposer extends CommonComposer {
	
	private static final long serialVersionUID = -4365556622699251224L;
	private static final Logger log = LogManager.getLogger(FIMaturityAuthorizationApprovalComposer.class);
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateTimeFormat();
	private static final String TXT_NOTE_ID = "txtNote";
	private static final String LBL_ERR_MSG_ID = "errMsg";
	private static final String TXT_NOTE_STYLE = "word-wrap:break-word;";
	private static final int TXT_NOTE_MAX_LENGTH = 255;
	private static final String TXT_NOTE_SIZE = "90px";
	private static final String VBOX_SIZE = "99%";
	/**
	 * Formats each row's action time with the date-time pattern from FormatterUtil; it is one
	 * instance per composer.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
	/**
	 * A resource key, not a page path: createDataLink resolves it through
	 * ResourceHelper.getFiResource before navigating.
	 */
	private static final String zulName = "zul.fiSettlementMaturityApprovalDetail";
	/**
	 * Shared by every instance; formats both per-row face values and the page totals with the
	 * pattern under the FI resource key format.decimal.nom.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.nom"));
	
	// ---------***Result List Section***--------- //
	private ListModelList modelList;
	/**
	 * Grid for settlement requests; modelList holds only the rows of its current page and is
	 * replaced on every page change.
	 */
	private Grid grdResult;

	// ---------***Reject Detail Section***--------- //
	private ListModelList rejectModelList;
	/**
	 * Grid for reject-settlement requests, paired with rejectModelList in the same way as
	 * grdResult and modelList.
	 */
	private Grid grdReject;
	/**
	 * errCommonError carries selection messages from doValidateChekedItem and engine errors from
	 * confirmDialogDoYes; errEmptySelected is driven only by doValidateCheckbox.
	 */
	private Label errCommonError, errEmptySelected;
	private Checkbox chkSelectAllSettlement, chkSelectAllCancel;
	/**
	 * These labels show the sum of face values for the page on screen, not for the whole list.
	 */
	private Label lblTotalFaceValueSettlement, lblTotalFaceValueCancel;
	private Window winFIMaturityAuthorizationApproval;

	/**
	 * The window's parent, cast at compose time; its create zul is handed to the notify page after
	 * a successful action.
	 */
	private AbstractMainWindowApproval parent;
	/**
	 * Running sums for the visible page only; show() and the refresh methods reset them to zero
	 * before adding.
	 */
	private BigDecimal totalFaceValueSettlement = BigDecimal.ZERO;
	private BigDecimal totalFaceValueCancel = BigDecimal.ZERO;
	/**
	 * Row numbers for the second column; each rendered row increments the matching counter before
	 * its label is built.
	 */
	private int indexCancel;
	private int indexSettlement;
	/**
	 * Key of the map given to showConfirmDialog; its value, one of the four strings below, picks
	 * the branch in confirmDialogDoYes.
	 */
	private static final String Action = "Action";
	private static final String ApproveSettle	= "ApproveSettle";
	private static final String RejectSettle	= "RejectSettle";
	private static final String ApproveReject	= "ApproveReject";
	private static final String RejectReject	= "RejectReject";
	
	private Paging pagingSettle;
	/**
	 * offsetSettle is the index of the first row on the current page, computed as page number
	 * times limitSettle.
	 */
	private int offsetSettle;
    private int limitSettle;
    /**
     * The full pending list kept for paging; each page change slices it again rather than asking
     * AVMEngine.
     */
    private List<AVMApplicationData> settlementList;
    private Paging pagingCancel;
	private int offsetCancel;
    private int limitCancel;
    private List<AVMApplicationData> cancelList;

    /**
     * Key under which the clicked row's AVM record is passed to the detail page.
     */
    private String AVM_DATA = "AVMData";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFIMaturityAuthorizationApproval.getParent();
		// Registers this window as the parent's summary window before loading the lists.
		parent.setWinSummary(winFIMaturityAuthorizationApproval);
		show();
	}

	/**
	 * Loads both pending lists and sets up paging and page totals. A DraritorException from the
	 * lookups is only logged, so the grids are left without a model and the screen shows empty.
	 */
	private void show() {
		try {

			// The approver's user id selects which pending records AVMEngine returns for each
			// transaction type.
			UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			settlementList = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId,
					TransactionType.CREATE_FI_MATURITY_SETTLEMENT.getCode());
			cancelList = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId,
					TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT.getCode());

			//PREPARE PAGING CONFIG
			int limit = this.getRecordSize();
			this.limitSettle = limit;
			this.offsetSettle = 0;
			// Total size is set from the full list so the paging bar counts pages, while the grid
			// only ever gets one page of rows.
			this.pagingSettle.setTotalSize(settlementList.size());
			this.pagingSettle.setPageSize(this.limitSettle);
			this.pagingSettle.setActivePage(0);
			this.pagingSettle.setDetailed(true);
			this.pagingSettle.addEventListener("onPaging", new OnPagingEventListenerSettle());

			this.limitCancel = limit;
			this.offsetCancel = 0;
			this.pagingCancel.setTotalSize(cancelList.size());
			this.pagingCancel.setPageSize(this.limitCancel);
			this.pagingCancel.setActivePage(0);
			this.pagingCancel.setDetailed(true);
			this.pagingCancel.addEventListener("onPaging", new OnPagingEventListenerCancel());

			// Reset before summing so a repeated call does not add to earlier totals.
			totalFaceValueSettlement = BigDecimal.ZERO;
			totalFaceValueCancel     = BigDecimal.ZERO;
			List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
			if (settlementList != null && settlementList.size()>0) {
				// Takes rows from the offset up to offset plus limit, stopping at the list end;
				// with limit 10 and 23 records the first page covers indexes 0 to 9 and the last
				// page, at offset 20, covers 20 to 22.
				for (int i = this.offsetSettle; i < this.offsetSettle+this.limitSettle && i<settlementList.size(); i++) {
					displayedSettleTrx.add(settlementList.get(i));

					Object obj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
					// Records that do not deserialize to a Transaction are still placed in the
					// page but add nothing to the total.
					if (obj instanceof Transaction) {
						Transaction transaction = (Transaction) obj;
						totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
					}
				}
			}

			List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
			if (cancelList != null && cancelList.size()>0) {
				for (int i = this.offsetCancel; i < this.offsetCancel+this.limitCancel && i<cancelList.size(); i++) {
					displayedCancelTrx.add(cancelList.get(i));

					Object obj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
					if (obj instanceof Transaction) {
						Transaction transaction = (Transaction) obj;
						totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
					}
				}
			}
			
			lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
			lblTotalFaceValueCancel.setValue(numberFormatDecimal.format(totalFaceValueCancel));

			// A fresh model wraps the slice; the renderer set just after it builds each row's
			// components.
			modelList = new ListModelList(displayedSettleTrx);
			grdResult.setModel(modelList);
			grdResult.setRowRenderer(createGridRowRenderer());

			rejectModelList = new ListModelList(displayedCancelTrx);
			grdReject.setModel(rejectModelList);
			grdReject.setRowRenderer(createGridCancelRowRenderer());
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Builds one settlement row per AVM record; the ids given here are how the validators and the
	 * confirm step find a row's checkbox, note and error label later.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2945999729228898670L;
			@Override
			public void render(Row row, final Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
				
			}
			
			private void renderRow(Row row, final AVMApplicationData data) throws DraritorException {
					
				// Each render deserializes the record again; nothing is cached between the
				// renderer, the link and the validators.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
					
				// Storing the record on the row lets confirmDialogDoYes get the transaction back
				// from the row itself.
				row.setValue(data);
					
				// Only Transaction payloads get cells; any other payload leaves the row empty.
				if (serializedData instanceof Transaction) {
					final Transaction transaction = (Transaction) serializedData;
					// The checkbox must be the row's first child, because doCheckAll, the
					// select-all handlers and confirmDialogDoYes all read row.getFirstChild().
					Checkbox chk = new Checkbox();
					// The transaction id string is the checkbox id; getFellowIfAny searches the ID
					// space around the grid, so the same id is used there for lookups.
					chk.setId(transaction.getTrxId().toString());
					chk.setParent(row);
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
						private static final long serialVersionUID = -4735590323062422587L;
						@Override
						public void onEvent(Event event) throws Exception {
							// Keeps the header select-all box in step: it is ticked only when
							// every checkbox on the current page is ticked.
							if (event.getName().equals(Events.ON_CHECK)) {
								List<Row> rows = grdResult.getRows().getChildren();
								if (doCheckAll(rows)) {
									chkSelectAllSettlement.setChecked(true);
								} else {
									chkSelectAllSettlement.setChecked(false);
								}
							}
						}
					});
						
					// The counter is incremented before the label is made, so the first rendered
					// row shows 1.
					new Label((++indexSettlement)+"").setParent(row);
					// The contract-number link opens the detail page for this record.
					createDataLink(data).setParent(row);

					// Each row does its own customer and product lookup through the reference
					// engine bean.
					Customer customer = getCustomerById(transaction.getCustomerId());
					Product product = getProductById(transaction.getProductId());
					
					// Cells follow in this order: CIF, customer name, product name, face value,
					// last approver, action time, then the note box.
					new Label(customer.getCifBank()).setParent(row);
					new Label(customer.getCustomerName()).setParent(row);
					new Label(product.getProductName()).setParent(row);
					new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
					new Label(transaction.getLastApprovedBy()).setParent(row);
					new Label(sdf.format(data.getActionTime())).setParent(row);
					
					Vbox hbx = new Vbox();
					hbx.setWidth(VBOX_SIZE);
					hbx.setParent(row);
					
					// The note box holds the rejection reason, up to 255 characters over four text
					// rows.
					Textbox txtNote = new Textbox();
					txtNote.setMaxlength(TXT_NOTE_MAX_LENGTH);
					txtNote.setStyle(TXT_NOTE_STYLE);
					txtNote.setWidth(TXT_NOTE_SIZE);
					// The note id is the txtNote prefix plus the transaction id, which is how the
					// reject validators and the reject branch of confirmDialogDoYes find it.
					txtNote.setId(TXT_NOTE_ID + transaction.getTrxId().toString());
					txtNote.setMultiline(true);
					txtNote.setRows(4);
					txtNote.setCols(10);
					txtNote.setParent(hbx);
					
					// Starts hidden; the validators pass it with the note box to
					// ComponentValidation.isEmptyTextbox when a ticked row is checked.
					Label errMsg = new Label(Labels.getLabel("msg.fi.settlement.rejectionnoteempty"));
					errMsg.setId(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
					errMsg.setStyle("color:red");
					errMsg.setParent(hbx);
					errMsg.setVisible(false);
					hbx.setParent(row);
				}
			}
		};
	}
	
	/**
	 * Same row layout as createGridRowRenderer, but for reject-settlement records; it differs only
	 * in the grid scanned on check, the select-all box and the row counter.
	 */
	protected SerializableRowRenderer createGridCancelRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4563207995771783473L;
			@Override
			public void render(Row row, final Object data) throws Exception {
				renderRow(row, (AVMApplicationData) data);
				
			}
			
			private void renderRow(Row row, final AVMApplicationData data) throws DraritorException {
					
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
					
				row.setValue(data);
					
				if (serializedData instanceof Transaction) {
					final Transaction transaction = (Transaction) serializedData;
					Checkbox chk = new Checkbox();
					chk.setId(transaction.getTrxId().toString());
					chk.setParent(row);
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
						private static final long serialVersionUID = -6151865225765651614L;
						@Override
						public void onEvent(Event event) throws Exception {
							if (event.getName().equals(Events.ON_CHECK)) {
								// Scans the reject grid's rows on the current page to decide the
								// state of chkSelectAllCancel.
								List<Row> rows = grdReject.getRows().getChildren();
								if (doCheckAll(rows)) {
									chkSelectAllCancel.setChecked(true);
								} else {
									chkSelectAllCancel.setChecked(false);
								}
							}
						}
					});
						
					new Label((++indexCancel)+"").setParent(row);
					createDataLink(data).setParent(row);

					Customer customer = getCustomerById(transaction.getCustomerId());
					Product product = getProductById(transaction.getProductId());
					
					new Label(customer.getCifBank()).setParent(row);
					new Label(customer.getCustomerName()).setParent(row);
					new Label(product.getProductName()).setParent(row);
					new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
					new Label(transaction.getLastApprovedBy()).setParent(row);
					new Label(sdf.format(data.getActionTime())).setParent(row);
					
					Vbox hbx = new Vbox();
					hbx.setWidth(VBOX_SIZE);
					hbx.setParent(row);
					
					Textbox txtNote = new Textbox();
					txtNote.setMaxlength(TXT_NOTE_MAX_LENGTH);
					txtNote.setStyle(TXT_NOTE_STYLE);
					txtNote.setWidth(TXT_NOTE_SIZE);
					txtNote.setId(TXT_NOTE_ID + transaction.getTrxId().toString());
					txtNote.setMultiline(true);
					txtNote.setRows(4);
					txtNote.setCols(10);
					txtNote.setParent(hbx);
					
					Label errMsg = new Label(Labels.getLabel("msg.fi.settlement.rejectionnoteempty"));
					errMsg.setId(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
					errMsg.setStyle("color:red");
					errMsg.setParent(hbx);
					errMsg.setVisible(false);
					hbx.setParent(row);
				}
			}
		};
	}
	
	/**
	 * Goes to the approval confirm page only when at least one settlement row on the current page
	 * is ticked; nothing happens otherwise.
	 */
	public void onClick$btnApprove(){
		if(doValidate()){
			navigateTo(ResourceHelper.getFiResource("zul.fiSettlementMaturityApprovalConfirm"), getArgs(), winFIMaturityAuthorizationApproval);
		}
	}
	
	/**
	 * Passes the ticked settlement records under the key avmList.
	 */
	private Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		List<AVMApplicationData> avmDataList = getSelectedAVMDataList();
	
		args.put("avmList", avmDataList);
		return args;
	}
	
	/**
	 * Walks only the current page's model and assumes each record deserializes to a Transaction,
	 * since the cast has no type check.
	 */
	private List<AVMApplicationData> getSelectedAVMDataList() {
		List<AVMApplicationData> avmDataList = new ArrayList<AVMApplicationData>();
		for (Object object : modelList) {
			AVMApplicationData data = (AVMApplicationData) object;
			Object serializedData = Serialization.deserializedObject(data.getSerializedData());
			Transaction transaction = (Transaction) serializedData;
			
			// A row with no checkbox found under its id is skipped rather than counted as unticked
			// or failing.
			Checkbox chk = (Checkbox) grdResult.getFellowIfAny(transaction.getTrxId().toString());
			if (chk!=null) {
				if (chk.isChecked()) {
					avmDataList.add(data);
				}
			}
		}
		return avmDataList;
	}
	
	/**
	 * Returns true if any settlement checkbox on the current page is ticked; unlike
	 * doValidateChekedItem it changes no error label.
	 */
	public boolean doValidate(){
		boolean isAnySelected = false;
		for (Object object : modelList) {
			AVMApplicationData data = (AVMApplicationData) object;
			Object serializedData = Serialization.deserializedObject(data.getSerializedData());
			Transaction transaction = (Transaction) serializedData;
			
			Checkbox chk = (Checkbox) grdResult.getFellowIfAny(transaction.getTrxId().toString());
			if (chk!=null) {
				if (chk.isChecked()) {
					isAnySelected = true;
				}
			}
		}
		log.debug("doValidate : " + isAnySelected);
		return isAnySelected;
	}
	
	/**
	 * Returns a link labelled with the contract number; a record whose payload is not a
	 * Transaction gets an empty link with no click action.
	 */
	private A createDataLink(AVMApplicationData data) {
		A link = new A();
			
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
			
		if (serializedData instanceof Transaction) {
			final Transaction transaction = (Transaction) serializedData;
				
			link.setLabel(transaction.getContractNo());
			link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
				private static final long serialVersionUID = 6609162792972226830L;
				@Override
				public void onEvent(Event event) throws Exception {
					// On click, opens the detail page with the transaction, the AVM record and the
					// name of the composer class that should drive it.
					if (event.getName().equals("onClick")) {
						Map<String, Object> args = new HashMap<String, Object>();
						args.put("transaction", transaction);
						args.put(AVM_DATA, data);
						
						// The settlement type selects the settle composer; every other type,
						// including reject-settlement, selects the reject composer.
						if (data.getTrxType() == TransactionType.CREATE_FI_MATURITY_SETTLEMENT.getCode()) {
	                        args.put("composer", ResourceHelper.getFiResource("class.FIMaturityAuthorizationApprovalSettleComposer"));
                        } else {
                        	args.put("composer", ResourceHelper.getFiResource("class.FIMaturityAuthorizationApprovalRejectComposer"));
                        }
						
						navigateTo(ResourceHelper.getFiResource(zulName), args, winFIMaturityAuthorizationApproval);
					}
				}
			});
		}

		return link;
	}

	/**
	 * Approving settlements only needs one ticked row on the page; the real work happens after the
	 * user confirms.
	 */
	public void onClick$btnApproveSettle() {
		log.debug("onClick$btnApproveSettle");
		if (doValidateChekedItem(grdResult, modelList)) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, ApproveSettle);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
		}
	}

	public void onClick$btnRejectSettle() {
		log.debug("onClick$btnRejectSettle");
		// The && means notes are checked only when something is ticked, so missing-note errors
		// never appear alongside the no-selection error.
		if (doValidateChekedItem(grdResult, modelList) && doValidateEmptyNote(grdResult, modelList)) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, RejectSettle);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	public void onClick$btnApproveReject() {
		log.debug("onClick$btnApproveReject");
		// Same as btnApproveSettle but for the reject-settlement grid, sending ApproveReject to
		// the confirm step.
		if (doValidateChekedItem(grdReject, rejectModelList)) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, ApproveReject);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
		}
	}

	public void onClick$btnRejectReject() {
		log.debug("onClick$btnRejectReject");
		// Rejecting a reject-settlement request also needs a non-empty note on each ticked row.
		if (doValidateChekedItem(grdReject, rejectModelList) && doValidateEmptyNote(grdReject, rejectModelList)) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, RejectReject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	/**
	 * Scans the page's model for any ticked checkbox in the given grid; it sets the error text on
	 * every call and shows it only when nothing is ticked, so a later valid call hides it again.
	 */
	private boolean doValidateChekedItem(Grid grid, ListModelList listModelList) {
		boolean isAnySelected = false;
		
		for (Object object : listModelList) {
			AVMApplicationData data = (AVMApplicationData) object;
			Object serializedData = Serialization.deserializedObject(data.getSerializedData());
			Transaction transaction = (Transaction) serializedData;
			
			Checkbox chk = (Checkbox) grid.getFellowIfAny(transaction.getTrxId().toString());
			if (chk!=null) {
				if (chk.isChecked()) {
					isAnySelected = true;
				}
			}
		}
		
		errCommonError.setValue("there is no selected transaction");
		errCommonError.setVisible(!isAnySelected);
			
		log.debug("doValidate : " + isAnySelected);
		return isAnySelected;
	}
	
	/**
	 * Hides every row's error label first, then checks each ticked row's note; the loop does not
	 * stop at the first empty note, so every empty one gets its error shown before false is
	 * returned.
	 */
	private boolean doValidateEmptyNote(Grid grid, ListModelList listModelList) {
		boolean flag = true;
		for (Object object : listModelList) {
			AVMApplicationData data = (AVMApplicationData) object;
			Object serializedData = Serialization.deserializedObject(data.getSerializedData());
			Transaction transaction = (Transaction) serializedData;
			
			Checkbox chk = (Checkbox) grid.getFellowIfAny(transaction.getTrxId().toString());
			Label errLabel = (Label) grid.getFellowIfAny(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
			
			// Assumes each row has an error label under its id, since the label is used without a
			// null check.
			errLabel.setVisible(false);
			
			if (chk!=null) {
				if (chk.isChecked()) {
					Textbox txtNote = (Textbox) grid.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
					if (ComponentValidation.isEmptyTextbox(txtNote, errLabel)) {
						flag=false;
					}
				}
			}
		}
		log.debug("doValidateEmptyNote : " + flag);
		return flag;
	}
		
	/**
	 * Fetches the bean named FIReferenceLookupEngine from the application context on every call,
	 * then asks it for the customer.
	 */
	private Customer getCustomerById(UUID customerId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getCustomerById(customerId);
	}
	
	private Product getProductById(UUID productId) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		return fiReferenceLookupEngine.getProductById(productId);
	}
	
	/**
	 * Falls back to 10 rows per page when the parameter lookup throws DraritorException. A value that
	 * is not an integer throws NumberFormatException, which is not caught here.
	 */
	private int getRecordSize() {
	    ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	    int size = 10;
	    try {
	        SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
	        size = Integer.valueOf(sysParam.getParamValue());
	    } catch (DraritorException e) {
	        log.error(e.getMessage(), e);
	    }
	    return size;
	}

	/**
	 * Converts the clicked page to a row offset; with limitSettle 10, page index 2 gives offset
	 * 20.
	 */
	public final class OnPagingEventListenerSettle implements SerializableEventListener {
		private static final long serialVersionUID = 7902909198089163154L;
		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offsetSettle = pageNo * limitSettle;

			refreshModelSettle(offsetSettle);
		}
	}

	/**
	 * Rebuilds the settlement page from the stored full list at the given offset and recomputes
	 * that page's total; the new model makes the grid render fresh rows, so ticks and notes typed
	 * on the previous page do not carry over.
	 */
	void refreshModelSettle(int offset) {
		// The old model is cleared before a new one replaces it, and the renderer set in show()
		// keeps being used.
		modelList.clear();
		totalFaceValueSettlement = BigDecimal.ZERO;

		this.offsetSettle = offset;
		List<AVMApplicationData> displayedSettleTrx = new ArrayList<AVMApplicationData>();
		if (this.settlementList != null && this.settlementList.size() > 0) {
			for (int i = offsetSettle; i < offsetSettle + limitSettle && i < settlementList.size(); i++) {
				displayedSettleTrx.add(settlementList.get(i));

				Object obj = Serialization.deserializedObject(settlementList.get(i).getSerializedData());
				if (obj instanceof Transaction) {
					Transaction transaction = (Transaction) obj;
					totalFaceValueSettlement = totalFaceValueSettlement.add(transaction.getFaceValue());
				}
			}
		}
		lblTotalFaceValueSettlement.setValue(numberFormatDecimal.format(totalFaceValueSettlement));
		modelList = new ListModelList(displayedSettleTrx);
		grdResult.setModel(modelList);
	}

	/**
	 * Same offset calculation as the settlement listener, using limitCancel for the reject grid.
	 */
	public final class OnPagingEventListenerCancel implements SerializableEventListener {
		private static final long serialVersionUID = 6877215484038763466L;
		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offsetCancel = pageNo * limitCancel;

			refreshModelCancel(offsetCancel);
		}
	}

	/**
	 * Mirror of refreshModelSettle for the reject grid, its list, offset and total.
	 */
	void refreshModelCancel(int offset) {
		rejectModelList.clear();
		totalFaceValueCancel = BigDecimal.ZERO;

		this.offsetCancel = offset;
		List<AVMApplicationData> displayedCancelTrx = new ArrayList<AVMApplicationData>();
		if (this.cancelList != null && this.cancelList.size() > 0) {
			for (int i = offsetCancel; i < offsetCancel + limitCancel && i < cancelList.size(); i++) {
				displayedCancelTrx.add(cancelList.get(i));

				Object obj = Serialization.deserializedObject(cancelList.get(i).getSerializedData());
				if (obj instanceof Transaction) {
					Transaction transaction = (Transaction) obj;
					totalFaceValueCancel = totalFaceValueCancel.add(transaction.getFaceValue());
				}
			}
		}
		lblTotalFaceValueCancel.setValue(numberFormatDecimal.format(totalFaceValueCancel));
		rejectModelList = new ListModelList(displayedCancelTrx);
		grdReject.setModel(rejectModelList);
	}
	
	/**
	 * Like doValidateChekedItem but reports through errEmptySelected and leaves its text
	 * unchanged; the raw model is used as a list of AVMApplicationData without a check, and each
	 * record is cast to Transaction.
	 */
	private boolean doValidateCheckbox(Grid grid, ListModelList modelList) {
		boolean check = false;
		
		List<AVMApplicationData> transactionList=modelList;
		for (AVMApplicationData avmData : transactionList) {
			Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
			Checkbox chk = (Checkbox) grid.getFellowIfAny(transaction.getTrxId().toString());

			if(chk != null && chk.isChecked()) check = true;
		}
		
		errEmptySelected.setVisible(!check);

		return check;
	}
	
	/**
	 * Returns true when every row whose first child is a checkbox has it ticked; rows without one
	 * are ignored, so an empty page gives true.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if(!checkbox.isChecked()) checked = false;
			}
		}
		return checked;
	}

	/**
	 * This handler set first hides errCommonError, then validates through doValidateCheckbox,
	 * sending the same Action values to the confirm step as the btnApproveSettle group.
	 */
	public void onClick$btnApproveSettlement(Event e) {
		errCommonError.setVisible(false);
		if (doValidateCheckbox(grdResult, modelList)) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, ApproveSettle);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
		}
	}

	public void onClick$btnApproveCancel(Event e) {
		errCommonError.setVisible(false);
		if (doValidateCheckbox(grdReject, rejectModelList)) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, ApproveReject);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
		}
	}

	/**
	 * Rejection also needs doValidateRejectSettlement to find a note in every ticked row.
	 */
	public void onClick$btnRejectSettlement(Event e) {
		errCommonError.setVisible(false);
		if (doValidateCheckbox(grdResult, modelList) && doValidateRejectSettlement()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, RejectSettle);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	public void onClick$btnRejectCancel(Event e) {
		errCommonError.setVisible(false);
		if (doValidateCheckbox(grdReject, rejectModelList) && doValidateRejectCancel()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, RejectReject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	/**
	 * Checks notes of ticked settlement rows; unlike doValidateEmptyNote it does not hide error
	 * labels beforehand and skips rows whose note box is not found.
	 */
	private boolean doValidateRejectSettlement() {
		List<AVMApplicationData> transactionList = modelList;
		boolean flag = true;
		for (AVMApplicationData avmData : transactionList) {
			Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
			Checkbox chk = (Checkbox) grdResult.getFellowIfAny(transaction.getTrxId().toString());

			if(chk != null && chk.isChecked()) {
				Textbox txtNote = (Textbox) grdResult.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
				Label errMsg = (Label) grdResult.getFellowIfAny(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
				if(txtNote != null && ComponentValidation.isEmptyTextbox(txtNote, errMsg)) flag = false;
			}
		}
		
		return flag;
	}

	/**
	 * Same note check as doValidateRejectSettlement, applied to the reject grid and its model.
	 */
	private boolean doValidateRejectCancel() {
		List<AVMApplicationData> transactionList = rejectModelList;
		boolean flag = true;
		for (AVMApplicationData avmData : transactionList) {
			Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
			Checkbox chk = (Checkbox) grdReject.getFellowIfAny(transaction.getTrxId().toString());

			if(chk != null && chk.isChecked()) {
				Textbox txtNote = (Textbox) grdReject.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
				Label errMsg = (Label) grdReject.getFellowIfAny(LBL_ERR_MSG_ID + transaction.getTrxId().toString());
				if(txtNote != null && ComponentValidation.isEmptyTextbox(txtNote, errMsg)) flag = false;
			}
		}
		
		return flag;
	}

	/**
	 * Reads the Action value placed by the click handlers and acts only on the rows ticked on the
	 * current page of the matching grid.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		// All four branches use the bean named FISettlementEngine.
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("FISettlementEngine");
		
		String action = map.get(Action).toString();
		if (action.equals(ApproveSettle)) {
			// Approval collects every ticked transaction into one Order and authorizes them in a
			// single engine call.
			Order order = new Order();
			List<Transaction> transactions = new ArrayList<Transaction>();
			order.setTransactions(transactions);
			ReturnCode returnCode = null;

			// Reads the rendered rows rather than the model: the first child gives the tick, and
			// the row value gives the stored AVM record.
			List<Row> rowList = grdResult.getRows().getChildren();
			for (Iterator<Row> iterator = rowList.iterator(); iterator.hasNext();) {
				Row row = iterator.next();
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					if(chk.isChecked()) {
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
						transactions.add(transaction);
					}
				}
			}

			try {
				returnCode = settlementEngine.authorizeSettlement(
						TransactionType.CREATE_FI_MATURITY_SETTLEMENT, order, Module.FI_MATURITY_SETTLEMENT);
				log.debug("returnCode : " + returnCode);

				// On success the notify page gets the parent's create zul, a title and the message
				// for the return code; on an error code the message goes to errCommonError instead
				// and the screen stays.
				if(!returnCode.isError()) {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("zul", parent.getCreateZul());
					args.put("title", Labels.getLabel("lbl.fi.maturityauthorization.notify"));
					args.put("Notification", MessageHelper.getMessage(returnCode));

					// This branch takes the notify page from the foundation resources, while the
					// other branches take it from the FI resources.
					navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFIMaturityAuthorizationApproval);
				} else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}
			} catch (DraritorException e1) {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				// An engine exception is shown by looking up its code's message with no arguments.
				errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
			}
		} else if (action.equals(ApproveReject)) {
			Order order = new Order();
			List<Transaction> transactions = new ArrayList<Transaction>();
			order.setTransactions(transactions);
			ReturnCode returnCode = null;
			
			List<Row> rowList = grdReject.getRows().getChildren();
			for (Iterator<Row> iterator = rowList.iterator(); iterator.hasNext();) {
				Row row = iterator.next();
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					if(chk.isChecked()) {
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
						transactions.add(transaction);
					}
				}
			}

			try {
				// Reject-settlement approvals go through the same authorizeSettlement call, with
				// the reject-settlement transaction type.
				returnCode = settlementEngine.authorizeSettlement(
						TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT, order, Module.FI_MATURITY_SETTLEMENT);
				
				if (!returnCode.isError()) {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("zul", parent.getCreateZul());
					args.put("title", Labels.getLabel("lbl.fi.maturityauthorization.notify"));
					args.put("Notification", MessageHelper.getMessage(returnCode));

					navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIMaturityAuthorizationApproval);
				} else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}
			} catch (DraritorException e1) {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
			}
		} else if (action.equals(RejectSettle)) {
			// Rejection sends one engine call per ticked row, each with that row's note, instead
			// of one Order.
			ReturnCode returnCode = null;
			List<Row> rowList = grdResult.getRows().getChildren();
			for (Iterator<Row> iterator = rowList.iterator(); iterator.hasNext();) {
				Row row = iterator.next();
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					if(chk.isChecked()) {
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
						
						// The note is found by the txtNote prefix plus the transaction id set by
						// the renderer.
						Textbox txtNote = (Textbox) grdResult.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
						try {
							returnCode = settlementEngine.rejectSettlement(
									TransactionType.CREATE_FI_MATURITY_SETTLEMENT, txtNote.getValue(), transaction, Module.FI_MATURITY_SETTLEMENT);
						} catch (DraritorException e1) {
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
							// keep the error shown instead of going on with a missing or stale return code
							return;
						}
						// The first error code ends the loop; rows rejected before it are not
						// undone here, and the error check below then shows that code.
						if(returnCode.isError()) break;
					}
				}
			}
			
			// The outcome and the notify message come from the return code of the last call made.
			if(!returnCode.isError()) {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("zul", parent.getCreateZul());
				args.put("title", Labels.getLabel("lbl.fi.maturityauthorization.notify"));
				args.put("Notification", MessageHelper.getMessage(returnCode));

				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIMaturityAuthorizationApproval);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(returnCode));
			}
		} else if (action.equals(RejectReject)) {
			ReturnCode returnCode = null;
			List<Row> rowList = grdReject.getRows().getChildren();
			for (Iterator<Row> iterator = rowList.iterator(); iterator.hasNext();) {
				Row row = iterator.next();
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					if(chk.isChecked()) {
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
						
						Textbox txtNote = (Textbox) grdReject.getFellowIfAny(TXT_NOTE_ID + transaction.getTrxId().toString());
						try {
							// Same per-row rejection as the RejectSettle branch, using the
							// reject-settlement type and the notes from the reject grid.
							returnCode = settlementEngine.rejectSettlement(
									TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT, txtNote.getValue(), transaction, Module.FI_MATURITY_SETTLEMENT);
						} catch (DraritorException e1) {
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
							// keep the error shown instead of going on with a missing or stale return code
							return;
						}
						if(returnCode.isError()) break;
					}
				}
			}
			
			// As above, the last return code decides between the notify page and the error label.
			if(!returnCode.isError()) {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("zul", parent.getCreateZul());
				args.put("title", Labels.getLabel("lbl.fi.maturityauthorization.notify"));
				args.put("Notification", MessageHelper.getMessage(returnCode));

				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIMaturityAuthorizationApproval);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(returnCode));
			}
		}
	}

	/**
	 * Sets every checkbox on the current settlement page to match the header box; rows on other
	 * pages are not rendered and so are untouched.
	 */
	public void onCheck$chkSelectAllSettlement(Event e) {
		List<Row> rowList = grdResult.getRows().getChildren();
		for (Iterator<Row> iterator = rowList.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (chkSelectAllSettlement.isChecked()) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}
	}

	/**
	 * Same as the settlement select-all, applied to the reject grid's current page.
	 */
	public void onCheck$chkSelectAllCancel(Event e) {
		List<Row> rowList = grdReject.getRows().getChildren();
		for (Iterator<Row> iterator = rowList.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (chkSelectAllCancel.isChecked()) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}
	}
}
