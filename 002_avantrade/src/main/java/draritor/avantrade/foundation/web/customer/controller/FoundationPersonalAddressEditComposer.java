/*
 * Lets one address block on a personal address form be filled from another. Ticking
 * chkSameLegalAddress copies the Ladr block into the Hadr block, and ticking chkSameHomeAddress
 * copies the Hadr block into the Madr block. Values are copied once, at click time, and the target
 * fields are then disabled, so later edits to the source block are not carried over. Unticking
 * re-enables the target fields and keeps the copied values.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;

public class FoundationPersonalAddressEditComposer extends CommonComposer {

	private static final long serialVersionUID = -4339282036127076692L;
	private Textbox txtLadrLine1, txtLadrLine2, txtLadrLine3, txtLadrLine4, txtLadrPostalCode;
	private Listbox cmbLadrCountry, cmbLadrProvince, cmbLadrCity;
	private Checkbox chkSameLegalAddress;
	private Textbox txtHadrLine1, txtHadrLine2, txtHadrLine3, txtHadrLine4, txtHadrPostalCode;
	private Listbox cmbHadrCountry, cmbHadrProvince, cmbHadrCity;
	private Checkbox chkSameHomeAddress;
	private Textbox txtMadrLine1, txtMadrLine2, txtMadrLine3, txtMadrLine4, txtMadrPostalCode;
	private Listbox cmbMadrCountry, cmbMadrProvince, cmbMadrCity;

	
	/**
	 * Bound to clicks on chkSameLegalAddress by its onClick$ name. Lists are copied by selected
	 * index, not by value, so each Hadr list must hold the same items in the same order as its
	 * Ladr list. For example, Ladr country index 3 selects the fourth Hadr entry, whatever that
	 * entry is.
	 */
	public void onClick$chkSameLegalAddress(Event e){
		if (chkSameLegalAddress.isChecked()){
			txtHadrLine1.setValue(txtLadrLine1.getValue());
			txtHadrLine1.setDisabled(true);
			txtHadrLine2.setValue(txtLadrLine2.getValue());
			txtHadrLine2.setDisabled(true);
			txtHadrLine3.setValue(txtLadrLine3.getValue());
			txtHadrLine3.setDisabled(true);
			txtHadrLine4.setValue(txtLadrLine4.getValue());
			txtHadrLine4.setDisabled(true);
			cmbHadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
			cmbHadrCountry.setDisabled(true);
			cmbHadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
			cmbHadrProvince.setDisabled(true);
			cmbHadrCity.setSelectedIndex(cmbLadrCity.getSelectedIndex());
			cmbHadrCity.setDisabled(true);
			txtHadrPostalCode.setValue(txtLadrPostalCode.getValue());
			txtHadrPostalCode.setDisabled(true);
		}else{
			// Unticking only unlocks the fields; the values copied earlier stay in place for
			// editing.
			txtHadrLine1.setDisabled(false);
			txtHadrLine2.setDisabled(false);
			txtHadrLine3.setDisabled(false);
			txtHadrLine4.setDisabled(false);
			cmbHadrCountry.setDisabled(false);
			cmbHadrProvince.setDisabled(false);
			cmbHadrCity.setDisabled(false);
			txtHadrPostalCode.setDisabled(false);
		}
	}
	
	/**
	 * Runs the same copy-and-lock step one block further on, from Hadr into Madr. It reads the
	 * Hadr fields as they are now, so Madr gets the Ladr values if Hadr was filled from them
	 * earlier.
	 */
	public void onClick$chkSameHomeAddress(Event e){
		if (chkSameHomeAddress.isChecked()){
			txtMadrLine1.setValue(txtHadrLine1.getValue());
			txtMadrLine1.setDisabled(true);
			txtMadrLine2.setValue(txtHadrLine2.getValue());
			txtMadrLine2.setDisabled(true);
			txtMadrLine3.setValue(txtHadrLine3.getValue());
			txtMadrLine3.setDisabled(true);
			txtMadrLine4.setValue(txtHadrLine4.getValue());
			txtMadrLine4.setDisabled(true);
			cmbMadrCountry.setSelectedIndex(cmbHadrCountry.getSelectedIndex());
			cmbMadrCountry.setDisabled(true);
			cmbMadrProvince.setSelectedIndex(cmbHadrProvince.getSelectedIndex());
			cmbMadrProvince.setDisabled(true);
			cmbMadrCity.setSelectedIndex(cmbHadrCity.getSelectedIndex());
			cmbMadrCity.setDisabled(true);
			txtMadrPostalCode.setValue(txtHadrPostalCode.getValue());
			txtMadrPostalCode.setDisabled(true);
		}else{
			txtMadrLine1.setDisabled(false);
			txtMadrLine2.setDisabled(false);
			txtMadrLine3.setDisabled(false);
			txtMadrLine4.setDisabled(false);
			cmbMadrCountry.setDisabled(false);
			cmbMadrProvince.setDisabled(false);
			cmbMadrCity.setDisabled(false);
			txtMadrPostalCode.setDisabled(false);
		}
	}
}
