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
 * Composer of the fee structure popup. Builds the row renderers for the
 * subscription/repurchase fee grid and the redemption fee grid, wiring each
 * row's input boxes, delete link and error label to the fee tier they display.
 */
public class UTProductFeeStructurePopupComposer extends CommonComposer
{
	/**
	 * SUBSCRIPTION/REPURCHASE FEE FRAGMENT
	 */
	private Grid grdSubsRspFee;
	private ListModelList modelListSubsRspFee;
	private int idxSubsRspFee;

	/**
	 * REDEMPTION FEE FRAGMENT
	 */
	private Grid grdRedFee;
	private ListModelList modelListRedFee;
	private int idxRedFee;

	/**
	 * SUBSCRIPTION/REPURCHASE FEE FRAGMENT
	 */
	private Textbox txtAmountFooterLastTierSubsRsp;

	/**
	 * REDEMPTION FEE FRAGMENT
	 */
	private Textbox txtPeriodFooterLastTierRed;

	/**
	 * <code>#{subscription/repurchase fee fragment}</code>
	 */
	private BigDecimal upperSubsRsp = new BigDecimal(0);

	/**
	 * <code>#{redemption fee fragment}</code>
	 */
	private Long upperReds = 0L;

	/** The error label properties. */
	private String errorLabelProperties = CommonFns
			.getLabel("msg.ut.product.productinformation.notgreatervalue");

	/**
	 * This uses the same pattern key as the amount boxes, so footer text and grid cells format
	 * alike.
	 */
	private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper
			.getUtResource("format.decimal.nom"));

	/**
	 * Rates are shown as percentages but stored as fractions. An entry of 2.5 stores 0.025, and a
	 * stored 0.0125 shows as 1.25. Dividing by 100 always gives an exact decimal, so divide needs
	 * no rounding mode.
	 */
	private BigDecimal multiplicand = BigDecimal.valueOf(100);

	/** The size. */
	int size = 0;

	/**
	 * Creates the grid subs rsp fee row renderer.
	 * 
	 * @return the serializable row renderer
	 */
	private SerializableRowRenderer createGridSubsRspFeeRowRenderer()
	{
		// Row numbering starts at 0 each time a renderer is created, so ids built from it begin at
		// suffix 0.
		idxSubsRspFee = 0;

		return new SerializableRowRenderer()
		{

			private static final long serialVersionUID = 8187907996746104459L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException
			{
				// The index is captured as a final value so this row's listeners and ids keep the
				// number it had when it was drawn. Ids must stay unique within the id space, or ZK
				// rejects the duplicate.
				final Integer ind = (Integer) idxSubsRspFee;
				idxSubsRspFee++;

				final Decimalbox db = new Decimalbox();
				db.setId("subsRspAmountId" + ind);
				db.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(30);
				db.setParent(row);

				if (feeTier.getUpperBoundAmount() != null)
					db.setValue(feeTier.getUpperBoundAmount());

				db.addEventListener("onChange", new SerializableEventListener()
				{
					private static final long serialVersionUID = 539211390272194780L;

					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();

						if (eventName.equals("onChange"))
						{
							if (db.getValue() != null)
							{
								// Negative bounds are clamped to 0 before they reach the tier or
								// the footer.
								if (db.getValue().compareTo(BigDecimal.ZERO) < 0)
									db.setValue(new BigDecimal(0));

								setUpperSubsRsp();
								feeTier.setUpperBoundAmount(db.getValue());
								validateSubscriptionRspFee();
								// The footer shows the open-ended last tier as "> " plus the upper
								// bound, in the same pattern as the amount boxes.
								txtAmountFooterLastTierSubsRsp
										.setValue("> " + nomFormat.format(upperSubsRsp));
							}
						}
					}
				});

				final Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(30);
				dbRate.setId("subsRspRateId" + ind);
				dbRate.addEventListener("onChange", new SerializableEventListener()
				{
					private static final long serialVersionUID = -1777123754860290128L;

					public void onEvent(Event event) throws Exception
					{
						if (dbRate.getValue() != null)
						{
							if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0)
								dbRate.setValue(new BigDecimal(0));

							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}

				});
				dbRate.setParent(row);

				// getCalculationType must not be null, or shortValue throws. Only the box matching
				// the calculation type is editable; the other stays disabled and keeps no value.
				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode())
				{
					if (feeTier.getFeeRate() != null)
						dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					dbRate.setDisabled(false);
				}
				else
				{
					dbRate.setDisabled(true);
				}

				final Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(30);
				dbAmount.setId("subsRspRateIdAmount" + ind);
				dbAmount.addEventListener("onChange", new SerializableEventListener()
				{
					private static final long serialVersionUID = 1L;

					public void onEvent(Event event) throws Exception
					{
						if (dbAmount.getValue() != null)
						{
							if (dbAmount.getValue().compareTo(BigDecimal.ZERO) < 0)
								dbAmount.setValue(new BigDecimal(0));

							feeTier.setFeeAmount(dbAmount.getValue());
						}
					}
				});
				dbAmount.setParent(row);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode())
				{
					if (feeTier.getFeeAmount() != null)
						dbAmount.setValue(feeTier.getFeeAmount());
					dbAmount.setDisabled(false);
				}
				else
				{
					dbAmount.setDisabled(true);
				}

				Div div = new Div();
				Label lbl = new Label();
				// A hidden label keeps the row index inside the action cell.
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener()
				{

					private static final long serialVersionUID = -4036744067430177639L;

					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();

						if (eventName.equals("onClick"))
						{
							modelListSubsRspFee = (ListModelList) grdSubsRspFee.getModel();
							// ListModelList removes the first element equal to this tier, so two
							// equal tiers cannot be told apart here.
							modelListSubsRspFee.remove(feeTier);
							grdSubsRspFee.removeChild(row);
							row.detach();
							// Resetting the counter makes the next render pass number the
							// remaining rows from 0 again. For example, after deleting row 1 of
							// rows 0,1,2, they come back as 0,1 rather than keeping a gap.
							idxSubsRspFee = 0;

							if (modelListSubsRspFee.size() > 0)
							{
								setUpperSubsRsp();
								txtAmountFooterLastTierSubsRsp
										.setValue("> " + nomFormat.format(upperSubsRsp));
							}
							else
							{
								// With no tiers left, the subscription footer falls back to "> 0",
								// while the redemption footer is cleared.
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
				// Error visibility is decided once, when the row is drawn, from the validation
				// state of this index.
				errLabel.setVisible(isVisibleSubscriptionRspFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	/**
	 * Creates the grid red fee row renderer.
	 * 
	 * @return the serializable row renderer
	 */
	private SerializableRowRenderer createGridRedFeeRowRenderer()
	{
		idxRedFee = 0;

		return new SerializableRowRenderer()
		{
			private static final long serialVersionUID = -1443549090641701689L;

			public void render(Row row, Object data) throws Exception
			{
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier) throws DraritorException
			{
				final Integer ind = (Integer) idxRedFee;
				idxRedFee++;

				final Intbox dbRedAmount = new Intbox();
				dbRedAmount.setId("redPeriodId" + ind);
				dbRedAmount.setStyle("text-align:right");
				// A maximum of 18 characters caps the period's length as typed.
				dbRedAmount.setMaxlength(18);
				dbRedAmount.setWidth("98%");

				if (feeTier.getUpperBoundPeriod() != null)
					dbRedAmount.setValue(feeTier.getUpperBoundPeriod().intValue());
				dbRedAmount.addEventListener("onChange", new SerializableEventListener()
				{
					private static final long serialVersionUID = -9125633045681464647L;

					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();

						if (eventName.equals("onChange"))
						{
							// A null entry is left as is. The tier then keeps its previous period,
							// but the upper bound and validation still rerun.
							if (dbRedAmount.getValue() != null 
							&& dbRedAmount.getValue().intValue() < 0)
								dbRedAmount.setValue(0);

							// Footer and validation are refreshed on every change, even when the
							// box was cleared.
							setUpperRed();

							if (dbRedAmount.getValue() != null)
								feeTier.setUpperBoundPeriod(dbRedAmount.getValue().longValue());

							validateRedemptionFee();
							txtPeriodFooterLastTierRed.setValue("> " + upperReds);
						}
					}
				});
				dbRedAmount.setParent(row);

				final Decimalbox dbRedRate = new Decimalbox();
				dbRedRate.setId("redRateId" + ind);
				dbRedRate.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
				dbRedRate.setStyle("text-align:right");
				dbRedRate.setWidth("98%");
				dbRedRate.setMaxlength(30);
				dbRedRate.addEventListener("onChange", new SerializableEventListener()
				{

					private static final long serialVersionUID = 3620984684050865L;

					public void onEvent(Event event) throws Exception
					{
						if (dbRedRate.getValue() != null)
						{
							if (dbRedRate.getValue().compareTo(BigDecimal.ZERO) < 0)
								dbRedRate.setValue(new BigDecimal(0));

							feeTier.setFeeRate(dbRedRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRedRate.setParent(row);
				// Unlike the subscription grid, both redemption value boxes start at 0. The
				// disabled one therefore shows 0 rather than blank.
				dbRedRate.setValue(BigDecimal.ZERO);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode())
				{
					if (feeTier.getFeeRate() != null)
						dbRedRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					dbRedRate.setDisabled(false);
				}
				else
				{
					dbRedRate.setDisabled(true);
				}

				final Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("redRateIdAmount" + ind);
				decimalbox.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
				decimalbox.setStyle("text-align:right");
				decimalbox.setWidth("98%");
				decimalbox.addEventListener("onChange", new SerializableEventListener()
				{
					private static final long serialVersionUID = 1L;

					public void onEvent(Event event) throws Exception
					{
						if (decimalbox.getValue() != null)
						{
							if (decimalbox.getValue().compareTo(BigDecimal.ZERO) < 0)
								decimalbox.setValue(BigDecimal.ZERO);

							feeTier.setFeeAmount(decimalbox.getValue());
						}
					}
				});
				decimalbox.setParent(row);
				// 0 is the default shown when the tier has no amount or is not amount-based.
				decimalbox.setValue(BigDecimal.ZERO);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode())
				{
					if (feeTier.getFeeAmount() != null)
						decimalbox.setValue(feeTier.getFeeAmount());
					decimalbox.setDisabled(false);
				}
				else
				{
					decimalbox.setDisabled(true);
				}

				Div div = new Div();

				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener()
				{
					private static final long serialVersionUID = 6563305613690168736L;

					public void onEvent(Event event) throws Exception
					{
						String eventName = event.getName();

						if (eventName.equals("onClick"))
						{
							modelListRedFee = (ListModelList) grdRedFee.getModel();
							modelListRedFee.remove(feeTier);
							grdRedFee.removeChild(row);
							row.detach();
							idxRedFee = 0;

							if (modelListRedFee.size() > 0)
							{
								setUpperRed();
								txtPeriodFooterLastTierRed.setValue("> " + upperReds);
							}
							else
							{
								// do not show any label if list is empty
								txtPeriodFooterLastTierRed.setValue("");

							}
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errReds_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle("color:red");
				errLabel.setVisible(isVisibleRedemptionFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

}
