/*
 * Populates a price edit popup from the Price passed in the creation args. On confirm it writes
 * the edited date, buy and sell values back onto that same Price object and puts it at position
 * "ind" of the caller's priceModelList. doAfterCompose must run first so the controls start with
 * the current values. Cancel just closes the window and leaves the Price untouched.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Price;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class FIProductEditPriceComposer extends CommonComposer {
  private static final long serialVersionUID = -3605200238867597340L;
  private static Logger log = LogManager.getLogger(FIProductEditPriceComposer.class);

  private Window winFIProductPricePopup;
  private DateboxRefined dtbPriceDate;
  private Decimalbox txtSellPrice;
  private Decimalbox txtBuyPrice;

  private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();

  private static final String DECIMAL_FORMAT_PROPERTIES = "format.decimal.percent";

  SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);

  @Override
  public void doAfterCompose(Component comp) throws Exception {
    super.doAfterCompose(comp);

    Price price = (Price) arg.get("price");

    // Both decimal boxes use one display pattern, read from the FI resource bundle under the same
    // key.
    txtSellPrice.setFormat(ResourceHelper.getFiResource(DECIMAL_FORMAT_PROPERTIES));
    txtBuyPrice.setFormat(ResourceHelper.getFiResource(DECIMAL_FORMAT_PROPERTIES));
    log.debug("price : " + price);
    dtbPriceDate.setValue(price.getPriceDate());
    txtSellPrice.setValue(price.getSellPrice());
    txtBuyPrice.setValue(price.getBuyPrice());

  }

  public void onClick$btnAddPricePopup(Event event) throws ParseException {

    Price price = (Price) arg.get("price");


    // This changes the Price instance the opener passed in, so the opener sees the new values even
    // before the list entry is replaced.
    price.setPriceDate(dtbPriceDate.getValue());
    price.setBuyPrice(txtBuyPrice.getValue());
    price.setSellPrice(txtSellPrice.getValue());

    ListModelList priceModelList = (ListModelList) arg.get("priceModelList");

    // Replacing the element at index "ind" makes the list model report a change at that position;
    // a missing "ind" argument fails when the Integer is unboxed.
    priceModelList.set((Integer) arg.get("ind"), price);

    winFIProductPricePopup.onClose();
  }

  public void onClick$btnCancelPricePopup(Event event) {
    winFIProductPricePopup.onClose();
  }
}
