/*
 * Presents a product edit that is waiting for approval next to the product's previous values, and
 * lets the approver approve or reject it. On composition it fills the fee structure, distribution
 * branch, cut-off, disbursement and region, area and branch quota grids for both the new and the
 * old data passed in arg. When the application type is custodian it also fills the cash account
 * grids. It reads the application type from a system parameter and then makes each "Old" label or
 * checkbox visible only where its value differs from the new one. The Approve and Reject buttons
 * open a confirmation dialog whose map carries an Action entry, and confirmDialogDoYes then calls
 * the product engine with the AVMApplicationData taken from arg. Finally it navigates to a common
 * notification page that shows the result message.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.DomainManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Approval Edit Detail Composer for Product Approval Page.
 * <p/>
 * Used during the approval process of Product Edit Transactions.
 *
 */
public class UTProductApprovalEditDetailComposer extends CommonComposer {

    private static final long serialVersionUID = 1L;

    /**
     * Used by initAppType and by the fee structure popups to log exceptions that are caught and
     * not rethrown.
     */
    private static final Logger logger = LogManager.getLogger(UTProductApprovalEditDetailComposer.class);

    /**
     * Root window of this page. Its parent is cast to the approval main window in doAfterCompose.
     * It is also the window that backTo and navigateTo leave when control moves away from this
     * page.
     */
    private Window winUTProductApprovalEditDetail;
    /**
     * Set in doAfterCompose from the window's parent. It supplies the summary window for the Back
     * button and the zul passed to the notification page after approve or reject.
     */
    private AbstractMainWindowApproval parent;

    /**
     * Holds the new value of a field. It is compared with the matching Old label in
     * doAfterCompose, and the Old label is made visible only when the two texts differ.
     */
    private Label lblProductNameConfirm;

    /**
     * Each label without the Old suffix holds a new value, and the one with the Old suffix holds
     * the previous value of the same field. doAfterCompose reads both with getValue and sets the
     * Old label visible only when they are not equal.
     */
    private Label lblProductNameConfirmOld;
    private Label lblProductTypeConfirm;
    private Label lblProductTypeConfirmOld;
    private Label lblInvestmentManagerConfirm;
    private Label lblInvestmentManagerConfirmOld;
    private Label lblClassificationConfirm;
    private Label lblClassificationConfirmOld;
    private Label lblCurrencyConfirm;
    private Label lblCurrencyConfirmOld;
    private Label lblCustodyBankConfirm;
    private Label lblCustodyBankConfirmOld;
    private Label lblIsinCodeConfirm;
    private Label lblIsinCodeConfirmOld;
    private Label lblBloombergCodeConfirm;
    private Label lblBloombergCodeConfirmOld;
    private Label lblUTCategoryConfirm;
    private Label lblUTCategoryConfirmOld;

    private Label lblIssuerProductCodeConfirm;
    private Label lblIssuerProductCodeConfirmOld;
    private Label lblSecuritiesCommisionCodeConfirm;
    private Label lblSecuritiesCommisionCodeConfirmOld;
    private Label lblExternalCodeConfirm;
    private Label lblExternalCodeConfirmOld;

    private Label lblInvestmentCategoryConfirm;
    private Label lblInvestmentCategoryConfirmOld;
    private Label lblSettlementPeriodConfirm;
    private Label lblSettlementPeriodConfirmOld;
    private Label lblDevidendReinvestedConfirm;
    private Label lblDevidendReinvestedConfirmOld;
    private Label lblLaunchDateConfirm;
    private Label lblLaunchDateConfirmOld;
    private Label lblTaxAppliedConfirm;
    private Label lblTaxAppliedConfirmOld;
    private Label lblTaxRateConfirm;
    private Label lblTaxRateConfirmOld;

    private Label lblStandingInstructionConfirm;
    private Label lblStandingInstructionConfirmOld;

    private Label lblProductInformationActiveConfirm;
    private Label lblProductInformationActiveConfirmOld;
    private Label lblProductInformationCbestInterfaceConfirm;
    private Label lblProductInformationCbestInterfaceConfirmOld;
    /**
     * Paired with lblProductInformationDSCOld in the same way as the Confirm and ConfirmOld
     * labels, although it has no Confirm in its name.
     */
    private Label lblProductInformationDSC;
    private Label lblProductInformationDSCOld;
    private Label lblTradingNAVConfirm;
    private Label lblTradingNAVConfirmOld;

    private Label lblOfferingPeriodConfirm;
    private Label lblOfferingPeriodConfirmOld;
    private Label lblStartOfferingPeriodConfirm;
    private Label lblStartOfferingPeriodConfirmOld;
    private Label lblEndOfferingPeriodConfirm;
    private Label lblEndOfferingPeriodConfirmOld;
    private Label lblIssueDateConfirm;
    private Label lblIssueDateConfirmOld;
    private Label lblMaturityDateConfirm;
    private Label lblMaturityDateConfirmOld;
    /**
     * Compared after StringUtil.nullStr on both sides, like the ISIN, Bloomberg and date labels,
     * and unlike most of the amount labels nearby.
     */
    private Label lblEmployeeMinimumsubscription;
    private Label lblEmployeeMinimumsubscriptionOld;

    private Label lblMinimumSubscriptionAmountConfirm;
    private Label lblMinimumSubscriptionAmountConfirmOld;
    private Label lblMaximumSubscriptionAmountConfirm;
    private Label lblMaximumSubscriptionAmountConfirmOld;
    private Label lblMinimumRspSubscriptionAmountConfirm;
    private Label lblMinimumRspSubscriptionAmountConfirmOld;
    private Label lblMaximumRspSubscriptionAmountConfirm;
    private Label lblMaximumRspSubscriptionAmountConfirmOld;

    private Label lblMinimumSubscriptionTopupConfirm;
    private Label lblMinimumSubscriptionTopupConfirmOld;
    private Label lblMaximumSubscriptionTopupConfirm;
    private Label lblMaximumSubscriptionTopupConfirmOld;

    private Label lblMinimumRedemptionUnitConfirm;
    private Label lblMinimumRedemptionUnitConfirmOld;
    private Label lblMinimumRedemptionAmountConfirm;
    private Label lblMinimumRedemptionAmountConfirmOld;
    private Label lblMaximumRedemptionUnitConfirm;
    private Label lblMaximumRedemptionUnitConfirmOld;
    private Label lblMaximumRedemptionAmountConfirm;
    private Label lblMaximumRedemptionAmountConfirmOld;

    private Label lblMinimumSwitchingUnitConfirm;
    private Label lblMinimumSwitchingUnitConfirmOld;
    private Label lblMinimumSwitchingAmountConfirm;
    private Label lblMinimumSwitchingAmountConfirmOld;
    private Label lblMaximumSwitchingUnitConfirm;
    private Label lblMaximumSwitchingUnitConfirmOld;
    private Label lblMaximumSwitchingAmountConfirm;
    private Label lblMaximumSwitchingAmountConfirmOld;

    private Label lblMinimumInvestorConfirm;
    private Label lblMinimumInvestorConfirmOld;
    private Label lblMaximumInvestorConfirm;
    private Label lblMaximumInvestorConfirmOld;

    private Label lblInitialNAVConfirm;
    private Label lblInitialNAVConfirmOld;

    private Label lblPricingTypeConfirm;
    private Label lblPricingTypeConfirmOld;

    private Label lblFixedNAVValueConfirm;
    private Label lblFixedNAVValueConfirmOld;

    private Label lblMaximumUnitConfirm;
    private Label lblMaximumUnitConfirmOld;

    private Label lblMaximumUnitPercentageConfirm;
    private Label lblMaximumUnitPercentageConfirmOld;

    private Label lblQuotaUnitConfirm;
    private Label lblQuotaUnitConfirmOld;
    private Label lblQuotaAmountConfirm;
    private Label lblQuotaAmountConfirmOld;

    private Label lblRedemptionMaxLimitPercentageConfirm;
    private Label lblRedemptionMaxLimitPercentageConfirmOld;

    private Label lblMaxNumberOfSubscriptionWithinAYearConfirm;
    private Label lblMaxNumberOfSubscriptionWithinAYearConfirmOld;
    private Label lblMaxNumberOfRedemptionWithinAYearConfirm;
    private Label lblMaxNumberOfRedemptionWithinAYearConfirmOld;
    private Label lblMaxNumberOfSwitchingWithinAYearConfirm;
    private Label lblMaxNumberOfSwitchingWithinAYearConfirmOld;

    /**
     * Each checkbox is ticked from the matching Boolean in arg (checkAumSubs, checkAumRed and so
     * on) rather than from its own value, so the page content decides only the layout.
     */
    private Checkbox chkDailyAumComponentSubscriptionConfirm;
    private Checkbox chkDailyAumComponentRedemptionConfirm;
    private Checkbox chkDailyAumComponentSwitchingConfirm;
    private Checkbox chkDailyAumComponentBroughtForwardConfirm;
    private Checkbox chkDailyAumComponentDevidenConfirm;
    private Checkbox chkDailyAumComponentAccruedConfirm;

    /**
     * These three checkboxes and their Old partners are set from checkAllowSubs, checkAllowRed and
     * checkAllowSwitch and their old counterparts in arg.
     */
    private Checkbox chkTransactionAllowedSubscriptionConfirm;
    private Checkbox chkTransactionAllowedRedemptionConfirm;
    private Checkbox chkTransactionAllowedSwitchingConfirm;
    /**
     * The Old checkboxes are shown as a whole group. If any one flag in a group changed, every Old
     * checkbox of that group is made visible, not just the one that changed.
     */
    private Checkbox chkDailyAumComponentSubscriptionConfirmOld;
    private Checkbox chkDailyAumComponentRedemptionConfirmOld;
    private Checkbox chkDailyAumComponentSwitchingConfirmOld;
    private Checkbox chkDailyAumComponentBroughtForwardConfirmOld;
    private Checkbox chkDailyAumComponentDevidenConfirmOld;
    private Checkbox chkDailyAumComponentAccruedConfirmOld;

    private Checkbox chkTransactionAllowedSubscriptionConfirmOld;
    private Checkbox chkTransactionAllowedRedemptionConfirmOld;
    private Checkbox chkTransactionAllowedSwitchingConfirmOld;

    /**
     * Visibility of lblRetryFlagOld is decided by comparing the BooleanStatus values retryFlag and
     * retryFlagOld from arg, not by its label text. lblMaxRetry is compared by text like the other
     * labels.
     */
    private Label lblRetryFlagOld;
    private Label lblMaxRetry;
    private Label lblMaxRetryOld;

    private Label lblCoolingOffPeriod;
    private Label lblCoolingOffPeriodOld;
    /**
     * Made visible together with lblCoolingOffPeriodOld, so the old period is shown with its unit
     * label.
     */
    private Label lblDay;
    private Label lblCoolingOffPrice;
    private Label lblCoolingOffPriceOld;
    private Label lblRefundSubsFee;
    private Label lblRefundSubsFeeOld;
    private Label lblRefundTaxFee;
    private Label lblRefundTaxFeeOld;

    private Label lblAllowMinimumSwitchingin;
    private Label lblAllowMinimumSwitchinginOld;

    private Label lblMinimumBalanceAfterRedemptionUnitConfirm;
    private Label lblMinimumBalanceAfterRedemptionUnitConfirmOld;

    private Label lblMinimumBalanceAfterSwitchingUnitConfirm;
    private Label lblMinimumBalanceAfterSwitchingUnitConfirmOld;
    private Label lblSubscriptionAccountNameConfirm;
    private Label lblSubscriptionAccountNameConfirmOld;
    private Label lblSubscriptionAccountNumberConfirm;
    private Label lblSubscriptionAccountNumberConfirmOld;
    private Label lblRedemptionAccountNameConfirm;
    private Label lblRedemptionAccountNameConfirmOld;
    private Label lblRedemptionAccountNumberConfirm;
    private Label lblRedemptionAccountNumberConfirmOld;
    private Label lblFeeAccountNameConfirm;
    private Label lblFeeAccountNameConfirmOld;
    private Label lblFeeAccoutnNumberConfirm;
    private Label lblFeeAccoutnNumberConfirmOld;

    /**
     * The temporary saving and fund cash account pairs are compared only when the application type
     * is selling agent.
     */
    private Label lblTempSavingAccountName;
    private Label lblTempSavingAccountNameOld;
    private Label lblTempSavingAccountNumber;
    private Label lblTempSavingAccountNumberOld;
    private Label lblFundCashAccountName;
    private Label lblFundCashAccountNameOld;
    private Label lblFundCashAccountNumber;
    private Label lblFundCashAccountNumberOld;

    private Label lblPricingRoundingConfirm;
    private Label lblPricingRoundingConfirmOld;

    private Label lblPricingDecimalConfirm;
    private Label lblPricingDecimalConfirmOld;

    private Label lblNAVToleranceCheckConfirm;
    private Label lblNAVToleranceCheckConfirmOld;

    private Label lblUnitRoundingConfirm;
    private Label lblUnitsDecimalConfirm;
    private Label lblAmountRoundingConfirm;
    private Label lblAmountDecimalConfirm;
    private Label lblUnitRoundingConfirmOld;
    private Label lblUnitsDecimalConfirmOld;
    private Label lblAmountRoundingConfirmOld;
    private Label lblAmountDecimalConfirmOld;

    private Label lblDelimiterConfirm;
    private Label lblDelimiterConfirmOld;

    private Label lblInstitutionFlagConfirm;
    private Label lblInstitutionFlagConfirmOld;

    private Label lblHasHeaderConfirm;
    private Label lblHasHeaderConfirmOld;
    private Label lblExtensionConfirm;
    private Label lblExtensionConfirmOld;

    private Label lblDailyCutOffTimeConfirm;
    private Label lblDailyCutOffTimeConfirmOld;

    /**
     * Its text is not compared as given. doAfterCompose sets it from the sorted customerSegment
     * list in arg, and it fills lblCustomerSegmentConfirmOld only when the segment sets differ.
     */
    private Label lblCustomerSegment;
    private Label lblCustomerSegmentConfirmOld;

    /**
     * Risk profile pair. lblOldRiskProfile is shown when its text differs from lblRiskProfile.
     */
    private Label lblRiskProfile;
    private Label lblOldRiskProfile;

    /**
     * Reject goes ahead only when this note is not empty. The note text is passed to
     * ProductEngine.rejectProduct, and errRejectionNoteEmpty is handed to ComponentValidation with
     * it.
     */
    private Textbox txtRejectionNote;
    private Label errRejectionNoteEmpty;

    /**
     * Each Grid and Grid Old pair is bound to its own ListModelList. The branch, cut-off,
     * disbursement and fee model fields are assigned inside their list methods.
     */
    private Grid gridBranch;
    private Grid gridBranchOld;
    private ListModelList modelListBranch;
    private ListModelList modelListBranchOld;

    private Grid gridCutOffRedemption;
    private Grid gridCutOffRedemptionOld;
    private ListModelList modelListCutOffRed;
    private ListModelList modelListCutOffRedOld;

    private Grid gridDisbursement;
    private Grid gridDisbursementOld;
    private ListModelList modelListDisbursement;
    private ListModelList modelListDisbursementOld;

    /**
     * The quota model fields are passed into quotaList together with their grids.
     */
    private Grid gridRegionQuota;
    private Grid gridRegionQuotaOld;
    private ListModelList modelListRegionQuota;
    private ListModelList modelListRegionQuotaOld;

    private Grid gridAreaQuota;
    private Grid gridAreaQuotaOld;
    private ListModelList modelListAreaQuota;
    private ListModelList modelListAreaQuotaOld;

    private Grid gridBranchQuota;
    private Grid gridBranchQuotaOld;
    private ListModelList modelListBranchQuota;
    private ListModelList modelListBranchQuotaOld;

    private Grid gridFeeStructure;
    private Grid gridFeeStructureOld;
    private ListModelList modelListFeeStructure;
    private ListModelList modelListFeeStructureOld;

    /**
     * Spring bean name used to look up the ProductEngine in confirmDialogDoYes.
     */
    private static final String ENGINE_ID = "utProductEngine";
    /**
     * Key under which the caller puts the AVMApplicationData in arg. Without it, approve and
     * reject do nothing.
     */
    private static final String AVM_DATA = "AVMData";
    /**
     * Inserted into the success and error messages after approve or reject, together with the
     * productName argument.
     */
    private static final String MODULE_NAME = "Product";
    /**
     * Key in the confirmation dialog map. The value Approve or Reject tells confirmDialogDoYes
     * which branch to run.
     */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    /**
     * Incremented once for each cash account row rendered, in the new grid and the old grid
     * respectively.
     */
    private int indexSetTable;
    private int indexSetTableOld;

    /**
     * Null until initAppType runs. It stays null if the system parameter cannot be read or parsed.
     */
    private Short appType;

    /**
     * Shown only for the custodian application type, while divSettlement is shown only for the
     * selling agent type.
     */
    private Div divCashAccount;
    private Grid gridCashAccount;
    private Grid gridCashAccountOld;

    private Div divSettlement;

    /**
     * Will be executed after the composition of this composer is completed
     */

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Runs the base composition first, because every step below reads wired components and the
        // arg map.
        super.doAfterCompose(comp);
        // Registers this window with the parent approval window so that the parent can reach the
        // edit detail page.
        parent = (MainWinUTProductApproval) winUTProductApprovalEditDetail.getParent();
        parent.setWinEditDetail(winUTProductApprovalEditDetail);

        /** Start of Fee **/
        feeStructureList();
        // The new and old lists use different fee renderers, and their View links open different
        // popup pages.
        oldFeeStructureList();
        /** End of Fee **/

        /** Start of Distribution **/
        distributionList();
        // The distribution grids are bound only when the first entry has a branch id.
        oldDistributionList();
        /** End of Distribution **/

        /** Start of Cut Off **/
        cutOffList();
        // The cut-off grids are bound even when their lists are empty.
        oldCutOffList();
        /** End of Cut Off **/

        /** Start of Disbursement **/
        disbursementList();
        // Disbursement entries are CutOff objects read from their own argument keys and drawn with
        // a three-column renderer.
        oldDisbursementList();
        /** End of Disbursement **/

        quotaList((List<ProductQuota>) arg.get("listRegionQuota"), modelListRegionQuota, gridRegionQuota, createGridRegionQuotaRowRenderer());
        // A missing quota list hides its grid instead of binding it. A new renderer instance is
        // created for each grid.
        quotaList((List<ProductQuota>) arg.get("listAreaQuota"), modelListAreaQuota, gridAreaQuota, createGridAreaQuotaRowRenderer());
        quotaList((List<ProductQuota>) arg.get("listBranchQuota"), modelListBranchQuota, gridBranchQuota, createGridBranchQuotaRowRenderer());

        // The old quota grids reuse the same renderer factories as the new ones, so old and new
        // rows have the same columns.
        quotaList((List<ProductQuota>) arg.get("oldListRegionQuota"), modelListRegionQuotaOld, gridRegionQuotaOld, createGridRegionQuotaRowRenderer());
        quotaList((List<ProductQuota>) arg.get("oldListAreaQuota"), modelListAreaQuotaOld, gridAreaQuotaOld, createGridAreaQuotaRowRenderer());
        quotaList((List<ProductQuota>) arg.get("oldListBranchQuota"), modelListBranchQuotaOld, gridBranchQuotaOld, createGridBranchQuotaRowRenderer());

        // Must run before setSettlementPricing and before the appType.shortValue() checks below,
        // which unbox appType.
        initAppType();

        setSettlementPricing();
        // Only the custodian type fills the cash account grids. The other types leave them without
        // a model.
        if(appType.shortValue() == ApplicationType.CUSTODIAN.getCode()){
            cashAccountList();
        }

        /* Start of Check Difference Confirm with Old */
        //check item setup
        if (!lblProductNameConfirm.getValue().equals(lblProductNameConfirmOld.getValue()))
            lblProductNameConfirmOld.setVisible(true);

        // The plain equals checks call equals on the new label's value directly, so those values
        // must not be null. The old side may be null, in which case the check counts as a change.
        if (!lblProductTypeConfirm.getValue().equals(lblProductTypeConfirmOld.getValue()))
            lblProductTypeConfirmOld.setVisible(true);

        if (!lblInvestmentManagerConfirm.getValue().equals(lblInvestmentManagerConfirmOld.getValue()))
            lblInvestmentManagerConfirmOld.setVisible(true);

        if (!lblClassificationConfirm.getValue().equals(lblClassificationConfirmOld.getValue()))
            lblClassificationConfirmOld.setVisible(true);

        if (!lblCurrencyConfirm.getValue().equals(lblCurrencyConfirmOld.getValue()))
            lblCurrencyConfirmOld.setVisible(true);

        if (!lblCustodyBankConfirm.getValue().equals(lblCustodyBankConfirmOld.getValue()))
            lblCustodyBankConfirmOld.setVisible(true);

        // These fields pass through StringUtil.nullStr on both sides before being compared.
        if (!StringUtil.nullStr(lblIsinCodeConfirm.getValue()).equals(StringUtil.nullStr(lblIsinCodeConfirmOld.getValue())))
            lblIsinCodeConfirmOld.setVisible(true);

        if (!StringUtil.nullStr(lblBloombergCodeConfirm.getValue()).equals(StringUtil.nullStr(lblBloombergCodeConfirmOld.getValue())))
            lblBloombergCodeConfirmOld.setVisible(true);

        // Here only the old value passes through StringUtil.nullStr. The new value is read
        // directly.
        if (!lblUTCategoryConfirm.getValue().equals(StringUtil.nullStr(lblUTCategoryConfirmOld.getValue())))
            lblUTCategoryConfirmOld.setVisible(true);

        /* Customer Segment */
        List<String> cs = (List<String>) arg.get("customerSegment");
        // Both lists are dereferenced below, so the caller must supply customerSegment and
        // oldCustomerSegment.
        List<String> oldcs = (List<String>) arg.get("oldCustomerSegment");

        // Sorting fixes the order of the joined text. For example, [B, A] becomes "B, A" before
        // sorting and "A, B" after. The lists stored in arg are sorted in place.
        Collections.sort(cs);
        Collections.sort(oldcs);

        String[] scs = cs.toArray(new String[0]);
        String[] soldcs = oldcs.toArray(new String[0]);


        // The new segments are always written to the label. The old ones are written only when the
        // sets differ.
        lblCustomerSegment.setValue(StringUtils.join(scs, ", "));

        // Checks containment in both directions, which compares the two lists as sets. For
        // example, [A, B] and [B, A] count as equal, and so do [A, A, B] and [A, B], while [A] and
        // [A, B] count as different.
        if (!cs.containsAll(oldcs) || !oldcs.containsAll(cs)) {
            lblCustomerSegmentConfirmOld.setValue(StringUtils.join(soldcs, ", "));
            lblCustomerSegmentConfirmOld.setVisible(true);
        }

        // Product code fields, compared the same way after StringUtil.nullStr.
        if (!StringUtil.nullStr(lblIssuerProductCodeConfirm.getValue()).equals(StringUtil.nullStr(lblIssuerProductCodeConfirmOld.getValue())))
            lblIssuerProductCodeConfirmOld.setVisible(true);

        if (!StringUtil.nullStr(lblSecuritiesCommisionCodeConfirm.getValue()).equals(StringUtil.nullStr(lblSecuritiesCommisionCodeConfirmOld.getValue())))
            lblSecuritiesCommisionCodeConfirmOld.setVisible(true);

        // Only the new external code passes through StringUtil.nullStr. The old value is passed to
        // equals as it is.
        if (!StringUtil.nullStr(lblExternalCodeConfirm.getValue()).equals(lblExternalCodeConfirmOld.getValue()))
            lblExternalCodeConfirmOld.setVisible(true);

        if (!lblInvestmentCategoryConfirm.getValue().equals(lblInvestmentCategoryConfirmOld.getValue()))
            lblInvestmentCategoryConfirmOld.setVisible(true);

        if (!lblSettlementPeriodConfirm.getValue().equals(lblSettlementPeriodConfirmOld.getValue()))
            lblSettlementPeriodConfirmOld.setVisible(true);

        if (!lblDevidendReinvestedConfirm.getValue().equals(lblDevidendReinvestedConfirmOld.getValue()))
            lblDevidendReinvestedConfirmOld.setVisible(true);

        if (!lblLaunchDateConfirm.getValue().equals(lblLaunchDateConfirmOld.getValue()))
            lblLaunchDateConfirmOld.setVisible(true);

        if (!lblTaxAppliedConfirm.getValue().equals(lblTaxAppliedConfirmOld.getValue()))
            lblTaxAppliedConfirmOld.setVisible(true);

        // The risk profile labels use different names but follow the same show-on-difference rule.
        if (!lblRiskProfile.getValue().equals(lblOldRiskProfile.getValue()))
            lblOldRiskProfile.setVisible(true);

        if (!lblTaxRateConfirm.getValue().equals(lblTaxRateConfirmOld.getValue()))
            lblTaxRateConfirmOld.setVisible(true);

        if (!lblStandingInstructionConfirm.getValue().equals(lblStandingInstructionConfirmOld.getValue()))
            lblStandingInstructionConfirmOld.setVisible(true);

        if (!lblProductInformationActiveConfirm.getValue().equals(lblProductInformationActiveConfirmOld.getValue()))
            lblProductInformationActiveConfirmOld.setVisible(true);

        if (!lblProductInformationCbestInterfaceConfirm.getValue().equals(lblProductInformationCbestInterfaceConfirmOld.getValue()))
            lblProductInformationCbestInterfaceConfirmOld.setVisible(true);

        if (!lblProductInformationDSC.getValue().equals(lblProductInformationDSCOld.getValue()))
            lblProductInformationDSCOld.setVisible(true);

        if (!lblTradingNAVConfirm.getValue().equals(lblTradingNAVConfirmOld.getValue()))
            lblTradingNAVConfirmOld.setVisible(true);

        // Offering period fields. The start, end, issue and maturity dates below are compared
        // after StringUtil.nullStr on both sides.
        if (!lblOfferingPeriodConfirm.getValue().equals(lblOfferingPeriodConfirmOld.getValue()))
            lblOfferingPeriodConfirmOld.setVisible(true);

        if (!StringUtil.nullStr(lblStartOfferingPeriodConfirm.getValue()).equals(StringUtil.nullStr(lblStartOfferingPeriodConfirmOld.getValue())))
            lblStartOfferingPeriodConfirmOld.setVisible(true);

        if (!StringUtil.nullStr(lblEndOfferingPeriodConfirm.getValue()).equals(StringUtil.nullStr(lblEndOfferingPeriodConfirmOld.getValue())))
            lblEndOfferingPeriodConfirmOld.setVisible(true);

        if (!StringUtil.nullStr(lblIssueDateConfirm.getValue()).equals(StringUtil.nullStr(lblIssueDateConfirmOld.getValue())))
            lblIssueDateConfirmOld.setVisible(true);

        if (!StringUtil.nullStr(lblMaturityDateConfirm.getValue()).equals(StringUtil.nullStr(lblMaturityDateConfirmOld.getValue())))
            lblMaturityDateConfirmOld.setVisible(true);

        if (!StringUtil.nullStr(lblEmployeeMinimumsubscription.getValue()).equals(StringUtil.nullStr(lblEmployeeMinimumsubscriptionOld.getValue())))
            lblEmployeeMinimumsubscriptionOld.setVisible(true);

        // Subscription, top-up, redemption and switching limits are compared as formatted label
        // text. A change in formatting alone would also count as a difference.
        if (!lblMinimumSubscriptionAmountConfirm.getValue().equals(lblMinimumSubscriptionAmountConfirmOld.getValue()))
            lblMinimumSubscriptionAmountConfirmOld.setVisible(true);

        if (!lblMaximumSubscriptionAmountConfirm.getValue().equals(lblMaximumSubscriptionAmountConfirmOld.getValue()))
            lblMaximumSubscriptionAmountConfirmOld.setVisible(true);

        if (!lblMinimumRspSubscriptionAmountConfirm.getValue().equals(lblMinimumRspSubscriptionAmountConfirmOld.getValue()))
            lblMinimumRspSubscriptionAmountConfirmOld.setVisible(true);

        if (!lblMaximumRspSubscriptionAmountConfirm.getValue().equals(lblMaximumRspSubscriptionAmountConfirmOld.getValue()))
            lblMaximumRspSubscriptionAmountConfirmOld.setVisible(true);

        if (!lblMinimumSubscriptionTopupConfirm.getValue().equals(lblMinimumSubscriptionTopupConfirmOld.getValue()))
            lblMinimumSubscriptionTopupConfirmOld.setVisible(true);

        if (!lblMaximumSubscriptionTopupConfirm.getValue().equals(lblMaximumSubscriptionTopupConfirmOld.getValue()))
            lblMaximumSubscriptionTopupConfirmOld.setVisible(true);

        if (!lblMinimumRedemptionUnitConfirm.getValue().equals(lblMinimumRedemptionUnitConfirmOld.getValue()))
            lblMinimumRedemptionUnitConfirmOld.setVisible(true);

        if (!lblMinimumRedemptionAmountConfirm.getValue().equals(lblMinimumRedemptionAmountConfirmOld.getValue()))
            lblMinimumRedemptionAmountConfirmOld.setVisible(true);

        if (!lblMaximumRedemptionUnitConfirm.getValue().equals(lblMaximumRedemptionUnitConfirmOld.getValue()))
            lblMaximumRedemptionUnitConfirmOld.setVisible(true);

        if (!lblMaximumRedemptionAmountConfirm.getValue().equals(lblMaximumRedemptionAmountConfirmOld.getValue()))
            lblMaximumRedemptionAmountConfirmOld.setVisible(true);

        if (!lblMinimumSwitchingUnitConfirm.getValue().equals(lblMinimumSwitchingUnitConfirmOld.getValue()))
            lblMinimumSwitchingUnitConfirmOld.setVisible(true);

        if (!lblMinimumSwitchingAmountConfirm.getValue().equals(lblMinimumSwitchingAmountConfirmOld.getValue()))
            lblMinimumSwitchingAmountConfirmOld.setVisible(true);

        if (!lblMaximumSwitchingUnitConfirm.getValue().equals(lblMaximumSwitchingUnitConfirmOld.getValue()))
            lblMaximumSwitchingUnitConfirmOld.setVisible(true);

        if (!lblMaximumSwitchingAmountConfirm.getValue().equals(lblMaximumSwitchingAmountConfirmOld.getValue()))
            lblMaximumSwitchingAmountConfirmOld.setVisible(true);

        // Minimum balances after redemption and switching, followed by the investor limits, NAV
        // and quota settings, all compared by text.
        if (!lblMinimumBalanceAfterRedemptionUnitConfirm.getValue().equals(lblMinimumBalanceAfterRedemptionUnitConfirmOld.getValue()))
            lblMinimumBalanceAfterRedemptionUnitConfirmOld.setVisible(true);

        if (!lblMinimumBalanceAfterSwitchingUnitConfirm.getValue().equals(lblMinimumBalanceAfterSwitchingUnitConfirmOld.getValue()))
            lblMinimumBalanceAfterSwitchingUnitConfirmOld.setVisible(true);

        if (!lblMinimumInvestorConfirm.getValue().equals(lblMinimumInvestorConfirmOld.getValue()))
            lblMinimumInvestorConfirmOld.setVisible(true);

        if (!lblMaximumInvestorConfirm.getValue().equals(lblMaximumInvestorConfirmOld.getValue()))
            lblMaximumInvestorConfirmOld.setVisible(true);

        if (!lblInitialNAVConfirm.getValue().equals(lblInitialNAVConfirmOld.getValue()))
            lblInitialNAVConfirmOld.setVisible(true);

        if (!lblPricingTypeConfirm.getValue().equals(lblPricingTypeConfirmOld.getValue()))
            lblPricingTypeConfirmOld.setVisible(true);

        if (!lblFixedNAVValueConfirm.getValue().equals(lblFixedNAVValueConfirmOld.getValue()))
            lblFixedNAVValueConfirmOld.setVisible(true);

        if (!lblMaximumUnitPercentageConfirm.getValue().equals(lblMaximumUnitPercentageConfirmOld.getValue()))
            lblMaximumUnitPercentageConfirmOld.setVisible(true);

        if (!lblQuotaUnitConfirm.getValue().equals(lblQuotaUnitConfirmOld.getValue()))
            lblQuotaUnitConfirmOld.setVisible(true);

        if (!lblQuotaAmountConfirm.getValue().equals(lblQuotaAmountConfirmOld.getValue()))
            lblQuotaAmountConfirmOld.setVisible(true);

        if (!lblRedemptionMaxLimitPercentageConfirm.getValue().equals(lblRedemptionMaxLimitPercentageConfirmOld.getValue()))
            lblRedemptionMaxLimitPercentageConfirmOld.setVisible(true);

        if (!lblMaxNumberOfSubscriptionWithinAYearConfirm.getValue().equals(lblMaxNumberOfSubscriptionWithinAYearConfirmOld.getValue()))
            lblMaxNumberOfSubscriptionWithinAYearConfirmOld.setVisible(true);

        if (!lblMaxNumberOfRedemptionWithinAYearConfirm.getValue().equals(lblMaxNumberOfRedemptionWithinAYearConfirmOld.getValue()))
            lblMaxNumberOfRedemptionWithinAYearConfirmOld.setVisible(true);

        if (!lblMaxNumberOfSwitchingWithinAYearConfirm.getValue().equals(lblMaxNumberOfSwitchingWithinAYearConfirmOld.getValue()))
            lblMaxNumberOfSwitchingWithinAYearConfirmOld.setVisible(true);

        if (!lblMaximumUnitConfirm.getValue().equals(lblMaximumUnitConfirmOld.getValue()))
            lblMaximumUnitConfirmOld.setVisible(true);

        // Settlement account names and numbers are compared for every application type, although
        // setSettlementPricing shows their section only for selling agent.
        if (!lblSubscriptionAccountNameConfirm.getValue().equals(lblSubscriptionAccountNameConfirmOld.getValue()))
            lblSubscriptionAccountNameConfirmOld.setVisible(true);

        if (!lblSubscriptionAccountNumberConfirm.getValue().equals(lblSubscriptionAccountNumberConfirmOld.getValue()))
            lblSubscriptionAccountNumberConfirmOld.setVisible(true);

        if (!lblRedemptionAccountNameConfirm.getValue().equals(lblRedemptionAccountNameConfirmOld.getValue()))
            lblRedemptionAccountNameConfirmOld.setVisible(true);

        if (!lblRedemptionAccountNumberConfirm.getValue().equals(lblRedemptionAccountNumberConfirmOld.getValue()))
            lblRedemptionAccountNumberConfirmOld.setVisible(true);

        if (!lblFeeAccountNameConfirm.getValue().equals(lblFeeAccountNameConfirmOld.getValue()))
            lblFeeAccountNameConfirmOld.setVisible(true);

        if (!lblFeeAccoutnNumberConfirm.getValue().equals(lblFeeAccoutnNumberConfirmOld.getValue()))
            lblFeeAccoutnNumberConfirmOld.setVisible(true);

        // The temporary saving and fund cash account labels are compared only for the selling
        // agent type.
        if (appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
            //temp_saving_account
            if (!lblTempSavingAccountName.getValue().equals(lblTempSavingAccountNameOld.getValue()))
                lblTempSavingAccountNameOld.setVisible(true);
            if (!lblTempSavingAccountNumber.getValue().equals(lblTempSavingAccountNumberOld.getValue()))
                lblTempSavingAccountNumberOld.setVisible(true);

            //fund cash account
            if (!lblFundCashAccountName.getValue().equals(lblFundCashAccountNameOld.getValue()))
                lblFundCashAccountNameOld.setVisible(true);
            if (!lblFundCashAccountNumber.getValue().equals(lblFundCashAccountNumberOld.getValue()))
                lblFundCashAccountNumberOld.setVisible(true);
        }

        //check format setup
        if (!lblDelimiterConfirm.getValue().equals(lblDelimiterConfirmOld.getValue()))
            lblDelimiterConfirmOld.setVisible(true);

        // The remaining file format settings and the daily cut-off time are compared by label
        // text.
        if (!lblInstitutionFlagConfirm.getValue().equals(lblInstitutionFlagConfirmOld.getValue()))
            lblInstitutionFlagConfirmOld.setVisible(true);

        if (!lblHasHeaderConfirm.getValue().equals(lblHasHeaderConfirmOld.getValue()))
            lblHasHeaderConfirmOld.setVisible(true);

        if (!lblExtensionConfirm.getValue().equals(lblExtensionConfirmOld.getValue()))
            lblExtensionConfirmOld.setVisible(true);

        if (!lblDailyCutOffTimeConfirm.getValue().equals(lblDailyCutOffTimeConfirmOld.getValue()))
            lblDailyCutOffTimeConfirmOld.setVisible(true);

        // setChecked takes a primitive boolean, so each of these arg entries must be present and
        // non-null before it is unboxed.
        Boolean checkAumSubs = (Boolean) arg.get("checkAumSubs");
        Boolean checkAumRed = (Boolean) arg.get("checkAumRed");
        Boolean checkAumSwitch = (Boolean) arg.get("checkAumSwitch");
        Boolean checkAumBrought = (Boolean) arg.get("checkAumBrought");
        Boolean checkAumDividen = (Boolean) arg.get("checkAumDividen");
        Boolean checkAumAccrued = (Boolean) arg.get("checkAumAccrued");

        Boolean oldCheckAumSubs = (Boolean) arg.get("oldCheckAumSubs");
        Boolean oldCheckAumRed = (Boolean) arg.get("oldCheckAumRed");
        Boolean oldCheckAumSwitch = (Boolean) arg.get("oldCheckAumSwitch");
        Boolean oldCheckAumBrought = (Boolean) arg.get("oldCheckAumBrought");
        Boolean oldCheckAumDividen = (Boolean) arg.get("oldCheckAumDividen");
        Boolean oldCheckAumAccrued = (Boolean) arg.get("oldCheckAumAccrued");

        Boolean checkAllowSubs = (Boolean) arg.get("checkAllowSubs");
        Boolean checkAllowRed = (Boolean) arg.get("checkAllowRed");
        Boolean checkAllowSwitch = (Boolean) arg.get("checkAllowSwitch");

        Boolean oldCheckAllowSubs = (Boolean) arg.get("oldCheckAllowSubs");
        Boolean oldCheckAllowRed = (Boolean) arg.get("oldCheckAllowRed");
        Boolean oldCheckAllowSwitch = (Boolean) arg.get("oldCheckAllowSwitch");

        // Both the new and the old checkboxes are ticked here, before the visibility checks below.
        chkDailyAumComponentSubscriptionConfirm.setChecked(checkAumSubs);
        chkDailyAumComponentRedemptionConfirm.setChecked(checkAumRed);
        chkDailyAumComponentSwitchingConfirm.setChecked(checkAumSwitch);
        chkDailyAumComponentBroughtForwardConfirm.setChecked(checkAumBrought);
        chkDailyAumComponentDevidenConfirm.setChecked(checkAumDividen);
        chkDailyAumComponentAccruedConfirm.setChecked(checkAumAccrued);
        chkDailyAumComponentSubscriptionConfirmOld.setChecked(oldCheckAumSubs);
        chkDailyAumComponentRedemptionConfirmOld.setChecked(oldCheckAumRed);
        chkDailyAumComponentSwitchingConfirmOld.setChecked(oldCheckAumSwitch);
        chkDailyAumComponentBroughtForwardConfirmOld.setChecked(oldCheckAumBrought);
        chkDailyAumComponentDevidenConfirmOld.setChecked(oldCheckAumDividen);
        chkDailyAumComponentAccruedConfirmOld.setChecked(oldCheckAumAccrued);

        chkTransactionAllowedSubscriptionConfirm.setChecked(checkAllowSubs);
        chkTransactionAllowedRedemptionConfirm.setChecked(checkAllowRed);
        chkTransactionAllowedSwitchingConfirm.setChecked(checkAllowSwitch);
        chkTransactionAllowedSubscriptionConfirmOld.setChecked(oldCheckAllowSubs);
        chkTransactionAllowedRedemptionConfirmOld.setChecked(oldCheckAllowRed);
        chkTransactionAllowedSwitchingConfirmOld.setChecked(oldCheckAllowSwitch);

        // If any of the six AUM flag pairs compares unequal, all six old AUM checkboxes become
        // visible together.
        if ((checkAumSubs != oldCheckAumSubs)
                || (checkAumRed != oldCheckAumRed)
                || (checkAumSwitch != oldCheckAumSwitch)
                || (checkAumBrought != oldCheckAumBrought)
                || (checkAumDividen != oldCheckAumDividen)
                || (checkAumAccrued != oldCheckAumAccrued)
                ) {
            chkDailyAumComponentSubscriptionConfirmOld.setVisible(true);
            chkDailyAumComponentRedemptionConfirmOld.setVisible(true);
            chkDailyAumComponentSwitchingConfirmOld.setVisible(true);
            chkDailyAumComponentBroughtForwardConfirmOld.setVisible(true);
            chkDailyAumComponentDevidenConfirmOld.setVisible(true);
            chkDailyAumComponentAccruedConfirmOld.setVisible(true);
        }

        // The same group rule applies to the three transaction allowed flags.
        if ((checkAllowSubs != oldCheckAllowSubs)
                || (checkAllowRed != oldCheckAllowRed)
                || (checkAllowSwitch != oldCheckAllowSwitch)
                ) {
            chkTransactionAllowedSubscriptionConfirmOld.setVisible(true);
            chkTransactionAllowedRedemptionConfirmOld.setVisible(true);
            chkTransactionAllowedSwitchingConfirmOld.setVisible(true);
        }

        /** Retry Flag */
        BooleanStatus retryFlag = (BooleanStatus) arg.get("retryFlag");
        BooleanStatus retryFlagOld = (BooleanStatus) arg.get("retryFlagOld");
        // BooleanStatus values are compared by reference, as enum constants.
        if (retryFlag != retryFlagOld)
            lblRetryFlagOld.setVisible(true);
        if (!lblMaxRetry.getValue().equals(lblMaxRetryOld.getValue()))
            lblMaxRetryOld.setVisible(true);

        /** End Retry Flag */

        /* Cooling Off Period */
        if (!lblCoolingOffPeriod.getValue().equals(lblCoolingOffPeriodOld.getValue())) {
            // lblDay is shown only together with the old cooling off period.
            lblCoolingOffPeriodOld.setVisible(true);
            lblDay.setVisible(true);
        }
        if (!lblCoolingOffPrice.getValue().equals(lblCoolingOffPriceOld.getValue()))
            lblCoolingOffPriceOld.setVisible(true);
        if (!lblRefundSubsFee.getValue().equals(lblRefundSubsFeeOld.getValue()))
            lblRefundSubsFeeOld.setVisible(true);
        if (!lblRefundTaxFee.getValue().equals(lblRefundTaxFeeOld.getValue()))
            lblRefundTaxFeeOld.setVisible(true);

        /* Switching */
        if (!lblAllowMinimumSwitchingin.getValue().equals(lblAllowMinimumSwitchinginOld.getValue()))
            lblAllowMinimumSwitchinginOld.setVisible(true);

        /* Start of Pricing */
        if (!lblPricingRoundingConfirm.getValue().equals(lblPricingRoundingConfirmOld.getValue()))
            lblPricingRoundingConfirmOld.setVisible(true);
        // Pricing, decimal and NAV tolerance settings follow the same label comparison.
        if (!lblPricingDecimalConfirm.getValue().equals(lblPricingDecimalConfirmOld.getValue()))
            lblPricingDecimalConfirmOld.setVisible(true);
        if (!lblNAVToleranceCheckConfirm.getValue().equals(lblNAVToleranceCheckConfirmOld.getValue()))
            lblNAVToleranceCheckConfirmOld.setVisible(true);

        // The unit and amount rounding and decimal labels are checked last. They have no effect on
        // the other checks.
        if (!lblUnitRoundingConfirm.getValue().equals(lblUnitRoundingConfirmOld.getValue())){
            lblUnitRoundingConfirmOld.setVisible(true);
        }
        if (!lblUnitsDecimalConfirm.getValue().equals(lblUnitsDecimalConfirmOld.getValue())){
            lblUnitsDecimalConfirmOld.setVisible(true);
        }
        if (!lblAmountRoundingConfirm.getValue().equals(lblAmountRoundingConfirmOld.getValue())){
            lblAmountRoundingConfirmOld.setVisible(true);
        }
        if (!lblAmountDecimalConfirm.getValue().equals(lblAmountDecimalConfirmOld.getValue())){
            lblAmountDecimalConfirmOld.setVisible(true);
        }

    }

    /**
     * Check which settlement and pricing to show
     */
    private void setSettlementPricing() {

        // With a null appType, both divs keep the visibility they had when the page was created.
        if (appType != null) {
            // Custodian: shows the cash account section and hides the settlement section.
            if (appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
                divCashAccount.setVisible(true);
                divSettlement.setVisible(false);
            } else if (appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
                // Selling agent: shows the settlement section and hides the cash account section.
                divCashAccount.setVisible(false);
                divSettlement.setVisible(true);
            } else {
                // Any other type hides both sections.
                divCashAccount.setVisible(false);
                divSettlement.setVisible(false);
            }
        }
    }

    /**
     * Create list for showing the cash account
     */
    private void cashAccountList() {
        // Called only for the custodian type. It reads cashAccountList and oldCashAccountList from
        // arg.
        ListModelList cashAccountModelList = new ListModelList((List<CashAccount>) arg.get("cashAccountList"));
        ListModelList oldCashAccountModelList = new ListModelList((List<CashAccount>) arg.get("oldCashAccountList"));

        gridCashAccount.setModel(cashAccountModelList);
        gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());

        gridCashAccountOld.setModel(oldCashAccountModelList);
        // The old grid gets its own renderer, which increments indexSetTableOld instead of
        // indexSetTable.
        gridCashAccountOld.setRowRenderer(createGridCashAccountOldRowRenderer());
    }

    /**
     * Initialize the application type from the system parameter
     */
    private void initAppType() {
        // The ReferenceLookupEngine is looked up by bean name from the application context.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        try {
            // The APPLICATION_TYPE parameter value is parsed with Short.valueOf. A value that is
            // not numeric throws NumberFormatException, which is caught below and leaves appType
            // null.
            appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
        } catch (NumberFormatException e) {
            // Both failures are only logged. The page goes on composing with appType still null.
            logger.error(e.getMessage(), e);
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Handle user action when the back button is pressed from the User Interface property
     *
     * @param e
     */

    public void onClick$btnBack(Event e) {
        // Returns to the parent's summary window, leaving this edit detail window.
        backTo(parent.getWinSummary(), winUTProductApprovalEditDetail);
    }

    /**
     * Handle user action when the approve button is pressed from the User Interface property
     *
     * @param e
     */

    public void onClick$btnApprove(Event e) throws DraritorException {
        // This local map hides the composer's arg field. It carries only the Action, while
        // confirmDialogDoYes still reads the approval data from the field.
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put(Action, Approve);
        // Approve needs no validation. The confirmation text comes from the label resources.
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
    }

    /**
     * To validate all of the variables in the User Interface before other user actions can be done
     *
     */

    public boolean doValidate() {
        // Returns false when ComponentValidation reports the rejection note textbox as empty, and
        // true otherwise.
        boolean flag = true;
        if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))
            flag = false;
        return flag;
    }

    /**
     * Handle user action when the reject button is pressed from the User Interface property
     *
     * @param e
     */

    public void onClick$btnReject(Event e) throws DraritorException {
        // Reject opens the confirmation dialog only after a rejection note has been entered.
        if (doValidate()) {
            Map<String, Object> arg = new HashMap<String, Object>();
            arg.put(Action, Reject);
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
        }
    }

    /**
     * Handle user action when the yes button is pressed from the User Interface property
     *
     * @param map
     */

    @Override
    protected void confirmDialogDoYes(final Map<String, Object> map) {
        // Requires the dialog map to hold an Action entry. Both button handlers put one, so
        // toString is called on a value that is present.
        String action = map.get(Action).toString();
        if (action.equals(Approve)) {
            // The notification page receives the zul to return to, a title, and a Notification
            // message built below.
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("zul", parent.getCreateZul());
            args.put("title", CommonFns.getLabel("lbl.ut.product.approvenotify"));

            // arg here is the composer's argument map, not the dialog map. If it has no AVMData,
            // the approval is skipped and no navigation happens.
            AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
            if (avmData != null) {
                ProductEngine engine = (ProductEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
                try {
                    // The engine's ReturnCode decides the message. If it is not an error, the
                    // success label is filled with the transaction type description, the module
                    // name and the product name.
                    ReturnCode returnCode = engine.authorizeProduct(avmData);
                    if (!returnCode.isError()) {
                        args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, arg.get("productName")}));
                    } else {
                        // For an error return code, the message is looked up by its code with the
                        // module and product name as parameters.
                        args.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, arg.get("productName")}));
                    }
                } catch (DraritorException e1) {
                    // A DraritorException still leads to the notification page, with a message
                    // taken from the exception's code and no parameters.
                    args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[]{}));
                }

                // Navigates for success and failure alike, so the approver always lands on the
                // notification page once avmData is present.
                navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTProductApprovalEditDetail);
            }
        } else if (action.equals(Reject)) {
            // The reject branch builds the same notification arguments as approve, with the reject
            // title.
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("zul", parent.getCreateZul());
            args.put("title", CommonFns.getLabel("lbl.ut.product.rejectnotify"));

            AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
            if (avmData != null) {
                ProductEngine engine = (ProductEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
                try {
                    // The product is rebuilt from the serialized data stored in the approval
                    // record and passed to rejectProduct along with the note.
                    Product product = (Product) Serialization.deserializedObject(avmData.getSerializedData());
                    // txtRejectionNote is non-empty here, because onClick$btnReject validated it
                    // before opening the dialog.
                    ReturnCode returnCode = engine.rejectProduct(avmData, txtRejectionNote.getValue(), product);
                    if (!returnCode.isError()) {
                        args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, arg.get("productName")}));
                    } else {
                        args.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, arg.get("productName")}));
                    }
                } catch (DraritorException e1) {
                    args.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[]{}));
                }

                // As with approve, navigation happens after both success and failure, but only
                // when avmData is present.
                navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTProductApprovalEditDetail);
            }
        }
    }

    /**
     * Populate the list for the old distribution item from the passed arguments
     */
    private void oldDistributionList() {
        // Reads oldDistributionBranchList from arg. A missing list gives an empty copy.
        List<DistributionBranch> mapList = (List<DistributionBranch>) arg.get("oldDistributionBranchList");

        List<DistributionBranch> list = new ArrayList<DistributionBranch>();
        DistributionBranch distributionBranch = null;

        if (mapList != null) {
            for (int i = 0; i < mapList.size(); i++) {
                distributionBranch = mapList.get(i);
                list.add(distributionBranch);
            }
        }

        // The grid is bound only when the list is non-empty and its first entry has a branch id.
        // Otherwise the grid keeps its model from the page, and modelListBranchOld stays
        // unassigned.
        if (list.size() > 0 && list.get(0).getBranchId() != null) {
            modelListBranchOld = new ListModelList(list);
            gridBranchOld.setModel(modelListBranchOld);
            gridBranchOld.setRowRenderer(createGridRowRenderer());
        }
    }

    /**
     * Populate the list for the old cut off item from the passed arguments
     */
    private void oldCutOffList() {
        // Copies the old cut-offs into a new list. A missing list gives an empty grid instead of
        // an error.
        List<CutOff> listCutOffs = (List<CutOff>) arg.get("oldListCutOffs");
        List<CutOff> list = new ArrayList<CutOff>();
        CutOff cutOff = null;

        if (listCutOffs != null) {
            for (int i = 0; i < listCutOffs.size(); i++) {
                cutOff = listCutOffs.get(i);
                list.add(cutOff);
            }
        }

        // Unlike distribution, the model is always bound, even when it is empty.
        modelListCutOffRedOld = new ListModelList(list);
        gridCutOffRedemptionOld.setModel(modelListCutOffRedOld);
        gridCutOffRedemptionOld.setRowRenderer(createGridCutOffRedRowRenderer());
    }

    /**
     * Populate the list for the old disbursement item from the passed arguments
     */
    private void oldDisbursementList() {
        // Disbursement entries are CutOff objects read from oldListDisbursement and drawn with the
        // three-column disbursement renderer.
        List<CutOff> listDisbursement = (List<CutOff>) arg.get("oldListDisbursement");
        List<CutOff> list = new ArrayList<CutOff>();
        CutOff cutOff = null;

        if (listDisbursement != null) {
            for (int i = 0; i < listDisbursement.size(); i++) {
                cutOff = listDisbursement.get(i);
                list.add(cutOff);
            }
        }

        modelListDisbursementOld = new ListModelList(list);
        gridDisbursementOld.setModel(modelListDisbursementOld);
        gridDisbursementOld.setRowRenderer(createGridDisbursementRowRenderer());
    }

    /**
     * Populate the list for the old fee structure item from the passed arguments
     */
    private void oldFeeStructureList() {
        // Copies the old fee structures. A null list gives an empty grid.
        List<FeeStructure> listFeeStructure = (List<FeeStructure>) arg.get("oldListFeeStructure");
        List<FeeStructure> list = new ArrayList<FeeStructure>();
        FeeStructure feeStructure = null;

        if (listFeeStructure != null) {
            for (int i = 0; i < listFeeStructure.size(); i++) {
                feeStructure = listFeeStructure.get(i);
                list.add(feeStructure);
            }
        }

        modelListFeeStructureOld = new ListModelList(list);
        gridFeeStructureOld.setModel(modelListFeeStructureOld);
        // The old fee rows use the renderer whose View link opens the
        // utProductFeeStructurePopupView page.
        gridFeeStructureOld.setRowRenderer(createGridFeeStructureRowRenderer());
    }

    /**
     * Populate the list for the distribution item from the passed arguments
     */
    private void distributionList() {
        // Same as oldDistributionList, but reads distributionBranchList and binds to the new
        // branch grid.
        List<DistributionBranch> mapList = (List<DistributionBranch>) arg.get("distributionBranchList");

        List<DistributionBranch> list = new ArrayList<DistributionBranch>();
        DistributionBranch distributionBranch = null;

        if (mapList != null) {
            for (int i = 0; i < mapList.size(); i++) {
                distributionBranch = mapList.get(i);
                list.add(distributionBranch);
            }
        }

        // The same first-entry branch id rule decides whether the new branch grid gets a model.
        if (list.size() > 0 && list.get(0).getBranchId() != null) {
            modelListBranch = new ListModelList(list);
            gridBranch.setModel(modelListBranch);
            gridBranch.setRowRenderer(createGridRowRendererNew());
        }
    }

    /**
     * Populate the list for the cut off item from the passed arguments
     */
    private void cutOffList() {
        // Reads listCutOffs from arg and binds the new redemption cut-off grid, empty when the
        // list is missing.
        List<CutOff> listCutOffs = (List<CutOff>) arg.get("listCutOffs");
        List<CutOff> list = new ArrayList<CutOff>();
        CutOff cutOff = null;

        if (listCutOffs != null) {
            for (int i = 0; i < listCutOffs.size(); i++) {
                cutOff = listCutOffs.get(i);
                list.add(cutOff);
            }
        }

        modelListCutOffRed = new ListModelList(list);
        gridCutOffRedemption.setModel(modelListCutOffRed);
        gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());
    }

    /**
     * Populate the list for the disbursement item from the passed arguments
     */

    private void disbursementList() {
        // Reads listDisbursement from arg. A missing list gives an empty grid.
        List<CutOff> listDisbursement = (List<CutOff>) arg.get("listDisbursement");
        List<CutOff> list = new ArrayList<CutOff>();
        CutOff cutOff = null;

        if (listDisbursement != null) {
            for (int i = 0; i < listDisbursement.size(); i++) {
                cutOff = listDisbursement.get(i);
                list.add(cutOff);
            }
        }

        modelListDisbursement = new ListModelList(list);
        gridDisbursement.setModel(modelListDisbursement);
        gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
    }

    /**
     * Populate the list for the fee structure item from the passed arguments
     */

    private void feeStructureList() {
        // Reads listFeeStructure from arg and copies it into a new list for the grid model.
        List<FeeStructure> listFeeStructure = (List<FeeStructure>) arg.get("listFeeStructure");
        List<FeeStructure> list = new ArrayList<FeeStructure>();
        FeeStructure feeStructure = null;

        if (listFeeStructure != null) {
            for (int i = 0; i < listFeeStructure.size(); i++) {
                feeStructure = listFeeStructure.get(i);
                list.add(feeStructure);
            }
        }

        modelListFeeStructure = new ListModelList(list);
        gridFeeStructure.setModel(modelListFeeStructure);
        // The new fee rows use the renderer whose View link opens the
        // utProductFeeStructurePopupViewNew page.
        gridFeeStructure.setRowRenderer(createGridFeeStructureRowRendererNew());
    }

    /**
     * Fee structure row renderer
     */
    private SerializableRowRenderer createGridFeeStructureRowRenderer() {
        // Builds three cells per fee structure: its name, its effective date in the pattern from
        // FormatterUtil.getDateFormat, and a View link inside a Div.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3989542957599736822L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (FeeStructure) data);
            }

            private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException {
                // A new SimpleDateFormat is made for each row, so no formatter instance is shared
                // between renders. The effective date must not be null.
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                new Label(feeStructure.getFeeStructureName()).setParent(row);
                new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);
                Div div = new Div();
                A view = new A(CommonFns.getLabel("lbl.common.view"));
                // The listener captures this row's final feeStructure, so each View link opens the
                // popup for its own row.
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -4541601602483204151L;

                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        // The listener is registered only for ON_CLICK, so this name check always
                        // passes when the listener runs.
                        if (eventName.equals(Events.ON_CLICK)) {
                            viewFeeStructure(feeStructure);
                        }
                    }
                });

                view.setParent(div);
                div.setParent(row);
            }
        };
    }

    /**
     * Distribution branch row renderer
     */
    private SerializableRowRenderer createGridRowRenderer() {
        // Renders old distribution rows. It has the same logic as createGridRowRendererNew, which
        // is kept as a separate factory for the new grid.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3457701485427548426L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (DistributionBranch) data);
            }

            private void renderDataRow(Row row, DistributionBranch distributionBranch) throws Exception {

                // A null branch code or name adds no cell for that field rather than an empty one.
                if (distributionBranch.getBranchCode() != null) {
                    new Label(distributionBranch.getBranchCode()).setParent(row);
                }
                if (distributionBranch.getBranchName() != null) {
                    new Label(distributionBranch.getBranchName()).setParent(row);
                }
                if (distributionBranch.getBranchClass() != null) {
                    // The branch class is resolved through DomainManager to a domain, whose domain
                    // name is then used as the lookup code. The lookup's description is displayed.
                    DomainManager manager = ContextHelper.getBean(DomainManager.class);
                    if (manager.getDomain(distributionBranch.getBranchClass()) == null) {
                        // An empty label is added when the branch class has no domain.
                        new Label("").setParent(row);
                    } else {
                        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
                        // getDomain is called a second time here to read the domain name.
                        String code = manager.getDomain(distributionBranch.getBranchClass()).getDomainName();
                        LookupDetail lookupDetail = refEngine.getLookupByCode(code);
                        // An empty label is added when the lookup code is not found.
                        if (lookupDetail == null)
                            new Label("").setParent(row);
                        else {
                            String lookUpDescription = lookupDetail.getDescription();
                            new Label(lookUpDescription).setParent(row);
                        }
                    }
                }
            }
        };
    }

    /**
     * Distribution branch row renderer
     */
    private SerializableRowRenderer createGridRowRendererNew() {
        // Renders new distribution rows with the same cells and lookups as createGridRowRenderer.
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7418003355439319979L;


			public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (DistributionBranch) data);
            }

            private void renderDataRow(Row row, DistributionBranch distributionBranch) throws Exception {

                if (distributionBranch.getBranchCode() != null) {
                    new Label(distributionBranch.getBranchCode()).setParent(row);
                }
                if (distributionBranch.getBranchName() != null) {
                    new Label(distributionBranch.getBranchName()).setParent(row);
                }
                if (distributionBranch.getBranchClass() != null) {
                    // The domain and lookup chain works the same way as in the old renderer:
                    // branch class, domain name, lookup description, with an empty label when
                    // either step finds nothing.
                    DomainManager manager = ContextHelper.getBean(DomainManager.class);
                    if (manager.getDomain(distributionBranch.getBranchClass()) == null) {
                        new Label("").setParent(row);
                    } else {
                        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
                        String code = manager.getDomain(distributionBranch.getBranchClass()).getDomainName();
                        LookupDetail lookupDetail = refEngine.getLookupByCode(code);
                        if (lookupDetail == null)
                            new Label("").setParent(row);
                        else {
                            String lookUpDescription = lookupDetail.getDescription();
                            new Label(lookUpDescription).setParent(row);
                        }
                    }
                }
            }
        };
    }

    /**
     * Cut off redemption row render
     */
    private SerializableRowRenderer createGridCutOffRedRowRenderer() {
        // Builds five cells per cut-off: from date, to date, from time, to time and value date.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -1068624093618111781L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CutOff) data);
            }

            private void renderDataRow(Row row, final CutOff cutOff) throws DraritorException {
                // Dates use day/month/year, and times use 24-hour hours and minutes. For example,
                // a time of 9:05 in the evening renders as 21:05.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat time = new SimpleDateFormat("HH:mm");
                new Label(sdf.format(cutOff.getCutOffDate())).setParent(row);
                // The optional to-date and to-time get an empty label when null, so every row
                // keeps five cells. The from date, from time and value date must be non-null.
                if (cutOff.getCutOffDateTo() != null)
                    new Label(sdf.format(cutOff.getCutOffDateTo())).setParent(row);
                else
                    new Label("").setParent(row);

                new Label(time.format(cutOff.getCutOffTime())).setParent(row);

                if (cutOff.getCutOffTimeTo() != null)
                    new Label(time.format(cutOff.getCutOffTimeTo())).setParent(row);
                else
                    new Label("").setParent(row);

                new Label(sdf.format(cutOff.getValueDate())).setParent(row);
            }
        };
    }

    /**
     * Disbursement row render
     */
    private SerializableRowRenderer createGridDisbursementRowRenderer() {
        // Builds three cells per disbursement: cut-off date, cut-off time and value date. None of
        // them is null-checked, so all three must be set.
        return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4894685283607120795L;

			public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CutOff) data);
            }

            private void renderDataRow(Row row, final CutOff cutOff) throws DraritorException {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat time = new SimpleDateFormat("HH:mm");

                new Label(sdf.format(cutOff.getCutOffDate())).setParent(row);
                new Label(time.format(cutOff.getCutOffTime())).setParent(row);
                new Label(sdf.format(cutOff.getValueDate())).setParent(row);
            }
        };
    }

    /**
     * Fee structure row renderer
     */
    private SerializableRowRenderer createGridFeeStructureRowRendererNew() {
        // Identical to createGridFeeStructureRowRenderer except that its View link calls
        // viewFeeStructureNew.
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6338560424512309908L;

			public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (FeeStructure) data);
            }

            private void renderDataRow(Row row, final FeeStructure feeStructure) throws DraritorException {
                SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                new Label(feeStructure.getFeeStructureName()).setParent(row);
                new Label(sdf.format(feeStructure.getEffectiveDate())).setParent(row);
                Div div = new Div();
                A view = new A(CommonFns.getLabel("lbl.common.view"));
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 2555524782725231934L;

					public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            viewFeeStructureNew(feeStructure);
                        }
                    }
                });

                view.setParent(div);
                div.setParent(row);
            }
        };
    }

    /**
     * Fee structure popup view
     */
    private void viewFeeStructure(final FeeStructure feeStructure) {
        // Passes the fee structure to the popup page under the key feeStructure.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("feeStructure", feeStructure);
        // Creates the popup with a null parent, then opens it as a closable, non-maximized modal
        // window at half width.
        Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructurePopupView"), null, args);
        win.setClosable(true);
        win.setMaximized(false);
        win.setWidth("50%");
        try {
            // A failure to open the popup modally is logged and not shown to the user.
            win.doModal();
        } catch (Exception e2) {
            logger.error(e2.getMessage(), e2);
        }
    }

    /**
     * Fee structure popup view
     */
    private void viewFeeStructureNew(final FeeStructure feeStructure) {
        // Same as viewFeeStructure, but creates the utProductFeeStructurePopupViewNew page used
        // for the new fee rows.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("feeStructure", feeStructure);
        Window win = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.utProductFeeStructurePopupViewNew"), null, args);
        win.setClosable(true);
        win.setMaximized(false);
        win.setWidth("50%");
        try {
            win.doModal();
        } catch (Exception e2) {
            logger.error(e2.getMessage(), e2);
        }
    }

    /**
     * Builds five cells per cash account: bank name, branch name, account name, account number and
     * status.
     */
    protected SerializableRowRenderer createGridCashAccountRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 1L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CashAccount) data);
            }

            private void renderDataRow(Row row, final CashAccount cashAccount) {
                new Label(cashAccount.getBankName()).setParent(row);
                new Label(cashAccount.getBranchName()).setParent(row);
                new Label(cashAccount.getAccountName()).setParent(row);
                new Label(cashAccount.getAccountNo()).setParent(row);
                // The status shows the active label when its code equals BooleanStatus.Yes and the
                // inactive label for any other code. getAccountStatus must not be null.
                new Label(cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode() ? CommonFns.getLabel("lbl.common.active") : CommonFns
                        .getLabel("lbl.common.inactive")).setParent(row);
                // Counts the rows rendered into the new cash account grid.
                indexSetTable++;
            }
        };
    }

    /**
     * Same cells as the new cash account renderer, but counts its rows in indexSetTableOld.
     */
    protected SerializableRowRenderer createGridCashAccountOldRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 1L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CashAccount) data);
            }

            private void renderDataRow(Row row, final CashAccount cashAccount) {
                new Label(cashAccount.getBankName()).setParent(row);
                new Label(cashAccount.getBranchName()).setParent(row);
                new Label(cashAccount.getAccountName()).setParent(row);
                new Label(cashAccount.getAccountNo()).setParent(row);
                new Label(cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode() ? CommonFns.getLabel("lbl.common.active") : CommonFns
                        .getLabel("lbl.common.inactive")).setParent(row);
                indexSetTableOld++;
            }
        };
    }

    /**
     * Binds one quota grid. The ListModelList built here is assigned only to the modelList
     * parameter, so the field passed in by the caller is not replaced.
     */
    private void quotaList(List<ProductQuota> listQuota, ListModelList modelList, Grid grid, SerializableRowRenderer renderer) {
        List<ProductQuota> list = new ArrayList<ProductQuota>();

        // A null list binds an empty model, hides the grid and sets no renderer.
        if (listQuota == null) {
            modelList = new ListModelList(list);
            grid.setModel(modelList);
            grid.setVisible(false);
        } else {
            // Otherwise the quotas are copied into a new list, bound to the grid and drawn with
            // the given renderer.
            list.addAll(listQuota);
            modelList = new ListModelList(list);
            grid.setModel(modelList);
            grid.setRowRenderer(renderer);
        }
    }

    /**
     * Builds four cells per region quota: branch name, subscription quota amount, redemption quota
     * unit and redemption quota amount.
     */
    private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3625822323592347589L;

			public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (ProductQuota) data);
            }

            private void renderDataRow(Row row, final ProductQuota regionQuota) throws DraritorException {
                // Both number formats are built for every row from the format.decimal.nom and
                // format.decimal.int resource patterns. Amounts use the first pattern and units
                // use the second.
                NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
                NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
                BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

                // Looks up the branch name through branchEngine for each row, using the quota's
                // branch id. The branch detail must be found.
                new Label(branchEngine.loadBranchDetail(regionQuota.getBranchId()).getBranchName()).setParent(row);

                // Each null quota value gets an empty label, so the row keeps four cells.
                if (regionQuota.getSubsQuotaAmount() != null)
                    new Label(nominal.format(regionQuota.getSubsQuotaAmount())).setParent(row);
                else
                    new Label("").setParent(row);

                if (regionQuota.getRedmQuotaUnit() != null)
                    new Label(nominalSeparator.format(regionQuota.getRedmQuotaUnit())).setParent(row);
                else
                    new Label("").setParent(row);

                if (regionQuota.getRedmQuotaAmount() != null)
                    new Label(nominal.format(regionQuota.getRedmQuotaAmount())).setParent(row);
                else
                    new Label("").setParent(row);
            }
        };
    }

    /**
     * Area quotas use the same four cells, number formats and branch name lookup as region quotas.
     */
    private SerializableRowRenderer createGridAreaQuotaRowRenderer() {
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3625822323592347589L;

			public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (ProductQuota) data);
            }

            private void renderDataRow(Row row, final ProductQuota areaQuota) throws DraritorException {
                NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
                NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
                BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

                // The area's name comes from loadBranchDetail with the quota's branch id, the same
                // lookup used for regions and branches.
                new Label(branchEngine.loadBranchDetail(areaQuota.getBranchId()).getBranchName()).setParent(row);

                if (areaQuota.getSubsQuotaAmount() != null)
                    new Label(nominal.format(areaQuota.getSubsQuotaAmount())).setParent(row);
                else
                    new Label("").setParent(row);

                if (areaQuota.getRedmQuotaUnit() != null)
                    new Label(nominalSeparator.format(areaQuota.getRedmQuotaUnit())).setParent(row);
                else
                    new Label("").setParent(row);

                if (areaQuota.getRedmQuotaAmount() != null)
                    new Label(nominal.format(areaQuota.getRedmQuotaAmount())).setParent(row);
                else
                    new Label("").setParent(row);
            }
        };
    }

    /**
     * Branch quotas use the same four cells and formatting as region and area quotas.
     */
    private SerializableRowRenderer createGridBranchQuotaRowRenderer() {
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3625822323592347589L;

			public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (ProductQuota) data);
            }

            private void renderDataRow(Row row, final ProductQuota branchQuota) throws DraritorException {
                NumberFormat nominal = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
                NumberFormat nominalSeparator = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));
                BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

                // Looks up the branch detail for each rendered row. The lookup result is not
                // cached between rows.
                new Label(branchEngine.loadBranchDetail(branchQuota.getBranchId()).getBranchName()).setParent(row);

                if (branchQuota.getSubsQuotaAmount() != null)
                    new Label(nominal.format(branchQuota.getSubsQuotaAmount())).setParent(row);
                else
                    new Label("").setParent(row);

                if (branchQuota.getRedmQuotaUnit() != null)
                    new Label(nominalSeparator.format(branchQuota.getRedmQuotaUnit())).setParent(row);
                else
                    new Label("").setParent(row);

                if (branchQuota.getRedmQuotaAmount() != null)
                    new Label(nominal.format(branchQuota.getRedmQuotaAmount())).setParent(row);
                else
                    new Label("").setParent(row);
            }
        };
    }

}
