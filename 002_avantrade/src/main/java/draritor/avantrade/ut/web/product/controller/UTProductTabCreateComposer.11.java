package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

/**
 * Composer for the product creation tab. It holds the fee structure grid and switches the
 * offering-period, tax and standing-instruction fields on and off.
 */
public class UTProductTabCreateComposer extends CommonComposer implements UTProductSearchBranchComposerCallerInterface, UTSearchScheduleSetupPopupCallerInterface, UTCutOffPopupEditCallerInterface, UTDisbursementEditCallerInterface, UTProductFeeStructurePopupCallerInterface, UTProductEditFeeStructurePopupCallerInterface, UTSearchQuotaManagementPopupCallerInterface,  UTRegionQuotaEditCallerInterface, UTAreaQuotaEditCallerInterface, UTBranchQuotaEditCallerInterface, UTProductAddCashAccountInterface, UTProductEditCashAccountInterface{
	private Radiogroup rgrTaxApplied;
	private Decimalbox txtTaxRate;
	
	private Radiogroup rgrStandingInstruction;
	
	private Label errTaxRateEmpty;
	
	private Radiogroup rgrOfferingPeriod;
	private DateboxRefined dtbStartOfferingPeriod;
	private DateboxRefined dtbEndOfferingPeriod;
	
	private DateboxRefined dtbIssueDate;
	private DateboxRefined dtbMaturyDate;
	
	private Decimalbox dcbMinimumRspSubscriptionAmount;
	private Decimalbox dcbMaximumRspSubscriptionAmount;
	
	private Label errTaxRateMax;
	
	private Grid gridFeeStructure;
	private ListModelList modelListFeeStructure;
	private int indexFeeStructure;
	
	private Label mandatoryStartOffering;
	private Label mandataroyEndOffering;
	private Label mandatoryMaturyDate;
	
	private Label flagTaxRate;
	private Label flagMinimumRspSubscriptionAmount;
	private Label flagMaximumRspSubscriptionAmount;
	private Tab tabQuotaManagement;
		
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Div divFeeSturcture;
	List<FeeStructure> feeStructureTemp = new ArrayList<>();
	private static final Logger log = LogManager.getLogger(UTProductTabCreateComposer.class);

	private boolean flagrsp = false;
	
	
	
	
	public void onClick$btnAddFeeStructure(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("modelListFeeStructure", modelListFeeStructure);
		args.put("processName", ProcessName.CREATE);
		FeeStructure feeStructure = new FeeStructure();
		args.put("feeStructure", feeStructure);
		args.put("caller", this);
		// A selected index of -1 means no offering-period choice has been made.
		args.put("offeringPeriod", rgrOfferingPeriod.getSelectedIndex());
		args.put("issueDate", dtbIssueDate.getValue());
		args.put("startOfferingDate", dtbStartOfferingPeriod.getValue());
		// An empty string stands for "no standing instruction chosen" when the radiogroup has no
		// selection.
		String standingInstructionValue = "";
		if(rgrStandingInstruction.getSelectedIndex() != -1){
			standingInstructionValue = rgrStandingInstruction.getItemAtIndexApi(rgrStandingInstruction.getSelectedIndex()).getValue();
		}
		args.put("standingInstructionValue", standingInstructionValue);
		Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructureInformationCreatePopup"), divFeeSturcture, args);
		// The add popup can be closed by the user, while the view and edit popups below cannot.
		win.setClosable(true);
		win.setMaximized(false);
		win.setWidth("50%");
		try {
			win.doModal();
		} catch (Exception e2) {
			log.error(e2.getMessage(),e2);
		}
	}
	
	@Override
	public void doAfterAddFeeStructure(FeeStructure feeStructure) {
		// The structure is added only when the popup has set an id. A cancelled or incomplete
		// popup leaves it unchanged, and the grid is not touched.
		if(feeStructure.getFeeStructureId() != null){
			// Resets the row counter before setModel re-renders the grid. Without the reset,
			// numbering would continue from the last render and edit would target the wrong model
			// index.
			indexFeeStructure = 0;
			modelListFeeStructure.add(feeStructure);
			gridFeeStructure.setModel(modelListFeeStructure);
			FeeStructure feStructure = (FeeStructure) feeStructure;
			if(feStructure != null){
				// feeStructureTemp only grows. Adds and edits are both appended, and this class
				// never removes entries from it, not even on delete.
				feeStructureTemp.add(feStructure);
			}
		}
		
	}
	
	public void getFeeStructure(FeeStructure feeStructure){
		indexFeeStructure = 0;
		modelListFeeStructure.add(feeStructure);
		gridFeeStructure.setModel(modelListFeeStructure);
		FeeStructure feStructure = (FeeStructure) feeStructure;
		if(feStructure != null){
			feeStructureTemp.add(feStructure); 
		}
	}
	
	public void getFeeStructureEdit(FeeStructure feeStructure, int index){
		indexFeeStructure = 0;
		modelListFeeStructure.set(index, feeStructure);
		gridFeeStructure.setModel(modelListFeeStructure);
		// The edited copy is read from an attribute on the popup's parent div, not from the
		// argument. If that attribute is absent, nothing is appended.
		FeeStructure feStructure = (FeeStructure) divFeeSturcture.getAttribute("feeStructureAttribute");
		if(feStructure != null){
			feeStructureTemp.add(feStructure); 
		}
	}
	
	private SerializableRowRenderer createGridFeeStructureRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6790172577949119052L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeStructure) data);
			}

			private void renderDataRow(Row row, FeeStructure feeStructure)
					throws DraritorException {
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
				// These toString calls require the id, fees, calculation type, trailing and
				// sharing methods, and charge-from fields to be non-null. A null in any of them
				// stops the row from rendering.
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
				
				// Fee tiers are stored as an attribute rather than as text. This label object is
				// passed to the edit popup, and doAfterEditFeeStructure writes the updated tiers
				// back onto it.
				lblFeeTiers.setAttribute("feeTiers", feeStructure.getFeeTiers());
				lblFeeTiers.setParent(hbox);
				lblFeeTiers.setVisible(false);
				
				lblRedemptionFeeChargeFrom.setValue(feeStructure.getRedemptionFeeChargeFrom().toString());
				lblRedemptionFeeChargeFrom.setParent(hbox);
				lblRedemptionFeeChargeFrom.setVisible(false);
				
				Label lblYearBasis = new Label();
				lblYearBasis.setValue(feeStructure.getYearBasis());
				lblYearBasis.setParent(hbox);
				lblYearBasis.setVisible(false);
				
				Label lblNavDate = new Label();
				lblNavDate.setValue(feeStructure.getNavDate() != null ? String.valueOf(feeStructure.getNavDate()) : null);
				lblNavDate.setParent(hbox);
				lblNavDate.setVisible(false);
				
				Label lblDateRange = new Label();
				lblDateRange.setValue(feeStructure.getDateRange());
				lblDateRange.setParent(hbox);
				lblDateRange.setVisible(false);
				
				Label lblOsUnitBalanceDate = new Label();
				lblOsUnitBalanceDate.setValue(feeStructure.getOsUnitBalanceDate() != null ? String.valueOf(feeStructure.getOsUnitBalanceDate()) : null);
				lblOsUnitBalanceDate.setParent(hbox);
				lblOsUnitBalanceDate.setVisible(false);
				
				Label lblOsHolidayDate = new Label();
				lblOsHolidayDate.setValue(feeStructure.getOsHolidayDate() != null ? String.valueOf(feeStructure.getOsHolidayDate()) : null);
				lblOsHolidayDate.setParent(hbox);
				lblOsHolidayDate.setVisible(false);
				
				hbox.setParent(row);
				// The effective date must be non-null here. It is the only visible value besides
				// the name; the other labels are hidden and carry data.
				lblEffectiveDate = new Label(sdf.format(feeStructure.getEffectiveDate()));
				lblEffectiveDate.setParent(row);
				
				final Div div = new Div();
				final Label lbl = new Label();
				// Each rendered row takes the next 1-based position from this counter, so the
				// counter must be reset to 0 before every re-render. Three rows render as 1, 2 and
				// 3, and the edit link for row 3 sends index 2.
				lbl.setValue((++indexFeeStructure) + "");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				A view = new A(CommonFns.getLabel("lbl.common.view"));
				view.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = 1585546350038705783L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("feeStructure", feeStructure);
							Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructurePopupView"), divFeeSturcture, args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e2) {
								log.error(e2.getMessage(),e2);
							}
						}
						
					}
				});
				view.setParent(div);
				div.appendChild(new Space());
				
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = 5014333386700379543L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("feeStructure", feeStructure);
							args.put("modelListFeeStructure", modelListFeeStructure);
							args.put("processName", ProcessName.CREATE_EDIT);
							// Converts the hidden 1-based row number back to a 0-based model
							// index. This only matches the model while the grid's rows are
							// rendered in model order.
							args.put("index", (Integer.parseInt(lbl.getValue()) - 1));
							args.put("feeStructureTemporary", feeStructure);							
							args.put("lblFeeTiers", lblFeeTiers);
							args.put("caller", UTProductTabCreateComposer.this);
							args.put("offeringPeriod", rgrOfferingPeriod.getSelectedIndex());
							args.put("issueDate", dtbIssueDate.getValue());
							args.put("startOfferingDate", dtbStartOfferingPeriod.getValue());
							String standingInstructionValue = "";
							if(rgrStandingInstruction.getSelectedIndex() != -1){
								standingInstructionValue = rgrStandingInstruction.getItemAtIndexApi(rgrStandingInstruction.getSelectedIndex()).getValue();
							}
							args.put("standingInstructionValue", standingInstructionValue);
							Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductEditFeeStructurePopup"), divFeeSturcture, args);
							win.setClosable(false);
							win.setMaximized(false);
							win.setWidth("50%");
							try {
								win.doModal();
							} catch (Exception e2) {
								log.error(e2.getMessage(),e2);
							}
						}
						
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = 1146523675864532199L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")){
							modelListFeeStructure.remove(feeStructure);
							gridFeeStructure.setModel(modelListFeeStructure);
							// Resets the counter after setModel, so the next render starts again
							// at 1. The removal matches by object, not by position.
							indexFeeStructure=0;
						}
						
					}
				});
				delete.setParent(div);
				
				
				div.setParent(row);
			}
		};
	}
	
	@Override
	public void doAfterEditFeeStructure( int index, Label lblFeeTiers, FeeStructure feeStructure){
		if(feeStructure.getFeeStructureId() != null){	
			// Replaces the entry at the position sent by the edit link, then resets the counter so
			// the rows are renumbered from 1 when the grid re-renders.
			modelListFeeStructure.set(index, feeStructure);	
			indexFeeStructure = 0;
			gridFeeStructure.setModel(modelListFeeStructure);
			lblFeeTiers.setAttribute("feeTiers", feeStructure.getFeeTiers());
			FeeStructure feStructure = (FeeStructure) divFeeSturcture.getAttribute("feeStructureAttribute");
			if(feStructure != null){
				feeStructureTemp.add(feStructure); 
			}
		}		
	}
	
	private void setOfferingDateComponent(){
		// Only index 1 disables the offering and maturity dates; any other index leaves them as
		// they are. The issue date is enabled in every case.
		if(rgrOfferingPeriod.getSelectedIndex() == 1){
			dtbStartOfferingPeriod.setDisabled(true);
			dtbEndOfferingPeriod.setDisabled(true);
			dtbMaturyDate.setDisabled(true);
		}
		dtbIssueDate.setDisabled(false);
	}
	
	
	public void onClick$rgrOfferingPeriod(Event event){
		// The choice is decided by comparing the item label with BooleanStatus text, so a radio
		// label must match that text exactly. A click with nothing selected would fail on the null
		// item.
		if(rgrOfferingPeriod.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())){
			dtbStartOfferingPeriod.setDisabled(false);
			dtbEndOfferingPeriod.setDisabled(false);
			dtbMaturyDate.setDisabled(false);
			
			mandatoryMaturyDate.setVisible(true);
			mandatoryStartOffering.setVisible(true);
			mandataroyEndOffering.setVisible(true);
			
			// The quota management tab is enabled only while an offering period applies.
			tabQuotaManagement.setDisabled(false);
		}else{
			mandatoryMaturyDate.setVisible(false);
			mandatoryStartOffering.setVisible(false);
			mandataroyEndOffering.setVisible(false);
			
			dtbStartOfferingPeriod.setDisabled(true);
			dtbEndOfferingPeriod.setDisabled(true);
			dtbMaturyDate.setDisabled(true);
			tabQuotaManagement.setDisabled(true);
		}
		
	}
	
	
	public void onClick$rgrTaxApplied(Event event){
		if(rgrTaxApplied.getSelectedItemApi().getLabel().equals(BooleanStatus.No.toString())){
			txtTaxRate.setDisabled(true);
			flagTaxRate.setVisible(false);
		}else{
			txtTaxRate.setDisabled(false);
			flagTaxRate.setVisible(true);
		}
	}
	
	
	public void onClick$rgrStandingInstruction(Event event){
		if(rgrStandingInstruction.getSelectedItemApi().getLabel().equals(BooleanStatus.No.toString())){
			dcbMinimumRspSubscriptionAmount.setDisabled(true);
			flagMinimumRspSubscriptionAmount.setVisible(false);
			
			dcbMaximumRspSubscriptionAmount.setDisabled(true);
			flagMaximumRspSubscriptionAmount.setVisible(false);	
			
			// Tracks whether the minimum and maximum RSP subscription amounts are currently
			// required.
			flagrsp = false;
		}else{
			dcbMinimumRspSubscriptionAmount.setDisabled(false);
			flagMinimumRspSubscriptionAmount.setVisible(true);
			
			dcbMaximumRspSubscriptionAmount.setDisabled(false);
			flagMaximumRspSubscriptionAmount.setVisible(true);
			
			flagrsp = true;
		}
	}
	
	
	/**
	 * Returns false and shows one error label when tax applies but the rate is empty or above 100.
	 * For example, 100 passes and 100.01 fails.
	 */
	private boolean validateTax(){
		boolean result = true;
		if(rgrTaxApplied.getSelectedItemApi().getLabel().equals(BooleanStatus.Yes.toString())){
			if(txtTaxRate.getValue() == null){
				errTaxRateEmpty.setVisible(true);
				errTaxRateMax.setVisible(false);
				result = false;
			}else if(txtTaxRate.getValue().compareTo(new BigDecimal(100)) > 0){
				result = false;
				errTaxRateMax.setVisible(true);
				errTaxRateEmpty.setVisible(false);
			}
		}else{
			errTaxRateEmpty.setVisible(false);
			errTaxRateMax.setVisible(false);
			result = true;
		}
		return result;
	}
	
}
