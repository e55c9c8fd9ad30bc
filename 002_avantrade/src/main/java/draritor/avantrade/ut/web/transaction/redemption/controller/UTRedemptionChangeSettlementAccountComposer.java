/*
 * Lets the user pick a different settlement account for a redemption and passes the choice back to
 * the opener. On compose it reads the investment account, customer, currency and
 * ncbsAccountInfoMap from the window arguments and fetches that customer's settlement accounts. It
 * keeps only those whose entry in the map has an active status and is not joint, then binds them
 * to the grid through a renderer that adds one radio and a running number per row. Add copies the
 * selected row into the caller's object, calls the caller back and closes the window; cancel only
 * closes it.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.NcbsAccountInfo;
import draritor.avantrade.foundation.model.domain.SettlementAccountExt;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTRedemptionChangeSettlementAccountComposer extends CommonComposer {

    private static final long serialVersionUID = -7573729755092028347L;

    private static final Logger logger = LogManager
        .getLogger(UTRedemptionChangeSettlementAccountComposer.class);

    // Main Component
    private Window winChangeAccountSettlement;
    private Radiogroup rgrSelect;

    /**
     * Next row number to show; rendering reads it and then increments it.
     */
    private int indexSearch;
    private Paging paging;
    private int offset;
    private int limit;
    private int countProduct;
    protected Div divSearchResult;
    protected ListModelList modelList;
    protected Grid gridSearchResult;
    /**
     * Account details keyed by settlement account number; doAfterCompose replaces it with the map
     * from the window arguments.
     */
    private Map<String,NcbsAccountInfo> ncbsAccountInfoMap = new HashMap();
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        
        // Fetches the reference lookup engine from the Spring application context by bean name.
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        
        UUID invAccountId = (UUID) arg.get("invAccountID");
        UUID customerId = (UUID) arg.get("customerID");
        String currencyCode = (String) arg.get("currencyCode");
        this.ncbsAccountInfoMap = (Map<String,NcbsAccountInfo>) arg.get("ncbsAccountInfoMap");

        List<SettlementAccountExt> accountExts = refEngine.getSettlementAccountById
            (customerId, invAccountId, currencyCode);
        List<SettlementAccountExt> validAccountExts = new ArrayList<>();
        
        // The lookup value is a comma-separated list of active statuses, so "X, Y" becomes the
        // trimmed entries "X" and "Y".
        LookupDetail lookupDetail = refEngine.getLookupByCode("STL_REDM_ACCT_STATUS_ACTIVE");
        logger.info("STL_REDM_ACCT_STATUS_ACTIVE: {}", lookupDetail);
        List<String> accountStatusActives = new ArrayList<>();
        Arrays.asList(lookupDetail.getLookupValue().split(",")).stream().forEach(acctStatus -> accountStatusActives.add(acctStatus.trim()));
        // listIterator(i).next() returns the element at index i, so each pass reads
        // accountExts.get(i).
        for (int i = 0 ; i < accountExts.size(); i++) {
            logger.debug("[accountExts] = " + accountExts.listIterator(i).next().getHolderName());
            NcbsAccountInfo ncbsAccountInfo = ncbsAccountInfoMap.get(accountExts.listIterator(i).next().getStlAccountNo());
            // Accounts with no entry in the map are dropped and never shown.
            if (ncbsAccountInfo != null) {
                logger.info("redemption: ncbsAccountInfo: " + ncbsAccountInfo.getAccountNo());
                boolean isValidAccount = accountStatusActives.contains(ncbsAccountInfo.getAccountStatus());
                // Keeps an account only if its status is in the active list and it is not a joint
                // account.
                if (isValidAccount && Boolean.TRUE.equals(!ncbsAccountInfo.isAccountJoin())) {
                    logger.info("redemption: account valid: " + ncbsAccountInfo.getAccountStatus());
                    validAccountExts.add(accountExts.listIterator(i).next());
                }
            }
        }
        // Row order in the grid follows this model, so a radio's index in rgrSelect matches the
        // model index used by the add handler.
        this.modelList = new ListModelList(validAccountExts);
        this.gridSearchResult.setModel(modelList);
        this.gridSearchResult.setRowRenderer(createGridRowRenderer());
        this.divSearchResult.setVisible(true);
        // Page size comes from the record-per-page system parameter.
        this.limit = getRecordSize();
        this.indexSearch = 1;
        this.offset = 0;

    }
    
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -6042871725506728083L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (SettlementAccountExt) data);
            }

            // Cells are added in column order: radio, row number, investment account number,
            // holder name, then the account number.
            private void renderDataRow(Row row, SettlementAccountExt settlementAccount) {
                Radio radio = new Radio();
                // The radio value holds the investment account id, not the settlement account
                // number.
                radio.setValue(settlementAccount.getInvAccountId().toString());
                radio.setParent(row);
                new Label(indexSearch++ + "").setParent(row);
                new Label(settlementAccount.getInvAccountNo()).setParent(row);
                new Label(settlementAccount.getHolderName()).setParent(row);
                // Shows the MCA account number when one is set, otherwise the settlement account
                // number.
                if (settlementAccount.getMcaAcctNo() != null) {
                    logger.info("MCA Account No: " + settlementAccount.getMcaAcctNo());
                    new Label(settlementAccount.getMcaAcctNo()).setParent(row);
                }else{
                    new Label(settlementAccount.getStlAccountNo()).setParent(row);
                }
            }
        };
    }
    
    /**
     * Returns the record-per-page system parameter as an int, and falls back to 10 if the lookup
     * throws a DraritorException, which is logged.
     */
    private int getRecordSize() {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        int size = 10;
        try {
            SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
        return size;
    }

    /**
     * The caller and the "object" to update are both passed in the window arguments by the opener.
     */
    public void onClick$btnResultAdd(Event e) throws DraritorException {
    	UTRedemptionSettlementAccSearchCallerInterface caller = (UTRedemptionSettlementAccSearchCallerInterface) arg.get("caller");
    	if (this.rgrSelect.getSelectedIndex() != -1) {
            SettlementAccountExt accountExt = (SettlementAccountExt) arg.get("object");
            // The selected index points straight into modelList because each grid row renders one
            // model entry in order.
            SettlementAccountExt accountExtData = (SettlementAccountExt) this.modelList.get(this.rgrSelect.getSelectedIndex());
            // Copies every matching property from the chosen account onto the caller's object, so
            // the opener sees the change in its own instance.
            BeanUtils.copyProperties(accountExtData, accountExt);
            
            // The caller is optional; without one the copy still happens and the window just
            // closes.
            if (caller != null) {
            	caller.doAfterSelectSettlementAccount(accountExt);
            }
            winChangeAccountSettlement.onClose();
    	}else{
    		winChangeAccountSettlement.onClose();
    	}
    }
    
    public void onClick$btnCancel(Event e) {
        winChangeAccountSettlement.onClose();
    }
}
