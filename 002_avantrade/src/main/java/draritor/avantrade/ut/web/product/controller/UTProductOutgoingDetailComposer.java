/*
 * Shows a read-only detail page for a product record held in an approval item. The window
 * registers itself with its approval parent, the product is deserialized from the AVM data
 * argument, and only when that succeeds does each grid get a model built from its own list in the
 * creation arguments, plus a row renderer that turns one item into labels. The application type
 * system parameter is read after the grids are filled. It decides which settlement panel shows and
 * whether cash accounts are loaded. Fee structure rows carry a link that opens a modal popup, and
 * the back button hands control to the parent's summary window.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.DomainManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTProductOutgoingDetailComposer extends CommonComposer {
    private static final long serialVersionUID = 1L;
    private Window winUTProductOutgoingDetail;
    /**
     * The enclosing approval window, taken from this window's parent in doAfterCompose; the back
     * button uses it to find the summary window.
     */
    private AbstractMainWindowApproval parent;

    private Grid gridBranch;
    private ListModelList modelListBranch;

    private Grid gridCutOffRedemption;
    private ListModelList modelListCutOffRed;

    private Grid gridDisbursement;
    private ListModelList modelListDisbursement;

    private Grid gridRegionQuota;
    private ListModelList modelListRegionQuota;

    private Grid gridAreaQuota;
    private ListModelList modelListAreaQuota;

    private Grid gridBranchQuota;
    private ListModelList modelListBranchQuota;

    private Grid gridFeeStructure;
    private ListModelList modelListFeeStructure;

    private static final Logger logger =
            LogManager.getLogger(UTProductOutgoingDetailComposer.class);

    /**
     * Set only from the AVM data in doAfterCompose; it is used solely as the gate that decides
     * whether any grid is filled.
     */
    private Product product = null;
    /**
     * Incremented once per rendered cash account row and not read anywhere else in this class.
     */
    private int indexSetTable;
    /**
     * Stays null when the system parameter cannot be read or parsed, which hides nothing and loads
     * no cash accounts.
     */
    private Short appType;

    private Div divCashAccount;
    private Grid gridCashAccount;
    private Div divSettlement;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The parent must be an AbstractMainWindowApproval, or this cast throws a
        // ClassCastException and the page does not finish composing.
        parent = (AbstractMainWindowApproval) winUTProductOutgoingDetail
                .getParent();
        parent.setWinDetail(winUTProductOutgoingDetail);

        // arg is the map passed when the window was created; every list shown below is read from
        // it by key.
        AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
        if (null != data) {
            // The serialized payload is turned back into an object and cast to Product; if the
            // payload holds another type the cast throws and composing stops.
            product = (Product) Serialization.deserializedObject(data
                    .getSerializedData());
            // When there is no data or the product is null, every grid keeps whatever the page
            // markup gave it and the panels keep their default visibility.
            if (null != product) {
                distributionBranchList();
                disbursementList();
                cutOffList();
                regionQuotaList();
                areaQuotaList();
                branchQuotaList();
                feeStructureList();
                // initAppType must run before setSettlementPricing and the custodian check,
                // because both read appType.
                initAppType();
                setSettlementPricing();
                // The null check matters because a failed lookup leaves appType null, and unboxing
                // it would throw.
                if (null != appType && appType.shortValue() == ApplicationType.CUSTODIAN
                        .getCode()) {
                    cashAccountList();
                }
            }

        }

    }

    /**
     * set settlement pricing UI visible
     */
    private void setSettlementPricing() {
        // The two panels are exclusive. For a custodian type divCashAccount shows and
        // divSettlement hides. For a selling agent it is the reverse. For any other code both are
        // hidden. With a null type neither panel is touched.
        if (null != appType) {
            divCashAccount.setVisible(appType.shortValue() == ApplicationType.CUSTODIAN
                    .getCode());

            divSettlement.setVisible(appType.shortValue() == ApplicationType.SELLINGAGENT
                    .getCode());
        }
    }

    private void cashAccountList() {
        // Unlike the other lists, this entry is expected to already be a ListModelList and is
        // handed to the grid as is, with no copy and no null check.
        ListModelList cashAccountModelList = (ListModelList) arg
                .get("cashAccountList");
        gridCashAccount.setModel(cashAccountModelList);
        gridCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
    }

    private void initAppType() {
        // The bean is looked up by name from the application context on each call rather than held
        // in a field.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            // The parameter value is parsed as a short. A non-numeric value throws
            // NumberFormatException and a lookup failure throws DraritorException; both are only
            // logged, so appType stays null.
            appType = Short.valueOf(referenceLookupEngine.getSysParamById(
                    SysParamId.APPLICATION_TYPE).getParamValue());
        } catch (NumberFormatException e) {
            logger.error(e.getMessage(), e);
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * distribution branch list
     *
     * @throws DraritorException
     */
    private void distributionBranchList() throws DraritorException {
        // This unchecked cast trusts the caller to put DistributionBranch items under this key; a
        // wrong element type fails later, inside the renderer cast.
        List<DistributionBranch> list =
                (List<DistributionBranch>) arg.get("listBranch");

        // Only this list is skipped when absent, so the branch grid keeps its previous model
        // instead of getting an empty one.
        if (null != list) {
            modelListBranch = new ListModelList(list);
            gridBranch.setModel(modelListBranch);
            gridBranch.setRowRenderer(createGridRowRenderer());
        }
    }

    /**
     * fee structure list
     *
     * @throws DraritorException
     */
    @SuppressWarnings("unchecked")
    private void feeStructureList() throws DraritorException {
        // Each element is cast to FeeStructure while copying, so a wrong element type fails here
        // with a ClassCastException rather than during rendering.
        List listFeeStructure = (List) arg.get("listFeeStructure");
        List<FeeStructure> list = new ArrayList<FeeStructure>();
        FeeStructure feeStructure = null;

        if (null != listFeeStructure) {
            for (int i = 0; i < listFeeStructure.size(); i++) {
                feeStructure = (FeeStructure) listFeeStructure.get(i);
                list.add(feeStructure);
            }
        }

        // A missing list still produces an empty model, so the grid always shows zero rows rather
        // than stale data.
        modelListFeeStructure = new ListModelList(list);
        gridFeeStructure.setModel(modelListFeeStructure);
        gridFeeStructure.setRowRenderer(createGridFeeStructureRowRenderer());

    }

    /**
     * cut off list
     */
    private void cutOffList() {
        // Same copy-and-bind pattern as the fee structures: a null list gives an empty grid, and
        // each element must be a CutOff.
        List listCutOffs = (List) arg.get("listCutOffs");
        List<CutOff> list = new ArrayList<CutOff>();
        CutOff cutOff = null;

        if (null != listCutOffs) {
            for (int i = 0; i < listCutOffs.size(); i++) {
                cutOff = (CutOff) listCutOffs.get(i);
                list.add(cutOff);
            }
        }

        modelListCutOffRed = new ListModelList(list);
        gridCutOffRedemption.setModel(modelListCutOffRed);
        gridCutOffRedemption.setRowRenderer(createGridCutOffRedRowRenderer());
    }

    /**
     * disbursement list
     */
    private void disbursementList() {
        // Disbursement entries are the same CutOff type as redemption cut-offs, but they are
        // rendered with fewer columns.
        List listDisbursement = (List) arg.get("listDisbursement");
        List<CutOff> list = new ArrayList<CutOff>();
        CutOff cutOff = null;

        if (null != listDisbursement) {
            for (int i = 0; i < listDisbursement.size(); i++) {
                cutOff = (CutOff) listDisbursement.get(i);
                list.add(cutOff);
            }
        }

        modelListDisbursement = new ListModelList(list);
        gridDisbursement.setModel(modelListDisbursement);
        gridDisbursement.setRowRenderer(createGridDisbursementRowRenderer());
    }

    /**
     * region quota list
     */
    private void regionQuotaList() {
        // The region, area and branch quota lists follow the same pattern, each with its own key,
        // model field and grid.
        List listRegionQuota = (List) arg.get("listRegionQuota");
        List<ProductQuota> list = new ArrayList<ProductQuota>();
        ProductQuota regionQuota = null;

        if (null != listRegionQuota) {
            for (int i = 0; i < listRegionQuota.size(); i++) {
                regionQuota = (ProductQuota) listRegionQuota.get(i);
                list.add(regionQuota);
            }
        }

        modelListRegionQuota = new ListModelList(list);
        gridRegionQuota.setModel(modelListRegionQuota);
        gridRegionQuota.setRowRenderer(createGridRegionQuotaRowRenderer());
    }

    /**
     * area quota list
     */
    private void areaQuotaList() {
        List listAreaQuota = (List) arg.get("listAreaQuota");
        List<ProductQuota> list = new ArrayList<ProductQuota>();
        ProductQuota areaQuota = null;

        if (null != listAreaQuota) {
            for (int i = 0; i < listAreaQuota.size(); i++) {
                areaQuota = (ProductQuota) listAreaQuota.get(i);
                list.add(areaQuota);
            }
        }

        modelListAreaQuota = new ListModelList(list);
        gridAreaQuota.setModel(modelListAreaQuota);
        gridAreaQuota.setRowRenderer(createGridAreaQuotaRowRenderer());
    }

    /**
     * branch quota list
     */
    private void branchQuotaList() {
        List listBranchQuota = (List) arg.get("listBranchQuota");
        List<ProductQuota> list = new ArrayList<ProductQuota>();
        ProductQuota branchQuota = null;

        if (null != listBranchQuota) {
            for (int i = 0; i < listBranchQuota.size(); i++) {
                branchQuota = (ProductQuota) listBranchQuota.get(i);
                list.add(branchQuota);
            }
        }

        modelListBranchQuota = new ListModelList(list);
        gridBranchQuota.setModel(modelListBranchQuota);
        gridBranchQuota.setRowRenderer(createGridBranchQuotaRowRenderer());
    }

    /**
     * distribution branch grid render
     *
     * @return SerializableRowRenderer
     */
    private SerializableRowRenderer createGridRowRenderer() {
        // The renderer is anonymous and serializable so the grid can be serialized with the
        // session.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 89653139561038296L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (DistributionBranch) data);
            }

            private void renderDataRow(Row row, DistributionBranch object)
                    throws Exception {

                // The code and name cells are added only when the value is non-null, so a row with
                // a null code has one cell fewer and its later values sit one column to the left.
                if (null != object.getBranchCode()) {
                    new Label(object.getBranchCode()).setParent(row);
                }

                if (null != object.getBranchName()) {
                    new Label(object.getBranchName()).setParent(row);
                }

                // The branch class is resolved in two steps: class id to domain, then domain name
                // to lookup detail, whose description is shown. If either step finds nothing, an
                // empty label keeps the column filled.
                if (null != object.getBranchClass()) {
                    DomainManager manager = ContextHelper
                            .getBean(DomainManager.class);
                    if (manager.getDomain(object.getBranchClass()) == null) {
                        Label emtpyLabel = new Label("");
                        emtpyLabel.setParent(row);
                    } else {
                        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                                .getApplicationContext().getBean(
                                        "ReferenceLookupEngine");
                        // getDomain is called a second time here with the same id, so the domain
                        // manager is consulted twice per row.
                        String code = manager
                                .getDomain(object.getBranchClass())
                                .getDomainName();
                        LookupDetail lookupDetail = refEngine
                                .getLookupByCode(code);

                        if (lookupDetail == null) {
                            Label emtpyLabel = new Label("");
                            emtpyLabel.setParent(row);
                        } else {
                            String lookUpDescription = lookupDetail
                                    .getDescription();
                            new Label(lookUpDescription).setParent(row);
                        }
                    }
                }
            }
        };
    }

    /**
     * cut off redemption grid render
     *
     * @return SerializableRowRenderer
     */
    private SerializableRowRenderer createGridCutOffRedRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -6445586839223408236L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CutOff) data);
            }

            private void renderDataRow(Row row, CutOff obj)
                    throws DraritorException {
                // New formatter instances are made for each row, so no SimpleDateFormat is shared
                // between renders.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat time = new SimpleDateFormat("HH:mm");

                // The start date, start time and value date are formatted without a null check, so
                // each cut-off must have them set; a null throws during rendering.
                new Label(sdf.format(obj.getCutOffDate())).setParent(row);

                // The optional end date and end time get an empty label when absent, so every row
                // keeps five cells.
                if (null != obj.getCutOffDateTo()) {
                    new Label(sdf.format(obj.getCutOffDateTo())).setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                new Label(time.format(obj.getCutOffTime())).setParent(row);

                if (null != obj.getCutOffTimeTo()) {
                    new Label(time.format(obj.getCutOffTimeTo()))
                            .setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                new Label(sdf.format(obj.getValueDate())).setParent(row);
            }
        };
    }

    /**
     * disbursement grid render
     *
     * @return SerializableRowRenderer
     */
    private SerializableRowRenderer createGridDisbursementRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -8853083070846843026L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CutOff) data);
            }

            private void renderDataRow(Row row, CutOff obj)
                    throws DraritorException {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat time = new SimpleDateFormat("HH:mm");

                // A disbursement row has three cells: date as dd/MM/yyyy, time as HH:mm (for
                // example 09:05), and value date. None of them is null-checked.
                new Label(sdf.format(obj.getCutOffDate())).setParent(row);
                new Label(time.format(obj.getCutOffTime())).setParent(row);
                new Label(sdf.format(obj.getValueDate())).setParent(row);
            }
        };
    }

    /**
     * region quota grid render
     *
     * @return SerializableRowRenderer
     */
    private SerializableRowRenderer createGridRegionQuotaRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3625822323592347589L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (ProductQuota) data);
            }

            private void renderDataRow(Row row, ProductQuota obj)
                    throws DraritorException {
                // Both number patterns come from the UT resource bundle. Amounts use the nominal
                // pattern and redemption units use the integer pattern.
                NumberFormat nominal = new DecimalFormat(
                        ResourceHelper.getUtResource("format.decimal.nom"));
                NumberFormat nominalSeparator = new DecimalFormat(
                        ResourceHelper.getUtResource("format.decimal.int"));
                BranchEngine branchEngine = (BranchEngine) ContextHelper
                        .getApplicationContext().getBean("branchEngine");

                // The branch name is fetched from the branch engine once per row; a null branch
                // detail would throw here.
                new Label(branchEngine.loadBranchDetail(obj.getBranchId())
                        .getBranchName()).setParent(row);

                // Each quota value gets an empty label when null, so every quota row has four
                // cells: branch, subscription amount, redemption unit, redemption amount.
                if (null != obj.getSubsQuotaAmount()) {
                    new Label(nominal.format(obj.getSubsQuotaAmount()))
                            .setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                if (null != obj.getRedmQuotaUnit()) {
                    new Label(nominalSeparator.format(obj.getRedmQuotaUnit()))
                            .setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                if (null != obj.getRedmQuotaAmount()) {
                    new Label(nominal.format(obj.getRedmQuotaAmount()))
                            .setParent(row);
                } else {
                    new Label("").setParent(row);
                }
            }
        };
    }

    /**
     * area quota grid render
     *
     * @return SerializableRowRenderer
     */
    private SerializableRowRenderer createGridAreaQuotaRowRenderer() {
        // Renders area quota rows with the same four cells and the same formats as the region
        // quota renderer.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3625822323592347589L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (ProductQuota) data);
            }

            private void renderDataRow(Row row, ProductQuota obj)
                    throws DraritorException {
                NumberFormat nominal = new DecimalFormat(
                        ResourceHelper.getUtResource("format.decimal.nom"));
                NumberFormat nominalSeparator = new DecimalFormat(
                        ResourceHelper.getUtResource("format.decimal.int"));
                BranchEngine branchEngine = (BranchEngine) ContextHelper
                        .getApplicationContext().getBean("branchEngine");

                new Label(branchEngine.loadBranchDetail(obj.getBranchId())
                        .getBranchName()).setParent(row);

                if (null != obj.getSubsQuotaAmount()) {
                    new Label(nominal.format(obj.getSubsQuotaAmount()))
                            .setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                if (null != obj.getRedmQuotaUnit()) {
                    new Label(nominalSeparator.format(obj.getRedmQuotaUnit()))
                            .setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                if (null != obj.getRedmQuotaAmount()) {
                    new Label(nominal.format(obj.getRedmQuotaAmount()))
                            .setParent(row);
                } else {
                    new Label("").setParent(row);
                }
            }
        };
    }

    /**
     * branch quota grid render
     *
     * @return SerializableRowRenderer
     */
    private SerializableRowRenderer createGridBranchQuotaRowRenderer() {
        // Renders branch quota rows with the same four cells and the same formats as the region
        // quota renderer.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3625822323592347589L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (ProductQuota) data);
            }

            private void renderDataRow(Row row, ProductQuota obj)
                    throws DraritorException {
                NumberFormat nominal = new DecimalFormat(
                        ResourceHelper.getUtResource("format.decimal.nom"));
                NumberFormat nominalSeparator = new DecimalFormat(
                        ResourceHelper.getUtResource("format.decimal.int"));
                BranchEngine branchEngine = (BranchEngine) ContextHelper
                        .getApplicationContext().getBean("branchEngine");

                new Label(branchEngine.loadBranchDetail(obj.getBranchId())
                        .getBranchName()).setParent(row);

                if (null != obj.getSubsQuotaAmount()) {
                    new Label(nominal.format(obj.getSubsQuotaAmount()))
                            .setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                if (null != obj.getRedmQuotaUnit()) {
                    new Label(nominalSeparator.format(obj.getRedmQuotaUnit()))
                            .setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                if (null != obj.getRedmQuotaAmount()) {
                    new Label(nominal.format(obj.getRedmQuotaAmount()))
                            .setParent(row);
                } else {
                    new Label("").setParent(row);
                }
            }
        };
    }

    /**
     * fee structure grid render
     *
     * @return SerializableRowRenderer
     */
    private SerializableRowRenderer createGridFeeStructureRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -5685461097950813535L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (FeeStructure) data);
            }

            private void renderDataRow(Row row, final FeeStructure feeStructure)
                    throws DraritorException {
                // The date pattern comes from FormatterUtil, so this grid follows the
                // application-wide date format rather than a fixed dd/MM/yyyy.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        FormatterUtil.getDateFormat());

                new Label(feeStructure.getFeeStructureName()).setParent(row);
                new Label(sdf.format(feeStructure.getEffectiveDate()))
                        .setParent(row);

                // The third cell is a div holding a View link; the link is attached to the div
                // before the div is attached to the row.
                Div div = new Div();
                A view = new A(CommonFns.getLabel("lbl.common.view"));
                view.addEventListener("onClick",
                        new SerializableEventListener() {
                            private static final long serialVersionUID = 406748208626833924L;

                            @Override
                            public void onEvent(Event event) throws Exception {
                                String eventName = event.getName();

                                if (eventName.equals("onClick")) {
                                    // feeStructure is final so the listener can capture the fee
                                    // structure of its own row and open that one.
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
     * show fee structure popup
     *
     * @param data
     */
    private void viewFeeStructure(FeeStructure data) {
        // The popup page reads the selected fee structure from its argument map under the key
        // feeStructure.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("feeStructure", data);

        // With a null parent the popup becomes a root component of the current page rather than a
        // child of this window.
        Window win = (Window) Executions.createComponents(
                ResourceHelper.getUtResource("zul.utProductFeeStructurePopupViewNew"), null,
                args);
        win.setClosable(true);
        win.setMaximized(false);
        win.setWidth("50%");
        try {
            // If doModal throws, the error is only logged and the window stays as created.
            win.doModal();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Bound by ZK naming to the onClick event of the component with id btnBack; it passes parent's
     * summary window and this detail window to backTo.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSummary(), winUTProductOutgoingDetail);
    }

    /**
     * cash account renderer
     *
     * @return SerializableRowRenderer
     */
    protected SerializableRowRenderer createGridCashAccountRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (CashAccount) data);
            }

            private void renderDataRow(Row row, CashAccount obj) {
                new Label(obj.getBankName()).setParent(row);
                new Label(obj.getBranchName()).setParent(row);
                new Label(obj.getAccountName()).setParent(row);
                new Label(obj.getAccountNo()).setParent(row);
                // The status is unboxed without a null check. A value equal to the Yes code shows
                // the active label, and any other value shows the inactive label.
                new Label(
                        obj.getAccountStatus().shortValue() == BooleanStatus.Yes
                                .getCode() ? CommonFns
                                .getLabel("lbl.common.active") : CommonFns
                                .getLabel("lbl.common.inactive"))
                        .setParent(row);
                indexSetTable++;
            }
        };
    }
}
