/*
 * Runs the daily accrued interest report form. After composing, it sets both date boxes to today
 * and fills the product list from the FI reference lookup engine. When the view button is clicked,
 * the date checks run first, and the inherited view action runs only if they pass.
 * getReportParameter turns the filled-in form into named report parameters, and getReportName
 * supplies the report name. The branch parameter is derived from the signed-in principal's context
 * id.
 */
package draritor.avantrade.fi.web.report.dailyaccruedinterest.controller;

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
import org.zkoss.zul.Textbox;

public class FIDailyAccruedInterestReportComposer extends CommonReportComposer {

	private static final long		serialVersionUID	= 7564825398128702555L;

	/**
	 * Produces the date text sent to the report as a four-digit year, a two-digit month and a
	 * two-digit day. This does not depend on the display format set on the date boxes.
	 */
	private SimpleDateFormat		sdf;
	
	/**
	 * None of these widgets is assigned in this class, so doAfterCompose reads them only after
	 * super.doAfterCompose has run.
	 */
	private Listbox cmbProductCode;
	private DateboxRefined dtbDateFrom;
	private DateboxRefined dtbDateTo;
	private Textbox txtCustomerCif;
	
	/**
	 * doValidate hides every one of these labels at the start of each check, so a message from an
	 * earlier click never stays on screen once its cause is fixed.
	 */
	private Label					 errFromDateGreaterThanSystemDate;
	private Label					 errToDateGreaterThanSystemDate;
	private Label 					 errFromDateGreaterThanToDate;
	
	
	public FIDailyAccruedInterestReportComposer(){
		super();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
		// Both boxes start from the value DateUtil.getDateOnly gives for the current time, so the
		// default range is a single day.
		dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		
		dtbDateTo.setFormat(FormatterUtil.getDateFormat());
		dtbDateTo.setValue(DateUtil.getDateOnly(new Date()));
		
		
		
		// Runs last so the product box is already available. Each call appends items, so calling
		// it again would list every product twice.
		loadProductCode();
	}
	
	/**
	 * Each product becomes one list item whose label is its name and whose value is its code;
	 * getReportParameter later sends that code. An empty product list leaves the box with no
	 * items.
	 */
	private void loadProductCode() throws DraritorException {
		
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<Product> productList = fiReferenceLookupEngine.listProduct();
		
		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductCode);
		}
		
	}
	

	public String getReportName() {
		return ResourceHelper.getFiResource("report.fi_daily_accrued_interest");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		// Both dates are required here. If either box is empty, the method returns an empty map
		// and passes no parameter at all, not even the customer CIF.
		if (dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null) {
			
			param.put("p_date_from", sdf.format(dtbDateFrom.getValue()));
			param.put("p_date_to", sdf.format(dtbDateTo.getValue()));
			// The CIF is passed exactly as typed, so a blank box sends an empty string rather than
			// leaving the key out.
			param.put("p_cif", txtCustomerCif.getValue());
			
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			
			try {
				// p_branch_id is the branch id as text. If the lookup returns null or throws
				// DraritorException, the principal's context id is used instead.
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if (branch != null) {
					param.put("p_branch_id", branch.getBranchId().toString());
				} else {
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
			}
			
			// The product code key is added only when an item is selected. With no selection the
			// key is absent, not mapped to null.
			if (ComponentValidation.isSelected(cmbProductCode)) {
				param.put("p_product_code", cmbProductCode.getSelectedItem().getValue());
			}
		}
		
		return param;
	}
	
	
	/**
	 * Returns false if any check fails. The two from-date checks exclude each other: a from-date
	 * later than now shows only that error, even if it is also after the to-date. The to-date is
	 * checked on its own. For example, from tomorrow and to today shows only the from-date error,
	 * while from today and to yesterday shows only the from-after-to error. An empty box skips the
	 * checks that need it.
	 */
	private boolean doValidate(){
		boolean flag = true;
		
		errFromDateGreaterThanSystemDate.setVisible(false);
		errToDateGreaterThanSystemDate.setVisible(false);
		errFromDateGreaterThanToDate.setVisible(false);
		
		// This holds the current instant including its time, so a date is rejected only if it is
		// later than this exact moment.
		Date systemDate = new Date();
		
		if (dtbDateFrom.getValue() != null && dtbDateFrom.getValue().compareTo(systemDate) > 0) {
			errFromDateGreaterThanSystemDate.setVisible(true);
			flag = false;
		} else if (dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null && dtbDateFrom.getValue().compareTo(dtbDateTo.getValue()) > 0) {
			errFromDateGreaterThanToDate.setVisible(true);
			flag = false;
		}
		
		if (dtbDateTo.getValue() != null && dtbDateTo.getValue().compareTo(systemDate) > 0 ) {
			errToDateGreaterThanSystemDate.setVisible(true);
			flag = false;
		}
		
		return flag;
	}
	
	
	@Override
	public void onClick$btnView(Event e) {
		if (doValidate()){
			super.onClick$btnView(e);
		}
	}

}
