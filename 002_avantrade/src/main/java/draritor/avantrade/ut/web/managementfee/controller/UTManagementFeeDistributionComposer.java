/*
 * Drives the management fee distribution search page: the user picks a past period, a fee type, an
 * investment manager and one of that manager's products. Search validates these inputs, asks the
 * management fee engine for detail rows and shows them in a grid. For each row whose AVT and MI
 * fees differ, the grid renderer adds a Yes/No selector that writes the chosen distribution amount
 * and status straight into that row object in modelList. Submit passes those same edited objects,
 * the current column labels and the fee type to the confirm page. The window registers itself on
 * its parent through setWinSearch, which the confirm page's back action reads.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.ManagementFeeDistributionStatus;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.base.SearchResult;
import draritor.avantrade.ut.model.engine.ManagementFeeEngine;
import draritor.avantrade.ut.web.util.InputDataUtils;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Column;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTManagementFeeDistributionComposer extends CommonSearchComposer {
	private static final Logger logger = LogManager.getLogger(UTManagementFeeDistributionComposer.class);
	private Window winUTManagementFeeDistribution;
	private UTManagementFeeDistributionMainComposer parent;

	private Label errPeriodEmpty;
	private Label errPeriodInvalid;
	private Label errInvManagerEmpty;
	private Label errProductEmpty;
	private Label errFeeTypeEmpty;
	private Label errCommonError;
	private Label errEmptySearch;

	private Listbox cmbPeriodMonth;
	private Listbox cmbPeriodYear;
	private Listbox cmbInvManager;
	private Listbox cmbProduct;
	private Radiogroup rgrFeeType;
	private Column colFeeAvt;
	private Column colFeeMI;
	private Column colFeeExecuted;

	private ManagementFeeType selectedFeeType;
	private Product selectedProduct;
	private int selectedPeriodMonth;
	private int selectedPeriodYear;
	private Button btnSubmit;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast needs the window's parent component to be a
		// UTManagementFeeDistributionMainComposer, or composing fails with a ClassCastException.
		parent = (UTManagementFeeDistributionMainComposer) winUTManagementFeeDistribution.getParent();
		parent.setWinSearch(winUTManagementFeeDistribution);

		InputDataUtils.setManagementFeeType(rgrFeeType);
		InputDataUtils.setManagementFeePeriodMonth(cmbPeriodMonth, null);
		InputDataUtils.setManagementFeePeriodYear(cmbPeriodYear, null);
		InputDataUtils.setInvestmentManager(cmbInvManager, null);

		// Starting with an empty model makes a submit before any search show the empty-search
		// message.
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	public void onSelect$cmbInvManager(Event event) throws DraritorException {
		errInvManagerEmpty.setVisible(false);
		// Clearing the product first keeps a product of the previously chosen manager from staying
		// selected while the list is reloaded.
		cmbProduct.setSelectedIndex(-1);
		// The selected manager item's value must be a UUID.
		UUID invManagerId = (UUID) cmbInvManager.getItemAtIndex(cmbInvManager.getSelectedIndex()).getValue();
		InputDataUtils.setProductsByInvestmentManager(cmbProduct, invManagerId, null);
	}

	public void onClick$btnSearch(Event event) throws DraritorException {
		// Hiding old results first means a search that fails validation or throws leaves no stale
		// grid on screen.
		divSearchResult.setVisible(false);
		search();
	}

	public void onClick$btnSubmit(Event event) {
		errCommonError.setVisible(false);
		errEmptySearch.setVisible(false);
		// The check uses modelList, not the grid, so after cancel clears the model a submit
		// reports an empty search.
		if (modelList.isEmpty()) {
			errEmptySearch.setVisible(true);
			return;
		}

		try {
			List<ManagementFeeDtl> submitData = new ArrayList<>();
			// The copied list holds the same row objects the adjust selectors edited, so each
			// chosen distribution amount and status reaches the confirm page.
			for (Object data : modelList.toArray()) {
				submitData.add((ManagementFeeDtl) data);
			}

			logger.debug("Submit fee distribution for period {}-{} and products : {}",
					cmbPeriodYear.getSelectedItem().getValue(), cmbPeriodMonth.getSelectedItem().getValue(),
					cmbProduct.getSelectedItem().getValue());

			// The confirm page reads feeDetails and selectedFeeType from these arguments; the
			// labels carry the headers that setColumnFeeHeader chose for this fee type.
			Map<String, Object> map = new HashMap<>();
			map.put("feeDetails", submitData);
			map.put("colFeeAvtLabel", colFeeAvt.getLabel());
			map.put("colFeeMILabel", colFeeMI.getLabel());
			map.put("colFeeExecutedLabel", colFeeExecuted.getLabel());
			map.put("selectedFeeType", selectedFeeType);
			navigateTo(
					ResourceHelper.getUtResource("zul.utManagementFeeDistributionConfirm"),
					map, winUTManagementFeeDistribution);

		} catch (RuntimeException e) {
			logger.error("Failed to submit distribution fee : {}", e.getMessage(), e);
			errCommonError.setValue(
					CommonFns.getLabel("msg.ut.managementfee.faileddistributionfee", new Object[] { e.getMessage() }));
			errCommonError.setVisible(true);
		}
	}

	public void onClick$btnCancel(Event event) {
		divSearchResult.setVisible(false);
		// Clearing the shared model also makes a later submit report an empty search until a new
		// search is run.
		modelList.clear();
	}

	/**
	 * Runs only after search has set selectedFeeType. Upfront and switching fees get their own
	 * headers, and every other type gets the management fee headers.
	 */
	private void setColumnFeeHeader() {
		if (selectedFeeType.equals(ManagementFeeType.UPFRONT_FEE)) {
			colFeeAvt.setLabel(CommonFns.getLabel("lbl.ut.managementfee.upfrontfeeavt"));
			colFeeMI.setLabel(CommonFns.getLabel("lbl.ut.managementfee.upfrontfeemi"));
			colFeeExecuted.setLabel(CommonFns.getLabel("lbl.ut.managementfee.executeupfrontfee"));

		} else if (selectedFeeType.equals(ManagementFeeType.SWITCHING_FEE)) {
			colFeeAvt.setLabel(CommonFns.getLabel("lbl.ut.managementfee.switchingfeeavt"));
			colFeeMI.setLabel(CommonFns.getLabel("lbl.ut.managementfee.switchingfeemi"));
			colFeeExecuted.setLabel(CommonFns.getLabel("lbl.ut.managementfee.executeswitchingfee"));

		} else {
			colFeeAvt.setLabel(CommonFns.getLabel("lbl.ut.managementfee.managementfeeavt"));
			colFeeMI.setLabel(CommonFns.getLabel("lbl.ut.managementfee.managementfeemi"));
			colFeeExecuted.setLabel(CommonFns.getLabel("lbl.ut.managementfee.executemanagementfee"));
		}
	}

	/**
	 * Every check runs even after an earlier one fails, so all error labels update in one pass;
	 * the result is false if any check fails.
	 */
	private boolean validateSearch() {
		boolean flag = true;

		errProductEmpty.setVisible(false);
		errPeriodInvalid.setVisible(false);

		if (ComponentValidation.isEmptyCombobox(cmbPeriodMonth, errPeriodEmpty)
				|| ComponentValidation.isEmptyCombobox(cmbPeriodYear, errPeriodEmpty)) {
			flag = false;
		} else {
			Date currDate = new Date();
			// Both periods are year followed by month. The selected month is zero-padded to two
			// digits so that string order matches time order: unpadded, month 3 would compare
			// after month 11 of the same year, since '3' sorts after '1'.
			String currPeriod = DateUtil.getYear(currDate).concat(DateUtil.getMonth(currDate));
			String selectedPeriod = cmbPeriodYear.getSelectedItem().getValue().toString()
					.concat(StringUtil.pad(cmbPeriodMonth.getSelectedItem().getValue().toString(), 2, '0', 0));

			// Only periods strictly before the current month pass; the current or a future month
			// is rejected.
			if (currPeriod.compareTo(selectedPeriod) <= 0) {
				errPeriodInvalid.setVisible(true);
				flag = false;
			} else {
				errPeriodInvalid.setVisible(false);
			}
		}
		if (ComponentValidation.isEmptyRadio(rgrFeeType, errFeeTypeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbInvManager, errInvManagerEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbProduct, errProductEmpty)) {
			flag = false;
		}

		return flag;
	}

	@Override
	protected void search() {
		if (!validateSearch()) {
			return;
		}

		try {
			// The radio value is a numeric string turned into a ManagementFeeType. A parse failure
			// is caught below and only logged.
			selectedFeeType = ManagementFeeType.valueOf(
					Short.parseShort(rgrFeeType.getSelectedItem().getValue()));
			selectedProduct = (Product) cmbProduct.getSelectedItem().getValue();
			// The year and month item values must be Integers, or the cast throws.
			selectedPeriodYear = (Integer) cmbPeriodYear.getSelectedItem().getValue();
			selectedPeriodMonth = (Integer) cmbPeriodMonth.getSelectedItem().getValue();

			SearchResult<ManagementFeeDtl> searchResult = getEngine().findListDistribution(
					selectedFeeType, selectedProduct, selectedPeriodYear, selectedPeriodMonth);

			// Headers are set before the grid gets its new model, so the rendered rows appear
			// under labels for this fee type.
			setColumnFeeHeader();
			// A fresh model replaces the previous search's rows, so renderer edits and submit act
			// only on this result.
			modelList = new ListModelList(searchResult.getData());
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);

			// Submit is enabled only when the engine reports at least one row.
			btnSubmit.setDisabled(searchResult.getTotalSize() == 0);

		} catch (DraritorException | RuntimeException e) {
			logger.error("Failed to search distribution list : {}", e.getMessage(), e);
		}
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception {
				ManagementFeeDtl feeDtl = (ManagementFeeDtl) data;
				ManagementFeeType feeType = ManagementFeeType.valueOf(feeDtl.getFeeType());

				SimpleDateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
				new Label(dateFormat.format(feeDtl.getFeeDate())).setParent(row);
				new Label(CommonFns.getLabel(feeType.getLabel())).setParent(row);
				new Label(getBigDecimalAsString(feeDtl.getOutstandingUnit())).setParent(row);
				new Label(getBigDecimalAsString(feeDtl.getTotalAum())).setParent(row);
				new Label(getBigDecimalAsString(feeDtl.getFeeAmount())).setParent(row);
				new Label(getBigDecimalAsString(feeDtl.getMiFeeAmount())).setParent(row);

				// A row matches only when both fees are present and equal. BigDecimal.equals also
				// compares scale, so 1.0 and 1.00 count as unmatched.
				boolean isFeeMatch = feeDtl.getFeeAmount() != null && feeDtl.getMiFeeAmount() != null
						&& feeDtl.getFeeAmount().equals(feeDtl.getMiFeeAmount());
				// This must run before the distribution amount label below, because it fills in
				// the default distribution amount that label shows.
				generateAdjustFeeColumn(isFeeMatch, feeDtl).setParent(row);

				new Label(getBigDecimalAsString(feeDtl.getDistFeeAmount())).setParent(row);
				new Label(isFeeMatch ? CommonFns.getLabel("lbl.common.match")
						: CommonFns.getLabel("lbl.common.unmatch")).setParent(row);
			}

			private Component generateAdjustFeeColumn(boolean isFeeMatch, ManagementFeeDtl feeDtl) {
				// The default distribution amount is the AVT fee. An amount already set, for
				// example by an earlier selection, survives re-rendering.
				if (feeDtl.getDistFeeAmount() == null) {
					feeDtl.setDistFeeAmount(feeDtl.getFeeAmount());
				}

				if (isFeeMatch) {
					return new Label("");
				} else {
					// when adjusted, distribute the MI fee; otherwise the AVT fee
					return createListBoxAdjustFee((SerializableEventListener & Serializable) event -> {
						// The values -1 (Yes) and 0 (No) come from createListBoxAdjustFee.
						int selectedValue = (int) ((Listbox) event.getTarget()).getSelectedItem().getValue();
						if (selectedValue == -1) {
							feeDtl.setDistributionStatus(ManagementFeeDistributionStatus.ADJUSTED.getCode()); // adjusted
							feeDtl.setDistFeeAmount(feeDtl.getMiFeeAmount());
						} else {
							feeDtl.setDistributionStatus(ManagementFeeDistributionStatus.NOT_MATCH.getCode()); // not match
							feeDtl.setDistFeeAmount(feeDtl.getFeeAmount());
						}

						// Setting the model again re-renders the rows, so the distribution amount
						// label shows the new choice.
						gridSearchResult.setModel(modelList);
					},
					(feeDtl.getDistFeeAmount() != null && feeDtl.getMiFeeAmount() != null)
							&& feeDtl.getDistFeeAmount().equals(feeDtl.getMiFeeAmount()) ? 0 : 1);
				}
			}
		};
	}

	private Listbox createListBoxAdjustFee(SerializableEventListener eventListener, int defIndexValue) {
		Listbox listbox = new Listbox();
		// The select mold renders the listbox as a drop-down.
		listbox.setMold("select");
		listbox.addEventListener(Events.ON_SELECT, eventListener);

		new Listitem(CommonFns.getLabel("lbl.common.yes"), -1).setParent(listbox);
		new Listitem(CommonFns.getLabel("lbl.common.no"), 0).setParent(listbox);
		listbox.setSelectedIndex(defIndexValue);

		return listbox;
	}

	/**
	 * Null gives an empty string. Otherwise the default-locale NumberFormat groups digits and
	 * keeps at most three fraction digits, so 1234.5678 shows as 1,234.568 in an English locale.
	 */
	private String getBigDecimalAsString(BigDecimal value) {
		if (value != null) {
			NumberFormat numberFormat = NumberFormat.getInstance();
			return numberFormat.format(value);
		}

		return "";
	}

	private ManagementFeeEngine getEngine() {
		// The engine bean is looked up by name in the application context on each call.
		return (ManagementFeeEngine) ContextHelper.getApplicationContext().getBean("ManagementFeeEngine");
	}
}
