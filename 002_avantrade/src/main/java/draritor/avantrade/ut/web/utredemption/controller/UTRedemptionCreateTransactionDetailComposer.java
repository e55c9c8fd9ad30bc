/*
 * Backs one transaction-detail window of a redemption form. The radio handlers enable only the
 * inputs that match the chosen redemption basis, fee type and credit destination. validate checks
 * those same inputs and shows error labels, and getArg packs the chosen labels and values into a
 * map. The window keeps this controller under the attribute "controller", and the remove link
 * drops the window from the parent composer's detail list.
 */
package draritor.avantrade.ut.web.utredemption.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTRedemptionCreateTransactionDetailComposer extends CommonComposer{

	private static final long	serialVersionUID	= 2L;
	/**
	 * Error labels, one per input; refresh hides them all and validate shows those whose check
	 * fails.
	 */
	private Label errProductName;
	private Label errAvailableUnit;
	private Label errNAVAsOf;
	private Label errRedemptionByUnit;
	private Label errRedemptionByAmount;
	private Label errBasedOnFeeStructureTiering;
	private Label errPercentage;
	private Label errAmount;
	private Label errSettlementAccount;
	private Label errNamaBank;
	private Label errCabang;
	private Label errJenisRekening;
	private Label errNoRekening;
	private Label errCheque;
	
	private Radiogroup rgrFeeType;
	private Radiogroup rgrRedemptionBy;
	private Radiogroup rgrCreditTo;

	private Textbox txtRedemptionByUnit;
	private Textbox txtRedemptionByAmount;
	private Textbox txtPercentage;
	private Textbox txtAmount;
	private Textbox txtNamaBank;
	private Textbox txtCabang;
	private Textbox txtJenisRekening;
	private Textbox txtNoRekening;
	private Textbox txtCheque;
	private Radiogroup rgrRedemptionType;
	
	private Listbox cmbProductName;
	private Listbox cmbSettlementAccount;
	private Textbox txtAvailableUnit;
	private Label lblNAVAsOf;
	private Textbox txtNAVAsOf;
	private Label lblCurrency;

	private Window winTransactionDetail;
	private Radio rdoBasedOnFeeStructureTiering;
	
	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		// Lets code that only holds the window reach this controller; the remove handler reads the
		// parent's controller through the same attribute name.
		c.setAttribute("controller", this, false);
		winTransactionDetail = (Window) c;
		refresh();
	}
	
	/**
	 * Builds a map keyed by component name, leaving a key out when its list or radio group has no
	 * selection, so readers must allow missing keys. Besides reading, it hides
	 * errBasedOnFeeStructureTiering when a percentage or amount fee is chosen.
	 */
	public Map<String, Object> getArg(){
		Map<String, Object> arg = new HashMap<String, Object>();
		int id;
		String label;
		
		id = cmbProductName.getSelectedIndex();
		if(id != -1){
			label = cmbProductName.getItemAtIndex(id).getLabel();
			arg.put("cmbProductName", label);
		}
		
		arg.put("lblCurrency", lblCurrency.getValue());
		arg.put("txtAvailableUnit", txtAvailableUnit.getValue());
		arg.put("lblNAVAsOf", lblNAVAsOf.getValue());
		arg.put("txtNAVAsOf", txtNAVAsOf.getValue());
		
		id =  rgrRedemptionType.getSelectedIndex();
		if(id != -1){
			label = rgrRedemptionType.getItemAtIndexApi(id).getLabel();
			arg.put("rgrRedemptionType", label);
		}
		
		id =  rgrRedemptionBy.getSelectedIndex();
		if(id != -1){
			label = rgrRedemptionBy.getItemAtIndexApi(id).getLabel();
			arg.put("rgrRedemptionBy", label);
			// The index picks the textbox that fills rgrRedemptionByValue: 0 reads units, 1 reads
			// amount, and any other index stores only the label.
			switch (id) {
			case 0:
				arg.put("rgrRedemptionByValue", txtRedemptionByUnit.getValue());
				break;
			
			case 1:
				arg.put("rgrRedemptionByValue", txtRedemptionByAmount.getValue());
				break;

			default:
				break;
			}

		}
		
		id =  rgrFeeType.getSelectedIndex();
		if(id != -1){
			label = rgrFeeType.getItemAtIndexApi(id).getLabel();
			arg.put("rgrFeeType", label);
			switch (id) {
			case 0:
				// The tiering option has no input, so its radio label is stored as the value.
				arg.put("rgrFeeTypeValue", rdoBasedOnFeeStructureTiering.getLabel());
				break;
				
			case 1:
				arg.put("rgrFeeTypeValue", txtPercentage.getValue());
				errBasedOnFeeStructureTiering.setVisible(false);
				break;
				
			case 2:
				arg.put("rgrFeeTypeValue", txtAmount.getValue());
				errBasedOnFeeStructureTiering.setVisible(false);
				break;

			default:
				break;
			}
		}
		
		id =  rgrCreditTo.getSelectedIndex();
		if(id != -1){
			label = rgrCreditTo.getItemAtIndexApi(id).getLabel();
			arg.put("rgrCreditTo", label);
			
			switch (id) {
			case 0:
				// Reuses id for the account list; with no account selected, rgrCreditTo is set but
				// rgrCreditToValue is absent.
				id = cmbSettlementAccount.getSelectedIndex();
				if(id != -1){
					label = cmbSettlementAccount.getItemAtIndex(id).getLabel();
					arg.put("rgrCreditToValue", label);
				}
				break;
			
			case 1:
				// The four bank fields are joined with no separator, e.g. "B", "C", "S", "123"
				// give "BCS123".
				label = txtNamaBank.getValue();
				label+= txtCabang.getValue();
				label+= txtJenisRekening.getValue();
				label+= txtNoRekening.getValue();
				arg.put("rgrCreditToValue", label);
				break;
				
			case 2:
				arg.put("rgrCreditToValue", txtCheque.getValue());
				break;

			default:
				break;
			}
		}
		return arg;
	}
	
	/**
	 * Index 0 makes only the unit box editable and index 1 only the amount box; no selection
	 * changes nothing.
	 */
	public void onCheck$rgrRedemptionBy(){
		int id =  rgrRedemptionBy.getSelectedIndex();
		if(id != -1){
			switch (id) {
			case 0:
				txtRedemptionByUnit.setDisabled(false);
				txtRedemptionByAmount.setDisabled(true);
				break;
			
			case 1:
				txtRedemptionByUnit.setDisabled(true);
				txtRedemptionByAmount.setDisabled(false);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Index 0 (tiering) disables both fee inputs, 1 enables only percentage, 2 only amount.
	 */
	public void onCheck$rgrFeeType(){
		int id =  rgrFeeType.getSelectedIndex();
		if(id != -1){
			switch (id) {
			case 0:
				txtPercentage.setDisabled(true);
				txtAmount.setDisabled(true);
				break;
			
			case 1:
				txtPercentage.setDisabled(false);
				txtAmount.setDisabled(true);
				break;
				
			case 2:
				txtPercentage.setDisabled(true);
				txtAmount.setDisabled(false);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Index 0 (settlement account) disables all five text inputs, 1 enables the four bank fields,
	 * 2 only the cheque field.
	 */
	public void onCheck$rgrCreditTo(){
		int id =  rgrCreditTo.getSelectedIndex();
		if(id != -1){
			switch (id) {
			case 0:
				txtNamaBank.setDisabled(true);
				txtCabang.setDisabled(true);
				txtJenisRekening.setDisabled(true);
				txtNoRekening.setDisabled(true);
				txtCheque.setDisabled(true);
				break;
			
			case 1:
				txtNamaBank.setDisabled(false);
				txtCabang.setDisabled(false);
				txtJenisRekening.setDisabled(false);
				txtNoRekening.setDisabled(false);
				txtCheque.setDisabled(true);
				break;
			case 2:
				txtNamaBank.setDisabled(true);
				txtCabang.setDisabled(true);
				txtJenisRekening.setDisabled(true);
				txtNoRekening.setDisabled(true);
				txtCheque.setDisabled(false);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Finds the parent controller on the space owner of this window's parent, removes the window
	 * from its detail list, then detaches it, so the block is gone from both the list and the
	 * page.
	 */
	public void onClick$lnkTransactionDetail(){
		Component parent = (Component)winTransactionDetail.getParent().getSpaceOwner();
		UTRedemptionCreateComposer composer = (UTRedemptionCreateComposer)parent.getAttribute("controller");
		composer.getTransactionDetails().remove(winTransactionDetail);
		winTransactionDetail.setParent(null);
	}
	
	public void refresh(){
		errProductName.setVisible(false);
		errAvailableUnit.setVisible(false);
		errNAVAsOf.setVisible(false);
		errRedemptionByUnit.setVisible(false);
		errRedemptionByAmount.setVisible(false);
		errBasedOnFeeStructureTiering.setVisible(false);
		errPercentage.setVisible(false);
		errAmount.setVisible(false);
		errSettlementAccount.setVisible(false);
		errNamaBank.setVisible(false);
		errCabang.setVisible(false);
		errJenisRekening.setVisible(false);
		errNoRekening.setVisible(false);
        errCheque.setVisible(false);
	}
	
	/**
	 * Runs every check instead of stopping at the first failure, so all errors show together;
	 * refresh first clears labels from an earlier run. Returns true only if no check failed.
	 */
	public boolean validate(){
		refresh();
		boolean flag = true;
		
		if(ComponentValidation.isEmptyCombobox(cmbProductName, errProductName)){
			flag = false;
		}
		
		if(isValidRadio(rgrRedemptionBy)){
			// The choice is read from the selected radio's value string "1"/"2"/"3", not from the
			// zero-based index that getArg and the handlers use.
			String pos = getValueRadio(rgrRedemptionBy);
			if(pos.equals("1") && ComponentValidation.isEmptyTextbox(txtRedemptionByUnit, errRedemptionByUnit)){
				flag = false;
			}
			if(pos.equals("2") && ComponentValidation.isEmptyTextbox(txtRedemptionByAmount, errRedemptionByAmount)){
				flag = false;
			}
		} else {
			// With no basis chosen, the unit error label reports the whole group; the fee and
			// credit groups do the same on their first label.
			errRedemptionByUnit.setVisible(true);
			flag = false;
		}
		
		if(isValidRadio(rgrFeeType)){
			String pos = getValueRadio(rgrFeeType);
			if(pos.equals("2") && ComponentValidation.isEmptyTextbox(txtPercentage, errPercentage)){
				flag = false;
			}
			if(pos.equals("3") && ComponentValidation.isEmptyTextbox(txtAmount, errAmount)){
				flag = false;
			}
		} else {
			errBasedOnFeeStructureTiering.setVisible(true);
			flag = false;
		}
		
		if(isValidRadio(rgrCreditTo)){
			String pos = getValueRadio(rgrCreditTo);
			if(pos.equals("1") && ComponentValidation.isEmptyCombobox(cmbSettlementAccount, errSettlementAccount)){
				flag = false;
			}
			if(pos.equals("2")){
				if(ComponentValidation.isEmptyTextbox(txtNamaBank, errNamaBank)){
					flag = false;
				}
				if(ComponentValidation.isEmptyTextbox(txtCabang, errCabang)){
					flag = false;
				}
				if(ComponentValidation.isEmptyTextbox(txtJenisRekening, errJenisRekening)){
					flag = false;
				}
				if(ComponentValidation.isEmptyTextbox(txtNoRekening, errNoRekening)){
					flag = false;
				}
			}
			if(pos.equals("3") && ComponentValidation.isEmptyTextbox(txtCheque, errCheque)){
				flag = false;
			}
		} else {
			errSettlementAccount.setVisible(true);
			flag = false;
		}
		
		return flag;
	}

	/**
	 * Callers check isValidRadio first, since with no selection there is no item to read.
	 */
	public String getValueRadio(Radiogroup radio){
    	return radio.getSelectedItemApi().getValue();
    }
	
	public boolean isValidRadio(Radiogroup radio){
		if(radio.getSelectedIndex() == -1){
			return false;
		}
		return true;
	}
	
	public boolean isValidCheck(Checkbox chk){
		return chk.isChecked();
	}
}
