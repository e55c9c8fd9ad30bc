/*
 * Builds the sales license report screen. After the base composer is composed, it fills the branch
 * and city lists from the ReferenceLookupEngine bean and adds three radios to rgrWaperd. It then
 * turns the current selections into the report name and the parameter map. The radios must exist
 * before getReportName or getReportParameter runs, because both read rgrWaperd's selected item
 * without a null check.
 */
package draritor.avantrade.foundation.web.report.administration;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

public class FoundationSalesLicense extends CommonReportComposer {

    private static final long serialVersionUID = -2084475145745130012L;
    private Listbox cmbBranch;
    private Listbox cmbCity;
    private Radiogroup rgrWaperd;

    /**
     * Radio values that getReportParameter sends unchanged as waperd. "ALL" is sent as well, so
     * while one of these radios is selected the report gets one of these three strings rather than
     * a missing key.
     */
    private String ALL = "ALL";
    private String WAPERD = "WAPERD";
    private String NO = "NOT";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The two lists are filled before the radios are added. Each load fetches the engine bean
        // from the application context again.
        loadBranchCode();
        loadCityCode();
        initRadio();
    }

    private void initRadio() {
        Radio all = new Radio("All");
        all.setValue(ALL);
        all.setParent(rgrWaperd);
        // Preselecting All gives the group a selected item from the start, which getReportName and
        // getReportParameter dereference directly.
        all.setSelected(true);

        Radio yes = new Radio("Yes");
        yes.setValue(WAPERD);
        yes.setParent(rgrWaperd);

        Radio no = new Radio("No");
        no.setValue(NO);
        no.setParent(rgrWaperd);
    }

    /**
     * load city code
     * 
     * @throws DraritorException
     */
    private void loadCityCode() throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                "ReferenceLookupEngine");
        List<City> cityList = engineRef.getListCities();

        for (City city : cityList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(city.getCityName());
            // The item value is the city's state code, not its name, so that code is what
            // getReportParameter sends as city.
            listitem.setValue(city.getStateCode());
            listitem.setParent(cmbCity);
        }
    }

    /**
     * load branch code
     * 
     * @throws DraritorException
     */
    private void loadBranchCode() throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                "ReferenceLookupEngine");
        List<Branch> branchList = engineRef.getBranches();

        for (Branch branch : branchList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(branch.getBranchName());
            listitem.setValue(branch.getBranchCode());
            listitem.setParent(cmbBranch);
        }
    }

    /**
     * get report name
     */
    public String getReportName() {
        // Every radio built in initRadio carries a non-null value, so while one of them is
        // selected the report name is returned.
        if (rgrWaperd.getSelectedItem().getValue() != null) {
            return ResourceHelper.getFoundationResource("report.sales_license");
        } else {
            return null;
        }

    }

    /**
     * get report parameter
     */
    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        // Index 0 and -1 (no selection) both leave the filter out. For example, choosing the item
        // at index 2 of cmbBranch puts that item's branch code under "branch".
        if (cmbCity.getSelectedIndex() > 0) {
            param.put("city", cmbCity.getSelectedItem().getValue());
        }
        if (cmbBranch.getSelectedIndex() > 0) {
            param.put("branch", cmbBranch.getSelectedItem().getValue());
        }
        if (rgrWaperd.getSelectedItem().getValue() != null) {
            param.put("waperd", rgrWaperd.getSelectedItem().getValue());
        }
        return param;
    }

}
