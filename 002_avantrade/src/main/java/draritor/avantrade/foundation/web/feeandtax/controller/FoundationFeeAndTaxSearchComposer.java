package draritor.avantrade.foundation.web.feeandtax.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SecurityType;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Div;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class FoundationFeeAndTaxSearchComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	
	private Window winFeeAndTaxSearch;
	private FoundationFeeAndTaxMainComposer parent;
	
	private Listbox cmbSecurityType;
	
	private Div divSearchResult;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Main Window
		parent = (FoundationFeeAndTaxMainComposer) winFeeAndTaxSearch.getParent();
		// Registers the search window with the main window. The cast requires the host to be a
		// FoundationFeeAndTaxMainComposer.
		parent.setWinSearch(winFeeAndTaxSearch);
		
		/*------------------Init Variable------------------------*/				
		// Init Security Type Listbox
		initSecurityTypeList();
		
	}
	
	private void initSecurityTypeList() {
		// Items follow the declaration order of SecurityType. The handlers below treat index 0 as
		// no selection.
		SecurityType[] values = SecurityType.values();
		for (SecurityType st: values) {
			Listitem item = new Listitem();
			item.setValue(st.getCode());
			item.setLabel(st.getValue());
			item.setParent(cmbSecurityType);
		}
		// Starts on index 0. The results area is only shown or hidden once a select event fires.
		cmbSecurityType.setSelectedIndex(0);
	}
	
	/**
	 * On select event to Security Type combo box.
	 * @param e Event Object<br/>
	 */
	public void onSelect$cmbSecurityType(Event e) {
		// Index 0 hides the results. Any other choice shows them.
		if (cmbSecurityType.getSelectedIndex()==0){
			divSearchResult.setVisible(false);	
		}		
		else {
			divSearchResult.setVisible(true);	
		}		
	}
	
	/**
	 * on Click event to add new Product Fee Structure.
	 * @param e Event Object<br/>
	 */
	public void onClick$btnAdd(Event e) {
		
		// Index 0 does nothing here. A code without a matching branch below also opens nothing.
		if(cmbSecurityType.getSelectedIndex() != 0){
			int selectedItem = Integer.valueOf(cmbSecurityType.getSelectedItem().getValue().toString());
			
			Map<String, Object> args = new HashMap<String, Object>();			
			// Every fee structure popup is opened in template mode.
			args.put("isTemplate", Boolean.TRUE);
			
			// The popup pages belong to the product areas; the banca and deposit keys are not held
			// yet and read "" (ResourceHelper), and then no page opens.
			String zul = "";
			if (selectedItem == SecurityType.DEPOSIT.getCode()) {
				zul = ResourceHelper.getDepositResource("zul.depositProductFeeStructurePopup");
			}
			else if (selectedItem == SecurityType.FIXED_INCOME.getCode()) {
				zul = ResourceHelper.getFiResource("zul.fiProductFeeStructurePopup");
			}
			else if (selectedItem == SecurityType.INSSURANCE.getCode()) {
				zul = ResourceHelper.getBancaResource("zul.bancaProductFeeStructureInformationCreatePopup");
			}
			else if (selectedItem == SecurityType.UNIT_TRUST.getCode()) {
				zul = ResourceHelper.getUtResource("zul.utProductFeeStructureInformationCreatePopup");
			}
			if (!zul.isEmpty()) {
				navigateTo(zul, args, winFeeAndTaxSearch);
			}
		}
		
		
	}

}
