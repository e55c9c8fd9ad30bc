/*
 * Drives a coupon payment report screen. Composition fills the product list and sets today's date.
 * On View, doValidate blocks a missing date, or one after the current instant, before handing off
 * to the base class. Unlike the confirmation screen, the report name is fixed and the parameters
 * are built without a date check.
 */
package draritor.avantrade.fi.web.report.coupon.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class FICouponPaymentReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 7564825398128702555L;

	/**
	 * Uses a fixed yyyy-MM-dd pattern rather than the resource key the sibling report screens
	 * read.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private Listbox cmbProductCode;
	private DateboxRefined dtbDate;

	private Label errDateGreaterThanSystemDate;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		loadProductCode();
		
		this.dtbDate.setFormat(FormatterUtil.getDateFormat());
		this.dtbDate.setValue(DateUtil.getDateOnly(new Date()));
		
	}
	
	private void loadProductCode() throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<Product> productList = fiReferenceLookupEngine.listProduct();

		for (Product product : productList) {
			Listitem listitem = new Listitem();
			// The label shows the product name while the value holds the code, which is what
			// p_product_code sends.
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(this.cmbProductCode);
		}
	}
	
	/**
	 * Returns the same resource name whether or not a date is set.
	 */
	public String getReportName() {
		return ResourceHelper.getFiResource("report.fi_coupon_payment");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		if (ComponentValidation.isSelected(cmbProductCode)){
			param.put("p_product_code", cmbProductCode.getSelectedItem().getValue());
		}
		// The date is formatted without a null check; on the View path, doValidate has already
		// refused a null date.
		param.put("p_date", sdf.format(this.dtbDate.getValue()));		
		
		// Resolves p_branch_id the same way as the confirmation screen: the affiliate branch id
		// when the branch is found, else the principal's context id, including when the lookup
		// throws.
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			if (branch != null){
				param.put("p_branch_id", branch.getAffiliateBranchId());
			} else {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			}
		} catch (DraritorException e) {
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		}
		
		return param;
	}
	
	private boolean doValidate(){
		boolean flag = true;
		// Clears the error label first so that a passing check hides an earlier failure.
		errDateGreaterThanSystemDate.setVisible(false);
		Date systemDate = new Date();
		if (dtbDate.getValue()!=null && 
				dtbDate.getValue().compareTo(systemDate)>0){
			errDateGreaterThanSystemDate.setVisible(true);
			flag = false;
		}
		// A missing date fails validation but shows no error label.
		if (dtbDate.getValue()==null){
			flag = false;
		}

		
		return flag;
	}
	
	@Override
	public void onClick$btnView(Event e){
		if (doValidate()){
			super.onClick$btnView(e);
		}
	}
}
