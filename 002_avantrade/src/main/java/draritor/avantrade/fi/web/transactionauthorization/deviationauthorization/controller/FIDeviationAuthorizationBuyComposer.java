/*
 * Lists the buy transactions waiting for the signed-in user's deviation approval and lets the user
 * approve several at once. refreshGrid loads the whole pending list into resultList a single time.
 * refreshModel and the paging listener then cut one page from it and total that page's face value
 * and proceeds. The row renderer turns each item into a row whose first child is a selection
 * checkbox. The select-all, validation and approval code all find each row's checkbox through that
 * first child. On approval, the checked rows' transactions go into one Order for the transaction
 * engine. Success opens a notification page, and an error is shown in errCommonMessage.
 */
package draritor.avantrade.fi.web.transactionauthorization.deviationauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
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
import java.util.Date;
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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Extends CommonComposer, which supplies the confirm dialog and navigateTo used below.
 */
public class FIDeviationAuthorizationBuyComposer extends CommonComposer {

	private static final long serialVersionUID = 1891332408291498173L;

	private Window winFIDeviationAuthorization;
	/**
	 * Window that holds this summary. It is set in doAfterCompose and later provides the create
	 * page named in the success notification.
	 */
	private AbstractMainWindowApproval parent;

	private Grid gridResult;
	/**
	 * Holds only the current page's items, never all of resultList.
	 */
	private ListModelList editModel;
	private Checkbox chkSelectAllCreate;
	private Label lblTotalFaceValue;
	private Label lblTotalProceed;
	private Label errCommonMessage;
	private Label errEmptySelected;
	
	/**
	 * Scales a price fraction to a percentage for display, so 0.985 is shown as 98.5.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
	private static final String MODULE_NAME="FI Transaction";
	
	/**
	 * Totals cover only the rows on the current page. Each reload resets them to zero.
	 */
	private BigDecimal totalFaceValue = BigDecimal.ZERO;
	private BigDecimal totalProceed = BigDecimal.ZERO;

	private static final Logger log = LogManager.getLogger(FIDeviationAuthorizationBuyComposer.class);

	private static final String ZUL_APPROVE_PAGE_NAME = "zul.fiDeviationAuthorizationBuyDetail";

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	/**
	 * Display patterns come from the FI resource bundle, so a missing key fails when the composer
	 * is built.
	 */
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	private Paging paging;
	/**
	 * Shared with the row renderer, which increments it once per rendered row to number the rows.
	 * It therefore holds the page start only until rendering begins.
	 */
	private int offset;
	private int limit;
	/**
	 * Every pending item for this approver, loaded once in refreshGrid. Paging only slices it and
	 * never fetches it again.
	 */
	List<AVMApplicationData> resultList;
	
	public void onClick$chkSelectAllCreate(Event e) {
		log.info("select all");
		// Only rows that pass the first-child checkbox test are changed.
		setCheckBox(chkSelectAllCreate, gridResult);
	}

	// ==== set check box function====
	private void setCheckBox(Checkbox checkbox, Grid grid) {
		List<Row> listRows = grid.getRows().getChildren();

		int rows = listRows.size();
		// The header box already holds its new state when the click event arrives, so it is copied
		// to every row.
		boolean state = checkbox.isChecked();
		for (int i = 0; i < rows; i++) {

			Row row = listRows.get(i);
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox chk = (Checkbox) child;
				// Disabled boxes, used for transactions not dated today, are forced off so that
				// select-all never picks them.
				if (chk.isDisabled())
					chk.setChecked(false);
				else
					chk.setChecked(state);
			}
		}
	}

	// ==== end of set check box function ====

	// ==== function to validate checbox ====
	private boolean doValidateCheckbox(Grid grid) {
		// Clears any earlier warning so that it is hidden whenever a selection exists.
		errEmptySelected.setVisible(false);
		List<Row> rows = grid.getRows().getChildren();
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				// Stops at the first checked box. The warning is shown only when no row is
				// checked, including when the grid is empty.
				if (checkbox.isChecked()) {
					errEmptySelected.setVisible(false);
					return true;
				}
			}
		}
		errEmptySelected.setVisible(true);
		return false;
	}

	// ==== end of do validate checkbox ====

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window must sit inside an AbstractMainWindowApproval, or this cast fails.
		parent = (AbstractMainWindowApproval) winFIDeviationAuthorization.getParent();
		parent.setWinSummary(winFIDeviationAuthorization);
		log.info("composer buy composer");
		// Runs after super.doAfterCompose so that the components and the parent are ready first.
		refreshGrid();
	}

	private void refreshGrid() {
		try {
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			// Fetches only pending items of the CREATE_FI_BUY_TRANSACTION type for this approver.
			resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, TransactionType.CREATE_FI_BUY_TRANSACTION.getCode());
			totalFaceValue = BigDecimal.ZERO;
			totalProceed = BigDecimal.ZERO;
			// Falls back to 10 rows per page when the system parameter lookup fails.
			limit = getRecordSize();
			// Reset so that row numbering on the first page starts at 1.
			offset = 0;
			paging.setTotalSize(resultList.size());
			paging.setPageSize(limit);
			paging.setActivePage(0);
			paging.setDetailed(true);
			// Adds the paging handler each time this method runs.
			paging.addEventListener("onPaging", new OnPagingEventListener());

			List<AVMApplicationData> displayedTrx=new ArrayList<>();
			// Fills the first page. For example, with 25 items and a limit of 10, indexes 0 to 9
			// are shown and the paging bar offers three pages.
			for (int i = offset; i < offset +limit && i < resultList.size(); i++) {
				displayedTrx.add(resultList.get(i));
				// Each item's payload is deserialized here only to add up the totals. The renderer
				// deserializes it again for display.
				Transaction transaction = (Transaction) Serialization.deserializedObject(resultList.get(i).getSerializedData());
				totalFaceValue = totalFaceValue.add(transaction.getFaceValue());
				totalProceed = totalProceed.add(transaction.getSettlementAmount());
			}
			lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
			lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
			editModel = new ListModelList(displayedTrx);
			gridResult.setModel(editModel);
			// The renderer is set here once. Later page changes swap only the model.
			gridResult.setRowRenderer(createGridRowRenderer());
		} catch (DraritorException ex) {
			// On a lookup failure the error is only logged, so the grid and totals keep whatever
			// they held before.
			log.error(ex.getMessage(),ex);
		}
	}

	// === link for detail data
	private A createDataLink(final Transaction transaction, final String zulName, final Map<String, Object> args) {
		// The link text is the transaction number, and a click opens the detail page with the
		// given arguments.
		A link = new A(transaction.getTrxNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -7324160360642520254L;

			@Override
			public void onEvent(Event arg0) throws Exception {
				String eventName = arg0.getName();

				if (eventName.equals(Events.ON_CLICK)) {
					// The page name is a resource key, resolved to the page path at click time.
					navigateTo(ResourceHelper.getFiResource(zulName), args, winFIDeviationAuthorization);
				}

			}
		});
		return link;
	};

	private Label bindCIF(Transaction transaction) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");
		// Looked up by the transaction's customer id. An unknown customer gives a label with no
		// text.
		Customer customer = fiReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
		if (customer != null)
			return new Label(customer.getCifBank());
		return new Label(null);
	}

	private Label bindProductCode(Transaction transaction) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("FIReferenceLookupEngine");
		// Same pattern as bindCIF, using the product id to show the product code.
		Product product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
		if (product != null)
			return new Label(product.getProductCode());
		return new Label(null);
	}

	/**
	 * Tells whether every row checkbox is ticked so the header box can follow. It returns true for
	 * an empty list, and any disabled box, which stays unticked, keeps the header unticked.
	 */
	private boolean doCheckAll(List<Row> rows) {
		boolean checked = true;
		for (Row row : rows) {
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				if (!checkbox.isChecked())
					checked = false;

			}
		}

		return checked;
	}
	
	protected SerializableRowRenderer createGridRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5974797442207806484L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AVMApplicationData) data);
			}

			private void renderDataRow(Row row, AVMApplicationData data) throws DraritorException {

				// Items that are not a Transaction get no cells and no checkbox. The checkbox
				// scans skip such rows.
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				if (serializedData instanceof Transaction) {
					// The approval step reads this stored item back, so it must be set before any
					// cell is added.
					row.setValue(data);
					final Transaction transaction = (Transaction) serializedData;
					Checkbox chk = new Checkbox();
					// Attached first on purpose, because every checkbox scan reads only the row's
					// first child.
					chk.setParent(row);
					// Uses the transaction id as the component id, so two rows with the same
					// transaction in one window would collide.
					chk.setId(transaction.getTrxId().toString());

					// ==== performs check all if all check in child checked ====
					chk.addEventListener(Events.ON_CHECK, new SerializableEventListener() {

						private static final long serialVersionUID = -6327333248477321326L;

						@Override
						public void onEvent(Event event) throws Exception {
							if (event.getName().equals(Events.ON_CHECK)) {
								List<Row> rows = gridResult.getRows().getChildren();
								// Recomputes the header state from all rows after any single box
								// changes.
								if (doCheckAll(rows)) {
									chkSelectAllCreate.setChecked(true);
								} else
									chkSelectAllCreate.setChecked(false);

							}
						}
					});

					// Numbers rows from the shared offset. If a page starts at offset 10, its rows
					// show 11, 12 and so on.
					new Label(++offset + "").setParent(row);

					createDataLink(transaction, ZUL_APPROVE_PAGE_NAME, getArgs(data)).setParent(row);
					bindCIF(transaction).setParent(row);
					bindProductCode(transaction).setParent(row);
					// The final price is stored as a fraction and shown multiplied by 100 in the
					// percent format.
					new Label(numberFormatPercentage.format(transaction.getFinalPrice().multiply(ONE_HUNDREDS))).setParent(row);
					new Label(numberFormatDecimal.format(transaction.getFaceValue())).setParent(row);
					new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
					new Label(transaction.getCreatedBy()).setParent(row);
					// Shows the approval item's action time, not the transaction date.
					new Label(format.format(data.getActionTime())).setParent(row);

					// only transactions dated today can be selected
					Date transDate = transaction.getTrxDate();
					Date currDate = DateUtil.getDateOnly(new Date());
					// Only rows whose transaction date equals today's date from DateUtil can be
					// selected. Older pending items stay visible but cannot be ticked.
					if (DateUtil.isEqual(transDate, currDate))
						chk.setDisabled(false);
					else
						chk.setDisabled(true);
				}
			}

		};
	};

	private Map<String, Object> getArgs(AVMApplicationData data) {
		Map<String, Object> args = new HashMap<String, Object>();
		// The detail page receives the whole approval item under the AVMData key.
		args.put("AVMData", data);
		return args;
	}

	public void onClick$btnApprove(Event event) throws DraritorException {
		errCommonMessage.setVisible(false);
		// The confirm dialog opens only when at least one row is ticked. Its yes answer arrives in
		// confirmDialogDoYes.
		if (doValidateCheckbox(gridResult))
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), new HashMap<String, Object>());
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		try {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> transactions = new ArrayList<Transaction>();
			for (int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				Component child = row.getFirstChild();
				if (child instanceof Checkbox) {
					Checkbox chk = (Checkbox) child;
					if (chk.isChecked()) {
						// Reads back the item the renderer stored on the row and deserializes it
						// into a fresh Transaction for the order.
						AVMApplicationData avmData = (AVMApplicationData) row.getValue();
						Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
						transactions.add(transaction);
					}
				}
			}
			// If nothing is ticked by now, the method does nothing and shows no message.
			if (transactions.size() > 0) {
				Order order = new Order();
				order.setTransactions(transactions);
				TransactionEngine engine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("FITransactionEngine");
				// All ticked transactions are authorized together in one call, so one error code
				// applies to the whole batch.
				ReturnCode returnCode = engine.authorizeTransaction(TransactionType.CREATE_FI_BUY_TRANSACTION, order);
				log.info("return : " + returnCode);
				if (returnCode.isError()) {
					errCommonMessage.setVisible(true);
					Clients.scrollIntoView(errCommonMessage);
					// An error keeps the user on this page with the grid unchanged.
					errCommonMessage.setValue(MessageHelper.getMessage(returnCode));
				} else {
					Map<String, Object> args = new HashMap<String, Object>();
					// The notification page gets the parent's create page, presumably as its way
					// back.
					args.put("zul", parent.getCreateZul());
					args.put("title", CommonFns.getLabel("lbl.fi.transaction.approvenotify"));
					args.put("composer", ResourceHelper.getFiResource("class.FIDeviationAuthorizationBuyComposer"));
					args.put("type", CommonFns.getLabel("lbl.fi.deviationauthorization.buy"));
					// The success message is filled with the buy command's description and the
					// module name.
					args.put("Notification", CommonFns.getLabel("msg.common.multipleapprovesuccess",new Object[] {TransactionType.getCommandDescription(TransactionType.CREATE_FI_BUY_TRANSACTION.getCode()),MODULE_NAME}));

					navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIDeviationAuthorization);
				}
			}
		} catch (DraritorException e) {
			// Engine failures show the message for their code, while any other exception shows its
			// raw message.
			errCommonMessage.setVisible(true);
			Clients.scrollIntoView(errCommonMessage);
			errCommonMessage.setValue(MessageHelper.getMessage(e.getCode()));
		} catch (Exception e) {
			errCommonMessage.setVisible(true);
			Clients.scrollIntoView(errCommonMessage);
			errCommonMessage.setValue(e.getMessage());
		}
	}
	
	/**
	 * Reads the rows-per-page value from the RECORD_PER_PAGE system parameter.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// Used when the system parameter lookup throws DraritorException.
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			// The parameter value is parsed as an integer.
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			// Only DraritorException is caught here. The default of 10 then stays in place.
			log.error(e.getMessage(),e);
		}
		return size;
	}
	
	/**
	 * Handles paging-bar clicks.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 7571797255564424789L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			// Turns the page index into a starting index. For example, page 2 with a limit of 10
			// gives offset 20, so items 20 to 29 are shown and numbered 21 to 30.
			offset = pageNo * limit;
			refreshModel(offset);
		}
	}
	
	/**
	 * Rebuilds the page and its totals from the resultList already loaded. Items approved elsewhere
	 * stay listed until refreshGrid runs again.
	 */
	void refreshModel(int offset) {
		editModel.clear();
		totalFaceValue = BigDecimal.ZERO;
		totalProceed = BigDecimal.ZERO;
		// Stores the page start in the shared field so that the renderer's row numbers begin at
		// this page.
		this.offset = offset;

		List<AVMApplicationData> displayedTrx=new ArrayList<>();
		// Uses the parameter, not the field, because the renderer may advance the field.
		for (int i = offset; i < offset + limit && i < resultList.size(); i++) {
			displayedTrx.add(resultList.get(i));
			Transaction transaction = (Transaction) Serialization.deserializedObject(resultList.get(i).getSerializedData());
			totalFaceValue = totalFaceValue.add(transaction.getFaceValue());
			totalProceed = totalProceed.add(transaction.getSettlementAmount());
		}
		
		lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
		lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
		// Sets the paging bar's total size again from resultList.
		paging.setTotalSize(resultList.size());
		editModel = new ListModelList(displayedTrx);
		// The renderer set in refreshGrid stays attached and draws the new page.
		gridResult.setModel(editModel);
	}


}
