/*
 * Two callbacks: one receives a newly added FeeStructure, the other signals that an edit has
 * finished.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.fi.model.domain.FeeStructure;

public interface FIProductFeeStructurePopupInterface {
  void doAfterAddFeePopup(FeeStructure feeStructure);

  void doAfterEditFeePopup();
}
