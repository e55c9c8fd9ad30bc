/*
 * Builds the parameter map for the subscription confirmation-notice report from a ZK window.
 * doAfterCompose sets the transaction date to today and fills the selling-agent and product
 * listboxes from UTReferenceLookupEngine. The investment account is picked through a search dialog
 * that calls back doAfterSelectInvAcctNo. getReportName gives the report resource name only when a
 * date and a selling agent are present, and getReportParameter turns the same inputs into report
 * keys.
 */
package draritor.avantrade.ut.web.report.confirmationnotice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.SellingAgent;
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

public class UTConfirmationNoticeSubscriptionReportComposer extends
		CommonReportComposer implements SearchInvestmentAccountCallerInterface {

	private static final long serialVersionUID = 8635028324000215764L;
	private Window winUTConfirmationNoticeSubscriptionReport;
	private DateboxRefined dtTransactionDate;
	private Listbox cmbSellingAgentName;
	private Label errSellingAgentNameEmpty;
	private Textbox txtInvestmentAccount;
	private Label txtInvestmentAccountName;
	private Listbox cmbProductName;
	private Radiogroup rgrShowRealizeGainLoss;

	/**
	 * The pattern comes from the report.date.param.format resource, so the p_date string follows
	 * that pattern and not the display format set on the datebox.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper
			.getUtResource("report.date.param.format"));

	@Override
		public void doAfterCompose(Component comp) throws Exception {
			super.doAfterCompose(comp);
			dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
			// getDateOnly drops the time of day, so the default is today's date alone.
			dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
			loadSellingAgent();
			loadProduct();
		}

	/**
	 * Appends one item per selling agent, with the full name as label and the agent code as value,
	 * then selects the first row. That code is what getReportParameter sends as p_sa_code.
	 */
	private void loadSellingAgent() throws DraritorException {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<SellingAgent> sellingAgentList = engineRef.getSellingAgents();
		for (SellingAgent sellingAgent : sellingAgentList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(sellingAgent.getFullName());
			listitem.setValue(sellingAgent.getSellingAgentCode());
			listitem.setParent(cmbSellingAgentName);
		}
		cmbSellingAgentName.setSelectedIndex(0);
	}

	/**
	 * Uses the same pattern for products: the product code becomes the item value that is later
	 * sent as p_product_code.
	 */
	private void loadProduct() throws DraritorException {
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<Product> productList = utEngineRef.getProducts();
		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
		cmbProductName.setSelectedIndex(0);
	}

	/**
	 * Passes this composer as the caller so the search dialog can return the chosen account
	 * through doAfterSelectInvAcctNo. The new InvestmentAccountExt is handed in as the search
	 * object.
	 */
	public void onClick$btnInvestmentAccountSearch() throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		InvestmentAccountExt inv = new InvestmentAccountExt();
		args.put("caller", this);
		Search.searchAllInvestmentAccount(winUTConfirmationNoticeSubscriptionReport, args, inv);
	}

		public String getReportName() {
			if (dtTransactionDate.getValue() != null
					&& (!ComponentValidation.isEmptyCombobox(cmbSellingAgentName,
							errSellingAgentNameEmpty))) {
				return ResourceHelper.getUtResource("report.ut_confirmation_notice");
			}
			return null;
		}

	@Override
		public Map<String, Object> getReportParameter() {
			Map<String, Object> param = new HashMap<String, Object>();
			// Parameters are filled only when a date exists and the selected index is above 0.
			// Otherwise, including when index 0 is selected, the returned map is empty.
			if (dtTransactionDate.getValue() != null
					&& cmbSellingAgentName.getSelectedIndex() > 0) {
				param.put("p_date", sdf.format(dtTransactionDate.getValue()));
				param.put("p_sa_code", cmbSellingAgentName.getSelectedItem()
						.getValue());
				// Added whenever the textbox value is non-null, whether the user typed it or the
				// account search filled it.
				if (txtInvestmentAccount.getValue() != null){
					param.put("p_inv_acc_no", txtInvestmentAccount.getValue());
				}
				// The product is optional: p_product_code is left out when nothing is selected in
				// cmbProductName.
				if (ComponentValidation.isSelected(cmbProductName))
					param.put("p_product_code", cmbProductName.getSelectedItem()
							.getValue());
				param.put("p_dateformat", FormatterUtil.getDateFormat());
				// Sends the value of the chosen radio button, so this line expects one button in
				// rgrShowRealizeGainLoss to be selected.
				param.put("p_show_gl", rgrShowRealizeGainLoss.getSelectedItem().getValue()) ;
			}
			return param;
		}


	@Override
		public void doAfterSelectInvAcctNo(InvestmentAccountExt inv)
				throws DraritorException {
			// A null or empty account number leaves both the textbox and the name label unchanged.
			if (inv.getInvAccountNo() != null && !inv.getInvAccountNo().equals("")) {
				txtInvestmentAccount.setValue(inv.getInvAccountNo());
				txtInvestmentAccountName.setValue(inv.getInvAccountName()) ;
			}
		}

	}
