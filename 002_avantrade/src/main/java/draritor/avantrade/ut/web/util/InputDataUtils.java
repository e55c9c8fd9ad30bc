package draritor.avantrade.ut.web.util;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.LookupDetails;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.DateFormatSymbols;
import java.time.Year;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

/**
 * The Class InputDataUtils.
 */
public class InputDataUtils {

  /**
   * Gets the lookup detail value.
   *
   * @param lookupDetails the lookup details
   * @return the lookup detail value
   * @throws DraritorException the draritor exception
   */
  private static String getLookupDetailValue(LookupDetails lookupDetails) throws DraritorException {
    ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
        .getBean("ReferenceLookupEngine");
    // The lookup is by code alone, with no category.
    return refEngine.getLookupByCode(lookupDetails.getCode()).getLookupValue();
  }

  /**
   * Gets the product engine.
   *
   * @return the product engine
   */
  private static ProductEngine getProductEngine() {
    return (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
  }

  /**
   * Sets the management fee type.
   *
   * @param rgrFeeType the new management fee type
   */
  public static void setManagementFeeType(Radiogroup rgrFeeType) {
    Radio item;
    // One radio per ManagementFeeType in enum order, with the code as text for its value.
    for (ManagementFeeType feeType : ManagementFeeType.values()) {
      item = new Radio(CommonFns.getLabel(feeType.getLabel()));
      item.setValue(String.valueOf(feeType.getCode()));
      item.setParent(rgrFeeType);
    }
  }

  /**
   * Sets the management fee period month.
   *
   * @param cmbPeriodMonth the cmb period month
   * @param defValue       the def value
   * @throws DraritorException the draritor exception
   */
  public static void setManagementFeePeriodMonth(Listbox cmbPeriodMonth, Integer defValue)
      throws DraritorException {
    // Month names follow the locale named by the label, so they change with the UI language.
    String[] months = new DateFormatSymbols(new Locale(CommonFns.getLabel("lbl.common.locale"))).getMonths();
    // The value must be two 1-based month numbers joined by a dash, e.g. "1-12". Month i is read
    // from index i-1.
    String[] monthRange = getLookupDetailValue(LookupDetails
        .TIME_CATEGORY_MANAGEMENT_FEE_MONTH_RANGE).split("-");
    int startMonth = Integer.parseInt(monthRange[0]);
    int endMonth = Integer.parseInt(monthRange[1]);
    for (int i = startMonth; i <= endMonth; i++) {
      // getMonths has 13 entries, and the last is empty for 12-month calendars, so empty names are
      // skipped.
      if (months[i - 1] != null && !months[i - 1].isEmpty()) {
        // The item value is the month number, not the name.
        Listitem optMonth = new Listitem(months[i - 1], i);
        optMonth.setSelected(defValue != null && i == defValue);
        optMonth.setParent(cmbPeriodMonth);
      }
    }
  }

  /**
   * Sets the management fee period year.
   *
   * @param cmbPeriodYear the cmb period year
   * @param defValue      the def value
   * @throws DraritorException the draritor exception
   */
  public static void setManagementFeePeriodYear(Listbox cmbPeriodYear, Integer defValue)
      throws DraritorException {
    int maxPrevYear =
        Integer.parseInt(getLookupDetailValue(LookupDetails.TIME_CATEGORY_MANAGEMENT_FEE_MAX_PREV_YEARS));
    Listitem item;
    // Lists this year and maxPrevYear earlier ones, newest first. For example, a value of 2 gives
    // three items.
    for (int i = 0; i <= maxPrevYear; i++) {
      int optYear = Year.now().getValue() - i;
      item = new Listitem(String.valueOf(optYear), optYear);
      item.setSelected(defValue != null && optYear == defValue);
      item.setParent(cmbPeriodYear);
    }
  }

  /**
   * Sets the investment manager.
   *
   * @param cmbInvManager the cmb inv manager
   * @param defValue      the def value
   * @throws DraritorException the draritor exception
   */
  public static void setInvestmentManager(Listbox cmbInvManager, UUID defValue)
      throws DraritorException {
    List<InvestmentManager> listInvestmentManager = getProductEngine().searchInvestmentManager();
    Listitem item;
    for (InvestmentManager invManager : listInvestmentManager) {
      item = new Listitem(invManager.getFullName(), invManager.getInvManagerId());
      item.setSelected(defValue != null && defValue.equals(invManager.getInvManagerId()));
      item.setParent(cmbInvManager);
    }
  }

  /**
   * Sets UT Product by Investment Manager.
   * @param cmbProduct the cmb product
   * @param invManagerId investment manager id
   * @param defValue the def value
   * @throws DraritorException the draritor exception
   */
  public static void setProductsByInvestmentManager(Listbox cmbProduct, UUID invManagerId, Product defValue)
      throws DraritorException {
    // Old items are cleared first, so the products of a newly chosen manager replace the list
    // instead of adding to it. The placeholder always comes first and carries no value.
    cmbProduct.getChildren().clear();
    Listitem defItem = new Listitem();
    defItem.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
    defItem.setParent(cmbProduct);
    // A null manager leaves only the placeholder.
    if (invManagerId != null) {
      UTReferenceLookupEngine engine =  (UTReferenceLookupEngine)
          ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
      List<Product> productList = engine.getProductByInvestmentManager(invManagerId);
      for (Product product : productList) {
        Listitem item = new Listitem(product.getProductName(), product);
        // Selection relies on Product.equals. The item value is the Product itself.
        item.setSelected(defValue != null && defValue.equals(product));
        item.setParent(cmbProduct);
      }
    }
  }
}
