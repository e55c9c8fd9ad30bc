/*
 * Confirms an export and writes its files for the products picked on the create screen. The
 * products and date range arrive in the window's argument map. doAfterCompose shows the products
 * in a read-only grid and registers this window with the hosting MainWinExportFile. The confirm
 * button runs doProcess, which builds one directory per product and one file per unit-trust file
 * type that has ordered transactions, all through ExportFileEngine. The button handler then turns
 * the resulting ReturnCode or exception into an error label or a navigation to the notification
 * page.
 */
package draritor.avantrade.foundation.web.exportfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FileTypeUnitTrust;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductLookup;
import draritor.avantrade.foundation.model.domain.SettingGenerator;
import draritor.avantrade.foundation.model.engine.ExportFileEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SettingGeneratorEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationExportFileCreateConfirmComposer extends CommonComposer {

  private static final long serialVersionUID = -5371954257054810939L;
  private Window winExportFileConfirm;
  /**
   * Hosting window, set in doAfterCompose; the confirm and back handlers both read it, so it must
   * be set before either runs.
   */
  private MainWinExportFile parent;
  private Label errCommonError;
  private Grid gridSearchResult;
  protected ListModelList modelList;
  private static final Logger logger = LogManager
      .getLogger(FoundationExportFileCreateConfirmComposer.class);

  public void doAfterCompose(Component comp) throws Exception {
    super.doAfterCompose(comp);

    // The cast requires this window to sit directly inside a MainWinExportFile, otherwise
    // composing fails with a ClassCastException.
    parent = (MainWinExportFile) this.winExportFileConfirm.getParent();
    parent.setWinConfirm(this.winExportFileConfirm);

    // The same "products" list that doProcess iterates, so the grid shows exactly the products
    // that will be exported.
    modelList = new ListModelList((List<?>) this.arg.get("products"));
    gridSearchResult.setModel(modelList);
    gridSearchResult.setRowRenderer(createGridRowRenderer());
  }

  protected SerializableRowRenderer createGridRowRenderer() {
    return new SerializableRowRenderer() {

      private static final long serialVersionUID = 3543102066774887215L;

      public void render(Row row, Object data) throws Exception {
        renderDataRow(row, (ProductLookup) data);
      }

      // Each row gets four cells: code, name, display name, currency; a null display name is shown
      // as "-".
      private void renderDataRow(Row row, ProductLookup prod) throws DraritorException {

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

  @SuppressWarnings({"unchecked", "unused"})
  public ReturnCode doProcess() throws DraritorException, IOException {
    ReferenceLookupEngine referenceLookupEngine =
        (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
            "ReferenceLookupEngine");
    ExportFileEngine engine =
        (ExportFileEngine) ContextHelper.getApplicationContext().getBean("ExportFileEngine");
    SettingGeneratorEngine sEngine =
        (SettingGeneratorEngine) ContextHelper.getApplicationContext().getBean(
            "FoundationSettingGeneratorEngine");
    ReturnCode returnCode = null;
    Date beginDate = DateUtil.getDateOnly((Date) this.arg.get("beginDate"));
    Date endDate = DateUtil.getDateOnly((Date) this.arg.get("endDate"));
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    List<ProductLookup> products = (List<ProductLookup>) this.arg.get("products");

    for (ProductLookup product : products) {
      // Defaults for a product without a setting generator; reset for every product.
      boolean useHeader = false;
      String extention = ".txt";
      String delimiter = ";";
      UUID productId = product.getProductId();
      String productCode = product.getProductCode();
      String productName = product.getProductName();
      String pathTemplate = null;
      String outputFile = null;
      String type = null;

      SettingGenerator settingGenerator = sEngine.getSettingGeneratorByProductId(productId);
      String setGenName = null;

      if (settingGenerator != null) {
        useHeader = settingGenerator.getHeaderFlag().shortValue() == BooleanStatus.Yes.getCode();
        extention = settingGenerator.getExtention();
        delimiter = settingGenerator.getDelimiterValue();
        setGenName = settingGenerator.getSettingGeneratorName();
      }

      // Product code plus today's date as yyyyMMdd, so a second run on the same day reuses the
      // directory that the deleteDirectory step below clears first.
      String dirName = productCode + "_" + sdf.format(new Date());

      // Stays "" when the DATE_FORMAT lookup has no ID_DATE entry; the value is passed to the
      // engine's transaction query. The lookup is reloaded for every product.
      String dateFormat = "";
      List<LookupDetail> lookupDetails =
          referenceLookupEngine.getLookupByCategory(LookupCategory.DATE_FORMAT);
      for (LookupDetail detail : lookupDetails) {
        if (detail.getLookupCode().equals("ID_DATE")) {
          dateFormat = detail.getLookupValue();
          break;
        }
      }

      // Only the unit-trust security type produces files; any other value leaves returnCode
      // untouched. The argument is parsed from its string form, so a non-numeric value throws
      // NumberFormatException.
      if (Integer.parseInt(this.arg.get("ltbSecurityTypeValue").toString()) == SecurityType.UNIT_TRUST
          .getCode()) {

        String custodyName = product.getCustodyName();
        // setGenName comes from the product's setting generator; the create screen refuses to
        // navigate here when a selected product has none.
        File f = ContextHelper.getWorkingDirectory("exported/"
            + setGenName
            + "/"
            + dirName);
        // Clears an earlier same-day export so the directory holds only this run's files.
        if (f.exists()) FileUtils.deleteDirectory(f);
        f.mkdirs();

        for (FileTypeUnitTrust ft : FileTypeUnitTrust.values()) {
          type = ft.getValue();

          List<Map<String, Object>> transactions =
              engine.loadTransactionList(type, TransactionStatus.ORDERED.getCode(), beginDate,
                  endDate, productId, dateFormat);
          try {
            if (transactions != null && transactions.size() > 0) {
              // The template name joins productCode with ft's string form, while the output name
              // uses ft.getValue().
              pathTemplate =
                  ContextHelper.getWorkingDirectory("FileTemplate/" + productCode + ft + ".xml")
                      .getAbsolutePath();

              // No extension is added here; the extension and delimiter are passed separately to
              // processExportFile.
              outputFile =
                  ContextHelper.getWorkingDirectory(
                      "exported/" + setGenName + "/" + dirName+"/"+custodyName+"_"+productName+"_"+type+"_"+sdf.format(new Date()))
                      .getAbsolutePath();
              // Once a file has failed, that error is kept so later successes do not hide it.
              ReturnCode fileReturnCode =
                  engine.processExportFile(type, pathTemplate, transactions, outputFile, useHeader,
                      extention, delimiter);
              if (returnCode == null || !returnCode.isError()) {
                returnCode = fileReturnCode;
              }
            }
          }
          catch (FileNotFoundException e) {
            logger.error(e.getMessage(), e);
            throw new FileNotFoundException();
          }
          logger.debug("size transaction=" + (transactions != null ? transactions.size() : " null"));
        }
        // Removes the product directory when no file type had transactions, so no empty folders
        // remain.
        if (f.list().length == 0) FileUtils.deleteDirectory(f);
      }
    }
    return returnCode;
  }

  /**
   * null becomes the "empty" message and a success opens the notification page with the create
   * screen's zul as an argument. An error code, or any other IOException (such as a failed
   * directory delete), becomes the "failed" message. DraritorException is not caught here.
   */
  public void onClick$btnConfirm(Event e) throws DraritorException {
    this.errCommonError.setVisible(false);
    Map<String, Object> arg = new HashMap<String, Object>();
    arg.put("zul", this.parent.getCreateZul());
    arg.put("title", CommonFns.getLabel("lbl.foundation.exportfile.titlenotif"));
    try {
      ReturnCode returnCode = doProcess();
      if (returnCode == null) {
        this.errCommonError.setVisible(true);
        this.errCommonError.setValue(CommonFns.getLabel("msg.exportfile.create.empty"));
      }
      else if (!returnCode.isError()) {
        arg.put("Notification", CommonFns.getLabel("msg.exportfile.create.success"));
        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), arg, this.winExportFileConfirm);
      }
      else {
        this.errCommonError.setVisible(true);
        this.errCommonError.setValue(CommonFns.getLabel("msg.exportfile.create.failed"));
      }
    }
    catch (FileNotFoundException fne) {
      this.errCommonError.setVisible(true);
      this.errCommonError.setValue(CommonFns.getLabel("msg.exportfile.create.filenotfound"));
    }
    catch (IOException ioe) {
      logger.error(ioe.getMessage(), ioe);
      this.errCommonError.setVisible(true);
      this.errCommonError.setValue(CommonFns.getLabel("msg.exportfile.create.failed"));
    }

  }

  /**
   * Returns to the create window that the create screen registered on the shared parent.
   */
  public void onClick$btnBack(Event e) {
    backTo(parent.getWinCreate(), winExportFileConfirm);
  }
}
