/*
 * A ZK popup composer that searches the products a customer may put into an RSP transaction, shows
 * them page by page in a grid with one radio per row, and hands the chosen product back to the
 * opening component. Its inputs come from the composer's arg map: customerID, invAccountID,
 * branchId, caller and object (the Product instance to fill). A search click counts the matches,
 * then loads the first page. The paging listener reloads other pages using the stored offset,
 * limit and count. The add click copies the selected row into the caller's Product, then compares
 * the product's score risk rule and risk level with the customer's, and either returns the
 * product, warns and closes, or asks for a Yes/No confirmation.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ScoreRiskRule;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.product.controller.UTTransactionSearchProductPopupCallerInterface;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class RSPSearchProductPopupComposer extends GenericForwardComposer {

	private static final long serialVersionUID = -5389485771725830858L;

	private static final Logger logger = LogManager
			.getLogger(RSPSearchProductPopupComposer.class);

	/**
	 * These component fields are filled by GenericForwardComposer's wiring from page components
	 * with matching ids, so they are only usable after super.doAfterCompose has run.
	 */
	private Window winSearchRSPProduct;
	private Radiogroup rgrSelect;
	private Textbox txtProductName;
	/**
	 * Running row number shown in the grid's first column; the renderer post-increments it once
	 * per rendered row, so it must be reset before each new model is set.
	 */
	private int indexSearch;
	private Paging paging;
	/**
	 * offset is the zero-based index of the first row on the current page, limit is the page size,
	 * and countProduct is the total match count taken once per search and reused when paging.
	 */
	private int offset, limit, countProduct;
	protected Div divSearchResult;
	protected ListModelList modelList;
	protected Grid gridSearchResult;
	/**
	 * Raised by the risk-level comparison in onClick$btnResultAdd so that the confirmation dialog
	 * opens after that chain of checks ends.
	 */
	private boolean showConfirm = false;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Must run first so the wired grid exists before its renderer is set.
		super.doAfterCompose(comp);
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		// Page size is read once per popup, so a change to the system parameter only applies to
		// popups opened afterwards.
		limit = getRecordSize();
	}

	public void onClick$btnCancel(Event e) {
		// Closes without calling the caller, so the caller's Product object is left untouched.
		winSearchRSPProduct.onClose();
	}

	public void onClick$btnResultAdd(Event e) {
		ReferenceLookupEngine refEngine = null;
		UTTransactionSearchProductPopupCallerInterface caller = (UTTransactionSearchProductPopupCallerInterface) arg
				.get("caller");

		refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		try {
			// An index of -1 means no radio is chosen; the else branch then closes the popup
			// without notifying the caller.
			if (rgrSelect.getSelectedIndex() != -1) {

				Product product = (Product) arg.get("object");
				Customer customer = refEngine.getCustomerById((UUID) arg
						.get("customerID"));

				// The selected radio's index is used as the position in modelList, so the radios
				// must appear in the same order as the model rows, one per row, as the renderer
				// creates them.
				Product productData = (Product) modelList.get(rgrSelect
						.getSelectedIndex());
				// Spring's copyProperties(source, target) fills the caller-supplied Product from
				// the selected row before any risk check, so that object is already overwritten
				// even when a warning follows.
				BeanUtils.copyProperties(productData, product);

				// Each score lookup can throw DraritorException; the catch at the end only logs
				// it, and the popup stays open.
				Short riskRuleProductData = refEngine.getScoreById(
						productData.getRiskProfileId()).getRiskRule();
				Short riskRuleCustomer = refEngine.getScoreById(
						customer.getRiskProfileId()).getRiskRule();

				Score scoreCustomer = refEngine.getScoreById(customer
						.getRiskProfileId());
				Score scoreProduct = refEngine.getScoreById(productData
						.getRiskProfileId());

				// Check the product's risk rule against the customer's risk rule
				if (riskRuleCustomer.equals(ScoreRiskRule.RULE_1.getCode())) {
					// A customer whose rule is RULE_1 is refused any product: messageWarning shows
					// the warning and also closes the popup.
					messageWarning();
					return;
				} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_2
						.getCode())) {
					// For a RULE_2 customer, a product whose rule code is above RULE_2's is
					// refused. Otherwise the product's rule is compared with the customer's: a
					// higher product rule opens the confirmation, and an equal or lower one is
					// returned to the caller directly.
					if (riskRuleProductData.shortValue() > ScoreRiskRule.RULE_2
							.getCode()
							|| riskRuleCustomer.shortValue() > ScoreRiskRule.RULE_2
									.getCode()) {
						messageWarning();
						return;
					} else if (riskRuleProductData.shortValue() <= ScoreRiskRule.RULE_2
							.getCode()) {
						if (riskRuleProductData.shortValue() > riskRuleCustomer
								.shortValue()) {
							showConfirmation();
							return;
						} else {
							if (caller != null) {
								caller.doAfterSelectProduct(product);
							}
							winSearchRSPProduct.onClose();
							return;
						}
					}
				} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_3
						.getCode())) {
					// For a RULE_3 customer the cut-off is RULE_4 and uses >=, so a product at
					// RULE_4 is already refused. Below that, a product rule higher than the
					// customer's asks for confirmation.
					if (riskRuleProductData.shortValue() >= ScoreRiskRule.RULE_4
							.getCode()
							|| riskRuleCustomer.shortValue() > ScoreRiskRule.RULE_4
									.getCode()) {
						messageWarning();
						return;
					} else if (riskRuleProductData.shortValue() <= ScoreRiskRule.RULE_4
							.getCode()) {
						if (riskRuleProductData.shortValue() > riskRuleCustomer
								.shortValue()) {
							showConfirmation();
							return;
						} else {
							if (caller != null) {
								caller.doAfterSelectProduct(product);
							}
							winSearchRSPProduct.onClose();
							return;
						}
					}
				} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_4
						.getCode())) {
					// A RULE_4 customer goes through the rule checks only when their risk level is
					// 3 or 4 and the product's level is not 4. In every other case nothing in this
					// branch returns, and control falls to the risk-level comparison below.
					if ((scoreCustomer.getRiskLevel().shortValue() == 3 || scoreCustomer
							.getRiskLevel().shortValue() == 4)
							&& scoreProduct.getRiskLevel().shortValue() != 4) {
						if (riskRuleProductData.shortValue() >= ScoreRiskRule.RULE_5
								.getCode()
								|| riskRuleCustomer.shortValue() > ScoreRiskRule.RULE_5
										.getCode()) {
							messageWarning();
							return;
						} else if (riskRuleProductData.shortValue() <= ScoreRiskRule.RULE_5
								.getCode()) {
							if (riskRuleProductData.shortValue() > riskRuleCustomer
									.shortValue()) {
								showConfirmation();
								return;
							} else {
								if (caller != null) {
									caller.doAfterSelectProduct(product);
								}
								winSearchRSPProduct.onClose();
								return;
							}
						}
					}
				} else if (riskRuleCustomer.equals(ScoreRiskRule.RULE_5
						.getCode())) {
					// For a RULE_5 customer the comparison is strict, so a product at exactly
					// RULE_5 passes on to the customer-versus-product rule comparison.
					if (riskRuleProductData.shortValue() > ScoreRiskRule.RULE_5
							.getCode()
							|| riskRuleCustomer.shortValue() > ScoreRiskRule.RULE_5
									.getCode()) {
						messageWarning();
						return;
					} else if (riskRuleProductData.shortValue() <= ScoreRiskRule.RULE_5
							.getCode()) {
						if (riskRuleProductData.shortValue() > riskRuleCustomer
								.shortValue()) {
							showConfirmation();
							return;
						} else {
							if (caller != null) {
								caller.doAfterSelectProduct(product);
							}
							winSearchRSPProduct.onClose();
							return;
						}
					}
				}

				// Reached only when the customer's rule matches none of RULE_1 to RULE_5, or when
				// a RULE_4 customer fails the level condition. Here the product's level is
				// compared with the customer's level: for example, a customer at level 2 with a
				// product at level 3 sets showConfirm, while a product at level 2 is returned at
				// once. Levels outside 1 to 5 do nothing, and the popup stays open.
				if (scoreCustomer.getRiskLevel().shortValue() == 1) {
					if (scoreProduct.getRiskLevel().shortValue() > 1) {
						showConfirm = true;
					} else {
						if (caller != null) {
							caller.doAfterSelectProduct(product);
						}
						winSearchRSPProduct.onClose();
					}
				} else if (scoreCustomer.getRiskLevel().shortValue() == 2) {
					if (scoreProduct.getRiskLevel().shortValue() > 2) {
						showConfirm = true;
					} else {
						if (caller != null) {
							caller.doAfterSelectProduct(product);
						}
						winSearchRSPProduct.onClose();
					}
				} else if (scoreCustomer.getRiskLevel().shortValue() == 3) {
					if (scoreProduct.getRiskLevel().shortValue() > 3) {
						showConfirm = true;
					} else {
						if (caller != null) {
							caller.doAfterSelectProduct(product);
						}
						winSearchRSPProduct.onClose();
					}
				} else if (scoreCustomer.getRiskLevel().shortValue() == 4) {
					if (scoreProduct.getRiskLevel().shortValue() > 4) {
						showConfirm = true;
					} else {
						if (caller != null) {
							caller.doAfterSelectProduct(product);
						}
						winSearchRSPProduct.onClose();
					}
				} else if (scoreCustomer.getRiskLevel().shortValue() == 5) {
					if (scoreProduct.getRiskLevel().shortValue() > 5) {
						showConfirm = true;
					} else {
						if (caller != null) {
							caller.doAfterSelectProduct(product);
						}
						winSearchRSPProduct.onClose();
					}
				}
				if (showConfirm) {
					showConfirmation();
				}
			} else {
				winSearchRSPProduct.onClose();
			}
		} catch (DraritorException e1) {
			// A lookup failure is only logged; the user gets no message and the popup remains
			// open.
			logger.error(e1.getMessage(), e1);
		}
	}

	/**
	 * Shows the risk-profile warning with a single OK button and closes the popup; the caller is
	 * never called on this path.
	 */
	private void messageWarning() {
		try {
			Messagebox.show(
					CommonFns
							.getLabel("lbl.ut.subscription.create.riskprofilewarninglevel"),
					CommonFns.getLabel("common.warning"), Messagebox.OK,
					"z-msgbox z-msgbox-exclamation");

			winSearchRSPProduct.onClose();
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}

	/**
	 * Asks the user to accept a product whose risk exceeds the customer's profile. The dialog's
	 * listener acts on the answer, so everything after Messagebox.show in the calling code runs
	 * before the user has answered.
	 */
	private void showConfirmation() throws DraritorException {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		Customer customer = refEngine.getCustomerById((UUID) arg
				.get("customerID"));

		try {
			Messagebox.show(
					CommonFns
							.getLabel("msg.ut.subscription.create.popup.riskprofile"),
					CommonFns.getLabel("common.warning"),
					Messagebox.YES | Messagebox.NO, "z-msgbox z-msgbox-question", new SerializableEventListener() {

						private static final long serialVersionUID = 2168211009790080421L;

						@Override
						public void onEvent(Event event) throws Exception {
							// The event data is the Messagebox button constant that was clicked,
							// which the switch compares against YES and NO.
							int data = ((Integer) event.getData()).intValue();

							switch (data) {
							case Messagebox.NO:
								// On No the popup closes without calling the caller, and an
								// information box asks the user to select a product.
								winSearchRSPProduct.onClose();
								Messagebox.show(
										CommonFns
												.getLabel("msg.ut.product.pleaseselectproduct"),
										CommonFns.getLabel("common.warning"),Messagebox.OK,
										"z-msgbox z-msgbox-information");
								break;
							case Messagebox.YES: {
								// The selection is read again when the answer arrives. If the
								// radio was cleared in the meantime, Yes does nothing and the
								// popup stays open.
								if (rgrSelect.getSelectedIndex() != -1) {

									Product product = (Product) arg
											.get("object");
									Product productData = (Product) modelList
											.get(rgrSelect
													.getSelectedIndex());
									BeanUtils.copyProperties(productData,
											product);

									Short riskRuleProductData = refEngine
											.getScoreById(
													productData
															.getRiskProfileId())
											.getRiskRule();
									Short riskRuleCustomer = refEngine
											.getScoreById(
													customer.getRiskProfileId())
											.getRiskRule();

									UTTransactionSearchProductPopupCallerInterface caller = (UTTransactionSearchProductPopupCallerInterface) arg
											.get("caller");
									if (caller != null) {
										Map<String, Object> arg = new HashMap<String, Object>();
										arg.put("riskRuleProduct",
												riskRuleProductData);
										arg.put("riskRuleCustomer",
												riskRuleCustomer);
										// Marks the product so the caller can tell that the user
										// accepted a risk-level mismatch.
										product.setRiskLevelWarning(true);
										caller.doAfterSelectProduct(product);
									}
									winSearchRSPProduct.onClose();
								}
								break;
							}
							default:
								break;
							}

						}
					});
		} catch (InterruptedException e1) {
			logger.error(e1.getMessage(), e1);
		}
	}

	/**
	 * Starts a new search: numbering restarts at 1 and offset at 0. The total is then counted with
	 * the same four filters that listProductForRSP uses later, so the pager's total matches the
	 * pages it loads.
	 */
	public void onClick$btnSearch(Event e) {
		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext()
				.getBean("RSPEngine");
		indexSearch = 1;
		offset = 0;
		try {
			countProduct = (int) rspEngine.countRSPProduct(
					(UUID) arg.get("customerID"), txtProductName.getValue(),
					(UUID) arg.get("invAccountID"), UUID.fromString(arg.get(
							"branchId").toString()));
			search();
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException el) {
			logger.debug(el);
		}
	}

	/**
	 * Builds one grid row per Product: a radio holding the product id, the running number, code,
	 * name, product type name, investment manager name and risk score name.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3453434367747792535L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Product) data);
			}

			private void renderDataRow(Row row, Product product) {

				UTReferenceLookupEngine utRefEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");
				ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"ReferenceLookupEngine");

				try {
					UUID productId = product.getProductId();

					Radio rdo = new Radio();
					rdo.setValue(productId.toString());
					rdo.setParent(row);
					// The post-increment makes rows on the page at offset 20 read 21, 22 and so
					// on, because refreshModel sets indexSearch to offset + 1.
					new Label(indexSearch++ + "").setParent(row);
					new Label(product.getProductCode()).setParent(row);
					new Label(product.getProductName()).setParent(row);
					new Label(refEngine.getProductTypeById(
							product.getProductType()).getProductTypeName())
							.setParent(row);
					new Label(utRefEngine.getInvestmentManagerById(
							product.getInvManagerId()).getFullName())
							.setParent(row);
					new Label(refEngine.getScoreById(
							product.getRiskProfileId()).getScoreName())
							.setParent(row);
				} catch (DraritorException e) {
					// If a lookup fails, the row keeps only the cells added before the failure.
					logger.error(e.getMessage(), e);
				}
			}
		};
	}

	/**
	 * Converts the clicked page into a row offset: with limit 10, zero-based page 2 gives offset
	 * 20. The page is then reloaded with that offset.
	 */
	public final class OnPagingEventListener implements
			SerializableEventListener {

		private static final long serialVersionUID = 1358007005044389963L;

		@Override
		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) (Object) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
			refreshModel(offset);
		}
	}

	/**
	 * Reloads one page at the given offset and keeps countProduct from the last search, so the
	 * total is not counted again while paging.
	 */
	void refreshModel(int offset) {

		RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext()
				.getBean("RSPEngine");

		this.indexSearch = offset + 1;

		modelList.clear();
		List<Product> list = null;
		try {
			list = rspEngine.listProductForRSP((UUID) arg.get("customerID"),
					txtProductName.getValue(), (UUID) arg.get("invAccountID"),
					UUID.fromString(arg.get("branchId").toString()), offset,
					limit);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}

		paging.setTotalSize(countProduct);

		// A new model replaces the cleared one, and the grid is pointed at it so the renderer runs
		// again for the new rows.
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}

	/**
	 * Loads the first page, then sets up the pager with the stored total, limit as the page size
	 * and page 0, which matches offset 0.
	 */
	protected void search() {
		List<Product> list = null;
		try {
			RSPEngine rspEngine = (RSPEngine) ContextHelper
					.getApplicationContext().getBean("RSPEngine");
			list = rspEngine.listProductForRSP((UUID) arg.get("customerID"),
					txtProductName.getValue(), (UUID) arg.get("invAccountID"),
					UUID.fromString(arg.get("branchId").toString()), offset,
					limit);
		} catch (WrongValueException wve) {
			logger.debug(wve);
		} catch (DraritorException je) {
			logger.debug(je);
		}

		paging.setTotalSize(countProduct);
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);

		// Each search call registers one more OnPagingEventListener on the same Paging component.
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divSearchResult);

		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
		divSearchResult.setVisible(true);

	}

	/**
	 * Returns the page size from the RECORD_PER_PAGE system parameter. It falls back to 10 when
	 * the lookup throws DraritorException, but a non-numeric value throws NumberFormatException
	 * out of doAfterCompose.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		
		return size;
	}

}
