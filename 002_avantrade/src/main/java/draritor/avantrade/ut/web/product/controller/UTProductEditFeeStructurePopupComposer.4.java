package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Column;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Footer;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;

/**
 * This composer is the popup for editing fee tiers. It has one grid per fee kind, plus a footer
 * row holding the open-ended last tier.
 */
public class UTProductEditFeeStructurePopupComposer extends CommonComposer {

	/**
	 * This uses the same pattern as the amount Decimalboxes, so footer text and cell values are
	 * formatted alike.
	 */
	private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));

	private Textbox txtAmountFooterLastTierSubs;
	private Textbox txtAmountFooterLastTierSubsSpecial;
	private Textbox txtAmountFooterLastTierSubsRsp;

	private Decimalbox txtFooterLastTierSubs;
	private Decimalbox txtFooterLastTierSubsSpecial;
	private Decimalbox txtFooterLastTierSubsSpecialAmount;

	private Textbox txtAmountFooterLastTierRedSpecial;
	private Textbox txtAmountFooterLastTierSwitchSpecial;
	private Decimalbox txtFooterLastTierRedSpecial;
	private Decimalbox txtFooterLastTierRedSpecialAmount;
	private Decimalbox txtFooterLastTierSwitchSpecial;
	private Decimalbox txtFooterLastTierSwitchSpecialAmount;

	private Decimalbox txtSubscriptionFeeTax;

	private Label subscriptionSpecialFeeType;
	private Label redemptionSpecialFeeType;
	private Label switchSpecialFeeType;

	private Column subsSpecialFeePercentage;
	private Column subsSpecialFeeAmount;

	private Footer footerLastTierSubsSpecialFeePercentage;
	private Footer footerLastTierSubsSpecialFeeAmount;

	private Hbox subscriptionSpecialFeeTypeBox;
	private Radiogroup rgrSubscriptionSpecialFeeType;

	private Hbox redemptionSpecialFeeTypeBox;
	private Radiogroup rgrRedemptionSpecialFeeType;

	private Hbox switchSpecialFeeTypeBox;
	private Radiogroup rgrSwitchSpecialFeeType;

	// Grid Subscription Fee
	private Grid grdSubsFee;
	private ListModelList modelListSubsFee;
	private int idxSubsFee;

	// Grid Subscription Special Fee
	private Grid grdSubsSpecialFee;
	private ListModelList modelListSubsSpecialFee;
	private int idxSubsSpecialFee;

	// Grid Subscription RSP Fee
	private Grid grdSubsRspFee;
	private ListModelList modelListSubsRspFee;
	private int idxSubsRspFee;

	// Grid Redemption Special Fee
	private Grid grdRedSpecialFee;
	private ListModelList modelListRedSpecialFee;
	private int idxRedSpecialFee;

	// Grid Switching Special Fee
	private Grid grdSwitchSpecialFee;
	private ListModelList modelListSwitchSpecialFee;
	private int idxSwitchSpecialFee;

	/**
	 * These hold the highest upper bound in each grid and feed the "> amount" text of its
	 * last-tier footer.
	 */
	private BigDecimal upperSubs = BigDecimal.ZERO;
	private BigDecimal upperSubsSpecial = BigDecimal.ZERO;
	private BigDecimal upperSubsRsp = BigDecimal.ZERO;
	private BigDecimal upperRedsSpecial = BigDecimal.ZERO;
	private BigDecimal upperSwiSpecial = BigDecimal.ZERO;

	private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");

	/**
	 * This converts between the percent shown in rate boxes and the fraction stored on FeeTier.
	 */
	private BigDecimal multiplicand = BigDecimal.valueOf(100);

	/**
	 * This builds the renderer for the RSP subscription grid. Each row has an upper bound amount,
	 * a percent rate and a delete link with an error label, and edits are written straight back to
	 * the row's FeeTier.
	 */
	private SerializableRowRenderer createGridSubsRspFeeRowRenderer() {

		idxSubsRspFee = 0;

		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3928040297300155147L;

			public void render(final Row _row, final Object obj) throws Exception {
				renderDataRow(_row, (FeeTier) obj);
			}

			private void renderDataRow(final Row _row, final FeeTier _feeTier) throws DraritorException {
				final Row row = _row;

				// Each rendered row takes the next number from the shared counter, and the
				// component ids below are built from it. The add and delete handlers set the
				// counter back to 0 so the next full render numbers rows from 0 again.
				final Integer ind = idxSubsRspFee;
				idxSubsRspFee++;

				final Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("subsRspAmountId" + ind);
				db.setParent(row);
				final FeeTier feeTier = _feeTier;

				if (feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}

				db.addEventListener("onChange", new SerializableEventListener() {

					private static final long serialVersionUID = 307881381465880177L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onChange") && db.getValue() != null) {

							// Negative amounts are clamped to zero before they reach the tier or
							// the footer.
							if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
								db.setValue(BigDecimal.ZERO);
							}

							setUpperSubsRsp();
							feeTier.setUpperBoundAmount(db.getValue());
							validateSubscriptionRspFee();
							txtAmountFooterLastTierSubsRsp.setValue("> " + nomFormat.format(upperSubsRsp));
						}
					}
				});

				final Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("subsRspRateId" + ind);
				dbRate.addEventListener("onChange", new SerializableEventListener() {

					private static final long serialVersionUID = 1L;

					public void onEvent(Event arg0) throws Exception {
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(BigDecimal.ZERO);
							}
							// The rate box shows a percent, but the tier stores a fraction: 2.5 is
							// saved as 0.025. Dividing by exactly 100 always gives an exact
							// decimal, so the plain divide without a MathContext cannot throw.
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				if (feeTier.getFeeRate() != null) {
					// This reverses the scaling from the change handler, so a stored 0.025 shows
					// as 2.5.
					dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				final Div div = new Div();

				final Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -4680919224359649105L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {

							modelListSubsRspFee = (ListModelList) grdSubsRspFee.getModel();
							modelListSubsRspFee.remove(feeTier);
							grdSubsRspFee.removeChild(_row);
							_row.detach();

							// Rows are numbered again from 0 on the next render, so the ids stay
							// in step with the shrunken model.
							idxSubsRspFee = 0;

							// An empty grid shows "> 0" directly instead of formatting the
							// recomputed bound.
							if (modelListSubsRspFee.size() > 0) {
								setUpperSubsRsp();
								txtAmountFooterLastTierSubsRsp.setValue("> " + nomFormat.format(upperSubsRsp));
							} else {
								setUpperSubsRsp();
								txtAmountFooterLastTierSubsRsp.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);

				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errSubsRsp_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				// The error label is shown or hidden at render time based on this row's index.
				errLabel.setVisible(isVisibleSubscriptionRspFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(_row);
			}
		};
	}

	public void onClick$btnAddSubscriptionFee(Event e) {
		FeeTier newFeeTier = new FeeTier();

		// The footer is recomputed from the tiers that exist before the new empty tier is
		// appended.
		holdSubscriptionFee();

		modelListSubsFee.add(newFeeTier);
		grdSubsFee.setModel(modelListSubsFee);

		idxSubsFee = 0;
	}

	private void holdSubscriptionFee() {
		upperSubs = BigDecimal.ZERO;
		if (modelListSubsFee.size() > 0) {
			for (Object object : modelListSubsFee) {
				FeeTier feeTier = (FeeTier) object;
				// BigDecimal.compareTo returns only -1, 0 or 1, so == -1 means "less than". The
				// loop keeps the largest non-null upper bound, or 0 if there is none. For example,
				// tiers bounded at 1000 and 5000 give a footer of "> " and 5000 formatted.
				if (feeTier.getUpperBoundAmount() != null && upperSubs.compareTo(feeTier.getUpperBoundAmount()) == -1) {
					upperSubs = feeTier.getUpperBoundAmount();
				}
			}
		}
		txtAmountFooterLastTierSubs.setValue("> " + nomFormat.format(upperSubs));
	}

	private Button btnAddSubscriptionSpecialFee;

	/**
	 * This adds an empty special subscription tier whose calculation type matches the current
	 * footer or selector. It then rebinds the model and renderer.
	 */
	public void onClick$btnAddSubscriptionSpecialFee(Event e) {
		FeeTier newFeeTier = new FeeTier();

		// With no selector shown, the new tier takes its type from whichever last-tier input is
		// visible. If neither is visible, the type stays unset.
		if (txtFooterLastTierSubsSpecial.isVisible()) {
			newFeeTier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
			subscriptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
		} else if (txtFooterLastTierSubsSpecialAmount.isVisible()) {
			newFeeTier.setCalculationType(FeeCalculationType.AMOUNT.getCode());
			subscriptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
		}

		// A visible type selector overrides the type set from column visibility just above. The
		// radio value is parsed as a Short calculation code.
		if (subscriptionSpecialFeeTypeBox.isVisible()) {
			newFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionSpecialFeeType.getSelectedItem().getValue()));
			subscriptionSpecialFeeType.setValue(String.valueOf(rgrSubscriptionSpecialFeeType.getSelectedItem().getValue()));
		}

		holdSubscriptionSpecialFee();

		modelListSubsSpecialFee.add(newFeeTier);
		grdSubsSpecialFee.setModel(modelListSubsSpecialFee);
		grdSubsSpecialFee.setRowRenderer(createGridSubsSpecialFeeRowRenderer());

		idxSubsSpecialFee = 0;
	}

	private void holdSubscriptionSpecialFee() {
		upperSubsSpecial = BigDecimal.ZERO;
		if (modelListSubsSpecialFee.size() > 0) {
			for (Object object : modelListSubsSpecialFee) {
				FeeTier feeTier = (FeeTier) object;
				if (feeTier.getUpperBoundAmount() != null && upperSubsSpecial.compareTo(feeTier.getUpperBoundAmount()) < 0) {
					upperSubsSpecial = feeTier.getUpperBoundAmount();
				}
			}
		}

		txtAmountFooterLastTierSubsSpecial.setValue("> " + nomFormat.format(upperSubsSpecial));
	}

	public void onClick$btnAddSwitchingSpecialFee(Event e) {
		FeeTier newFeeTier = new FeeTier();

		if (txtFooterLastTierSwitchSpecial.isVisible()) {
			newFeeTier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
			switchSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
		} else if (txtFooterLastTierSwitchSpecialAmount.isVisible()) {
			newFeeTier.setCalculationType(FeeCalculationType.AMOUNT.getCode());
			switchSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
		}

		if (switchSpecialFeeTypeBox.isVisible()) {
			newFeeTier.setCalculationType(Short.valueOf(rgrSwitchSpecialFeeType.getSelectedItem().getValue()));
			switchSpecialFeeType.setValue(String.valueOf(rgrSwitchSpecialFeeType.getSelectedItem().getValue()));
		}

		holdSwitchingSpecialFee();

		modelListSwitchSpecialFee.add(newFeeTier);
		grdSwitchSpecialFee.setModel(modelListSwitchSpecialFee);
		grdSwitchSpecialFee.setRowRenderer(createGridSwitchSpecialFeeRowRenderer());

		idxSwitchSpecialFee = 0;
	}

	private void holdSwitchingSpecialFee() {
		upperSwiSpecial = BigDecimal.ZERO;
		if (modelListSwitchSpecialFee.size() > 0) {
			for (Object object : modelListSwitchSpecialFee) {
				FeeTier feeTier = (FeeTier) object;
				if (feeTier.getUpperBoundAmount() != null && upperSwiSpecial.compareTo(feeTier.getUpperBoundAmount()) < 0) {
					upperSwiSpecial = feeTier.getUpperBoundAmount();
				}
			}
		}

		txtAmountFooterLastTierSwitchSpecial.setValue("> " + nomFormat.format(upperSwiSpecial));
	}

	public void onClick$btnAddRedemptionSpecialFee(Event e) {
		FeeTier newFeeTier = new FeeTier();

		if (txtFooterLastTierRedSpecial.isVisible()) {
			newFeeTier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
			redemptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
		} else if (txtFooterLastTierRedSpecialAmount.isVisible()) {
			newFeeTier.setCalculationType(FeeCalculationType.AMOUNT.getCode());
			redemptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
		}

		if (redemptionSpecialFeeTypeBox.isVisible()) {
			newFeeTier.setCalculationType(Short.valueOf(rgrRedemptionSpecialFeeType.getSelectedItem().getValue()));
			redemptionSpecialFeeType.setValue(String.valueOf(rgrRedemptionSpecialFeeType.getSelectedItem().getValue()));
		}

		holdRedemptionSpecialFee();

		modelListRedSpecialFee.add(newFeeTier);
		grdRedSpecialFee.setModel(modelListRedSpecialFee);
		grdRedSpecialFee.setRowRenderer(createGridRedSpecialFeeRowRenderer());

		idxRedSpecialFee = 0;
	}

	private void holdRedemptionSpecialFee() {
		upperRedsSpecial = BigDecimal.ZERO;
		if (modelListRedSpecialFee.size() > 0) {
			for (Object object : modelListRedSpecialFee) {
				FeeTier feeTier = (FeeTier) object;
				if (feeTier.getUpperBoundAmount() != null && upperRedsSpecial.compareTo(feeTier.getUpperBoundAmount()) < 0) {
					upperRedsSpecial = feeTier.getUpperBoundAmount();
				}
			}
		}

		txtAmountFooterLastTierRedSpecial.setValue("> " + nomFormat.format(upperRedsSpecial));
	}

	public void onClick$btnAddSubscriptionRspFee(Event e) {
		FeeTier newFeeTier = new FeeTier();

		holdSubscriptionRspFee();

		modelListSubsRspFee.add(newFeeTier);
		grdSubsRspFee.setModel(modelListSubsRspFee);

		idxSubsRspFee = 0;
	}

	private void holdSubscriptionRspFee() {
		upperSubsRsp = BigDecimal.ZERO;
		if (modelListSubsRspFee.size() > 0) {
			for (Object object : modelListSubsRspFee) {
				FeeTier feeTier = (FeeTier) object;
				if (feeTier.getUpperBoundAmount() != null && upperSubsRsp.compareTo(feeTier.getUpperBoundAmount()) == -1) {
					upperSubsRsp = feeTier.getUpperBoundAmount();
				}
			}
		}

		txtAmountFooterLastTierSubsRsp.setValue("> " + nomFormat.format(upperSubsRsp));
	}

	private void subsFeeList() {
		// The fee structure is passed in through the popup arguments, and its tier list is edited
		// in place.
		FeeStructure fs = (FeeStructure) arg.get("feeStructureTemporary");
		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<>();
		FeeTier feeTier = null;

		for (int i = 0; i < list.size(); i++) {
			feeTier = (FeeTier) list.get(i);
			// Only regular tiers (flag 0) go into the grid. The tier flagged -1 is the last tier,
			// and it is shown in the footer by subsLastFeeList.
			if (feeTier.getFeeType().equals(FeeType.SUBS.getCode()) && feeTier.getLastTierFlag() == 0) {
				listFeeTiers.add(feeTier);
			}
		}

		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = -8577707060847925011L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				// Rows are ordered by ascending upper bound, so the grid lists tiers from smallest
				// to largest.
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
		});

		modelListSubsFee = new ListModelList(listFeeTiers);
		grdSubsFee.setModel(modelListSubsFee);
		grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());
	}

	private void subsLastFeeList() {
		FeeStructure fs = (FeeStructure) arg.get("feeStructureTemporary");
		List<FeeTier> list = fs.getFeeTiers();
		// A last tier with no upper bound shows "> 0", and its bound counts as 0.
		String lastAmount = "0";
		FeeTier feeTier = null;
		FeeTier feeTierTamp = null;

		for (int i = 0; i < list.size(); i++) {
			feeTier = (FeeTier) list.get(i);
			// If several tiers are flagged as last, the final one in list order wins for the
			// footer, the rate and the tax.
			if (feeTier.getFeeType().equals(FeeType.SUBS.getCode()) && feeTier.getLastTierFlag() == -1) {
				if (feeTier.getUpperBoundAmount() != null) {
					upperSubs = feeTier.getUpperBoundAmount();
					lastAmount = nomFormat.format(feeTier.getUpperBoundAmount());
				} else {
					upperSubs = new BigDecimal(0);
				}

				txtAmountFooterLastTierSubs.setValue("> " + lastAmount);
				// The stored fraction is shown as a percent, for example 0.015 as 1.5.
				txtFooterLastTierSubs.setValue(feeTier.getFeeRate().multiply(new BigDecimal(100)));

				feeTierTamp = feeTier;
			}
		}

		txtSubscriptionFeeTax.setValue(feeTierTamp.getFeeTax());
	}

	/**
	 * This loads the regular special subscription tiers, sorted by upper bound, into their grid.
	 */
	private void subsSpecialFeeList() {
		FeeStructure fs = (FeeStructure) arg.get("feeStructureTemporary");
		List<FeeTier> list = fs.getFeeTiers();
		List<FeeTier> listFeeTiers = new ArrayList<>();
		FeeTier feeTier = null;

		for (int i = 0; i < list.size(); i++) {
			feeTier = (FeeTier) list.get(i);
			if (feeTier.getFeeType().equals(FeeType.SUBS_SPECIAL.getCode()) && feeTier.getLastTierFlag() == 0) {
				listFeeTiers.add(feeTier);
			}
		}

		Collections.sort(listFeeTiers, new SerializableComparator<FeeTier>() {

			private static final long serialVersionUID = -8577707060847925011L;

			@Override
			public int compare(FeeTier o1, FeeTier o2) {
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
		});

		modelListSubsSpecialFee = new ListModelList(listFeeTiers);
		grdSubsSpecialFee.setModel(modelListSubsSpecialFee);
		grdSubsSpecialFee.setRowRenderer(createGridSubsSpecialFeeRowRenderer());
	}

	/**
	 * This fills the special subscription last-tier footer and applies its calculation type to the
	 * visible columns.
	 */
	private void subsSpecialLastFeeList() {
		Short type = null;
		FeeStructure fs = (FeeStructure) arg.get("feeStructureTemporary");
		List<FeeTier> list = fs.getFeeTiers();
		String lastAmount = "0";
		FeeTier feeTier = null;

		for (int i = 0; i < list.size(); i++) {
			feeTier = (FeeTier) list.get(i);
			if (feeTier.getFeeType().equals(FeeType.SUBS_SPECIAL.getCode()) && feeTier.getLastTierFlag() == -1) {
				if (feeTier.getUpperBoundAmount() != null) {
					upperSubsSpecial = feeTier.getUpperBoundAmount();
					lastAmount = nomFormat.format(feeTier.getUpperBoundAmount());
				} else {
					upperSubsSpecial = new BigDecimal(0);
				}

				txtAmountFooterLastTierSubsSpecial.setValue("> " + lastAmount);
				txtFooterLastTierSubsSpecial.setValue(feeTier.getFeeRate().multiply(new BigDecimal(100)));
				txtFooterLastTierSubsSpecialAmount.setValue(feeTier.getFeeAmount());

				// A known calculation type hides the column, input and footer of the other type.
				// With no type, both last-tier inputs are disabled.
				if (feeTier.getCalculationType() != null) {

					if (FeeCalculationType.PERCENTAGE.getCode() == feeTier.getCalculationType().shortValue()) {

						subsSpecialFeeAmount.setVisible(false);
						txtFooterLastTierSubsSpecialAmount.setVisible(false);
						footerLastTierSubsSpecialFeeAmount.setVisible(false);

					} else if (FeeCalculationType.AMOUNT.getCode() == feeTier.getCalculationType().shortValue()) {

						subsSpecialFeePercentage.setVisible(false);
						txtFooterLastTierSubsSpecial.setVisible(false);
						footerLastTierSubsSpecialFeePercentage.setVisible(false);

					}
				} else {
					txtFooterLastTierSubsSpecialAmount.setDisabled(true);
					txtFooterLastTierSubsSpecial.setDisabled(true);
				}
				// This keeps the type of the last matching tier. It stays null when no special
				// last tier exists, and it is then passed on to initCalculationType.
				type = feeTier.getCalculationType();
			}
		}
		initCalculationType(subscriptionSpecialFeeTypeBox, rgrSubscriptionSpecialFeeType, subsSpecialFeeAmount, subscriptionSpecialFeeType, type, btnAddSubscriptionSpecialFee);
	}
}
