/*
 * Loads every country from the reference lookup engine into a listbox and, when submit is clicked,
 * shows the selected item's label and value in a label that starts hidden. doAfterCompose hides
 * the label and then calls init, which binds the country model and a renderer that turns each
 * Country into one list item.
 */
package draritor.avantrade.foundation.web.referencelookup.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableItemRenderer;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;

public class CountryListboxTestComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	
	private Listbox lbCountry;
	
	protected ListModelList modelListCountry;
	
	private Label testSubmit;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Hidden at start so the label stays blank until onClick$btnSubmit finds a selection.
		testSubmit.setVisible(false);
		init();
	}
	
	private void init() throws DraritorException{
		ReferenceLookupEngine referenceLookupEngine=(ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Country> countryList=referenceLookupEngine.getCountries();
		modelListCountry = new ListModelList(countryList);
		lbCountry.setModel(modelListCountry);
		// The renderer is set after the model, and each Country in modelListCountry is handed to
		// it to build one list item.
		lbCountry.setItemRenderer(createListItemRenderer());
	}
	
	protected ListitemRenderer createListItemRenderer(){
		return new SerializableItemRenderer() {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void render(Listitem item, Object data) throws Exception {
				renderDataRow(item, (Country)data);
				
			}
			
			private void renderDataRow(Listitem item, Country referenceLookup){
				item.setLabel(referenceLookup.getShortName());
				// The country code is both the component id and the item value; ZK ids must be
				// unique within their ID space, so two countries sharing a code would clash.
				item.setId(referenceLookup.getCountryCode());
				item.setValue(referenceLookup.getCountryCode());
			}
		};
	}
	
	public void onClick$btnSubmit(){
		// getSelectedItem() returns null when no item is selected, so nothing is shown then.
		Listitem selectedItem = lbCountry.getSelectedItem();
		if (selectedItem == null) {
			return;
		}
		testSubmit.setVisible(true);
		// For a country with short name X and code Y this shows "Label: X Value: Y".
		testSubmit.setValue("Label: " + selectedItem.getLabel() + " Value: " + selectedItem.getValue());
	}
	
	
}
