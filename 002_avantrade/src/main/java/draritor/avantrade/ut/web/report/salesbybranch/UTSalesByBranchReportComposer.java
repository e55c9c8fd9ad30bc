/*
 * Fills the branch and sales drop-downs of a sales-by-branch report screen and turns the user's
 * picks into a report key and a parameter map. Branches are limited to those returned for the
 * signed-in principal's context id, while every sales entry is listed; each item shows a name and
 * carries a code as its value.
 */
package draritor.avantrade.ut.web.report.salesbybranch;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTSalesByBranchReportComposer extends CommonReportComposer{

	private static final long serialVersionUID = -4453463670457302730L;
	private Listbox cmbBranch;
	private Listbox cmbSales;
	
	/**
	 * The inherited step runs first because both loaders append items to cmbBranch and cmbSales,
	 * which nothing in this class assigns.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		loadBranchCode();
		loadSalesCode();
	}
	
	/**
	 * Items follow the order of the returned list; an empty list leaves the box empty, so
	 * getReportName can then only return null.
	 */
	private void loadBranchCode() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		UUID id_user = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
		List<Branch> branchList = engineRef.getBranchesByIdUser(id_user);
		
		for(Branch branch : branchList)
		{
			Listitem listitem = new Listitem();
			listitem.setLabel(branch.getBranchName());
			listitem.setValue(branch.getBranchCode());
			listitem.setParent(cmbBranch);
		}
		
	}
	
	private void loadSalesCode() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<Sales> salesList = engineRef.getListSales();
		
		for(Sales sales : salesList)
		{
			Listitem listitem = new Listitem();
			listitem.setLabel(sales.getSalesName());
			listitem.setValue(sales.getSalesCode());
			listitem.setParent(cmbSales);
		}
	}
	
	/**
	 * Returns null unless a branch is selected and its code is non-null, so a sales choice alone
	 * never yields a report key.
	 */
	public String getReportName() {
		if(cmbBranch.getSelectedItem() != null && cmbBranch.getSelectedItem().getValue() != null)
		{
			return ResourceHelper.getUtResource("report.ut_sales_by_branch");
		}else{
			return null;
		}
	}

	/**
	 * Keys are "branch" and "sales"; a box with no selection leaves its key out, so choosing
	 * neither gives an empty map.
	 */
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		if(ComponentValidation.isSelected(cmbBranch))
		{
			param.put("branch", cmbBranch.getSelectedItem().getValue());
		}
		if(ComponentValidation.isSelected(cmbSales))
		{
			param.put("sales", cmbSales.getSelectedItem().getValue());
		}
		return param;
	}
	
}
