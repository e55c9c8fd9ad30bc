/*
 * Gathers filters for the customer expired risk profile report: one date plus optional city and
 * branch. doAfterCompose appends every branch and city from the ReferenceLookupEngine bean to
 * their list boxes, then sets the date box to today. getReportName needs only the date.
 * getReportParameter sends that date as text and adds a city or branch code only when an entry
 * past the first is chosen.
 */
package draritor.avantrade.foundation.web.report.administration;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class FoundationCustomerExpiryRiskProfileReportComposer extends CommonReportComposer {
	private static final long serialVersionUID = 780395874692934994L;

	private DateboxRefined dtbDate;
	private Listbox cmbBranch;
	private Listbox cmbCity;

	/**
	 * Each composer instance owns its formatter, which writes a four-digit year, two-digit month
	 * and two-digit day joined by hyphens.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Both lookups run before the date default is set; if either throws, doAfterCompose stops
		// and the date box keeps no default.
		loadBranchCode();
		loadCityCode();
                
		dtbDate.setFormat(FormatterUtil.getDateFormat());
		dtbDate.setValue(DateUtil.getDateOnly(new Date()));
	}

	private void loadCityCode() throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
        		.getApplicationContext().getBean("ReferenceLookupEngine");
        List<City> cityList = engineRef.getListCities();
        // Items are appended after any entries the page already put in cmbCity, each showing the
        // city name and carrying the city code.
        for(City city : cityList) {
        	Listitem listitem = new Listitem();
        	listitem.setLabel(city.getCityName());
			listitem.setValue(city.getCityCode());
			listitem.setParent(cmbCity);
        }
	}
        
	private void loadBranchCode() throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
        		.getApplicationContext().getBean("ReferenceLookupEngine");
        List<Branch> branchList = engineRef.getBranches();
        for(Branch branch : branchList) {
        	Listitem listitem = new Listitem();
        	listitem.setLabel(branch.getBranchName());
			listitem.setValue(branch.getBranchCode());
			listitem.setParent(cmbBranch);
        }
	}
	
	public String getReportName() {
		// Only the date is required here; city and branch stay optional filters.
		if (dtbDate.getValue() != null) {
			return ResourceHelper.getFoundationResource("report.customer_expired_risk_profile");
		}

		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		if (dtbDate.getValue() != null) {
			param.put("date", sdf.format(dtbDate.getValue()));
		}
		// Index 0 counts as no filter, so no "city" key is sent; the branch check below follows
		// the same rule.
		if(cmbCity.getSelectedIndex() > 0) {
			param.put("city", cmbCity.getSelectedItem().getValue());
		}
		if(cmbBranch.getSelectedIndex() > 0) {
			param.put("branch", cmbBranch.getSelectedItem().getValue());
		}

		return param;
	}
}
