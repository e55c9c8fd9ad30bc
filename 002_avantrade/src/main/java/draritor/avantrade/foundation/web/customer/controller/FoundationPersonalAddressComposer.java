/*
 * Handles the three address blocks of a personal customer form: legal, home and mailing. Two
 * checkboxes copy the legal address into the home fields, or the home address into the mailing
 * fields, and lock the copied fields while checked.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;

public class FoundationPersonalAddressComposer extends CommonComposer 
{
	private static final long		serialVersionUID		= -4339282036127076692L;
	
	private Textbox				txtLadrLine1;
	private Textbox				txtLadrLine2;
	private Textbox				txtLadrLine3;
	private Textbox				txtLadrLine4;
	private Listbox				cmbLadrCountry;
	private Listbox				cmbLadrProvince;
	private Listbox				cmbLadrCity;

	private Textbox				txtLadrPostalCode;
	
	private Checkbox			chkSameLegalAddress;
	
	private Textbox				txtHadrLine1;
	private Textbox				txtHadrLine2;
	private Textbox				txtHadrLine3;
	private Textbox				txtHadrLine4;
	private Listbox				cmbHadrCountry;
	private Listbox				cmbHadrProvince;
	private Listbox				cmbHadrCity;

	private Textbox				txtHadrPostalCode;
	
	private Checkbox			chkSameHomeAddress;
	
	private Textbox				txtMadrLine1;
	private Textbox				txtMadrLine2;
	private Textbox				txtMadrLine3;
	private Textbox				txtMadrLine4;
	private Listbox				cmbMadrCountry;
	private Listbox				cmbMadrProvince;
	private Listbox				cmbMadrCity;

	private Textbox				txtMadrPostalCode;
	
	/**
	 * When checked, it copies each legal line, the postal code and the country, province and city
	 * selections into the home fields and disables them. Unchecking only re-enables the fields and
	 * keeps the copied values. The copy is a one-time snapshot, so later edits to the legal
	 * address are not carried over.
	 */
	public void onClick$chkSameLegalAddress(Event e)
	{
		if (chkSameLegalAddress.isChecked())
		{
			txtHadrLine1.setValue(txtLadrLine1.getValue());
			txtHadrLine1.setDisabled(true);
			txtHadrLine2.setValue(txtLadrLine2.getValue());
			txtHadrLine2.setDisabled(true);
			txtHadrLine3.setValue(txtLadrLine3.getValue());
			txtHadrLine3.setDisabled(true);
			txtHadrLine4.setValue(txtLadrLine4.getValue());
			txtHadrLine4.setDisabled(true);
			
			// The listboxes are copied by selected index, not by value, so the home listbox shows
			// the item at the same position as the legal one. This gives the same choice only when
			// both lists hold their items in the same order.
			cmbHadrCountry.setSelectedIndex(cmbLadrCountry.getSelectedIndex());
			cmbHadrCountry.setDisabled(true);
			cmbHadrProvince.setSelectedIndex(cmbLadrProvince.getSelectedIndex());
			cmbHadrProvince.setDisabled(true);
			cmbHadrCity.setSelectedIndex(cmbLadrCity.getSelectedIndex());
			cmbHadrCity.setDisabled(true);
			
			txtHadrPostalCode.setValue(txtLadrPostalCode.getValue());
			txtHadrPostalCode.setDisabled(true);
		}
		else
		{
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
	 * Copies the home block into the mailing block and locks it, in the same way as the
	 * legal-to-home copy. If the home fields were filled from the legal address, the mailing
	 * address gets those same values.
	 */
	public void onClick$chkSameHomeAddress(Event e)
	{
		if (chkSameHomeAddress.isChecked())
		{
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
		}
		else
		{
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
