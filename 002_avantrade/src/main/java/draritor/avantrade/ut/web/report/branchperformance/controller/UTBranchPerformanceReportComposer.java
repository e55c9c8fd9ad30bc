/*
 * Drives the branch performance report screen as a cascade of lists: affiliation, then result (a
 * region or area), then branch, then sales person. Choosing an affiliation rewrites the selected
 * item's value into a lookup code. It then either fills branches directly (National) or fills the
 * result list with regions or areas; choosing a result fills branches, and choosing a branch fills
 * sales people. Each step clears the lists below it but keeps their first child, so every list is
 * expected to hold an entry at index 0. getReportName checks the date range, and
 * getReportParameter sends the branch code, sales code and formatted dates.
 */
package draritor.avantrade.ut.web.report.branchperformance.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;

public class UTBranchPerformanceReportComposer extends CommonReportComposer {

    /**
     * An auto generated serial UID.
     */
    private static final long serialVersionUID = -2045291909195921091L;

    private Listbox cmbBranch;

    private Listbox cmbAffiliation;

    private Listbox cmbResult;

    private Listbox cmbSales;
    
    private DateboxRefined dtDateFrom;

    private DateboxRefined dtDateTo;

    private Row rowResult;
    
    private Label lblRegion, lblArea;
    
    private Label errInvalidDate;
    
    private Label errMaxDate;

    /**
     * These are the affiliation labels; each is also its item's starting value until
     * onSelect$cmbAffiliation swaps it for the matching lookup code.
     */
    private String NATIONAL = "National";

    private String REGION = "Region";

    private String AREA = "Area";
   
    /**
     * Lookup codes handed to BranchEngine: AREACODE for areas and REGIONCODE for regions.
     * BRANCHCODE is what the National choice maps to and is also the level used when listing
     * branches.
     */
    private String AREACODE = "KC";
    
    private String BRANCHCODE = "KCP";
    
    private String REGIONCODE = "KW";
    
    /**
     * The pattern from report.date.param.format formats dateFrom and dateTo as strings.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
    
    private static final Logger log = LogManager.getLogger(UTBranchPerformanceReportComposer.class);

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        
        dtDateFrom.setFormat(FormatterUtil.getDateFormat());
        dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));

        dtDateTo.setFormat(FormatterUtil.getDateFormat());
        dtDateTo.setValue(DateUtil.getDateOnly(new Date()));
        
        loadAffiliation();
    }

    /**
     * Label and value start out equal; the value is replaced by a lookup code on selection, and
     * all later comparisons are against those codes.
     */
    private void loadAffiliation() {
        List<String> lists = new ArrayList<String>();
        lists.add(NATIONAL);
        lists.add(REGION);
        lists.add(AREA);

        for (String value : lists) {
            Listitem listitem = new Listitem();
            listitem.setLabel(value);
            listitem.setValue(value);
            listitem.setParent(cmbAffiliation);
        }
    }
    
    /**
     * The swap changes the item itself, so selecting the same item again finds a code, matches
     * none of the three labels and keeps it. For example, picking Region sets its value to KW; the
     * else branch below then loads selectBranchByLookupCode("KW") into cmbResult and shows
     * lblRegion.
     */
    public void onSelect$cmbAffiliation(Event event) throws DraritorException {
        // replace the selected affiliation label value with its lookup code
        if (cmbAffiliation.getSelectedItem().getValue().equals(REGION)) {
            cmbAffiliation.getSelectedItem().setValue(REGIONCODE);
        } else if (cmbAffiliation.getSelectedItem().getValue().equals(AREA)) {
            cmbAffiliation.getSelectedItem().setValue(AREACODE);
        }else if (cmbAffiliation.getSelectedItem().getValue().equals(NATIONAL)) {
            cmbAffiliation.getSelectedItem().setValue(BRANCHCODE);
        } 
        if (cmbAffiliation.getSelectedIndex() != -1) {
            String affiliation = cmbAffiliation.getSelectedItem().getValue().toString();
            
            // National (its value is now BRANCHCODE) or an empty value hides the result row and
            // goes straight to branches; the lists are cleared first so loadBranchCode does not
            // append to old entries.
            if (affiliation.equals("") || cmbAffiliation.getSelectedItem().getValue().equals(BRANCHCODE)) {
                rowResult.setVisible(false);
                
                // subList(1, size).clear() removes every child after the first and keeps index 0;
                // a list with no children would make subList throw IndexOutOfBoundsException.
                cmbResult.getChildren().subList(1, cmbResult.getChildren().size()).clear();
                cmbBranch.getChildren().subList(1, cmbBranch.getChildren().size()).clear();
                cmbSales.getChildren().subList(1, cmbSales.getChildren().size()).clear();
                
                loadBranchCode();
            } else {
                BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
                // Returns the region or area nodes for the lookup code; their branch ids become
                // item values, which onSelect$cmbResult later parses as UUIDs.
                List<Branch> branchs = branchEngine.selectBranchByLookupCode(affiliation);
                rowResult.setVisible(true);
                cmbResult.setVisible(true);

                cmbBranch.getChildren().subList(1, cmbBranch.getChildren().size()).clear();
                cmbResult.getChildren().subList(1, cmbResult.getChildren().size()).clear();
                cmbSales.getChildren().subList(1, cmbSales.getChildren().size()).clear();
                
                // Only one of lblRegion and lblArea ends up visible, captioning the result list
                // for the current affiliation.
                if (cmbAffiliation.getSelectedItem().getValue().equals(REGIONCODE)) {
                    lblRegion.setVisible(true);
                    lblArea.setVisible(false);
                }
                if (cmbAffiliation.getSelectedItem().getValue().equals(AREACODE)) {
                    lblArea.setVisible(true);
                    lblRegion.setVisible(false);
                }
                for (Branch branch : branchs) {
                    Listitem listitem = new Listitem();
                    listitem.setLabel(branch.getBranchName());
                    listitem.setValue(branch.getBranchId());
                    listitem.setParent(cmbResult);
                }
            }
        } else {
            // With no affiliation selected, only the result and sales lists are cleared; cmbBranch
            // keeps its entries.
            cmbResult.getChildren().subList(1, cmbResult.getChildren().size()).clear();
            cmbSales.getChildren().subList(1, cmbSales.getChildren().size()).clear();
        }
    }
    
    /**
     * Index 0 is treated as the placeholder, so only a later item loads branches; choosing index 0
     * clears the branch and sales lists instead.
     */
    public void onSelect$cmbResult(Event e) throws DraritorException {
        BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
        if (cmbResult.getSelectedIndex() > 0) {
            cmbSales.getChildren().subList(1, cmbSales.getChildren().size()).clear();
            if (cmbAffiliation.getSelectedItem().getValue().equals(REGIONCODE)) {
                // The result item's value is the branch id set in onSelect$cmbAffiliation, so it
                // must be a valid UUID string or fromString throws.
                UUID branchId = UUID.fromString(cmbResult.getSelectedItem().getValue().toString());
                List<Branch> listBranch = branchEngine.selectBranchForAffiliateById(branchId);
                if (listBranch != null) {
                    cmbBranch.getChildren().subList(1, cmbBranch.getChildren().size()).clear();
                    for (int i = 0; i < listBranch.size(); i++) {
                        Branch branch = listBranch.get(i);
                        // For a region, each affiliate's children are fetched with BRANCHCODE, the
                        // affiliate's id, REGIONCODE and "HQ", and all of them are appended to
                        // cmbBranch with branch codes as values.
                        List<Branch> branchs = branchEngine.selectBranchChild(BRANCHCODE, branch.getBranchId(), REGIONCODE, "HQ");
                        for (Branch branchResult : branchs) {
                            Listitem item = new Listitem();
                            item.setLabel(branchResult.getBranchName());
                            item.setValue(branchResult.getBranchCode());
                            item.setParent(cmbBranch);
                      }
                    }
                }
            }
            if (cmbAffiliation.getSelectedItem().getValue().equals(AREACODE)) {
                // For an area, the affiliates of the selected id are listed directly as branches,
                // with no further child lookup.
                UUID branchId = UUID.fromString(cmbResult.getSelectedItem().getValue().toString());
                cmbBranch.getChildren().subList(1, cmbBranch.getChildren().size()).clear();
                try {
                    if (branchId != null) {
                        List<Branch> branchs = branchEngine.selectBranchForAffiliateById(branchId);
                        for (Branch branch : branchs) {
                            Listitem item = new Listitem();
                            item.setLabel(branch.getBranchName());
                            item.setValue(branch.getBranchCode());
                            item.setParent(cmbBranch);
                        }
                    }
                } catch (DraritorException e1) {
                    log.debug(e1.getMessage());
                    e1.printStackTrace();
                }
            }
        } else {
            cmbBranch.getChildren().subList(1, cmbBranch.getChildren().size()).clear();
            cmbSales.getChildren().subList(1, cmbSales.getChildren().size()).clear();
        }
    }
    
    /**
     * On every affiliation path, the selected branch code is turned back into a Branch with
     * searchBranchByCode, and that branch's sales people are listed with sales codes as values;
     * index 0 does nothing.
     */
    public void onSelect$cmbBranch(Event e) throws DraritorException { 
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
        if (cmbBranch.getSelectedIndex() > 0) {
            if (cmbAffiliation.getSelectedItem().getValue().equals(REGIONCODE)) { 
                String codee = cmbBranch.getSelectedItem().getValue().toString();
                Branch branchh = branchEngine.searchBranchByCode(codee);
                // The region path refetches the affiliates of the selected result and fills sales
                // only when that list is non-null; the list's contents are not used.
                UUID branchId = UUID.fromString(cmbResult.getSelectedItem().getValue().toString());
                List<Branch> listBranch = branchEngine.selectBranchForAffiliateById(branchId);
                if (listBranch != null) {
                    cmbSales.getChildren().subList(1, cmbSales.getChildren().size()).clear();
                    List<Sales> saless = engineRef.selectSalesByBranchId(branchh.getBranchId());
                    for (Sales sales : saless) {
                        Listitem item = new Listitem();
                        item.setLabel(sales.getSalesName());
                        item.setValue(sales.getSalesCode());
                        item.setParent(cmbSales);
                        log.info("[sales if select region] "+item.getValue());
                     }
                 }
            }
            if (cmbAffiliation.getSelectedItem().getValue().equals(AREACODE)) { 
                String code = cmbBranch.getSelectedItem().getValue().toString();
                Branch branch = branchEngine.searchBranchByCode(code);
                cmbSales.getChildren().subList(1, cmbSales.getChildren().size()).clear();
                try {                
                    // A code with no matching branch leaves cmbSales cleared down to its first
                    // entry.
                    if (branch != null) {
                        List<Sales> saless = engineRef.selectSalesByBranchId(branch.getBranchId());
                        for (Sales sales : saless) {
                            Listitem item = new Listitem();
                            item.setLabel(sales.getSalesName());
                            item.setValue(sales.getSalesCode());
                            item.setParent(cmbSales);
                            log.info("[sales if select area] "+item.getValue());
                            }
                        }
                } catch (DraritorException e1) {
                    log.debug(e1.getMessage());
                    e1.printStackTrace();
                }
            }
            // The National path repeats the area steps, because cmbBranch also holds branch codes
            // there.
            if (cmbAffiliation.getSelectedItem().getValue().equals(BRANCHCODE)) {
                String code = cmbBranch.getSelectedItem().getValue().toString();
                Branch branch = branchEngine.searchBranchByCode(code);
                cmbSales.getChildren().subList(1, cmbSales.getChildren().size()).clear();
                try {
                    if (branch != null) {
                        List<Sales> saless = engineRef.selectSalesByBranchId(branch.getBranchId());
                        for (Sales sales : saless) {
                            Listitem item = new Listitem();
                            item.setLabel(sales.getSalesName());
                            item.setValue(sales.getSalesCode());
                            item.setParent(cmbSales);
                            log.info("[sales if select area] "+item.getValue());
                        }
                    }
                } catch (DraritorException e1) {
                    log.debug(e1.getMessage());
                    e1.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Does anything only for the National choice; the branches found under BRANCHCODE get their
     * codes as values, matching what the region and area paths put in cmbBranch.
     */
    private void loadBranchCode() throws DraritorException {
        if (cmbAffiliation.getSelectedItem().getValue().equals(BRANCHCODE)) {
            String affiliation = cmbAffiliation.getSelectedItem().getValue().toString();
            BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
            List<Branch> branchs = branchEngine.selectBranchByLookupCode(affiliation);
            for (Branch branch : branchs) {
                Listitem listitem = new Listitem();
                listitem.setLabel(branch.getBranchName());
                listitem.setValue(branch.getBranchCode());
                listitem.setParent(cmbBranch);
            }   
        }
    }
    
    /**
     * Fills cmbSales with every sales person from ReferenceLookupEngine, not limited to one
     * branch, with sales codes as values.
     */
    private void loadSalesCode() throws DraritorException {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<Sales> salesList = engineRef.getListSales();
        for (Sales sales : salesList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(sales.getSalesName());
            listitem.setValue(sales.getSalesCode());
            listitem.setParent(cmbSales);
           
        }
    }

    /**
     * Checks only that the end is not before the start, and always hides errMaxDate on success;
     * with either date empty it returns null without touching either label.
     */
    public String getReportName() {
        if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null) {
            if (dtDateTo.getValue().before(dtDateFrom.getValue())) {
                errInvalidDate.setVisible(true);
                errMaxDate.setVisible(false);
            } else {
                errInvalidDate.setVisible(false);
                errMaxDate.setVisible(false);
                return ResourceHelper.getUtResource("report.ut_branch_performance");
            }
        }
        return null;
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();

        if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null) {
            // Both values are codes, the branch code from cmbBranch and the sales code from
            // cmbSales; a list with nothing selected adds no key.
            if (ComponentValidation.isSelected(cmbBranch)) {
                param.put("branchCode", cmbBranch.getSelectedItem().getValue());
            }
            if (ComponentValidation.isSelected(cmbSales)) {
                param.put("salesCode", cmbSales.getSelectedItem().getValue());
            }
            
            param.put("p_dateformat", FormatterUtil.getDateFormat());
            // Dates are sent as strings in the sdf pattern, while p_dateformat carries the display
            // format alongside them.
            param.put("dateFrom", sdf.format(dtDateFrom.getValue()));
            param.put("dateTo", sdf.format(dtDateTo.getValue()));
        }

        return param;
    }
}
