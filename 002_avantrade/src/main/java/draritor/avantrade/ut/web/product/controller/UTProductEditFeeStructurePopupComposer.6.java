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
import java.util.List;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Column;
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
 * Builds the editable tier grids of the fee structure popup. Each tier row gets a period or amount
 * bound, a rate or amount cell, and a delete link. Changes are written straight into the FeeTier
 * behind the row.
 */
public class UTProductEditFeeStructurePopupComposer extends CommonComposer {
	
	/* REDEMPTION FEE */
	private Grid grdRedFee;
	private ListModelList modelListRedFee;	
	private int idxRedFee;	
	private Textbox txtPeriodFooterLastTierRed;
	private int upperReds = 0;
	private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");
	/**
	 * Tier rates are kept as fractions and shown as percentages, so display = rate × 100 and
	 * stored = entry / 100; for example, a stored 0.025 shows as 2.5. Dividing by 100 always
	 * terminates, so the unscaled BigDecimal.divide cannot throw.
	 */
	private BigDecimal multiplicand = BigDecimal.valueOf(100);
	private SerializableRowRenderer createGridRedFeeRowRenderer() {
		idxRedFee = 0; 
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1070889477847720378L;

			@Override
			public void render(Row row, Object data) throws Exception {
				final FeeTier feeTier = (FeeTier) data;
				renderDataRow(row, feeTier);
			}

			private void renderDataRow(Row row, final FeeTier feeTier) throws DraritorException {				
				// Each render call takes the next index, which goes into the component ids. The
				// counter is set back to 0 when a renderer is created and after a delete, so a
				// full re-render numbers the rows from 0 again.
				final Integer ind = idxRedFee; 
				idxRedFee++;				
				final Intbox dbRedAmount = new Intbox();
				dbRedAmount.setId("redPeriodId" + ind);
				dbRedAmount.setStyle("text-align:right");
				dbRedAmount.setMaxlength(18);
				dbRedAmount.setWidth("98%");
				if (feeTier.getUpperBoundPeriod() != null) {
					dbRedAmount.setValue(feeTier.getUpperBoundPeriod().intValue());
				}
				dbRedAmount.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = -2116332830091586563L;
					
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onChange")) {
							if(dbRedAmount.getValue() != null) {
								// Clamping comes before setUpperRed and the model update, so a
								// negative period never reaches the maximum or the tier.
								if(dbRedAmount.getValue() < 0) {									
									dbRedAmount.setValue(0);
								}
							}
							setUpperRed();
							// The period is widened to long for the tier. A cleared box leaves the
							// previous bound on the tier, while the maximum is recomputed without
							// it.
							if (dbRedAmount.getValue() != null) {
								feeTier.setUpperBoundPeriod((long)dbRedAmount.getValue());
							}
							validateRedemptionFee();
							// The footer shows the open-ended last tier as above the largest
							// period, e.g. "> 90".
							txtPeriodFooterLastTierRed.setValue("> " + upperReds);
						}
					}
				});
				dbRedAmount.setParent(row);

				Decimalbox dbRedRate = new Decimalbox();
				dbRedRate.setId("redRateId" + ind);
				dbRedRate.setValue(feeTier.getFeeRate());
				dbRedRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRedRate.setStyle("text-align:right");
				dbRedRate.setWidth("98%");
				dbRedRate.setMaxlength(30);
				dbRedRate.addEventListener("onChange",new SerializableEventListener() {
					
					private static final long serialVersionUID = -9069634793281935287L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						// A cleared rate is ignored, so the tier keeps its previous rate.
						if(dbRedRate.getValue() != null) {
							if(dbRedRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRedRate.setValue(BigDecimal.ZERO);								
							}
							feeTier.setFeeRate(dbRedRate.getValue().divide(multiplicand));							
						}						
					}
				});
				dbRedRate.setParent(row);
				// This replaces the raw fraction set above with its percentage form. When the rate
				// is null, the box stays empty.
				if (feeTier.getFeeRate() != null) {
					dbRedRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				Div div = new Div();
				Label lbl = new Label();
				// This hidden label carries the row's render index inside the action cell.
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 8270240917359824687L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							
							// The model is read fresh from the grid. The tier is removed from the
							// model and its row from the grid, so the next setUpper call no longer
							// counts this row.
							modelListRedFee = (ListModelList) grdRedFee.getModel();
							modelListRedFee.remove(feeTier);
							grdRedFee.removeChild(row);
							row.detach();
							idxRedFee = 0;
							if(modelListRedFee.size() > 0) {
								setUpperRed();
								txtPeriodFooterLastTierRed.setValue("> " + upperReds);
							}else {
								setUpperRed();
								txtPeriodFooterLastTierRed.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);
						
				Label errLabel = new Label();
				errLabel.setId("errReds_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				// Whether the error shows is decided by the row index at render time. Afterwards,
				// only the validate methods run on later changes.
				errLabel.setVisible(isVisibleRedemptionFeeErrorLabel(ind));
				errLabel.setParent(div);
				
				div.setParent(row);
			}
		};
	}
	
	// Keeps the largest period entered in the redemption fee grid.
	private void setUpperRed() {
		// Reads the periods from the Intboxes in the grid rows, not from the model. So it only
		// sees what is rendered, and only rows whose first child is the period box. With periods
		// 30, 90 and 60 the result is 90. An empty grid, or only blank or zero periods, gives 0.
		List<Row> redFeeRows = grdRedFee.getRows().getChildren();
		int tempMaxReds = 0;
		for(Row row : redFeeRows) {
			if(row.getChildren().get(0) instanceof Intbox) {
				Intbox dbRedPeriod = (Intbox) row.getChildren().get(0);
				if(dbRedPeriod.getValue() != null) {
					if(dbRedPeriod.getValue() > tempMaxReds) {						
						tempMaxReds = Integer.parseInt(dbRedPeriod.getValue().toString());
					}
				}					
			}
		}
		upperReds = tempMaxReds;			
	}
	
	/* REDEMPTION SPECIAL FEE */
	private Grid grdRedSpecialFee;
	private ListModelList modelListRedSpecialFee;
	private int idxRedSpecialFee;
	private Column redSpecialFeePercentage;
	private Column redSpecialFeeAmount;
	private Label redemptionSpecialFeeType;
	private BigDecimal upperRedsSpecial = BigDecimal.ZERO;
	private Textbox txtAmountFooterLastTierRedSpecial;
	/**
	 * Built once for the class from the same "format.decimal.nom" pattern the amount boxes use.
	 * This keeps footer text formatted like the row amounts.
	 */
	private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	private SerializableRowRenderer createGridRedSpecialFeeRowRenderer() {
		this.idxRedSpecialFee = 0; 
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1070889477847720378L;

			@Override
			public void render(Row row, Object data) throws Exception {
				final FeeTier feeTier = (FeeTier) data;
				renderDataRow(row, feeTier);
			}

			private void renderDataRow(Row row, final FeeTier feeTier) throws DraritorException {				
				final Integer ind = idxRedSpecialFee; 
				idxRedSpecialFee++;
				Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("redsSpecialAmountId" + ind);
				db.setParent(row);
				if( feeTier.getUpperBoundAmount() != null)
					db.setValue(feeTier.getUpperBoundAmount());
				db.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = -8127641655553322129L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onChange")) {
							// A cleared amount is ignored, so the tier keeps its previous upper
							// bound and the footer is not refreshed.
							if(db.getValue() != null) {
								if(db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(BigDecimal.ZERO);	
								}
								// Clamping comes first, so a negative amount is stored as 0.
								setUpperRedSpecial();
								feeTier.setUpperBoundAmount(db.getValue());
								validateRedemptionSpecialFee();
								txtAmountFooterLastTierRedSpecial.setValue("> " +  nomFormat.format(upperRedsSpecial));
							}
						}					
					}
				});
				
				Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");				
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("redsSpecialRateId" + ind);
				dbRate.addEventListener("onChange",new SerializableEventListener() {
					private static final long serialVersionUID = -7474212812117941200L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if(dbRate.getValue() != null) {
							if(dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(BigDecimal.ZERO);								
							}
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));		
						}						
					}
				});
				dbRate.setParent(row);
				if (feeTier.getFeeRate() != null) {
					dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
				}

				Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("redsSpecialRateIdAmount" + ind);
				
				dbAmount.addEventListener("onChange",new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						// A cleared amount is ignored. A negative entry is clamped to 0 before it
						// is stored.
						if(dbAmount.getValue() != null) {
							if(dbAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbAmount.setValue(new BigDecimal(0));								
							}
							feeTier.setFeeAmount(dbAmount.getValue());
						}
						
					}
				});
				dbAmount.setParent(row);
				if (feeTier.getFeeAmount() != null) {					
					dbAmount.setValue(feeTier.getFeeAmount());
				}
				
				if (feeTier.getCalculationType() != null) {							
					// Column visibility and the type label are shared by the whole grid. The last
					// rendered tier with a type decides which of rate or amount is shown. Its own
					// boxes are enabled to match.
					if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						redemptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
						dbAmount.setVisible(false);
						redSpecialFeeAmount.setVisible(false);
						dbRate.setVisible(true);
						redSpecialFeePercentage.setVisible(true);						
						dbRate.setDisabled(false);
					} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						redemptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
						dbRate.setVisible(false);
						redSpecialFeePercentage.setVisible(false);
						dbAmount.setVisible(true);
						redSpecialFeeAmount.setVisible(true);						
						dbAmount.setDisabled(false);
					}
				}else {
					dbAmount.setDisabled(true);
					dbRate.setDisabled(true);
				}

				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {							
							modelListRedSpecialFee = (ListModelList) grdRedSpecialFee.getModel();
							modelListRedSpecialFee.remove(feeTier);
							grdRedSpecialFee.removeChild(row);
							row.detach();
							idxRedSpecialFee = 0;
							if(modelListRedSpecialFee.size() > 0) {
								setUpperRedSpecial();
								txtAmountFooterLastTierRedSpecial.setValue("> " + nomFormat.format(upperRedsSpecial));
							}else {
								setUpperRedSpecial();
								txtAmountFooterLastTierRedSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);
				
				new Space().setParent(div);
				
				Label errLabel = new Label();
				errLabel.setId("errRedsSpecial_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleRedemptionSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}
	
	private Decimalbox txtFooterLastTierRedSpecialAmount;
	private Decimalbox txtFooterLastTierRedSpecial;
	
	/**
	 * This variant shows one shared cell per row instead of separate rate and amount columns. It
	 * uses the same counter and delete handling as the renderer above.
	 */
	private SerializableRowRenderer createGridRedSpecialFeeRowRendererV2() {
		this.idxRedSpecialFee = 0; 
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1070889477847720378L;

			@Override
			public void render(Row row, Object data) throws Exception {
				final FeeTier feeTier = (FeeTier) data;
				renderDataRow(row, feeTier);
			}

			private void renderDataRow(Row row, final FeeTier feeTier) throws DraritorException {				
				final Integer ind = idxRedSpecialFee; 
				idxRedSpecialFee++;
				
				Decimalbox db = new Decimalbox();
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));				
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setId("subsSpecialAmountId" + ind);
				db.setParent(row);
				if( feeTier.getUpperBoundAmount() != null)
					db.setValue(feeTier.getUpperBoundAmount());
				db.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = -8127641655553322129L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onChange")) {
							if(db.getValue() != null) {
								if(db.getValue().compareTo(BigDecimal.ZERO) < 0) {
									db.setValue(BigDecimal.ZERO);	
								}
								setUpperRedSpecial();
								feeTier.setUpperBoundAmount(db.getValue());
								validateRedemptionSpecialFee();
								txtAmountFooterLastTierRedSpecial.setValue("> " +  nomFormat.format(upperRedsSpecial));
							}
						}					
					}
				});
				

				// One box holds either the rate or the amount, depending on whether the tier has a non-zero rate.
				Decimalbox dbTarget = new Decimalbox();
				dbTarget.setStyle("text-align:right");
				dbTarget.setWidth("98%");				
				dbTarget.setId("redsSpecialRateId" + ind);
				
				// The rate is read once here to choose the display format. A null or zero rate
				// gives the amount format.
				if(feeTier.getFeeRate() != null  && feeTier.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {					
					dbTarget.setMaxlength(30);
					dbTarget.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));					
				}
				else {
					dbTarget.setMaxlength(30);
					dbTarget.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));					
				}				
				dbTarget.addEventListener("onChange",new SerializableEventListener() {
					private static final long serialVersionUID = -7474212812117941200L;

					@Override
					public void onEvent(Event arg0) throws Exception {
						if(dbTarget.getValue() != null) {
							if(dbTarget.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbTarget.setValue(BigDecimal.ZERO);								
							}
							// The mode is checked again against the tier's current rate. A
							// non-zero rate stores the entry / 100 as the rate, so typing 1.5
							// stores 0.015. Otherwise the entry is stored as the fee amount, so
							// typing 5000 stores 5000. Entering 0 in rate mode leaves the rate at
							// zero, so later edits on this row go to the amount.
							if(feeTier.getFeeRate() != null && feeTier.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
								feeTier.setFeeRate(dbTarget.getValue().divide(multiplicand));		
							}
							else {
								feeTier.setFeeAmount(dbTarget.getValue());
							}
						}						
					}
				});
				// In rate mode this shows the percentage. An amount-type tier is then overwritten
				// with its fee amount below.
				if (feeTier.getFeeRate() != null) {
					dbTarget.setValue(feeTier.getFeeRate().multiply(multiplicand));					
				}
						
				if (feeTier.getCalculationType() != null) {							
					if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						// The footer boxes are shared too, so they end up holding the fee of the
						// last rendered tier of each type.
						txtFooterLastTierRedSpecial.setValue(feeTier.getFeeRate().multiply(multiplicand));
						dbTarget.setValue(feeTier.getFeeRate().multiply(multiplicand));						
					} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						txtFooterLastTierRedSpecialAmount.setValue(feeTier.getFeeAmount());
						dbTarget.setValue(String.valueOf(feeTier.getFeeAmount()));
					}
				}
				dbTarget.setParent(row);
				Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -3499894640663622327L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {							
							modelListRedSpecialFee = (ListModelList) grdRedSpecialFee.getModel();
							modelListRedSpecialFee.remove(feeTier);
							grdRedSpecialFee.removeChild(row);
							row.detach();
							idxRedSpecialFee = 0;
							if(modelListRedSpecialFee.size() > 0) {
								setUpperRedSpecial();
								txtAmountFooterLastTierRedSpecial.setValue("> " + nomFormat.format(upperRedsSpecial));
							}else {
								setUpperRedSpecial();
								txtAmountFooterLastTierRedSpecial.setValue("> 0");
							}
						}
					}
				});
				delete.setParent(div);
				
				new Space().setParent(div);
				
				Label errLabel = new Label();
				errLabel.setId("errRedsSpecial_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleRedemptionSpecialFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}	
}
