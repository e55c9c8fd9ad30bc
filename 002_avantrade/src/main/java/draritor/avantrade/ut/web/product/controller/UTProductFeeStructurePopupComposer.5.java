package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;

/**
 * Popup that edits the redemption special fee and switching fee tiers of a product in two grids.
 * Each row edits one FeeTier directly, and each grid's footer shows the upper bound of its
 * open-ended last tier.
 */
public class UTProductFeeStructurePopupComposer  extends CommonComposer {

	// Red Special Fee
	private Grid grdRedSpecialFee;
	private ListModelList modelListRedSpecialFee;
	
	
	/**
	 * Running counter that gives each rendered red special fee row its index.
	 */
	private int idxRedSpecialFee;
	// END RedSpecialFee

	// Switch Fee
	private Grid grdSwitchFee;
	private ListModelList modelListSwitchFee;
	private int idxSwitchFee;
	// END Switch Fee
	
	private Textbox txtAmountFooterLastTierRedSpecial;
	private Textbox txtPeriodFooterLastTierSwitch;
	private BigDecimal upperRedsSpecial = new BigDecimal(0);
	private Long upperSwi  = 0L;
	private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");
	
	private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	/**
	 * Factor between the percentage shown in the rate boxes and the fraction stored on FeeTier.
	 */
	private BigDecimal multiplicand = BigDecimal.valueOf(100);
	int size = 0;
	
	

	private SerializableRowRenderer createGridRedSpecialFeeRowRenderer() {
		// Resets the counter each time a renderer is created, so the first row rendered gets index
		// 0.
		idxRedSpecialFee = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1443549090641701689L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				// The index is captured per row and used in every component id and in the hidden
				// label. The error label's visibility is also looked up by this index.
				final Integer ind = idxRedSpecialFee;
				idxRedSpecialFee++;

				final Decimalbox db = new Decimalbox();
				db.setId("redsSpecialAmountId" + ind);
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setParent(row);
				if(feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}
				
				db.addEventListener(Events.ON_CHANGE, new SerializableEventListener<Event>() {
					private static final long serialVersionUID = 8224885218872417164L;
					
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE) && db.getValue() != null) {
							if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
								db.setValue(new BigDecimal(0));
							} 
							// The upper bound is recomputed before this tier's new bound is
							// stored, and validation runs after it is stored. Keep this order when
							// changing the handler.
							setUpperRedSpecial();
							feeTier.setUpperBoundAmount(db.getValue());
							validateRedemptionSpecialFee();   

							// The footer shows the open-ended last tier as "> " followed by the
							// formatted upper bound. A cleared box (null) leaves the tier, the
							// validation and the footer unchanged.
							txtAmountFooterLastTierRedSpecial.setValue("> " +  nomFormat.format(upperRedsSpecial));
						}
					}
				});
				
				Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("redsSpecialRateId" + ind);
				
				dbRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener<Event>() {
					private static final long serialVersionUID = -8764800384256903408L;

					@Override 
					public void onEvent(Event arg0) throws Exception {
						if (dbRate.getValue() != null) {
							if (dbRate.getValue().compareTo(BigDecimal.ZERO)<0) {
								dbRate.setValue(new BigDecimal(0));
							}
							
							// The box shows a percentage and the tier stores a fraction, so 2.5
							// entered becomes 0.025. Dividing by 100 always terminates, so divide
							// without a MathContext cannot throw.
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				
				dbRate.setParent(row);
				// Setting the value from code does not raise onChange, so the listener added above
				// does not write this zero back to the tier.
				dbRate.setValue(BigDecimal.ZERO);
				// Only the field that matches the tier's calculation type is editable; the other
				// stays at zero and disabled. The calculation type must not be null here.
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
					if(feeTier.getFeeRate() != null) {
						dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					}
					dbRate.setDisabled(false);
				} else {
					dbRate.setDisabled(true);
				}
				
				final Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("redsSpecialRateIdAmount" + ind);
				
				dbAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener<Event>() {
					private static final long serialVersionUID = 1L;
					
					@Override
					public void onEvent(Event event) throws Exception {
							if (dbAmount.getValue() != null) {
								if (dbAmount.getValue().compareTo(BigDecimal.ZERO)<0) {
									dbAmount.setValue(new BigDecimal(0));
								}
								
								feeTier.setFeeAmount(dbAmount.getValue());
							}
					}
				}); 
				
				dbAmount.setParent(row);

				dbAmount.setValue(BigDecimal.ZERO);
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if(feeTier.getFeeAmount() != null) {
						dbAmount.setValue(feeTier.getFeeAmount());
					}
					dbAmount.setDisabled(false);
				} else {
					dbAmount.setDisabled(true);
				}
		
				Div div = new Div();
				Label lbl = new Label();
				// Keeps the row index in the row without showing it.
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));

				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener<Event>() {
					private static final long serialVersionUID = 7272796443492111011L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// The model is read back from the grid so the removal hits the list
							// the grid is actually showing.
							modelListRedSpecialFee = (ListModelList) grdRedSpecialFee.getModel();
							modelListRedSpecialFee.remove(feeTier);
							grdRedSpecialFee.removeChild(row);
							row.detach();
						    
							// Numbering restarts at zero so that rows rendered after the delete
							// get fresh index-based ids.
							idxRedSpecialFee = 0;
							
							// With no tiers left the footer falls back to "> 0" instead of
							// recomputing the bound.
							if (modelListRedSpecialFee.size() > 0) {
								setUpperRedSpecial();
								txtAmountFooterLastTierRedSpecial.setValue("> " +  nomFormat.format(upperRedsSpecial));
							} else {
								txtAmountFooterLastTierRedSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);
			    new Space().setParent(div);
				
				final Label errLabel = new Label();
				errLabel.setId("errRedsSpecial_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleRedemptionSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);
				div.setParent(row);
			}
		};
	}
	
	/**
	 * Builds the switching fee rows. The period is a whole number held as Long on the tier, and
	 * the rates and amounts follow the same rules as the red special fee rows.
	 */
	private SerializableRowRenderer createGridSwitchFeeRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8187907996746104459L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException {
				// This counter is not reset when the renderer is created; it is reset only when a
				// row is deleted.
				final Integer ind = idxSwitchFee;
				idxSwitchFee++;

				Intbox dbPeriod = new Intbox();
				dbPeriod.setId("switchPeriodId" + ind);
				if(feeTier.getUpperBoundPeriod() != null) {
					// The Long bound is narrowed to int for the Intbox.
					dbPeriod.setValue(feeTier.getUpperBoundPeriod().intValue());
				}
				dbPeriod.setStyle("text-align:right");
				dbPeriod.setWidth("98%");
				dbPeriod.setMaxlength(18);

				dbPeriod.addEventListener(Events.ON_CHANGE, new SerializableEventListener<Event>() {
					private static final long serialVersionUID = 3807947885034027572L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CHANGE)) {
							// Negative periods are clamped to 0. A null period skips the store
							// below, but the upper bound, validation and footer still refresh.
							if (dbPeriod.getValue() != null && dbPeriod.getValue() < 0) {
								dbPeriod.setValue(0);
							}

							setUpperSwi();

							if(dbPeriod.getValue() != null) {
								feeTier.setUpperBoundPeriod(dbPeriod.getValue().longValue());
							}

							validateSwitchingFee();

							// Unlike the amount footer, the period is shown without number
							// formatting.
							txtPeriodFooterLastTierSwitch.setValue("> " +  upperSwi);
						}
					}
				});
				dbPeriod.setParent(row);
				

				Decimalbox dbSwitchRate = new Decimalbox();
				dbSwitchRate.setId("switchRateId" + ind);
				dbSwitchRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbSwitchRate.setStyle("text-align:right");
				dbSwitchRate.setWidth("98%");
				dbSwitchRate.setMaxlength(30);
				
				dbSwitchRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener<Event>() {
					private static final long serialVersionUID = -8930548467615409080L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if (dbSwitchRate.getValue() != null) {
							if (dbSwitchRate.getValue().compareTo(BigDecimal.ZERO)<0) {
								dbSwitchRate.setValue(new BigDecimal(0));
							}
							
							// Same conversion as the red special rate: for example, 1.5 shown is
							// stored as 0.015.
							feeTier.setFeeRate(dbSwitchRate.getValue().divide(multiplicand)); 
						}
					}
				});
				dbSwitchRate.setParent(row);
				
				dbSwitchRate.setValue(BigDecimal.ZERO);
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
					if(feeTier.getFeeRate() != null) {
						dbSwitchRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					}
					dbSwitchRate.setDisabled(false);
				} else {
					dbSwitchRate.setDisabled(true);
				}

				final Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("switchRateIdAmount" + ind);
				decimalbox.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				decimalbox.setStyle("text-align:right");
				decimalbox.setWidth("98%");
				
				decimalbox.addEventListener(Events.ON_CHANGE, new SerializableEventListener<Event>() {
					private static final long serialVersionUID = 1L;
					
					@Override
					public void onEvent(Event event) throws Exception {
							if (decimalbox.getValue() != null) {
								if (decimalbox.getValue().compareTo(BigDecimal.ZERO)<0) {
									decimalbox.setValue(BigDecimal.ZERO);
								}
								
								feeTier.setFeeAmount(decimalbox.getValue()); 
							}
							
						}
				});
				decimalbox.setParent(row);

				decimalbox.setValue(BigDecimal.ZERO);
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if (feeTier.getFeeAmount() != null) {
						decimalbox.setValue(feeTier.getFeeAmount());
					}
					decimalbox.setDisabled(false);
				} else {
					decimalbox.setDisabled(true);
				}
				
				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));

				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener<Event>() {
					private static final long serialVersionUID = 8735900879050561453L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							modelListSwitchFee = (ListModelList) grdSwitchFee.getModel();
							modelListSwitchFee.remove(feeTier);
							grdSwitchFee.removeChild(row);
							row.detach();

							idxSwitchFee = 0;

							if (modelListSwitchFee.size() > 0) {
								setUpperSwi();
								txtPeriodFooterLastTierSwitch.setValue("> " +  upperSwi);
							} else {
								txtPeriodFooterLastTierSwitch.setValue("> 0");  
							}
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);
				
				final Label errLabel = new Label();
				errLabel.setId("errSwitch_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleSwitchingFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);

			}
		};
	}

}
