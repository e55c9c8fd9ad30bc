/*
 * Backs a management fee invoice report screen. doAfterCompose sets both dates to today and fills
 * five lists: products, two user lists from the same superuser group lookup, and GL and CC account
 * codes. getReportName acts as the gate: it runs validate, which flags each empty required field
 * with its own label, checks the date range, and returns null when any check fails.
 * getReportParameter then copies the selections and text into the map.
 */
package draritor.avantrade.ut.web.report.managementfeeinvoice;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.UserExt;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

public class UTManagementFeeInvoiceReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -6494407332958948451L;

	private static final Logger logger = LogManager.getLogger(UTManagementFeeInvoiceReportComposer.class);
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	private Listbox cmbProduct;
	private Listbox cmbUser1;
	private Listbox cmbUser2;
	private Listbox cmbAccountGL;
	private Listbox cmbAccountCC;
	private DateboxRefined dtbDateFrom;
	private DateboxRefined dtbDateTo;
	private Textbox txtDescription;
	private Textbox txtAccoountName;
	private Label errUser1Empty;
	private Label errUser2Empty;
	private Label errAccountGLEmpty;
	private Label errAccountCCEmpty;
	private Label errAccountNameEmpty;
	private Label errInvalidDate;
	private Label errMaxDate;
	private Label errProductEmpty;
	
	/**
	 * Passed as the type argument to the account code lookup, splitting ACCOUNT_CODE entries
	 * between the GL list and the CC list.
	 */
	private String GL = "GL";
	private String CC = "CC";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		
		dtbDateTo.setFormat(FormatterUtil.getDateFormat());
		dtbDateTo.setValue(DateUtil.getDateOnly(new Date()));
		
		loadProductCode();
		loadUserGroup1();
		loadUserGroup2();
		loadAccountGL();
		loadAccountCC();
	}
	
	/**
	 * Each lookup detail becomes an item labelled with its description and valued with its lookup
	 * value. Nothing is preselected, unlike in the other composers' lists.
	 */
	private void loadAccountGL() throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = referenceLookupEngine.getLookupByCategoryForAccountGLCC(LookupCategory.ACCOUNT_CODE, GL);
		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem item = new Listitem();
			item.setLabel(lookupDetail.getDescription());
			item.setValue(lookupDetail.getLookupValue());
			item.setParent(cmbAccountGL);
		}
	}
	
	private void loadAccountCC() throws DraritorException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetails = referenceLookupEngine.getLookupByCategoryForAccountGLCC(LookupCategory.ACCOUNT_CODE, CC);
		for (LookupDetail lookupDetail : lookupDetails) {
			Listitem item = new Listitem();
			item.setLabel(lookupDetail.getDescription());
			item.setValue(lookupDetail.getLookupValue());
			item.setParent(cmbAccountCC);
		}
	}
	
	/**
	 * Uses getProducts, so this list holds only what that call returns, not the include-inactive
	 * set used elsewhere; items are valued by product code.
	 */
	private void loadProductCode() throws DraritorException{
		
		//load combobox product code
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<Product> productList = engineRef.getProducts();
	
		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProduct);
		}
	}
	
	/**
	 * Reads the superuser group sys param and lists the users returned for that param's id. Each
	 * item shows the user name but holds the user's group code, and getReportParameter sends the
	 * label, the user name.
	 */
	private void loadUserGroup1() throws DraritorException{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam groupUser = engineRef.getSysParamById(SysParamId.GROUP_SUPERUSER);
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		List<UserExt> userExts = userEngine.getUserByGroupCode(groupUser.getSysParamId());
		for (UserExt userExt : userExts) {
			Listitem item = new Listitem();
			item.setLabel(userExt.getUserName());
			item.setValue(userExt.getGroupCode());
			item.setParent(cmbUser1);
			// Logs each user's group code at info level as the list is filled.
			logger.info("[userExtValue] "+userExt.getGroupCode());
		}
	}
	
	/**
	 * Runs the same query as loadUserGroup1 for cmbUser2, without logging, so both lists are built
	 * from identical results.
	 */
	private void loadUserGroup2() throws DraritorException{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam groupUser = engineRef.getSysParamById(SysParamId.GROUP_SUPERUSER);
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
		List<UserExt> userExts = userEngine.getUserByGroupCode(groupUser.getSysParamId());
		for (UserExt userExt : userExts) {
			Listitem item = new Listitem();
			item.setLabel(userExt.getUserName());
			item.setValue(userExt.getGroupCode());
			item.setParent(cmbUser2);
		}
	}
	
	public String getReportName() {
		
		// validate is evaluated first on every call, so each error label is refreshed even when a
		// date is blank. With a blank date, the method returns null without showing any date
		// error.
		if (validate() && dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null) {
			// An end earlier than the start, such as from the 10th to the 3rd, shows
			// errInvalidDate and returns null; equal dates pass. errMaxDate is hidden in both
			// branches and never shown here.
			if (dtbDateTo.getValue().before(dtbDateFrom.getValue())) {
				errInvalidDate.setVisible(true);
				errMaxDate.setVisible(false);
				return null;
			} else {
				errInvalidDate.setVisible(false);
				errMaxDate.setVisible(false);
				return ResourceHelper.getUtResource("report.ut_management_fee_invoice");
			}
		}else{
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		// With either date blank, the map is returned empty.
		if (dtbDateFrom.getValue() != null && dtbDateTo.getValue() != null) {
			
			if(ComponentValidation.isSelected(cmbProduct)){
				param.put("productCode", cmbProduct.getSelectedItem().getValue());
			}
			// dateFormat is the display format from FormatterUtil, while dateFrom and dateTo use
			// the report.date.param.format pattern, so the two formats need not agree.
			param.put("dateFormat", FormatterUtil.getDateFormat());
			param.put("dateFrom", sdf.format(dtbDateFrom.getValue()));
			param.put("dateTo", sdf.format(dtbDateTo.getValue()));
			param.put("description", txtDescription.getValue());
			// The branch comes from the signed-in principal's context id, not from any field on
			// the screen.
			param.put("branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			// getSelectedItem returns null when nothing is chosen, so these reads need a selection
			// in cmbUser1, cmbUser2, cmbProduct, cmbAccountGL and cmbAccountCC, which validate
			// checks when getReportName runs.
			param.put("user1", cmbUser1.getSelectedItem().getLabel());
			param.put("user2", cmbUser2.getSelectedItem().getLabel());
			// The product code goes out twice: as productCode above when a product is selected,
			// and here as prod_inv unconditionally.
			param.put("prod_inv", cmbProduct.getSelectedItem().getValue());
			param.put("account_gl", cmbAccountGL.getSelectedItem().getValue());
			param.put("account_cc", cmbAccountCC.getSelectedItem().getValue());
			param.put("account_desc", txtAccoountName.getValue());
		}
		return param;
	}
	
	/**
	 * Runs all six checks without stopping at the first failure, passing each its own error label
	 * so every empty input is flagged in one pass. Returns true only when none is empty.
	 */
	private boolean validate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyCombobox(cmbProduct, errProductEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbUser1, errUser1Empty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbUser2, errUser2Empty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbAccountGL, errAccountGLEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbAccountCC, errAccountCCEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtAccoountName, errAccountNameEmpty)) {
			flag = false;
		}
		return flag;
	}
}
