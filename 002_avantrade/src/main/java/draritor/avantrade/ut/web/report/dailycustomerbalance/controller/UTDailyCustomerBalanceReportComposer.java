/*
 * Builds the parameter map for the daily customer balance report from a ZK form. doAfterCompose
 * defaults the transaction date to today, reads the application type from a system parameter,
 * shows the SA investment account row only in custodian mode and fills the product list.
 * getReportName refuses a future balance date, and getReportParameter assembles the parameters.
 * getReportParameter relies on appType having been set during compose.
 */
package draritor.avantrade.ut.web.report.dailycustomerbalance.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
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
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;

public class UTDailyCustomerBalanceReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -2890984972511545857L;
	/**
	 * Formats balanceDate for the report using the pattern held in the UT resource key, not the UI
	 * date format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	private Textbox txtCIF;
	private Textbox txtInvestmentAccount;
	private Textbox txtInvestmentAccountSA;
	private Listbox cmbProductName;
	private DateboxRefined dtTransactionDate;
	private Row rowInvAccountSA;
	/**
	 * Application type code read once at compose time; it decides which rows are shown and which
	 * extra parameters are sent.
	 */
	private short appType;
	private Label errMaxDate;
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		// Today with the time stripped, so it compares equal to the date-only "now" in
		// getReportName and is accepted.
		dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		// Short.valueOf throws NumberFormatException if the parameter value is not numeric, which
		// aborts compose before products load.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());		
		// The SA account row is shown under the same condition that later adds p_invAccountNoSA.
		rowInvAccountSA.setVisible(appType == ApplicationType.CUSTODIAN.getCode());		
			
		loadProductCode();
	}
	
	private void loadProductCode() throws DraritorException{
		
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<Product> productList = engineRef.getProducts();
		// Each item shows the product name but carries the product code, which getReportParameter
		// sends under the key "productName".
		for (Product product : productList) {
			final Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
	}

	/**
	 * Returns the report resource name, or null to block the report when no date is set or the
	 * date is after today. Example: today is the 10th and the 11th is picked, so after() is true,
	 * the error label is shown and null is returned; picking the 10th returns the name.
	 */
	public String getReportName() {
		
		Date now = DateUtil.getDateOnly(new Date());
		if(dtTransactionDate.getValue() != null){
			if(dtTransactionDate.getValue().after(now)){ // balance date > today
				errMaxDate.setVisible(true);
				return null;
			}else{
				errMaxDate.setVisible(false);
			}
			return ResourceHelper.getUtResource("report.ut_customer_balance");
		}else{
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {		
		
		Map<String, Object> param = new HashMap<String, Object>();
		// Without a date the map stays empty.
		if(dtTransactionDate.getValue() != null){			
			
			if(txtCIF.getValue() != null){
				param.put("cif", txtCIF.getValue());
			}
			if(txtInvestmentAccount.getValue() != null){
				param.put("invAccountNo", txtInvestmentAccount.getValue());
			}
			
			if(ComponentValidation.isSelected(cmbProductName)){
				param.put("productName", cmbProductName.getSelectedItem().getValue());
            }
			
			param.put("balanceDate", sdf.format(dtTransactionDate.getValue()));
			
			// Branch id goes only to SELLINGAGENT and the SA account only to CUSTODIAN; any other
			// type gets neither.
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
			    param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			}
			
			if(appType == ApplicationType.CUSTODIAN.getCode()){
			    param.put("p_invAccountNoSA", txtInvestmentAccountSA.getValue());
			} 
					
			// The UI date format is passed so the report can render dates the same way the screen
			// does.
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("appType", appType);
							
		}
		
		return param;
	}
}
