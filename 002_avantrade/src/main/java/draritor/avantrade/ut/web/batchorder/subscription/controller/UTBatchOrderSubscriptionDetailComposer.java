/*
 * Drives a ZK grid screen that lists subscription transactions passed in by a parent batch window.
 * The user ticks rows, optionally types notes, and sends the ticked rows to a confirmation page
 * either to be batched or to be rejected. doAfterCompose reads the list from the arg map, chooses
 * visible columns from the system application type and shows the first slice of up to 1000 rows
 * with their net and fee totals. The row renderer, the select-all handler and the per-row check
 * listener keep the header checkbox in step with the rows, and the paging listener reloads a slice
 * through refreshModel. Both button handlers validate first and then match each grid row to the
 * modelList entry at the same index, so rows must stay in model order.
 */
package draritor.avantrade.ut.web.batchorder.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.settlement.subscription.controller.UTSettlementSubscriptionDetailComposer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Footer;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Fields such as gridResult, modelList and arg, and the win, lbl, err, chk, col and span
 * components, are never assigned in this class. They are used as already existing page components
 * or as state inherited from CommonGridComposer.
 */
public class UTBatchOrderSubscriptionDetailComposer extends CommonGridComposer {

  private static final long serialVersionUID = 4014235368387032442L;
  private Window winUTBatchOrderSubscriptionDetail;
  private AbstractMainWindowBatch parent;
  private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
  /**
   * Pattern read from the UT resource bundle under the nominal format key. refreshModel formats
   * totals with it and the button handlers pass it on. doAfterCompose and the renderer instead
   * build a format from each product's amount decimals.
   */
  private NumberFormat numberFormatDecimal = new DecimalFormat(
      ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
  private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

  /**
   * Sums of net and fee amounts over the rows of the current page only, restarted from zero on
   * first load and on every page change.
   */
  private BigDecimal totalNetAmount;
  private BigDecimal totalFeeAmount;

  private Checkbox chkSelectAll;

  /**
   * Value sent under "action" to the shared confirmation page so it can tell a rejection from a
   * batch run.
   */
  private final String REJECT = "reject";
  private final String BATCH = "batch";

  private Label lblTotalNetAmount;
  private Label lblTotalFeeAmount;
  private Label errCheckEmpty;
  private Label errNoteEmpty;

  private static final Logger logger = LogManager
      .getLogger(UTSettlementSubscriptionDetailComposer.class);

  private Div divTransaction;

  /**
   * Index in transactions of the first row on the current page. The renderer also increments it
   * once per rendered row to print the row number.
   */
  private int offset;
  /**
   * Page size; set to 1000 in doAfterCompose.
   */
  private int limit;
  /**
   * Full list received under "listTrx"; only limit entries starting at offset are put in the grid
   * at a time.
   */
  private List<Transaction> transactions;
  /**
   * APPLICATION_TYPE system parameter parsed to a short and compared with ApplicationType codes,
   * both for column visibility and for the cells the renderer writes.
   */
  private short appType;

  private Column colSellingAgent;
  private Column colBranchName;
  private Column colTransactionDate;

  /**
   * Footer cell whose span is set to 6 or 7 to match the number of visible columns in each
   * application mode.
   */
  private Footer span;

  @Override
  public void doAfterCompose(Component comp) throws Exception {
    // The base composer runs first so the page components and arg are ready before they are read
    // below.
    super.doAfterCompose(comp);

    TransactionEngine transactionEngine =
        (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");

    ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
        .getApplicationContext().getBean("ReferenceLookupEngine");

    // The parent window must be an AbstractMainWindowBatch, otherwise the cast fails. Registering
    // this window as its detail window lets the parent switch back to it.
    parent =
        (AbstractMainWindowBatch) winUTBatchOrderSubscriptionDetail.getParent();
    parent.setWinDetail(winUTBatchOrderSubscriptionDetail);

    transactions = (List<Transaction>) arg.get("listTrx");

    // Short.valueOf throws NumberFormatException when the parameter value is not a whole number.
    appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE)
        .getParamValue());

    // Selling agent mode shows the branch column and hides the selling agent and transaction date
    // columns. Custodian mode does the reverse and widens the footer by one. Any other code leaves
    // the columns as the page declares them.
    if (appType == ApplicationType.SELLINGAGENT.getCode()) {
      colSellingAgent.setVisible(false);
      colBranchName.setVisible(true);
      colTransactionDate.setVisible(false);
      span.setSpan(6);
    } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
      colSellingAgent.setVisible(true);
      colBranchName.setVisible(false);
      colTransactionDate.setVisible(true);
      span.setSpan(7);
    }

    // The renderer is set before the model so that every row built from the model goes through
    // renderDataRow.
    gridResult.setRowRenderer(createGridRowRenderer());
    limit = 1000;
    offset = 0;

    List<Transaction> displayedTrx = new ArrayList<>();
    // Takes the slice from offset up to offset plus limit, clipped to the list size. For example,
    // with 2500 transactions the first page holds indexes 0 to 999. An empty list gives an empty
    // grid.
    for (int i = offset; i < (offset + limit) && i < transactions.size(); i++) {
      displayedTrx.add(transactions.get(i));
    }

    modelList = new ListModelList(displayedTrx);
    gridResult.setModel(modelList);

    totalNetAmount = BigDecimal.ZERO;
    totalFeeAmount = BigDecimal.ZERO;
    // The labels are rewritten on every pass, each time with the decimals of that transaction's
    // product. The final text therefore uses the format of the last displayed transaction's
    // product. With no transactions the labels keep their page values.
    for (Transaction transaction : displayedTrx) {
      totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
      totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());

      Product product = transactionEngine.getProductById(transaction.getProductId());
      String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
      NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());

      lblTotalNetAmount.setValue(numberFormatDecimal.format(totalNetAmount));
      lblTotalFeeAmount.setValue(numberFormatDecimal.format(totalFeeAmount));
    }
  }

  /**
   * Copies the header checkbox state to the checkbox of every rendered row on the current page.
   * The checkbox is found as each row's first child, where renderDataRow puts it.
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
        checkbox.setChecked(true);
      } else {
        checkbox.setChecked(false);
      }
    }
  }



  /**
   * Cell order matters: the checkbox is the first child and the note textbox the last. doCheckAll,
   * doValidate, doValidateNote and both button handlers locate them with getFirstChild and
   * getLastChild.
   */
  protected SerializableRowRenderer createGridRowRenderer() {
    return new SerializableRowRenderer() {
      private static final long serialVersionUID = 6749338016013434918L;

      @Override
      public void render(Row row, Object data) throws Exception {
        renderDataRow(row, (Transaction) data);
      }

      private void renderDataRow(final Row row, Transaction transaction) throws DraritorException {
        // The engines are fetched from the application context again for every row rendered.
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
            .getApplicationContext().getBean("UTTransactionEngine");

        AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
            .getBean("accountEngine");

        UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
            .getApplicationContext()
            .getBean("UTReferenceLookupEngine");

        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
            .getApplicationContext().getBean("ReferenceLookupEngine");

        Checkbox cbDet = new Checkbox();
        cbDet.setParent(row);

        // row number continues from the current page offset
        new Label((++offset) + "").setParent(row);
        new Label(transaction.getTrxNo()).setParent(row);
        new Label(sdf.format(transaction.getTrxDate())).setParent(row);

        // The CIF shown is the bank CIF of the transaction's customer.
        String cif =
            utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
        new Label(cif).setParent(row);

        InvestmentAccount invAcc =
            accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
        new Label(invAcc.getInvAccountNo()).setParent(row);
        new Label(invAcc.getInvAccountName()).setParent(row);

        // Each mode adds one real cell and one empty label, so the row has as many cells as the
        // header in either mode. For other application types neither cell is added.
        if (appType == ApplicationType.SELLINGAGENT.getCode()) {
          String branchName =
              referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
          new Label(branchName).setParent(row);
          new Label("").setParent(row);
        } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
          SellingAgentEngine sellingAgentEngine =
              (SellingAgentEngine) ContextHelper.getApplicationContext().getBean(
                  "sellingAgentEngine");
          SellingAgent sa = sellingAgentEngine.getSellingAgentById(transaction.getSellingAgentId());
          new Label("").setParent(row);
          new Label(sa.getDisplayName()).setParent(row);
        }

        // Amounts are formatted with the decimals of this row's own product, so rows of different
        // products can show different precision.
        Product product = transactionEngine.getProductById(transaction.getProductId());
        String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
        NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());

        new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
        new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
        new Textbox().setParent(row);

        // Each row checkbox gets its own listener. After any change, the header checkbox is ticked
        // only when every row on the page is ticked.
        cbDet.addEventListener("onCheck", new SerializableEventListener() {
          private static final long serialVersionUID = -8697462791446162060L;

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
   * Returns false if any row's checkbox is unchecked and true otherwise. An empty row list gives
   * true.
   */
  boolean doCheckAll(List<Row> rows) {
    boolean checked = true;

    for (Row row : rows) {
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
   * Returns true as soon as at least one row is checked, and false for an empty row list.
   */
  public boolean doValidate(List<Row> rows) {
    boolean checked = false;

    for (Row row : rows) {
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

  /**
   * Returns to the parent's initiate window, passing this detail window to backTo.
   */
  public void onClick$btnBack(Event e) {
    backTo(parent.getWinInitiate(), winUTBatchOrderSubscriptionDetail);
  }

  /**
   * A batch run needs at least one ticked row but no notes, so the note error is always hidden
   * here. The check error is shown only when nothing is selected.
   */
  public boolean doBatch() {
    List<Row> rows = gridResult.getRows().getChildren();
    if (doValidate(rows)) {
      errNoteEmpty.setVisible(false);
      errCheckEmpty.setVisible(false);
      return true;
    } else {
      errNoteEmpty.setVisible(false);
      errCheckEmpty.setVisible(true);
      return false;
    }
  }

  /**
   * A rejection needs at least one ticked row and a note on every ticked row. When the selection
   * passes, the note error display is left to ComponentValidation through doValidateNote.
   */
  public boolean doBatchReject() {
    List<Row> rows = gridResult.getRows().getChildren();
    if (doValidate(rows)) {
      errCheckEmpty.setVisible(false);
      if (doValidateNote(rows)) {
        return true;
      } else {
        return false;
      }
    } else {
      errNoteEmpty.setVisible(false);
      errCheckEmpty.setVisible(true);
      return false;
    }
  }

  /**
   * Does not stop at the first failure. isEmptyTextbox is called for every ticked row, and the
   * result is false if any of those calls reports an empty note.
   */
  public boolean doValidateNote(List<Row> rows) {
    boolean check = true;

    for (Row row : rows) {
      Checkbox checkbox = null;
      Component child = row.getFirstChild();

      if (child instanceof Checkbox) {
        checkbox = (Checkbox) child;
      }

      // The note textbox is the row's last child, as placed by the renderer.
      Textbox note = (Textbox) row.getLastChild();

      if (checkbox.isChecked()) {
        if (ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {
          check = false;
        }
      }
    }
    return check;
  }

  public void onClick$btnBatch(Event e) {

    TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
        .getApplicationContext().getBean("UTTransactionEngine");

    // Header labels are forwarded from this page's own arg map so the confirmation page can show
    // the same product header.
    Map<String, Object> args = new HashMap<>();
    args.put("gridResult", gridResult);
    args.put("action", BATCH);
    args.put("lblTransactionTime", arg.get("lblTransactionTime"));
    args.put("lblTransactionDate", arg.get("lblTransactionDate"));
    args.put("lblProductCode", arg.get("lblProductCode"));
    args.put("lblIsinCode", arg.get("lblIsinCode"));
    args.put("lblProductName", arg.get("lblProductName"));
    args.put("lblCutOffTime", arg.get("lblCutOffTime"));
    args.put("lblIssuer", arg.get("lblIssuer"));
    args.put("investmentManager", arg.get("investmentManager"));
    args.put("lblCurrency", arg.get("lblCurrency"));
    args.put("appType", appType);

    // chk and txtNote start as new components and are replaced by each row's own checkbox and
    // textbox inside the loop.
    if (doBatch()) {
      List<Row> listRows = gridResult.getRows().getChildren();
      List<Transaction> listTransaction = new ArrayList<>();
      Textbox txtNote = new Textbox();
      Checkbox chk = new Checkbox();

      int numberOfTransaction = 0;

      BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
      BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;

      for (int i = 0; i < listRows.size(); i++) {
        Row row = listRows.get(i);
        Component child = row.getFirstChild();

        if (child instanceof Checkbox) {
          chk = (Checkbox) child;
        }

        txtNote = (Textbox) row.getLastChild();

        if (chk.isChecked()) {

          numberOfTransaction++;
          // Row i is matched to modelList entry i, so this relies on the grid rows following the
          // model's order. The transaction object is updated with the note and the subscription
          // type group before it is handed on.
          Transaction transaction = (Transaction) modelList.get(i);
          transaction.setNote(txtNote.getValue());
          transaction.setTrxTypeGroup(TransactionTypeGroup.SUBSCRIPTION.getCode());

          // Running totals of the ticked rows only. For example, ticked net amounts of 100.50 and
          // 200.25 give 300.75.
          totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
          totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());

          listTransaction.add(transaction);

          // The formatted totals are rewritten for each ticked row with that row's product
          // decimals. The values sent are those formatted for the last ticked row. A product
          // lookup failure is logged and leaves the previous entries in args.
          try {
            Product product = transactionEngine.getProductById(transaction.getProductId());
            String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
            NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());

            args.put("totalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
            args.put("totalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
          } catch (DraritorException e1) {
            logger.error(e1.getMessage(), e1);
          }

        }
      }
      args.put("listTransaction", listTransaction);
      args.put("lblNumberOfTransaction", numberOfTransaction);
      // The class-wide nominal format is sent as well, alongside the totals that were already
      // formatted per product.
      args.put("numberFormatDecimal", numberFormatDecimal);

      navigateTo(ResourceHelper.getUtResource("zul.utBatchOrderSubscriptionConfirm"), args,
          winUTBatchOrderSubscriptionDetail);
    }
  }

  /**
   * Follows the same steps as the batch handler, but validates notes through doBatchReject and
   * leaves the transaction type group unchanged.
   */
  public void onClick$btnReject(Event e) {
    TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
        .getApplicationContext().getBean("UTTransactionEngine");

    Map<String, Object> args = new HashMap<>();
    args.put("gridResult", gridResult);
    args.put("action", REJECT);
    args.put("lblTransactionTime", arg.get("lblTransactionTime"));
    args.put("lblTransactionDate", arg.get("lblTransactionDate"));
    args.put("lblProductCode", arg.get("lblProductCode"));
    args.put("lblIsinCode", arg.get("lblIsinCode"));
    args.put("lblProductName", arg.get("lblProductName"));
    args.put("lblCutOffTime", arg.get("lblCutOffTime"));
    args.put("lblIssuer", arg.get("lblIssuer"));
    args.put("investmentManager", arg.get("investmentManager"));
    args.put("lblCurrency", arg.get("lblCurrency"));
    args.put("appType", appType);

    // Reached only when at least one row is ticked and every ticked row has a note.
    if (doBatchReject()) {
      List<Row> listRows = gridResult.getRows().getChildren();
      List<Transaction> listTransaction = new ArrayList<>();
      Textbox txtNote = new Textbox();
      Checkbox chk = new Checkbox();

      BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
      BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;

      int numberOfTransaction = 0;

      for (int i = 0; i < listRows.size(); i++) {
        Row row = listRows.get(i);
        Component child = row.getFirstChild();

        if (child instanceof Checkbox) {
          chk = (Checkbox) child;
        }

        txtNote = (Textbox) row.getLastChild();

        if (chk.isChecked()) {
          numberOfTransaction++;
          Transaction transaction = (Transaction) modelList.get(i);
          transaction.setNote(txtNote.getValue());

          totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
          totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
          listTransaction.add(transaction);

          try {
            Product product = transactionEngine.getProductById(transaction.getProductId());
            String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
            NumberFormat numberFormatDecimal = new DecimalFormat(formatAmount.toString());

            args.put("totalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
            args.put("totalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
          } catch (DraritorException e1) {
            logger.error(e1.getMessage(), e1);
          }

        }
      }
      args.put("listTransaction", listTransaction);
      args.put("lblNumberOfTransaction", numberOfTransaction);
      args.put("numberFormatDecimal", numberFormatDecimal);

      navigateTo(ResourceHelper.getUtResource("zul.utBatchOrderSubscriptionConfirm"), args,
          winUTBatchOrderSubscriptionDetail);
    }
  }

  /**
   * Moves to the requested page. The page index times limit gives the first index, so page 2
   * starts at 2000. The header checkbox is cleared because the newly rendered rows start
   * unchecked.
   */
  public final class OnPagingEventListener implements SerializableEventListener {
    private static final long serialVersionUID = 8319652991204383348L;

    @Override
    public void onEvent(Event event) throws Exception {
      PagingEvent pe = (PagingEvent) event;
      int pageNo = pe.getActivePage();
      offset = pageNo * limit;
      refreshModel(offset);
      chkSelectAll.setChecked(false);
    }
  }

  /**
   * Rebuilds the grid from the slice at the given offset and recomputes the page totals. Unlike
   * doAfterCompose, the totals are formatted with the class-wide nominal pattern and not with any
   * product's decimals.
   */
  void refreshModel(int offset) {
    // Empties the current model before the slice is rebuilt; a new ListModelList then replaces it
    // and is set on the grid.
    modelList.clear();

    this.offset = offset;

    List<Transaction> displayedTrx = new ArrayList<>();
    // Same clipping as on first load, so a last page past the list size gives an empty slice and
    // zero totals.
    for (int i = offset; i < (offset + limit) && i < transactions.size(); i++) {
      displayedTrx.add(transactions.get(i));
    }

    totalNetAmount = BigDecimal.ZERO;
    totalFeeAmount = BigDecimal.ZERO;
    for (Transaction transaction : displayedTrx) {
      totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
      totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
    }

    lblTotalNetAmount.setValue(numberFormatDecimal.format(totalNetAmount));
    lblTotalFeeAmount.setValue(numberFormatDecimal.format(totalFeeAmount));

    modelList = new ListModelList(displayedTrx);
    gridResult.setModel(modelList);
  }

}
