/*
 * Collects the inputs for an asset transfer report: a transfer date that defaults to today, plus
 * optional from and to investment account numbers filled in through a search popup. Each account
 * button stores which side is being picked in invType, then opens the search with this composer as
 * "caller". doAfterSelectInvAcctNo later reads invType to choose which textbox gets the selected
 * number, so a button click must come before that callback. The report name and parameters are
 * produced only while a date is set.
 */
package draritor.avantrade.order.web.report.assettransfer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.order.model.constant.AssetTransferInvType;
import draritor.avantrade.order.web.controller.assettransfer.SearchInvestmentAccountCallerInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class AssetTransferReportComposer extends CommonReportComposer implements SearchInvestmentAccountCallerInterface{
    
	private Window winOrderAssetTransferReport;
	private static final long serialVersionUID = 1L;
    private DateboxRefined dtbTransferDate;
    private Textbox txtInvestmentAccountFrom;
    private Textbox txtInvestmentAccountTo;
    /**
     * Set by the two button handlers before the search opens; while still null, a selection falls
     * to the else branch and fills the TO textbox.
     */
    private AssetTransferInvType invType;
    
    /**
     * Fixed hyphenated year-month-day pattern used only for p_transfer_date, separate from the
     * display format; being an instance field, it is not shared between composers.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        dtbTransferDate.setFormat(FormatterUtil.getDateFormat());
        // Defaults the date to today, passed through DateUtil.getDateOnly, so the report can run
        // without the user touching the datebox.
        dtbTransferDate.setValue(DateUtil.getDateOnly(new Date()));
    }

    /**
     * Returns null when the datebox is cleared, so no report name exists without a transfer date.
     */
    public String getReportName() {
        if (dtbTransferDate.getValue() != null) {
            return ResourceHelper.getOrderResource("report.order_asset_transfer");
        }
        return null;
    }
    
    public void onClick$btnInvestmentAccountFrom(Event e) {
        invType = AssetTransferInvType.FROM;
        openInvestmentAccount();
    }
    
    public void onClick$btnInvestmentAccountTo(Event e) {
        invType = AssetTransferInvType.TO;
        openInvestmentAccount();
    }
    
    /**
     * The search gets a fresh, empty InvestmentAccountExt as criteria, and the "caller" entry is
     * how it can reach doAfterSelectInvAcctNo on this composer.
     */
    private void openInvestmentAccount() {
        Map<String, Object> args = new HashMap<String, Object>();
        InvestmentAccountExt inv = new InvestmentAccountExt();               
        args.put("caller", this);
        Search.searchAllInvestmentAccountOrder(winOrderAssetTransferReport, args, inv);
    }
    
    @Override
    public Map<String, Object> getReportParameter() {
        // Stays empty when no date is set; the account values may be empty strings, and
        // p_dateformat carries the display pattern while p_transfer_date is always in sdf's fixed
        // pattern.
        Map<String, Object> param = new HashMap<String, Object>();
        if (dtbTransferDate.getValue() != null) {
            param.put("p_invAccountfrom", txtInvestmentAccountFrom.getValue());
            param.put("p_invAccountto", txtInvestmentAccountTo.getValue());
            param.put("p_transfer_date", sdf.format(dtbTransferDate.getValue()));
            param.put("p_dateformat", FormatterUtil.getDateFormat());
            param.put("p_printby", SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        }
        return param;
    }

    @Override
    public void doAfterSelectInvAcctNo(InvestmentAccountExt inv)
    		throws DraritorException {
    	// A null or empty account number leaves both textboxes unchanged.
    	if(inv.getInvAccountNo() != null && !inv.getInvAccountNo().equals("")){
    		if(invType == AssetTransferInvType.FROM){
    			txtInvestmentAccountFrom.setValue(inv.getInvAccountNo());
    		}else{
    			txtInvestmentAccountTo.setValue(inv.getInvAccountNo());
    		}
    	}    	
    }

}
