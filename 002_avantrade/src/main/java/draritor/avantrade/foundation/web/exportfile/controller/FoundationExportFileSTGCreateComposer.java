/*
 * Drives the create screen for exporting unit-trust files. After composing, it fills the
 * security-type, custody and product-type listboxes and shows searched products in a grid, one
 * checkbox per row. Each row's first cell is a Checkbox carrying its ProductLookup as an
 * attribute. The select-all, per-row listener, selection-reading and validation code all find a
 * row's checkbox by reading that first child. Generate validates the form, then passes the map
 * from getArgs to the confirm page, which reads the products and dates from it.
 */
package draritor.avantrade.foundation.web.exportfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.ProductLookup;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.SettingGenerator;
import draritor.avantrade.foundation.model.engine.ExportFileEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SettingGeneratorEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationExportFileSTGCreateComposer extends CommonComposer {

  private static final long serialVersionUID = -513768223450222986L;
  private Window winExportFileSTG;
  private MainWinExportSTGFile parent;
  private Listbox ltbSecurityType;
  private Listbox ltbCustody;
  private Listbox ltbProductType;
  private DateboxRefined dtbBeginDate;
  private DateboxRefined dtbEndDate;
  private Div divSearchResult;
  private Grid gridSearchResult;
  protected ListModelList modelList;
  private Label errProductListEmpty;
  private Label errSettingGeneratorEmpty;
  private Label errSecurityTypeEmpty;
  private Label errProductTypeEmpty;
  private Label errBeginDateEmpty;
  private Label errEndDateEmpty;
  private Checkbox chkSelectAll;
  private Label errEndDateMustGreaterThanBeginDate;
  /**
   * Attribute key linking a row's checkbox to its ProductLookup; the renderer sets it and
   * getSelectedProduct reads it back.
   */
  private static final String CHECKBOX_ATTRIBUTE_VALUE = "checkbox_value";
  /**
   * Used only to build the begin and end date labels passed in getArgs.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

  public void doAfterCompose(Component comp) throws Exception {
    super.doAfterCompose(comp);

    // The cast requires a MainWinExportSTGFile parent; registering the window lets the confirm
    // screen's back button return here.
    parent = (MainWinExportSTGFile) this.winExportFileSTG.getParent();
    parent.setWinCreate(this.winExportFileSTG);
    dtbBeginDate.setValue(new Date());
    dtbEndDate.setValue(new Date());
    fillSecurityType();
    fillCustody();
    fillProductType();
    // The grid gets no model until the first search; getSelectedProduct checks for missing rows
    // because of this.
    modelList = new ListModelList();
    gridSearchResult.setRowRenderer(createGridRowRenderer());
  }

  public void onCheck$chkSelectAll(Event e) throws Exception {
    doCheckedCreate(gridSearchResult);
  }

  /**
   * Copies the select-all state to every row whose first child is a Checkbox; any other row is
   * skipped.
   */
  private void doCheckedCreate(Grid grid) {

    if (chkSelectAll.isChecked()) {

      List<Row> listRows = grid.getRows().getChildren();
      for (int i = 0; i < listRows.size(); i++) {
        Row row = listRows.get(i);
        Component child = row.getFirstChild();
        if (child instanceof Checkbox) {
          Checkbox chk = ((Checkbox) child);
          chk.setChecked(true);
        }
      }
    }
    else {
      List<Row> listRows = grid.getRows().getChildren();
      for (int i = 0; i < listRows.size(); i++) {
        Row row = listRows.get(i);
        Component child = row.getFirstChild();
        if (child instanceof Checkbox) {
          Checkbox chk = ((Checkbox) child);
          chk.setChecked(false);
        }
      }
    }
  }

  protected SerializableRowRenderer createGridRowRenderer() {
    return new SerializableRowRenderer() {

      private static final long serialVersionUID = 4291158455358286857L;

      public void render(Row row, Object data) throws Exception {
        renderDataRow(row, (ProductLookup) data);
      }

      private void renderDataRow(Row row, ProductLookup prod) {

        // Must remain the row's first child: select-all, doCheckAll and getSelectedProduct all
        // locate it through getFirstChild.
        Checkbox chk = new Checkbox();
        chk.setParent(row);
        chk.setAttribute(CHECKBOX_ATTRIBUTE_VALUE, prod);
        chk.addEventListener("onCheck", new SerializableEventListener() {

          private static final long serialVersionUID = 8212115423415783166L;

          @Override
          public void onEvent(Event event) throws Exception {

            if (event.getName().equals("onCheck")) {
              // The row's parent is the Rows container and its parent is the Grid.
              Grid grid = (Grid) row.getParent().getParent();
              List<Row> rows = grid.getRows().getChildren();
              // Select-all is ticked only when every row is now checked, so unticking any single
              // row also unticks it.
              if (doCheckAll(rows)) {
                chkSelectAll.setChecked(true);
              }
              else {
                chkSelectAll.setChecked(false);
              }
            }
          }

        });
        new Label(prod.getProductCode()).setParent(row);
        new Label(prod.getProductName()).setParent(row);

        if (prod.getInvDisplayName() != null) {
          new Label(prod.getInvDisplayName()).setParent(row);
        }
        else {
          new Label("-").setParent(row);
        }
        new Label(prod.getCurrency()).setParent(row);

      }
    };
  }

  /**
   * Stops at the first unchecked row; for three rows with the second unchecked it returns false
   * after two. An empty list, or rows without checkboxes, gives true.
   */
  private boolean doCheckAll(List<Row> rows) {
    boolean checked = true;
    CheckCheckbox: for (Row row : rows) {

      Component child = row.getFirstChild();
      if (child instanceof Checkbox) {
        Checkbox checkbox = ((Checkbox) child);
        if (!checkbox.isChecked()) {
          checked = false;
          break CheckCheckbox;
        }
      }
    }

    return checked;
  }

  /**
   * Adds a single item, unit trust, whose value is the SecurityType code that the search and the
   * confirm screen parse back.
   */
  private void fillSecurityType() {
    Listitem listItem = new Listitem(SecurityType.UNIT_TRUST.getValue());
    listItem.setValue(SecurityType.UNIT_TRUST.getCode());
    listItem.setParent(ltbSecurityType);
    ltbSecurityType.setSelectedIndex(0);
  }

  private void fillProductType() {
    ReferenceLookupEngine refEngine =
        (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
            "ReferenceLookupEngine");
    List<ProductType> productTypes = new ArrayList<ProductType>();
    try {
      // On failure an error notification is opened and the list stays empty, so no product types
      // are added.
      productTypes = refEngine.getProductTypesBySecurityType(SecurityType.UNIT_TRUST);
    }
    catch (DraritorException e) {
      Map<String, Object> argError = new HashMap<String, Object>();
      argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
      argError.put("Notification", MessageHelper.getMessage(e.getCode()));
      navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), argError,
          this.winExportFileSTG);
    }
    for (ProductType productType : productTypes) {
      Listitem listitem = new Listitem();
      listitem.setValue(productType.getProductTypeId());
      listitem.setLabel(productType.getProductTypeName());
      listitem.setParent(ltbProductType);
    }
  }

  private void fillCustody() {
    ReferenceLookupEngine refEngine =
        (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
            "ReferenceLookupEngine");
    List<Custodian> custodians = new ArrayList<Custodian>();
    try {
      custodians = refEngine.getCustodians();
    }
    catch (DraritorException e) {
      Map<String, Object> argError = new HashMap<String, Object>();
      argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
      argError.put("Notification", MessageHelper.getMessage(e.getCode()));
      navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), argError,
          this.winExportFileSTG);
    }
    for (Custodian custodian : custodians) {
      Listitem listitem = new Listitem();
      listitem.setValue(custodian.getCustodyId());
      listitem.setLabel(custodian.getFullName());
      listitem.setParent(ltbCustody);
    }
  }

  public Map<String, Object> getArgs() {
    Map<String, Object> arg = new HashMap<String, Object>();
    arg.put("ltbSecurityType", ltbSecurityType.getSelectedItem().getLabel());
    arg.put("ltbSecurityTypeValue", ltbSecurityType.getSelectedItem().getValue());

    // Custody and product type labels are added only when selected; their IDs are not passed,
    // because the selected products already reflect them.
    if (ComponentValidation.isSelected(ltbCustody)) arg.put("ltbCustody", ltbCustody
        .getSelectedItem().getLabel());
    if (ComponentValidation.isSelected(ltbProductType)) arg.put("ltbProductType", ltbProductType
        .getSelectedItem().getLabel());
    // A snapshot of the rows checked at the moment generate is pressed.
    arg.put("products", getSelectedProduct());
    arg.put("beginDate", dtbBeginDate.getValue());
    // btnGenerate calls doValidate first, and that rejects an empty begin or end date box before
    // these dates are formatted.
    arg.put("beginDateLabel", this.sdf.format(dtbBeginDate.getValue()));
    arg.put("endDate", dtbEndDate.getValue());
    arg.put("endDateLabel", this.sdf.format(dtbEndDate.getValue()));
    return arg;
  }

  private List<ProductLookup> getSelectedProduct() {
    List<ProductLookup> products = new ArrayList<ProductLookup>();

    if (this.gridSearchResult.getRows() != null) {
      List<Row> rows = this.gridSearchResult.getRows().getChildren();
      Checkbox checkbox;
      for (Row row : rows) {
        // The cast holds for rows built by the renderer, whose first child is always a Checkbox.
        checkbox = (Checkbox) row.getFirstChild();
        if (checkbox.isChecked()) {
          products.add((ProductLookup) checkbox.getAttribute(CHECKBOX_ATTRIBUTE_VALUE));
        }
      }
    }
    return products;
  }

  /**
   * Every check runs, with no early return, so each failing field shows its own label in one pass.
   */
  private boolean doValidate() throws DraritorException {

    boolean flag = true;
    if (ComponentValidation.isEmptyCombobox(this.ltbSecurityType, this.errSecurityTypeEmpty))
      flag = false;

    if (ComponentValidation.isEmptyDatebox(this.dtbBeginDate, this.errBeginDateEmpty))
      flag = false;

    if (ComponentValidation.isEmptyDatebox(this.dtbEndDate, this.errEndDateEmpty)) flag = false;

    if (ComponentValidation.isInvalidEndDate(this.dtbBeginDate, this.dtbEndDate,
        this.errEndDateMustGreaterThanBeginDate)) flag = false;

    if (!doValidateSettingGenerator()) flag = false;

    return flag;
  }

  /**
   * Hides both labels, then fails on an empty selection or at the first product without a setting
   * generator, naming that product. The confirm screen relies on each product having a generator.
   */
  private boolean doValidateSettingGenerator() throws DraritorException {

    boolean flag = true;
    this.errProductListEmpty.setVisible(false);
    this.errSettingGeneratorEmpty.setVisible(false);

    List<ProductLookup> selectedProduct = getSelectedProduct();
    if (selectedProduct.size() != 0) {

      SettingGeneratorEngine sEngine =
          (SettingGeneratorEngine) ContextHelper.getApplicationContext().getBean(
              "FoundationSettingGeneratorEngine");

      for (ProductLookup pl : selectedProduct) {
        SettingGenerator settingGenerator = sEngine.getSettingGeneratorByProductId(pl.getProductId());
        if (settingGenerator == null) {
          this.errSettingGeneratorEmpty.setVisible(true);
          this.errSettingGeneratorEmpty.setValue(CommonFns.getLabel(
              "msg.foundation.exportfile.emptysettinggenerator", new Object[]{pl.getProductName()}));
          flag = false;
          break;
        }
      }
    }
    else {
      flag = false;
      this.errProductListEmpty.setVisible(true);
    }

    return flag;
  }

  /**
   * All error labels are hidden first, so only messages from this attempt remain visible.
   */
  public void onClick$btnSearch(Event e) throws NumberFormatException, DraritorException {

    this.errProductListEmpty.setVisible(false);
    this.errSettingGeneratorEmpty.setVisible(false);
    this.errBeginDateEmpty.setVisible(false);
    this.errEndDateEmpty.setVisible(false);
    this.errEndDateMustGreaterThanBeginDate.setVisible(false);
    this.errProductTypeEmpty.setVisible(false);
    this.errSecurityTypeEmpty.setVisible(false);

    if (doValidateSearch()) {
      ExportFileEngine exportFileEngine =
          (ExportFileEngine) ContextHelper.getApplicationContext().getBean("ExportFileEngine");
      List<ProductLookup> products =
          exportFileEngine.listProduct(
              SecurityType
                  .fromInt(Integer.parseInt((this.ltbSecurityType.getSelectedItem().getValue()
                      .toString()))),
              (this.ltbCustody.getSelectedItem().getValue() != null ? (UUID) this.ltbCustody
                  .getSelectedItem().getValue() : null),
              (this.ltbProductType.getSelectedItem().getValue() != null ? (UUID) this.ltbProductType
                  .getSelectedItem().getValue() : null));
      // The new model replaces earlier results; its rows are rendered with fresh, unchecked
      // checkboxes.
      this.modelList = new ListModelList(products);
      this.gridSearchResult.setModel(this.modelList);
      this.divSearchResult.setVisible(true);
    }
  }

  /**
   * A search needs only a security type; custody and product type are optional filters.
   */
  private boolean doValidateSearch() {
    boolean flag = true;
    if (ComponentValidation.isEmptyCombobox(this.ltbSecurityType, this.errSecurityTypeEmpty))
      flag = false;

    return flag;
  }

  public void onClick$btnGenerate(Event e) throws DraritorException {

    // Navigation happens only when every validation passes; failing checks leave their labels
    // visible.
    if (doValidate()) navigateTo(ResourceHelper.getFoundationResource("zul.exportFileSTGConfirm"),
        getArgs(), this.winExportFileSTG);
  }

  public void onSelect$ltbSecurityType(Event e) {
    String selected = "";
    // Both listboxes are disabled first and re-enabled only for unit trust. Index 0 is excluded,
    // and fillSecurityType adds only one item at that index.
    this.ltbCustody.setDisabled(true);
    this.ltbProductType.setDisabled(true);
    if (this.ltbSecurityType.getSelectedIndex() > 0) {
      selected = this.ltbSecurityType.getSelectedItem().getLabel();
      if (selected.equals(SecurityType.UNIT_TRUST.getValue())) {
        this.ltbCustody.setDisabled(false);
        this.ltbProductType.setDisabled(false);
      }
      else {
        this.ltbCustody.setDisabled(true);
        this.ltbProductType.setDisabled(true);
      }
    }
  }

}
