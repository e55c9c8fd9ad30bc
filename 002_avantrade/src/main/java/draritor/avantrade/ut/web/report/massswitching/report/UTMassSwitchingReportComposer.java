/*
 * Builds the parameters for the unit trust mass switching report from a transaction date and two
 * product lists. After composition, the date defaults to today and both lists are filled with
 * every product from the lookup engine, including inactive ones. getReportName gives a report name
 * only while a date is set. getReportParameter then adds the optional product range, the formatted
 * date and a branch id for the signed-in user.
 */
package draritor.avantrade.ut.web.report.massswitching.report;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTMassSwitchingReportComposer extends CommonReportComposer {

	
	private static final long serialVersionUID = -4252850410762914651L;
	/**
	 * The pattern comes from the UT resource bundle and is used only to turn the chosen date into
	 * the massSwitchingDate string.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	private Listbox cmbProductNameFrom;
	private Listbox cmbProductNameTo;
	private DateboxRefined dtTransactionDate;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		// Defaulting to today lets getReportName return a name even if the user never touches the
		// date.
		dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
		
		loadProductCode();
    }
	
	private void loadProductCode() throws DraritorException
	{				
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<Product> productList = engineRef.getProductsIncludeInactive();
		
		// Two separate loops build separate items because a ZK component can have only one parent,
		// so one Listitem cannot sit in both lists.
		for(Product product : productList){
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductNameFrom);
			
		}
		for(Product product : productList){
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductNameTo);
			
		}
			
	}

	public String getReportName() {
		// With no date, null is returned instead of a report name.
		if(dtTransactionDate.getValue() != null ) {
			return ResourceHelper.getUtResource("report.ut_mass_switching");
		}
		return null;
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		// Without a date the map comes back empty.
		if(dtTransactionDate.getValue() != null) {

			// Both product bounds are optional, and a key is simply absent when its list has no
			// selection.
			if (ComponentValidation.isSelected(cmbProductNameFrom)) {
	            param.put("productCodeFrom", cmbProductNameFrom.getSelectedItem().getValue());
			}
			if (ComponentValidation.isSelected(cmbProductNameTo)) {
	            param.put("productCodeTo", cmbProductNameTo.getSelectedItem().getValue());
			}
			param.put("p_dateFormat", FormatterUtil.getDateFormat());
			param.put("massSwitchingDate", sdf.format(dtTransactionDate.getValue()));

			ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			
			try {
				// The branch is looked up by the user's context id. If it is found, its affiliate
				// branch id is sent. If the lookup returns null or throws DraritorException, the
				// context id itself is sent, so p_branch_id is set whenever a date is present.
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if (branch!=null) {
					param.put("p_branch_id", branch.getAffiliateBranchId());
				} else {
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			}
		}	
		return param;
	}
}
