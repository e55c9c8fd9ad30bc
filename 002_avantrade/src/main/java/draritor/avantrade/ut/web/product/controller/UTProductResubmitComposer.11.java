package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Window;

@SuppressWarnings({ "rawtypes", "unused", "serial" })
public class UTProductResubmitComposer extends CommonComposer
		implements UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface,
		UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface,UTProductEditFeeStructurePopupCallerInterface,
		UTSearchQuotaManagementPopupCallerInterface ,UTRegionQuotaEditCallerInterface,UTAreaQuotaEditCallerInterface,
		UTBranchQuotaEditCallerInterface,UTProductEditCashAccountInterface,UTProductAddCashAccountInterface {

	private Radiogroup rgrTaxApplied;
	private Decimalbox txtTaxRate;
	private Radiogroup rgrOfferingPeriod;
	private DateboxRefined dtbStartOfferingPeriod;
	private DateboxRefined dtbEndOfferingPeriod;
	private DateboxRefined dtbIssueDate;
	private DateboxRefined dtbMaturyDate;
	private Label errTaxRateEmpty;
	private Label errStartOfferingPeriodEmpty;
	private Label errEndOfferingPeriodEmpty;
	private Label errIssueDateEmpty;
	private Label errMaturyDateEmpty;
	private Label errEndOfferingPeriodInvalid;
	private Label errIssueDateInvalid;
	private Label errMaturityDateInvalid;
	private Label errTaxRateMax;
	private Grid gridFeeStructure;
	private ListModelList modelListFeeStructure;
	private int indexFeeStructure;
	private Label errEmptyFeeStructure;
	private Label errFeeStructureAlreadyUsed;
	private Label errEffectiveDateNotSameIssuedDate;
	private Label errEffectiveDateNotSameStartOfferingPeriod;
	private Label mandatoryStartOffering;
	private Label mandataroyEndOffering;
	private Label mandatoryMaturyDate;
	private Label flagTaxRate;
	private Tab tabQuotaManagement;
	// SimpleDateFormat keeps internal state, so this instance should not be shared across threads.
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	List<FeeStructure> feeStructureTemp = new ArrayList<FeeStructure>();
	private Div divFeeSturcture;

	/**
	 * This method is used to set offering Period Component
	 * */
	private void setOfferingDateComponent() {
		// Index 1 disables the offering dates and maturity date. The issue date is enabled in
		// every case.
		if (rgrOfferingPeriod.getSelectedIndex() == 1) {
			dtbStartOfferingPeriod.setDisabled(true);
			dtbEndOfferingPeriod.setDisabled(true);
			dtbMaturyDate.setDisabled(true);
		}
		dtbIssueDate.setDisabled(false);
	}

	/**
	 * This method is used to set offering period component
	 */
	public void onClick$rgrOfferingPeriod(Event event) {
		// The selected option is found by its label text, so labels must match BooleanStatus names
		// exactly. The quota tab is only enabled when an offering period is chosen.
		if (rgrOfferingPeriod.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			dtbStartOfferingPeriod.setDisabled(false);
			dtbEndOfferingPeriod.setDisabled(false);
			dtbMaturyDate.setDisabled(false);
			mandatoryMaturyDate.setVisible(true);
			mandatoryStartOffering.setVisible(true);
			mandataroyEndOffering.setVisible(true);
			tabQuotaManagement.setDisabled(false);
		} else {
			mandatoryMaturyDate.setVisible(false);
			mandatoryStartOffering.setVisible(false);
			mandataroyEndOffering.setVisible(false);
			dtbStartOfferingPeriod.setDisabled(true);
			dtbEndOfferingPeriod.setDisabled(true);
			dtbMaturyDate.setDisabled(true);
			tabQuotaManagement.setDisabled(true);
		}
	}

	/**
	 * This method is used to set tax applied component
	 */
	public void onClick$rgrTaxApplied(Event event) {
		// Any label other than "No" enables the rate and shows its mandatory flag.
		if (rgrTaxApplied.getSelectedItemApi().getLabel().equals(BooleanStatus.No.toString())) {
			txtTaxRate.setDisabled(true);
			flagTaxRate.setVisible(false);
		} else {
			txtTaxRate.setDisabled(false);
			flagTaxRate.setVisible(true);
		}
	}

	/**
	 * This method is used to validate the fee structures: the list must not be
	 * empty and one effective date must match the issue date or the start of
	 * the offering period
	 */
	private boolean validateFee() {
		boolean result = true;
		// With radio index 1 the effective dates are checked against the issue date; with any
		// other index they are checked against the start of the offering period.
		if (rgrOfferingPeriod.getSelectedIndex() == 1) {
			errEmptyFeeStructure.setVisible(false);
			errEffectiveDateNotSameIssuedDate.setVisible(false);
			errEffectiveDateNotSameStartOfferingPeriod.setVisible(false);
			// An empty fee structure list always fails, whichever date is set.
			if (gridFeeStructure.getModel().getSize() == 0) {
				errEmptyFeeStructure.setVisible(true);
				result = false;
			} else {
				boolean hasEffectiveDateEqualIssuedDate = false;
				Date issuedDate = dtbIssueDate.getValue();
				if (issuedDate != null) {
					// The grid model must be a ListModelList of FeeStructure, or this cast fails
					// when an element is read.
					@SuppressWarnings("unchecked")
					ListModelList<FeeStructure> feeStructures = (ListModelList<FeeStructure>) gridFeeStructure
							.getModel();
					if (feeStructures != null) {
						int size = feeStructures.size();
						for (int i = 0; i < size; i++) {
							FeeStructure selectedFeeStructure = feeStructures.get(i);
							// Date.compareTo compares to the millisecond, so an effective date
							// only matches when its time of day is also equal. Every entry must
							// have a non-null effective date.
							if (selectedFeeStructure.getEffectiveDate().compareTo(issuedDate) == 0) {
								hasEffectiveDateEqualIssuedDate = true;
								break;
							}
						}
						result = hasEffectiveDateEqualIssuedDate;
						errEffectiveDateNotSameIssuedDate.setVisible(!hasEffectiveDateEqualIssuedDate);
					}
				} else {
					errEmptyFeeStructure.setVisible(false);
					result = true;
				}
			}
		} else {
			errEmptyFeeStructure.setVisible(false);
			errEffectiveDateNotSameIssuedDate.setVisible(false);
			errEffectiveDateNotSameStartOfferingPeriod.setVisible(false);
			if (gridFeeStructure.getModel().getSize() == 0) {
				errEmptyFeeStructure.setVisible(true);
				result = false;
			} else {
				boolean hasEffectiveDateEqualStartOfferingPeriod = false;
				Date startDate = dtbStartOfferingPeriod.getValue();
				if (startDate != null) {
					@SuppressWarnings("unchecked")
					ListModelList<FeeStructure> feeStructures = (ListModelList<FeeStructure>) gridFeeStructure
							.getModel();
					if (feeStructures != null) {
						int size = feeStructures.size();
						for (int i = 0; i < size; i++) {
							FeeStructure selectedFeeStructure = feeStructures.get(i);
							if (selectedFeeStructure.getEffectiveDate().compareTo(startDate) == 0) {
								hasEffectiveDateEqualStartOfferingPeriod = true;
								break;
							}
						}
						result = hasEffectiveDateEqualStartOfferingPeriod;
						errEffectiveDateNotSameStartOfferingPeriod.setVisible(!hasEffectiveDateEqualStartOfferingPeriod);
					}
				} else {
					errEmptyFeeStructure.setVisible(false);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * This method is used to validate the tax rate when tax is applied
	 */
	private boolean validateTax() {

		boolean result = true;

		if (rgrTaxApplied.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			if (txtTaxRate.getValue() == null) {
				errTaxRateEmpty.setVisible(true);
				errTaxRateMax.setVisible(false);
				result = false;
			} else if (txtTaxRate.getValue().compareTo(new BigDecimal(100)) > 0) {
				result = false;
				errTaxRateMax.setVisible(true);
				errTaxRateEmpty.setVisible(false);
			}
		} else {
			errTaxRateEmpty.setVisible(false);
			errTaxRateMax.setVisible(false);
			result = true;
		}

		return result;
	}

	/**
	 * This method is used to validate the offering period, issue and maturity
	 * dates
	 */
	private boolean validateOffering() {
		boolean result = true;

		if (rgrOfferingPeriod.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())) {
			if (ComponentValidation.isEmptyDatebox(dtbStartOfferingPeriod, errStartOfferingPeriodEmpty)) {
				result = false;
			}

			if (ComponentValidation.isEmptyDatebox(dtbEndOfferingPeriod, errEndOfferingPeriodEmpty)) {
				result = false;
			} else if (!ComponentValidation.isEmptyDatebox(dtbIssueDate, errIssueDateEmpty)) {
				if (DateUtil.isAfter(dtbEndOfferingPeriod.getValue(), dtbStartOfferingPeriod.getValue())) {
					errEndOfferingPeriodInvalid.setVisible(true);
					result = false;
				} else {
					errEndOfferingPeriodInvalid.setVisible(false);
				}

				if (!DateUtil.isAfter(dtbEndOfferingPeriod.getValue(), dtbIssueDate.getValue())) {
					errIssueDateInvalid.setVisible(true);
					result = false;
				} else {
					errIssueDateInvalid.setVisible(false);
				}
			}

			if (ComponentValidation.isEmptyDatebox(dtbMaturyDate, errMaturyDateEmpty)) {
				result = false;
			} else if (!ComponentValidation.isEmptyDatebox(dtbMaturyDate, errMaturyDateEmpty)) {

				if (DateUtil.isEqualOrAfter(dtbMaturyDate.getValue(), dtbIssueDate.getValue())) {
					errMaturityDateInvalid.setVisible(true);
					result = false;
				} else {
					errMaturityDateInvalid.setVisible(false);
				}
			}

		} else {
			errMaturyDateEmpty.setVisible(false);
			errStartOfferingPeriodEmpty.setVisible(false);
			errEndOfferingPeriodEmpty.setVisible(false);
			errIssueDateInvalid.setVisible(false);
		}

		// The issue date is required whether or not an offering period is selected. When it is
		// empty, the invalid-date error is hidden so only the empty-date error shows.
		if (ComponentValidation.isEmptyDatebox(dtbIssueDate, errIssueDateEmpty)) {
			errIssueDateInvalid.setVisible(false);
			result = false;
		}
		return result;
	}

	/**
	 * This method is used to create Fee Structure Information
	 */
	public void onClick$btnAddFeeStructure(Event e) {

		final Map<String, Object> args = new HashMap<String, Object>();
		args.put("modelListFeeStructure", this.modelListFeeStructure);
		args.put("processName", ProcessName.RESUBMIT);
		FeeStructure feeStructure = new FeeStructure();
		args.put("feeStructure", feeStructure);
		args.put("caller", this);
		args.put("offeringPeriod", rgrOfferingPeriod.getSelectedIndex());
		args.put("issueDate", this.dtbIssueDate.getValue());
		args.put("startOfferingDate", this.dtbStartOfferingPeriod.getValue());
		// The popup is created under divFeeSturcture and reads these argument keys. It gets the
		// same list instance, not a copy.
		final Window win = (Window) Executions
				.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructureInformationCreatePopup"),
						divFeeSturcture, args);
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	@Override
	public void doAfterAddFeeStructure(FeeStructure feeStructure) {
		// Only structures that come back with an id are added to the grid and to feeStructureTemp.
		if (feeStructure.getFeeStructureId() != null) {
			// The counter is reset before setModel so that rows rendered for the new model are
			// numbered again from 1.
			indexFeeStructure = 0;
			this.modelListFeeStructure.add(feeStructure);
			gridFeeStructure.setModel(this.modelListFeeStructure);
			FeeStructure feStructure = (FeeStructure) feeStructure;
			if (feStructure != null) {
				feeStructureTemp.add(feStructure);
			}
		}
	}

	// Unlike doAfterAddFeeStructure, this adds the structure without checking its id.
	public void getFeeStructure(FeeStructure feeStructure) {
		indexFeeStructure = 0;
		this.modelListFeeStructure.add(feeStructure);
		gridFeeStructure.setModel(this.modelListFeeStructure);
		FeeStructure feStructure = (FeeStructure) feeStructure;
		if (feStructure != null) {
			feeStructureTemp.add(feStructure);
		}
	}

	// The index must lie inside the model, or ListModelList.set throws.
	public void getFeeStructureEdit(FeeStructure feeStructure, int index) {
		indexFeeStructure = 0;
		this.modelListFeeStructure.set(index, feeStructure);
		gridFeeStructure.setModel(this.modelListFeeStructure);
		// The entry added to feeStructureTemp is the one stored on divFeeSturcture under
		// "feeStructureAttribute", not the edited structure passed in.
		FeeStructure feStructure = (FeeStructure) divFeeSturcture.getAttribute("feeStructureAttribute");
		if (feStructure != null) {
			feeStructureTemp.add(feStructure);
		}
	}

	/**
	 * This method is used to create the row renderer of the Fee Structure grid
	 */
	@SuppressWarnings("unused")
	private SerializableRowRenderer createGridFeeStructureRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2120856724342589471L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);
			}

			// Every getter used below must return a non-null value, or toString throws while the
			// row is rendered. The row gets the hidden detail labels, then the effective date,
			// then the edit and delete links.
			private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException {
				Hbox hbox = new Hbox();
				Label lblFeeStructureId = new Label();
				Label lblFeeStructureName = new Label();
				Label lblFrontEndLoadFee = new Label();
				Label lblmanagementFee = new Label();
				Label lblcalculationType = new Label();
				Label lbltrailingFeeMthd = new Label();
				Label lblfeeSharingCalcMthd = new Label();
				Label lblFeeTiers = new Label();
				Label lblRedemptionFeeChargeFrom = new Label();
				Label lblEffectiveDate = new Label();

				lblFeeStructureId.setValue(feeStructure.getFeeStructureId().toString());
				lblFeeStructureId.setParent(hbox);
				lblFeeStructureId.setVisible(false);
				lblFeeStructureName.setValue(feeStructure.getFeeStructureName());
				lblFeeStructureName.setParent(hbox);
				lblFeeStructureName.setVisible(true);
				lblFrontEndLoadFee.setValue(feeStructure.getFrontEndLoadFee().toString());
				lblFrontEndLoadFee.setParent(hbox);
				lblFrontEndLoadFee.setVisible(false);
				lblmanagementFee.setValue(feeStructure.getManagementFee().toString());
				lblmanagementFee.setParent(hbox);
				lblmanagementFee.setVisible(false);
				lblcalculationType.setValue(feeStructure.getCalculationType().toString());
				lblcalculationType.setParent(hbox);
				lblcalculationType.setVisible(false);
				lbltrailingFeeMthd.setValue(feeStructure.getTrailingFeeMthd().toString());
				lbltrailingFeeMthd.setParent(hbox);
				lbltrailingFeeMthd.setVisible(false);
				lblfeeSharingCalcMthd.setValue(feeStructure.getFeeSharingCalcMthd().toString());
				lblfeeSharingCalcMthd.setParent(hbox);
				lblfeeSharingCalcMthd.setVisible(false);
				// Fee tiers are kept as an attribute, not as label text. The label itself goes to
				// the edit popup so doAfterEditFeeStructure can update the tiers on this row.
				lblFeeTiers.setAttribute("feeTiers", feeStructure.getFeeTiers());
				lblFeeTiers.setParent(hbox);
				lblFeeTiers.setVisible(false);
				lblRedemptionFeeChargeFrom.setValue(feeStructure.getRedemptionFeeChargeFrom().toString());
				lblRedemptionFeeChargeFrom.setParent(hbox);
				lblRedemptionFeeChargeFrom.setVisible(false);

				hbox.setParent(row);
				lblEffectiveDate = new Label(sdf.format(feeStructure.getEffectiveDate()));
				lblEffectiveDate.setParent(row);

				Div div = new Div();
				final Label lbl = new Label();
				// Each rendered row takes the next value of indexFeeStructure, so the hidden label
				// holds the row's 1-based position. Every method that replaces the model resets
				// the counter to 0 first, or numbering would continue from the last render.
				// Example: after a reset, the third row gets "3".
				lbl.setValue(++indexFeeStructure + "");
				lbl.setVisible(false);

				lbl.setParent(div);

				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 6677536395070327403L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {

							final Map<String, Object> args = new HashMap<String, Object>();
							args.put("feeStructure", feeStructure);
							args.put("modelListFeeStructure", modelListFeeStructure);
							args.put("processName", ProcessName.RESUBMIT);
							// The hidden label is 1-based and the model is 0-based, so "3" becomes
							// index 2. The popup hands this index back to doAfterEditFeeStructure,
							// which replaces that model entry.
							args.put("index", Integer.parseInt(lbl.getValue()) - 1);
							args.put("feeStructureTemporary", feeStructure);
							args.put("originalEffectiveDate", feeStructure.getEffectiveDate());
							args.put("lblFeeTiers", lblFeeTiers);
							args.put("caller", UTProductResubmitComposer.this);
							args.put("offeringPeriod", rgrOfferingPeriod.getSelectedIndex());
							args.put("issueDate", dtbIssueDate.getValue());
							args.put("startOfferingDate", dtbStartOfferingPeriod.getValue());
							// Unlike the add popup, the edit popup cannot be closed from its title
							// bar.
							final Window win = (Window) Executions.createComponents(
									ResourceHelper.getUtResource("zul.utProductEditFeeStructurePopup"), divFeeSturcture,
									args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

				});
				edit.setParent(div);
				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 6356319608124977235L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
									.getBean("utProductEngine");
							errFeeStructureAlreadyUsed.setVisible(false);
							// A fee structure the engine reports as already used is never removed.
							// The error label is shown and the row stays in the grid.
							if (productEngine.isFeeAlreadyUsed(feeStructure)) {
								errFeeStructureAlreadyUsed.setVisible(true);
							} else {
								modelListFeeStructure.remove(feeStructure);
								gridFeeStructure.setModel(modelListFeeStructure);
								indexFeeStructure = 0;
							}
						}
					}
				});
				delete.setParent(div);

				div.setParent(row);
			}

		};
	}

	@Override
	public void doAfterEditFeeStructure(int index, Label lblFeeTiers, FeeStructure feeStructure) {
		if (feeStructure.getFeeStructureId() != null) {
			this.modelListFeeStructure.set(index, feeStructure);
			indexFeeStructure = 0;
			gridFeeStructure.setModel(this.modelListFeeStructure);
			// Refreshes the tiers on the row's hidden label so that a later edit of the same row
			// gets the new tiers.
			lblFeeTiers.setAttribute("feeTiers", feeStructure.getFeeTiers());
			FeeStructure feStructure = (FeeStructure) divFeeSturcture.getAttribute("feeStructureAttribute");
			if (feStructure != null) {
				feeStructureTemp.add(feStructure);
			}
		}
	}

}
