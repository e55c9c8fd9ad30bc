/*
 * Keeps three address groups on a corporate form in step: the Ladr, Hadr and Madr fields, each
 * with four text lines, country, province and city listboxes and a postal code. One checkbox
 * copies Ladr into Hadr and another copies Hadr into Madr, locking the target fields while
 * checked. Each copy is a snapshot taken at the click, so later edits to a source group are not
 * carried over. Copying chains only in that order.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Textbox;

public class FoundationCorporateAddressComposer extends CommonComposer {

	private static final long serialVersionUID = -4339282036127076692L;
	private Textbox txtLadrLine1;
	private Textbox txtLadrLine2;
	private Textbox txtLadrLine3;
	private Textbox txtLadrLine4;
	private Listbox cmbLadrCountry;
	private Listbox cmbLadrProvince;
	private Listbox cmbLadrCity;
	private Textbox txtLadrPostalCode;
	private Checkbox chkSameLegalAddress;
	private Textbox txtHadrLine1;
	private Textbox txtHadrLine2;
	private Textbox txtHadrLine3;
	private Textbox txtHadrLine4;
	private Listbox cmbHadrCountry;
	private Listbox cmbHadrProvince;
	private Listbox cmbHadrCity;
	private Textbox txtHadrPostalCode;
	private Checkbox chkSameHomeAddress;
	private Textbox txtMadrLine1;
	private Textbox txtMadrLine2;
	private Textbox txtMadrLine3;
	private Textbox txtMadrLine4;
	private Listbox cmbMadrCountry;
	private Listbox cmbMadrProvince;
	private Listbox cmbMadrCity;
	private Textbox txtMadrPostalCode;

	/**
	 * Country, province and city are copied by selected index, so the target shows the same entry
	 * only when both listboxes hold the same items in the same order; an unselected source copies
	 * as -1, clearing the target.
	 */
	public void onClick$chkSameLegalAddress(Event e) {

		if (this.chkSameLegalAddress.isChecked()) {
			this.txtHadrLine1.setValue(this.txtLadrLine1.getValue());
			this.txtHadrLine1.setDisabled(true);
			this.txtHadrLine2.setValue(this.txtLadrLine2.getValue());
			this.txtHadrLine2.setDisabled(true);
			this.txtHadrLine3.setValue(this.txtLadrLine3.getValue());
			this.txtHadrLine3.setDisabled(true);
			this.txtHadrLine4.setValue(this.txtLadrLine4.getValue());
			this.txtHadrLine4.setDisabled(true);
			this.cmbHadrCountry.setSelectedIndex(this.cmbLadrCountry
					.getSelectedIndex());
			this.cmbHadrCountry.setDisabled(true);
			this.cmbHadrProvince.setSelectedIndex(this.cmbLadrProvince
					.getSelectedIndex());
			this.cmbHadrProvince.setDisabled(true);
			this.cmbHadrCity.setSelectedIndex(this.cmbLadrCity
					.getSelectedIndex());
			this.cmbHadrCity.setDisabled(true);
			this.txtHadrPostalCode.setValue(this.txtLadrPostalCode.getValue());
			this.txtHadrPostalCode.setDisabled(true);
		} else {
			this.txtHadrLine1.setDisabled(false);
			this.txtHadrLine2.setDisabled(false);
			this.txtHadrLine3.setDisabled(false);
			this.txtHadrLine4.setDisabled(false);
			this.cmbHadrCountry.setDisabled(false);
			this.cmbHadrProvince.setDisabled(false);
			this.cmbHadrCity.setDisabled(false);
			this.txtHadrPostalCode.setDisabled(false);
		}
	}

	/**
	 * Reads the Hadr fields as they stand now, including values copied from Ladr or edited after
	 * that copy.
	 */
	public void onClick$chkSameHomeAddress(Event e) {

		if (this.chkSameHomeAddress.isChecked()) {
			this.txtMadrLine1.setValue(this.txtHadrLine1.getValue());
			this.txtMadrLine1.setDisabled(true);
			this.txtMadrLine2.setValue(this.txtHadrLine2.getValue());
			this.txtMadrLine2.setDisabled(true);
			this.txtMadrLine3.setValue(this.txtHadrLine3.getValue());
			this.txtMadrLine3.setDisabled(true);
			this.txtMadrLine4.setValue(this.txtHadrLine4.getValue());
			this.txtMadrLine4.setDisabled(true);
			this.cmbMadrCountry.setSelectedIndex(this.cmbHadrCountry
					.getSelectedIndex());
			this.cmbMadrCountry.setDisabled(true);
			this.cmbMadrProvince.setSelectedIndex(this.cmbHadrProvince
					.getSelectedIndex());
			this.cmbMadrProvince.setDisabled(true);
			this.cmbMadrCity.setSelectedIndex(this.cmbHadrCity
					.getSelectedIndex());
			this.cmbMadrCity.setDisabled(true);
			this.txtMadrPostalCode.setValue(this.txtHadrPostalCode.getValue());
			this.txtMadrPostalCode.setDisabled(true);
		} else {
			this.txtMadrLine1.setDisabled(false);
			this.txtMadrLine2.setDisabled(false);
			this.txtMadrLine3.setDisabled(false);
			this.txtMadrLine4.setDisabled(false);
			this.cmbMadrCountry.setDisabled(false);
			this.cmbMadrProvince.setDisabled(false);
			this.cmbMadrCity.setDisabled(false);
			this.txtMadrPostalCode.setDisabled(false);
		}
	}

}
