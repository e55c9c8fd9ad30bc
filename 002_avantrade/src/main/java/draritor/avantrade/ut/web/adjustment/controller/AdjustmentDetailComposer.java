/*
 * Lists the product balances of one investment account, page by page. On each row the user can
 * tick the balance, choose adjustment down or up, enter a unit amount and a note, and then submit
 * the ticked rows to a confirm page. doAfterCompose loads the whole list once. Paging then copies
 * a slice of it, from offset to offset plus limit, into modelList, and only that slice is
 * rendered. Rows are rendered in a fixed child order: checkbox, category, name, currency, current
 * units, balance date, type listbox, decimalbox, note textbox. The validation and submit code
 * finds controls by their position from the first and last child. On submit, doSettle checks the
 * inputs and then the ticked rows' Adjustment objects are filled in and passed on as
 * "listAdjustment".
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.AdjustmentEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class AdjustmentDetailComposer extends CommonGridComposer {
	private static final long serialVersionUID = -7921472241681522378L; 

	private Window winAdjustmentDetail;
	private AbstractMainWindowTransaction parent;
	private Checkbox chkSelectAll;

	private Label errCheckEmpty;
	private Label errNoteEmpty;
	private Label errNoteAdjustmentUnit;

	/**
	 * Sent to the confirm page under the "button" key.
	 */
	private final String AUTHORIZE = "authorize";
	private static final Logger logger = LogManager.getLogger(AdjustmentDetailComposer.class);

	private Div divTransaction;
	private Paging paging;
	/**
	 * Index in adjustment of the first row on the current page; for example, page index 2 with
	 * limit 10 gives 20.
	 */
	private int offset;
	/**
	 * Page size, read once from the record-per-page system parameter.
	 */
	private int limit;

	/**
	 * Full result list; modelList only ever holds the current page's slice of it.
	 */
	private List<Adjustment> adjustment;
	
    private Row rowBranchName;
    private Row rowSellingAgent;
    private short appType;
    private Label lblAdjustmentDate;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * The product, formatUnit and dcmBox fields are overwritten for every rendered row, so between
	 * renders they hold the last row's values; dcmBox is also reused by onClick$btnSubmit.
	 */
	Product product;
	StringBuilder formatUnit;
	Decimalbox dcmBox;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		AdjustmentEngine adjustmentEngine = (AdjustmentEngine) ContextHelper.getApplicationContext().getBean(
				"AdjustmentEngine");
		parent = (AbstractMainWindowTransaction) winAdjustmentDetail.getParent();
		// Registers this window as the parent's confirm window.
		parent.setWinConfirm(winAdjustmentDetail);
		// Set by the selection page's getArg to the time the account was clicked.
		Date adjsData = (Date) arg.get("AdjusmentDate");
		lblAdjustmentDate.setValue(sdf.format(adjsData));
		appType = (Short) arg.get("appType");
		if (appType == ApplicationType.SELLINGAGENT.getCode()){
			rowBranchName.setVisible(true);
			rowSellingAgent.setVisible(false);
		}else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgent.setVisible(true);
		}
		
	    adjustment = adjustmentEngine.listMaxProductFromBalanceDate((UUID) arg.get("invAccountID"));
		gridResult.setRowRenderer(createGridRowRenderer());
		limit = getRecordSize();
		offset = 0;
		paging.setTotalSize(adjustment.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);

		List<Adjustment> displayedTrx = new ArrayList<Adjustment>();
		// The loop stops at the end of the list as well as at the page size; with 25 balances and
		// limit 10, the first page takes indexes 0 to 9.
		for (int i = offset; i < offset + limit && i < adjustment.size(); i++) {
			displayedTrx.add(adjustment.get(i));
		}
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	/**
	 * Affects only the rows of the current page, because the grid holds only that page. Ticking
	 * the box sets every checkbox whose id does not start with "file", and clearing it unchecks
	 * all of them. The first child of each row must be a Checkbox; otherwise checkbox stays null
	 * and the call throws.
	 */
	public void onCheck$chkSelectAll(Event e) {
		List<Row> rows = gridResult.getRows().getChildren();
		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (chkSelectAll.isChecked()) {
				if (!checkbox.getId().startsWith("file")) {
					checkbox.setChecked(true);

				}
			} else {
				checkbox.setChecked(false);
			}
		}
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1502214767421014166L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Adjustment)data);
			}

			private void renderDataRow(Row row,final Adjustment adjustment) throws DraritorException {
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
				final UUID productId = adjustment.getProductId();
				// The product is looked up again for each row and supplies the unit decimals and
				// rounding that are used for display and entry.
				product = transactionEngine.getProductById(productId);
				Label label;
				final Checkbox cbDet = new Checkbox();
				// The checkbox value carries the balance id as text.
				cbDet.setValue(adjustment.getBalanceId().toString()); 
				cbDet.setParent(row);
		
				label = new Label(adjustment.getProductCategory());
				label.setParent(row);
				label = new Label(adjustment.getProductName());
				label.setParent(row);
				label = new Label(adjustment.getCurrency());
				label.setParent(row);
				
				// Builds the unit pattern from the product's unit decimals; 4 decimals gives
				// "#,##0.0000", and 0 gives "#,##0" with no decimal point.
				formatUnit = new StringBuilder("#,##0");
				if (product.getUnitDecimal().shortValue() > 0) {
					formatUnit.append(".");
					for (int i = 0; i < product.getUnitDecimal().shortValue(); i++) {
						formatUnit.append("0");
					}
				}
				NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
				label = new Label(numberFormatInteger.format(adjustment.getCurrentUnit()));
				label.setParent(row);
				label = new Label(sdf.format(adjustment.getBalanceDate()));
				label.setParent(row);
				
				// Adjustment down is preselected; each item's value is the type code, which submit
				// casts back to Short.
				Listbox listbox = new Listbox();
				Listitem listitem = new Listitem();
				listitem.setLabel(AdjustmentType.ADJ_DOWN.getLabel());
				listitem.setValue(AdjustmentType.ADJ_DOWN.getCode());
				listitem.setParent(listbox);
				listitem.setSelected(true);
				
				Listitem listitem2 = new Listitem();
				listitem2.setLabel(AdjustmentType.ADJ_UP.getLabel());
				listitem2.setValue(AdjustmentType.ADJ_UP.getCode());
				listitem2.setParent(listbox);
				
				listbox.setMold("select");
				listbox.setParent(row);
				
				// The entry box takes the product's rounding mode and pattern. The scale and
				// RoundingMode are stored as attributes so submit can rescale the entered value
				// without fetching the product again.
				dcmBox = new Decimalbox();
				int roundingUnit = FormatterUtil.getIntRoundingMode(product.getUnitRounding());
				dcmBox.setRoundingMode(roundingUnit);
				dcmBox.setFormat(formatUnit.toString());
				dcmBox.setAttribute("productScale", Integer.valueOf(product.getUnitDecimal().shortValue()));
				dcmBox.setAttribute("unitRoundingMode", FormatterUtil.getRoundingMode(product.getUnitRounding()));
				dcmBox.setParent(row);
				
				Textbox txtBox = new Textbox();
				txtBox.setParent(row);
				 
				// After any row checkbox changes, the select-all box is kept in step with whether
				// every row on the page is now ticked.
				cbDet.addEventListener("onCheck", new SerializableEventListener() {

					private static final long serialVersionUID = -1016733060150032220L;
					 
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onCheck")) {
							List<Row> rows = gridResult.getRows().getChildren();
							if (doCheckAll(rows)) {
								chkSelectAll.setChecked(true);
							} else {
								chkSelectAll.setChecked(false);
							}
						}
					}
				});
			}
		};
	}

	/**
	 * Returns true only when every row's checkbox is ticked; an empty row list gives true. Each
	 * row's first child must be a Checkbox.
	 */
	boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (!checkbox.isChecked()) {
				checked = false;
			}
		}
		return checked;
	}

	/**
	 * Returns true when at least one row is ticked; an empty row list gives false.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean checked = false;
		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			if (checkbox.isChecked()) {
				checked = true;
			}
		}
		return checked;
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinAccount(), winAdjustmentDetail);
	}

	/**
	 * Shows the missing-selection label, the unit label or neither, and returns true only when at
	 * least one row is ticked and no ticked row's unit box is empty. errNoteEmpty is always hidden
	 * here.
	 */
	public boolean doSettle() {
		boolean result = false;
		List<Row> rows = gridResult.getRows().getChildren();

		if (doValidate(rows)) {
			if (doValidateUnits(rows)) {
				errNoteAdjustmentUnit.setVisible(false);
				errNoteEmpty.setVisible(false);
				errCheckEmpty.setVisible(false);
				result = true;
			} else {
				errNoteAdjustmentUnit.setVisible(true);
				errNoteEmpty.setVisible(false);
				errCheckEmpty.setVisible(false);
				result = false;
			}
		} else {

			errNoteAdjustmentUnit.setVisible(false);
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			result = false;
		}

		return result;
	}

	/**
	 * The unit box is the second-to-last child of each row. Because of the &&, isEmptyDecimalbox
	 * is called only for ticked rows, so an empty box on an unticked row never fails the check.
	 */
	public boolean doValidateUnits(List<Row> rows) {
		boolean check = true;
		Decimalbox dcmBox;
		for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
			Row row = iterator.next();
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
			}
			dcmBox =  (Decimalbox)row.getLastChild().getPreviousSibling();
			if (checkbox.isChecked() && ComponentValidation.isEmptyDecimalbox(dcmBox, errNoteAdjustmentUnit)) {
				check = false;
			}
		}
		return check;
	}

	/**
	 * Most entries are copied from this page's arg under "...Detail" keys for the confirm page;
	 * the adjustment list is added only if doSettle passes.
	 */
	public void onClick$btnSubmit(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("button", AUTHORIZE);
		args.put("productName", arg.get("productName"));
		args.put("branchName", arg.get("branchName"));
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", appType);
		args.put("customerIDDetail", arg.get("customerID"));
		args.put("lblCustomerCIFDetail", arg.get("lblCustomerCIF"));
		args.put("lblCustomerNameDetail", arg.get("lblCustomerName"));
		args.put("lblInvestmentAccountNoDetail", arg.get("lblInvestmentAccountNo"));
		args.put("invAccountIDDetail", arg.get("invAccountID"));
		args.put("branchNameDetail", arg.get("branchName"));
		args.put("AdjusmentDateDetail", arg.get("AdjusmentDate"));
		args.put("lblInvestmentAccountNoDetail", arg.get("lblInvestmentAccountNo"));
		args.put("SellingAgentName", arg.get("SellingAgentName"));
		args.put("SellingAgentID", arg.get("SellingAgentID"));
		args.put("branchID", arg.get("branchID"));
		if (doSettle()) {
			int productScale;
			RoundingMode unitRoundingMode;
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Adjustment> listAdjustment = new ArrayList<Adjustment>();
			Row row;
			Textbox txtNote = null;
			Checkbox chk = null;
			Listbox listBox = null;
			// Row i is matched to modelList entry i, so grid rows must stay in model order; only
			// the current page's rows are read, and inputs typed on other pages are not kept.
			for (int i = 0; i < listRows.size(); i++){
				row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
				}
				txtNote = (Textbox)row.getLastChild();
				dcmBox =  (Decimalbox)row.getLastChild().getPreviousSibling();
				// Position-based lookup: the last child is the note, the one before it the unit
				// box and the one before that the type listbox.
				listBox = (Listbox) row.getLastChild().getPreviousSibling().getPreviousSibling();
				if (chk.isChecked()) {
					// These are the same Adjustment objects loaded in doAfterCompose, so type,
					// unit and remark are set on them in place.
					Adjustment adjustment = (Adjustment) modelList.get(i);
					productScale = ((Integer) dcmBox.getAttribute("productScale")).intValue();
					unitRoundingMode = (RoundingMode) dcmBox.getAttribute("unitRoundingMode");
					adjustment.setAdjustmentType((Short)listBox.getSelectedItem().getValue());
					// Rescales the entered units to the product scale; for example, with scale 2
					// and HALF_UP, 1.235 becomes 1.24. doSettle has already checked that the box
					// of a ticked row is not empty.
					adjustment.setAdjustmentUnit(dcmBox.getValue().setScale(productScale, unitRoundingMode));
					adjustment.setRemark(txtNote.getValue());
					listAdjustment.add(adjustment);
				}
				
			}
			
			args.put("listAdjustment", listAdjustment);
			navigateTo(ResourceHelper.getUtResource("zul.AdjustmentConfirm"), args, winAdjustmentDetail);
		}
	}
	
	/**
	 * Moves to the chosen page: page index 3 with limit 10 gives offset 30. The select-all box is
	 * cleared because the newly rendered rows start unticked.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 1430611474030004608L;
 
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = (pageNo) * limit;
			refreshModel(offset);
			chkSelectAll.setChecked(false);
		}

	}

	/**
	 * Replaces the grid model with the slice starting at offset; the rows are rendered again, so
	 * ticks and inputs on the previous page are lost.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		this.offset = offset;
		List<Adjustment> displayedTrx = new ArrayList<Adjustment>();
		for (int i = offset; i < offset + limit && i < adjustment.size(); i++) {
			displayedTrx.add(adjustment.get(i));
		}
		paging.setTotalSize(adjustment.size());
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	/**
	 * Returns the record-per-page system parameter, or 10 when the lookup throws
	 * DraritorException. A value that is not an integer makes Integer.valueOf throw
	 * NumberFormatException, which is not caught here.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		int size = 10;//default value
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;

	}
 
}
