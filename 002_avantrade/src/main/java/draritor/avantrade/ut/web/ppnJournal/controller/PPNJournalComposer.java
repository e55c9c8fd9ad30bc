/*
 * Drives a ZK search screen that finds PPN journal posting headers for a transaction type, date
 * range and currency, groups them by day and lets the user settle chosen days. doAfterCompose
 * fills the transaction-type, investment-manager and currency controls and installs a row
 * renderer. search() queries one of three engine methods and puts one sorted yyyyMMdd key per
 * distinct day into the grid model. The renderer sums each day's tax from the shared header list
 * and stores the formatted total in viewData. onClick$btnSettle then gathers the headers of
 * checked days, with the dates captured at search time, and opens the confirmation page.
 */
package draritor.avantrade.ut.web.ppnJournal.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.PPNTrxType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.PpnJournalPostingGroup;
import draritor.avantrade.ut.model.domain.PpnJournalPostingHeader;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.PpnJournalEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class PPNJournalComposer extends CommonSearchComposer {

   private static final long serialVersionUID = 569812379L;

   /**
    * Must hold the composer's own window: doAfterCompose casts its parent to
    * AbstractMainWindowCreate and registers this window there.
    */
   private Window winPPNJournalComposer;
   private AbstractMainWindowCreate parent;
   private DateboxRefined dateBegin, dateEnd;
   /**
    * Copied from the date boxes when search() finishes, so settling uses the range that produced
    * the grid even if the boxes are edited afterwards.
    */
   private Date searchDateBegin, searchDateEnd;
   private Listbox trxType, switchingInvManager, switchingProductName;
   private Row invManager, prodName;
   private Radiogroup rgrCurrencies;
   private Button btnSettle, btnCancel;
   private Label errDate, errInvMgr, errProdName, errEmptyTrans;
   /**
    * The renderer increments offset once per row to build the row number, so it must be reset to
    * zero before the model is set again or numbering continues from the last render.
    */
   private int offset, limit;
   private Paging paging;
   private int indexSearch;
   private Checkbox chkSelectAll;
   /**
    * Headers returned by the last search; the renderer, the tax-edit listener and settling all
    * read it, and the edit listener changes tax amounts in place.
    */
   private List<PpnJournalPostingHeader> list;
   /**
    * Keyed by the dd MMMM yyyy label of a rendered day, valued with that day's total tax as
    * formatted text; it is recreated by each search and filled during rendering.
    */
   private Map<String, String> viewData;
   private static final Logger log = LogManager.getLogger(PPNJournalComposer.class);

   private final SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd MMMM yyyy");
   private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

   /**
    * Read once when the class loads: the resource value split on commas, or IDR and USD when the
    * resource is absent.
    */
   private static final String CURRENCIES[] = (ResourceHelper.getUtResource("ut.PPN.currencies") == null ? "IDR,USD" : ResourceHelper.getUtResource("ut.PPN.currencies")).split(",");
   private static final String DEFAULT_CCY = ResourceHelper.getUtResource("ut.PPN.currency.default") == null ? "IDR" : ResourceHelper.getUtResource("ut.PPN.currency.default");

   @Override
   public void doAfterCompose(Component comp) throws Exception {
      super.doAfterCompose(comp);
      parent = (AbstractMainWindowCreate) winPPNJournalComposer.getParent();
      parent.setWinCreate(winPPNJournalComposer);
      // Page size comes from the RECORD_PER_PAGE system parameter, with 10 as the fallback inside
      // getRecordSize.
      limit = getRecordSize();
      modelList = new ListModelList();
      getTransactionType();
      getInvestmentManager();
      // Radios must exist before onSelect$trxType runs, because refreshCurrencyRadiogroup only
      // enables, disables or checks radios that are already in the group.
      initCurrencies(rgrCurrencies, CURRENCIES, DEFAULT_CCY);

      //Override Row Strategy
      gridSearchResult.setRowRenderer(createGridRowRenderer());
   }

   /**
    * Adds one radio per configured code, with the code as id, label and value, and selects the one
    * matching the default code ignoring case; for example "idr" as default selects the IDR radio.
    */
   private static void initCurrencies(Radiogroup rgrCurrencies, String[] currencies, String defaultCcy)
         throws DraritorException {

      if (currencies.length > 0) {
         for (int i = 0; i < currencies.length; i++) {
            String ccyCode = currencies[i];
            Radio rdoCurrency = new Radio();
            rdoCurrency.setId("currency_".concat(ccyCode));
            rdoCurrency.setLabel(ccyCode);
            rdoCurrency.setValue(ccyCode);

            rgrCurrencies.appendChild(rdoCurrency);
            if (defaultCcy.equalsIgnoreCase(rdoCurrency.getValue())) {
               rdoCurrency.setSelected(true);
            }
         }
      }
   }

   /**
    * Each model element is a yyyyMMdd day key; the renderer builds the columns checkbox, running
    * number, display date, type description, editable day total and remarks.
    */
   protected SerializableRowRenderer createGridRowRenderer() {
      return new SerializableRowRenderer() {
         public void render(Row row, Object data) throws Exception {
            renderDataRow(row, ((String) data));
         }

         private void renderDataRow(Row row, final String date) {
            Checkbox checkbox = new Checkbox();
            checkbox.setParent(row);

            new Label(++offset + "").setParent(row);
            Date recordDate = null;
            String uiDate = null;
            try {
               // The key was produced by the same yyyyMMdd format in search(), so parsing is
               // expected to succeed; any failure is rethrown unchecked and stops rendering.
               recordDate = dateFormat.parse(date);
               uiDate = ariaDateFormat.format(recordDate);
               new Label(uiDate).setParent(row);
            } catch (ParseException e) {
               throw new RuntimeException(e);
            }

            String remarks = null;
            // Sums every header whose date formats to this row's key; headers with a null tax
            // amount are skipped, so two headers of 100 and 50 plus one null give 150.
            BigDecimal totalPPN = new BigDecimal("0");
            for (PpnJournalPostingHeader record : list) {
               if (dateFormat.format(record.getPpnDate()).equals(date)) {
                  if (record.getTaxAmount() != null) {
                     totalPPN = totalPPN.add(record.getTaxAmount());
                  }
               }
               // This check lies outside the date match, so remarks ends up as the first non-null
               // remarks value in the whole list, whatever its date.
               if (remarks == null) {
                  remarks = record.getRemarks();
               }
            }

            viewData.put(uiDate, getBigDecimalAsString(totalPPN));

            // The type column shows the type selected now, not a value stored on the headers.
            PPNTrxType type = PPNTrxType.fromInt(((Short) trxType.getSelectedItem().getValue()).shortValue());
            new Label(type.getDescription()).setParent(row);

            final Decimalbox dbTax = new Decimalbox();
            dbTax.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
            dbTax.setValue(totalPPN);
            dbTax.setParent(row);
            dbTax.addEventListener("onChange", new SerializableEventListener() {

               private static final long serialVersionUID = 2264706274778553189L;

               @Override
               public void onEvent(Event event) throws Exception {
                  if (event.getName().equals("onChange")) {
                     boolean first = true;
                     // Typing 200 for a day with three headers gives 200, 0 and 0, and the day
                     // total read by the renderer becomes 200.
                     for (PpnJournalPostingHeader data : list) {
                        // The edited value is written to the first header that shares this row's
                        // date and the others are set to zero, so the day totals the figure typed.
                        if (date.equals(dateFormat.format(data.getPpnDate()))) {
                           data.setTaxAmount(first ? dbTax.getValue() : BigDecimal.ZERO);
                           first = false;
                        }
                     }
                     // Setting the model again re-renders every row, which recomputes totals and
                     // viewData from the changed headers; offset is cleared first so numbering
                     // restarts at 1.
                     offset = 0;
                     gridSearchResult.setModel(modelList);
                  }
               }

            });

            new Label(remarks).setParent(row);

            // After each tick or untick the header checkbox mirrors whether every row is now
            // checked.
            checkbox.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
               @Override
               public void onEvent(Event event) throws Exception {
                  if (event.getName().equals(Events.ON_CHECK)) {
                     List<Row> rows = gridSearchResult.getRows().getChildren();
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
    * Picks the engine call from the form state: the switching query when both switching rows are
    * visible, the management-fee query when the selected index is 4 or more, otherwise the general
    * query with the mapped UT transaction code.
    */
   protected void search() {
      PpnJournalEngine engine = (PpnJournalEngine) ContextHelper.getApplicationContext().getBean("ppnJournalEngine");
      int totalSize = 0;
      viewData = new HashMap<String, String>();
      list = null;
      try {
         Short selectedTrxType = (Short) trxType.getSelectedItem().getValue();
         String selectedCurrency = rgrCurrencies.getSelectedItem().getValue();
         // These two rows are only made visible by onSelect$trxType when SWITCHING_IN is chosen,
         // and validateSwitching has then required a product.
         if (invManager.isVisible() && prodName.isVisible()) {
            UUID selectedSwitchingProduct = (UUID) switchingProductName.getSelectedItem().getValue();
            list = engine.getPPNJournalSwitchingTransaction(dateBegin.getValue(), dateEnd.getValue(),
                  selectedSwitchingProduct, selectedTrxType, selectedCurrency);
         } else if (trxType.getSelectedIndex() >= 4) {
            list = engine.getPPNJournalManagementFeeTransaction(dateBegin.getValue(), dateEnd.getValue(),
                  selectedTrxType);
         } else {
            TrxType utTrxType = PPNTrxType.toTrxType(PPNTrxType.fromInt(selectedTrxType.shortValue()));
            // When the PPN type has no UT transaction type, a null code is passed to the engine.
            Short utTrxTypeCode = (utTrxType == null) ? null : utTrxType.getCode();
            list = engine.getPPNJournalTransaction(dateBegin.getValue(), dateEnd.getValue(), utTrxTypeCode,
                  selectedCurrency);
         }
      } catch (Exception ex) {
         log.error(ex.getMessage(), ex);
         list = new ArrayList<PpnJournalPostingHeader>();
      }

      // Collapses the headers to distinct days; yyyyMMdd strings sort as text in the same order as
      // by date, so the grid lists days oldest first.
      List<String> trxDate = new ArrayList<String>();
      for (PpnJournalPostingHeader data : list) {
         trxDate.add(dateFormat.format(data.getPpnDate()));
      }
      Set<String> uniqueSet = new HashSet<String>(trxDate);
      List<String> uniqueGroupDate = new ArrayList<String>(uniqueSet);
      Collections.sort(uniqueGroupDate);

      paging.setPageSize(limit);
      paging.setTotalSize(totalSize);
      paging.setParent(divSearchResult);
      // A new listener instance is attached on every search, so repeated searches leave several
      // paging listeners on the same component.
      paging.addEventListener("onPaging", new OnPagingEventListener());
      paging.setActivePage(0);
      paging.setDetailed(true);

      // The model holds day keys, not headers, so row i of the grid matches element i of
      // modelList, which onClick$btnSettle relies on.
      modelList = new ListModelList(uniqueGroupDate);
      gridSearchResult.setModel(modelList);
      divSearchResult.setVisible(true);
      btnCancel.setVisible(true);
      btnSettle.setVisible(true);
      // Stored only after a search has run, for use as the posting group's date range.
      searchDateBegin = dateBegin.getValue();
      searchDateEnd = dateEnd.getValue();
   }

   /**
    * paging model listener
    */
   public final class OnPagingEventListener implements SerializableEventListener {

      private static final long serialVersionUID = -579821732916598165L;

      @Override
      public void onEvent(Event event) throws Exception {
         if (event instanceof PagingEvent) {
            PagingEvent pe = (PagingEvent) event;
            int pageNo = pe.getActivePage();
            // Converts the zero-based page into the first record index; with limit 10, page 2
            // gives offset 20.
            offset = limit * pageNo;
            refreshModel(offset);
         }
      }
   }

   /**
    * Refresh model
    *
    * @param offset
    */
   public void refreshModel(int offset) {
      // indexSearch becomes a one-based position, so offset 20 gives 21.
      indexSearch = offset + 1;

      modelList.clear();
      int totalSize = 0;
      paging.setTotalSize(totalSize);
      // Builds the model from the header list itself rather than from day keys.
      modelList = new ListModelList(list);
      gridSearchResult.setModel(modelList);
   }

   /**
    * Collects every header whose day is ticked, then passes the group, the headers, viewData, the
    * type description and the sorted display dates to the confirmation page; with nothing ticked
    * it only shows the empty-transaction message.
    */
   public void onClick$btnSettle(Event e) {
      errEmptyTrans.setVisible(false);
      final Map<String, Object> args = new HashMap<String, Object>();
      List<Row> rowContent = gridSearchResult.getRows().getChildren();
      List<PpnJournalPostingHeader> transactions = new ArrayList<PpnJournalPostingHeader>();
      List<String> date = new ArrayList<String>();
      Checkbox chk = null;

      for (int i = 0; i < rowContent.size(); i++) {
         Row row = rowContent.get(i);
         // Row checkboxes are added as the first child by the renderer, so the first child
         // identifies the row's checkbox.
         Component child = row.getFirstChild();
         if (child instanceof Checkbox) {
            chk = (Checkbox) child;
         }

         if (chk.isChecked()) {
            // Relies on rows and model elements sharing the same order to find the day key of row
            // i.
            String currDate = (String) modelList.get(i);
            for (PpnJournalPostingHeader data : list) {
               if (dateFormat.format(data.getPpnDate()).equals(currDate)) {
                  transactions.add(data);
                  Date recordDate = null;
                  String uiDate = null;
                  try {
                     recordDate = dateFormat.parse(currDate);
                     uiDate = ariaDateFormat.format(recordDate);
                  } catch (Exception ex) {
                     log.error(ex.getMessage(), ex);
                  }
                  // One display date is added per matching header, so a day with three headers
                  // appears three times here before duplicates are removed.
                  date.add(uiDate);
               }
            }
         }
      }

      if (transactions.isEmpty()) {
         errEmptyTrans.setVisible(true);
      } else {
         // The HashSet removes the repeated display dates, leaving one entry per settled day.
         Set<String> uniqueSet = new HashSet<String>(date);
         List<String> uniqueGroupDate = new ArrayList<String>(uniqueSet);
         Collections.sort(uniqueGroupDate);
         PpnJournalPostingGroup transactionGroup = new PpnJournalPostingGroup();
         // Uses the range saved by search(), not the current contents of the date boxes.
         transactionGroup.setDateFrom(searchDateBegin);
         transactionGroup.setDateTo(searchDateEnd);
         transactionGroup.setPpnJournalPostingHeaders(transactions);
         args.put("transactionGroup", transactionGroup);
         args.put("transactionList", transactions);
         args.put("viewData", viewData);
         // The description is taken from the type selected at the moment of settling.
         args.put("trxType",
               PPNTrxType.fromInt(((Short) trxType.getSelectedItem().getValue()).shortValue()).getDescription());
         args.put("trxDateList", uniqueGroupDate); // Display
         navigateTo(ResourceHelper.getUtResource("zul.PPNJournalSearchConfirm"), args, winPPNJournalComposer);
      }
   }

   /**
    * Resets numbering and paging position, then searches only when every validation passes.
    */
   public void onClick$btnView(Event e) {
      indexSearch = 1;
      offset = 0;
      boolean search = true;

      search = validateSearchCriteria();
      log.info("Search Criteria : {}", search);

      if (search) {
         search();
      }
   }

   public void onClick$btnClose(Event e) {
      ((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
   }

   /**
    * Hides the actions and clears the grid; list and viewData keep their last values until the
    * next search.
    */
   public void onClick$btnCancel(Event e) {
      btnCancel.setVisible(false);
      btnSettle.setVisible(false);
      modelList.clear();
      gridSearchResult.setModel(modelList);
      divSearchResult.setVisible(false);
   }

   /**
    * Copies the header checkbox state onto the first-child checkbox of every rendered row.
    */
   public void onCheck$chkSelectAll(Event e) {
      List<Row> rows = gridSearchResult.getRows().getChildren();
      for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
         Row row = iterator.next();
         Checkbox checkbox = null;
         Component child = row.getFirstChild();
         if (child instanceof Checkbox) {
            checkbox = (Checkbox) child;
         }
         checkbox.setChecked(chkSelectAll.isChecked());
      }
   }

   public void onSelect$trxType(Event e) {
      // Nothing happens when the first entry is selected; any other choice updates the currency
      // radios and shows the switching rows only for SWITCHING_IN.
      if (trxType.getSelectedIndex() > 0) {
         refreshCurrencyRadiogroup(rgrCurrencies, DEFAULT_CCY, (Short) trxType.getSelectedItem().getValue());
         if (trxType.getSelectedItem().getValue().equals(PPNTrxType.SWITCHING_IN.getCode())) {
            invManager.setVisible(true);
            prodName.setVisible(true);
         } else {
            invManager.setVisible(false);
            prodName.setVisible(false);
         }
      }
   }

   /**
    * For the management, switching and upfront fee types the IDR radio is checked and every other
    * radio is disabled; any other type enables every radio again.
    */
   private static void refreshCurrencyRadiogroup(Radiogroup rgrCurrencies, String defaultCcy,
         Short selectedPpnTrxTypeCode) {

      Set<Short> idrOnlyPpnTrxType = new HashSet<Short>();
      idrOnlyPpnTrxType.add(PPNTrxType.MANAGEMENT_FEE.getCode());
      idrOnlyPpnTrxType.add(PPNTrxType.SWITCHING_FEE.getCode());
      idrOnlyPpnTrxType.add(PPNTrxType.UPFRONT_FEE.getCode());

      List<Radio> rdoList = rgrCurrencies.getItems();
      if (idrOnlyPpnTrxType.contains(selectedPpnTrxTypeCode)) {
         rdoList.forEach(rdo -> {
            // The IDR radio itself stays enabled; if no radio has the value IDR, none is checked
            // here.
            if ("IDR".equalsIgnoreCase(rdo.getValue())) {
               rdo.setChecked(true);
            } else {
               rdo.setDisabled(true);
            }
         });

      } else {
         rdoList.forEach(rdo -> rdo.setDisabled(false));
      }
   }

   /**
    * Reloads the product list for the chosen investment manager; choosing the first entry leaves
    * the product list unchanged.
    */
   public void onSelect$switchingInvManager(Event e) {
      UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
            .getBean("UTReferenceLookupEngine");
      if (switchingInvManager.getSelectedIndex() > 0) {
         UUID invId = ((UUID) switchingInvManager.getSelectedItem().getValue());
         try {
            List<Product> productNames = engineRef.getProductByInvestmentManager(invId);
            // The list is rebuilt from scratch with a placeholder at index 0 that carries no
            // value, which validateSwitching treats as no product chosen.
            switchingProductName.getChildren().clear();
            Listitem li = new Listitem();
            li.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
            li.setParent(switchingProductName);
            if (productNames.size() > 0) {
               for (Product product : productNames) {
                  Listitem listitem = new Listitem();
                  listitem.setValue(product.getProductId());
                  listitem.setLabel(product.getProductName());
                  listitem.setParent(switchingProductName);
               }
            }
         } catch (DraritorException e1) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("title", CommonFns.getLabel("msg.common.systemerror"));
            args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
            log.error(e1.getMessage(), e1);
            navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winPPNJournalComposer);
         }
      }
   }

   /**
    * Falls back to 10 rows only when the lookup throws DraritorException.
    */
   private int getRecordSize() {
      int size = 10;
      try {
         ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
               .getBean("ReferenceLookupEngine");
         SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
         // The parameter value must be a whole number in text form.
         size = Integer.valueOf(sysParam.getParamValue());
      } catch (DraritorException e) {
         log.error(e.getMessage(), e);
      }
      return size;
   }

   /**
    * Returns true only when every row's checkbox is ticked; with no rows it returns true.
    */
   private boolean doCheckAll(List<Row> rows) {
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
    * Checks in order that both dates are set, that neither lies after the current moment and that
    * begin is not after end; only the first failing message is shown. Equal begin and end dates
    * pass.
    */
   private boolean validateDateBox() {
      log.info("Validate Datebox !");
      if (dateBegin.getValue() == null || dateEnd.getValue() == null) {
         errDate.setValue(CommonFns.getLabel("lbl.ut.PPN.errDate.empty"));
         errDate.setVisible(true);
         return false;
      }
      Calendar begin = Calendar.getInstance();
      Calendar end = Calendar.getInstance();
      Calendar now = Calendar.getInstance();

      begin.setTime(dateBegin.getValue());
      end.setTime(dateEnd.getValue());

      if (begin.after(now)) {
         errDate.setValue(CommonFns.getLabel("lbl.ut.PPN.errDate"));
         errDate.setVisible(true);
         return false;
      }

      if (end.after(now)) {
         errDate.setValue(CommonFns.getLabel("lbl.ut.PPN.errDate"));
         errDate.setVisible(true);
         return false;
      }

      if (begin.after(end)) {
         errDate.setValue(CommonFns.getLabel("lbl.ut.PPN.errDate.begin.end"));
         errDate.setVisible(true);
         return false;
      }

      return true;
   }

   /**
    * Both checks always run, so missing manager and missing product can be reported together; each
    * applies only while its listbox is visible.
    */
   private boolean validateSwitching() {
      boolean isValid = true;
      log.info("Validate Switching !");
      if (switchingInvManager.getSelectedIndex() <= 0 && switchingInvManager.isVisible()) {
         errInvMgr.setValue(CommonFns.getLabel("lbl.ut.PPN.invMgr.empty"));
         errInvMgr.setVisible(true);
         isValid = false;
      }

      if (switchingProductName.getSelectedIndex() <= 0 && switchingProductName.isVisible()) {
         errProdName.setValue(CommonFns.getLabel("lbl.ut.PPN.prodName.empty"));
         errProdName.setVisible(true);
         isValid = false;
      }

      return isValid;
   }

   private boolean validateTrxType() {
      if (trxType.getSelectedIndex() == 0) {
         return false;
      }

      return true;
   }

   /**
    * Hides old messages first. The && skips the type check when the dates fail, while
    * validateSwitching is placed before result so its messages still appear when dates are
    * invalid.
    */
   private boolean validateSearchCriteria() {
      errProdName.setVisible(false);
      errInvMgr.setVisible(false);
      errDate.setVisible(false);
      boolean result = true;
      result = validateDateBox() && validateTrxType();

      if (trxType.getSelectedIndex() > 0) {
         Short listTrxType = (Short) trxType.getSelectedItem().getValue();
         if (listTrxType.equals(PPNTrxType.SWITCHING_IN.getCode())) {
            result = validateSwitching() && result;
         }
      }

      return result;
   }

   /**
    * On a lookup failure a notification page is opened and the manager list stays empty.
    */
   private void getInvestmentManager() {
      ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
      List<InvestmentManager> investmentManagers = new ArrayList<InvestmentManager>();
      try {
         investmentManagers = productEngine.searchInvestmentManager();
      } catch (DraritorException e) {
         Map<String, Object> argError = new HashMap<String, Object>();
         argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
         argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));

         navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), argError, winPPNJournalComposer);
      }
      for (InvestmentManager investmentManager : investmentManagers) {
         Listitem listitem = new Listitem();
         listitem.setValue(investmentManager.getInvManagerId());
         listitem.setLabel(investmentManager.getFullName());
         listitem.setParent(switchingInvManager);
      }
   }

   /**
    * Adds six types in a fixed order; search() decides which query to run from the selected index,
    * so reordering these items changes which query runs.
    */
   private void getTransactionType() {
      Listitem listitem = new Listitem();
      listitem.setLabel(PPNTrxType.SUBSCRIPTION.getDescription());
      listitem.setValue(PPNTrxType.SUBSCRIPTION.getCode());
      listitem.setParent(trxType);

      listitem = new Listitem();
      listitem.setLabel(PPNTrxType.RSP.getDescription());
      listitem.setValue(PPNTrxType.RSP.getCode());
      listitem.setParent(trxType);

      listitem = new Listitem();
      listitem.setLabel(PPNTrxType.REDEMPTION.getDescription());
      listitem.setValue(PPNTrxType.REDEMPTION.getCode());
      listitem.setParent(trxType);

      listitem = new Listitem();
      listitem.setLabel(PPNTrxType.MANAGEMENT_FEE.getDescription());
      listitem.setValue(PPNTrxType.MANAGEMENT_FEE.getCode());
      listitem.setParent(trxType);

      listitem = new Listitem();
      listitem.setLabel(PPNTrxType.SWITCHING_FEE.getDescription());
      listitem.setValue(PPNTrxType.SWITCHING_FEE.getCode());
      listitem.setParent(trxType);

      listitem = new Listitem();
      listitem.setLabel(PPNTrxType.UPFRONT_FEE.getDescription());
      listitem.setValue(PPNTrxType.UPFRONT_FEE.getCode());
      listitem.setParent(trxType);
   }

   /**
    * Uses the default locale's number format, so 1234567.5 shows as 1,234,567.5 under a US locale;
    * a null value gives an empty string.
    */
   private String getBigDecimalAsString(BigDecimal value) {
      if (value != null) {
         NumberFormat numberFormat = NumberFormat.getInstance();
         return numberFormat.format(value);
      }
      return "";
   }
}
