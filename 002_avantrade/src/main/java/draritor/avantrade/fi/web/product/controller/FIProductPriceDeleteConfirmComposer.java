/*
 * Confirmation popup for removing a price. Yes removes the "price" argument from the caller's
 * priceModelList and closes; following List.remove, only the first equal element goes, and nothing
 * changes if none matches. No only closes.
 */
package draritor.avantrade.fi.web.product.controller;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class FIProductPriceDeleteConfirmComposer extends draritor.avantrade.common.controller.CommonComposer {
  private static final long serialVersionUID = 320770995958632679L;

  private Window winProductPriceDeleteConfirm;

  public void onClick$btnYes(Event event) {
    ListModelList listModelList = (ListModelList) arg.get("priceModelList");
    listModelList.remove(arg.get("price"));
    winProductPriceDeleteConfirm.onClose();
  }

  public void onClick$btnNo(Event event) {

    winProductPriceDeleteConfirm.onClose();
  }
}
