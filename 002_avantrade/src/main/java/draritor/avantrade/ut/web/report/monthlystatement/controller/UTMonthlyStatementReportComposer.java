/*
 * Collects the inputs for a unit trust monthly statement: a date, an investment account, a product
 * and whether to show unrealised gain or loss. The account is chosen through a search dialog that
 * is handed this composer as its "caller". doAfterSelectInvAcctNo then fills in the account number
 * and name. getReportName requires an account number and a date, and it shows or hides the account
 * error label. getReportParameter turns the fields into report parameters.
 */
package draritor.avantrade.ut.web.report.monthlystatement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.common.controller.SearchInvestmentAccountCallerInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTMonthlyStatementReportComposer extends CommonReportComposer implements SearchInvestmentAccountCallerInterface {
	
	private static final long serialVersionUID = 3459023782463283346L;
	private Window winUTMonthlyReport;
	
	private DateboxRefined dtMonth;
	private Textbox txtInvestmentAccount;
	private Label txtInvestmentAccountName;
	private Listbox cmbProductName;
	private Radiogroup rgrShowUnRealizeGainLoss;
	
	/**
	 * The pattern comes from the UT resource bundle and formats dtMonth into p_date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	private Label errInvAccount;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		dtMonth.setFormat(FormatterUtil.getDateFormat());
		// Defaulting to today means the date check in getReportName passes once an account is
		// chosen.
		dtMonth.setValue(DateUtil.getDateOnly(new Date()));
		
		loadProduct();
	}
	
	
	private void loadProduct() throws DraritorException
	{				
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<Product> productList = utEngineRef.getProducts();
		
		for(Product product : productList){
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
		
		// The first product is preselected, so p_product_code is sent unless the user clears the
		// selection.
		cmbProductName.setSelectedIndex(0);
	}
	
	@Override
	public void doAfterSelectInvAcctNo(InvestmentAccountExt inv) throws DraritorException {
		// A null or blank account number from the search is ignored, and the current fields are
		// left as they were.
		if (inv.getInvAccountNo() != null && !inv.getInvAccountNo().equals("")) {
			txtInvestmentAccount.setValue(inv.getInvAccountNo());
			txtInvestmentAccountName.setValue(inv.getInvAccountName());
			
		}
	}
	
	public void onClick$btnInvestmentAccountSearch() throws DraritorException  {
		
		Map<String, Object> args = new HashMap<String, Object>(); 
		InvestmentAccountExt inv = new InvestmentAccountExt();
		
		// The "caller" entry passes this composer, which implements the selection callback, to the
		// account search.
		args.put("caller", this);
		
		Search.searchAllInvestmentAccount(winUTMonthlyReport, args, inv);
	}
	
	
	public String getReportName() {
		// An empty account shows the error label and returns null. With an account but no date,
		// the label is hidden and null is still returned.
		if(txtInvestmentAccount.getValue() != null && !txtInvestmentAccount.getValue().isEmpty() ) {
			errInvAccount.setVisible(false);
			if(dtMonth.getValue() != null ) {
				return ResourceHelper.getUtResource("report.ut_monthly_statement");
			}
						
		} else {
			errInvAccount.setVisible(true);
		}
		
		return null;
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		if(dtMonth.getValue() != null) {
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_date", sdf.format(dtMonth.getValue()));
			
			// p_sa_code is always sent as an empty string.
			param.put("p_sa_code", "");
			
			// The account number is passed even when it is empty, because only null is excluded
			// here.
			if(txtInvestmentAccount.getValue() != null) 
				param.put("p_inv_acc_no", txtInvestmentAccount.getValue());
			
			if(ComponentValidation.isSelected(cmbProductName))
				param.put("p_product_code", cmbProductName.getSelectedItem().getValue());
			

			// The value is read without a null check, so a radio option must be selected when this
			// runs.
			param.put("p_show_ugl", rgrShowUnRealizeGainLoss.getSelectedItem().getValue());
		}
		
		return param;
	}

}
