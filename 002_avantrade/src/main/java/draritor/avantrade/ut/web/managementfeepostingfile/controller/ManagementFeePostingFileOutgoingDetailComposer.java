/*
 * Shows the posting files of one group chosen on the outgoing summary page, one row per file.
 * doAfterCompose registers this window with the parent as its detail window, installs the row
 * renderer and loads the list passed under the lstPostingFile argument into the grid. Each row
 * shows a month and year cut from the begin date range, the product name and four amounts. The
 * amounts are formatted with the default locale's NumberFormat. The Back button returns to the
 * parent's summary window.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.constant.MonthShort;
import draritor.avantrade.ut.model.domain.ManagementFeePostingFile;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/** ZK controller class for Management Fee Posting File Outgoing Detail */
public class ManagementFeePostingFileOutgoingDetailComposer extends CommonComposer {

  private static final Logger log =
      LogManager.getLogger(ManagementFeePostingFileOutgoingDetailComposer.class);

  private static final long serialVersionUID = 1L;

  /** The parent of this Window, will be assigned when doAfterCompose is executed */
  private AbstractMainWindowApproval parent;

  private Window winUTManagementFeePostingFileOutgoingDetail;

  private Grid grid;

  /**
   * This must match the key under which the outgoing composer puts the posting file list.
   */
  public static final String ARGS_LST_POSTING_FILE = "lstPostingFile";

  @Override
  public void doAfterCompose(Component comp) throws Exception {
    super.doAfterCompose(comp);

    // get parent from this window
    this.parent = (AbstractMainWindowApproval) winUTManagementFeePostingFileOutgoingDetail.getParent();
    parent.setWinDetail(winUTManagementFeePostingFileOutgoingDetail);

    grid.setRowRenderer(this.createGridRowRenderer());

    // The cast is unchecked; each element is only checked when render casts it to
    // ManagementFeePostingFile.
    List<ManagementFeePostingFile> data =
        (List<ManagementFeePostingFile>) super.arg.get(ARGS_LST_POSTING_FILE);

    ListModelList lstModel = new ListModelList(data);

    grid.setModel(lstModel);
  }

  /**
   * Defines grid renderer used for this Grid
   *
   * @return Grid renderer
   */
  protected SerializableRowRenderer createGridRowRenderer() {
    return new SerializableRowRenderer() {

      private static final long serialVersionUID = 3543102066774887215L;

      @Override
      public void render(Row row, Object data) throws Exception {
        renderDataRow(row, (ManagementFeePostingFile) data);
      }

      private void renderDataRow(Row row, ManagementFeePostingFile data)
          throws DraritorException {

        // The characters at index 2 and 3 of beginDateRange are the month code looked up in
        // MonthShort, and indexes 4 to 7 are the year. The string needs at least eight characters,
        // or substring throws StringIndexOutOfBoundsException.
        String period = data.getBeginDateRange().substring(2, 4);
        new Label(MonthShort.fromCode(period).getValue()).setParent(row);

        String year = data.getBeginDateRange().substring(4, 8);
        new Label(year).setParent(row);

        new Label(data.getProductName()).setParent(row);
        new Label(getBigDecimalAsString(data.getFeeAmountLcy())).setParent(row);
        new Label(getBigDecimalAsString(data.getExchangeRate())).setParent(row);
        new Label(getBigDecimalAsString(data.getFeeAmountIdr())).setParent(row);
        new Label(getBigDecimalAsString(data.getTaxAmount())).setParent(row);
      }
    };
  }

  /** Handles onClick event of Back Button. Navigate back to Summary Page. */
  public void onClick$btnBack() {
    // This returns to the window the parent holds as its summary, which the outgoing composer sets
    // in its own doAfterCompose.
    backTo(parent.getWinSummary(), winUTManagementFeePostingFileOutgoingDetail);
  }

  /**
   * A null value gives an empty cell. Otherwise the default-locale NumberFormat groups digits and
   * keeps at most three fraction digits, so 1234.5678 shows as 1,234.568 under a US locale.
   */
  private String getBigDecimalAsString(BigDecimal value) {
    if (value != null) {
      NumberFormat numberFormat = NumberFormat.getInstance();
      return numberFormat.format(value);
    }
    return "";
  }
}
