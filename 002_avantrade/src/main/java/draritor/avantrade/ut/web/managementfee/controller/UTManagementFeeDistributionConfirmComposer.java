/*
 * Shows the rows chosen on the search page read-only and submits them. The rows arrive in the
 * navigation arguments under feeDetails and are bound to the grid. The row renderer mirrors the
 * search grid, but shows the adjust choice as a Yes/No label worked out from which fee the
 * distribution amount equals. Confirm sends the rows and the selectedFeeType argument to the
 * engine, then either opens the notification page or shows the engine's message here. Back returns
 * to the search window recorded on the parent.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.ManagementFeeType;
import draritor.avantrade.ut.model.domain.ManagementFeeDtl;
import draritor.avantrade.ut.model.engine.ManagementFeeEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModel;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTManagementFeeDistributionConfirmComposer extends CommonComposer {

    private static final Logger log = LogManager.getLogger(UTManagementFeeDistributionConfirmComposer.class);
    private AbstractMainWindowSearch parent;

    private Window winUTManagementFeeDistributionConfirm;

    private Grid gridConfirmResult;
    private Label errCommonError;

    List<ManagementFeeDtl> feeDetails;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The cast needs the window's parent to be an AbstractMainWindowSearch; the parent records
        // this window as its confirm window.
        parent = (AbstractMainWindowSearch) winUTManagementFeeDistributionConfirm.getParent();
        parent.setWinConfirm(winUTManagementFeeDistributionConfirm);

        // These are the same row objects the search page edited, so each carries its chosen
        // distribution amount and status.
        feeDetails = (List<ManagementFeeDtl>) arg.get("feeDetails");

        ListModel modelList = new ListModelList(feeDetails);
        gridConfirmResult.setModel(modelList);
        gridConfirmResult.setRowRenderer(createGridRowRenderer());
    }

    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public void render(Row row, Object data) throws Exception {
                ManagementFeeDtl feeDtl = (ManagementFeeDtl) data;
                ManagementFeeType feeType = ManagementFeeType.valueOf(feeDtl.getFeeType());

                SimpleDateFormat dateFormat = new SimpleDateFormat(FormatterUtil.getDateFormat());
                new Label(dateFormat.format(feeDtl.getFeeDate())).setParent(row);
                new Label(CommonFns.getLabel(feeType.getLabel())).setParent(row);
                new Label(getBigDecimalAsString(feeDtl.getOutstandingUnit())).setParent(row);
                new Label(getBigDecimalAsString(feeDtl.getTotalAum())).setParent(row);
                new Label(getBigDecimalAsString(feeDtl.getFeeAmount())).setParent(row);
                new Label(getBigDecimalAsString(feeDtl.getMiFeeAmount())).setParent(row);

                boolean isFeeMatch = feeDtl.getFeeAmount() != null && feeDtl.getMiFeeAmount() != null
                        && feeDtl.getFeeAmount().equals(feeDtl.getMiFeeAmount());
                // Matched rows have nothing to adjust, so the adjust column is blank.
                if (isFeeMatch) {
                    new Label("").setParent(row);
                } else {
                    // The distribution amount is compared with the AVT fee first (No), then with
                    // the MI fee (Yes), and otherwise the cell is blank. With fee 100, MI 95 and
                    // distribution 95, the cell shows Yes.
                    if (feeDtl.getFeeAmount() != null && feeDtl.getFeeAmount().equals(feeDtl.getDistFeeAmount())) {
                        new Label(CommonFns.getLabel("lbl.common.no")).setParent(row);
                    } else if (feeDtl.getMiFeeAmount() != null && feeDtl.getMiFeeAmount().equals(feeDtl.getDistFeeAmount())) {
                        new Label(CommonFns.getLabel("lbl.common.yes")).setParent(row);
                    } else {
                        new Label("").setParent(row);
                    }
                }

                new Label(getBigDecimalAsString(feeDtl.getDistFeeAmount())).setParent(row);
                new Label(isFeeMatch ? CommonFns.getLabel("lbl.common.match")
                        : CommonFns.getLabel("lbl.common.unmatch")).setParent(row);
            }
        };
    }

    public void onClick$btnConfirm(Event e) throws DraritorException {
        // The create zul and title go to the notification page together with the engine's message.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.menu.backoffice.managementfee.distribution.title"));

        try {
            // The fee type comes from the search page arguments, not from the rows.
            ReturnCode result = getEngine().submitDistributionFee(feeDetails, (ManagementFeeType) arg.get("selectedFeeType"));

            if (!result.isError()) {
                args.put("Notification", MessageHelper.getMessage(result));
                navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
                        winUTManagementFeeDistributionConfirm);
            } else {
                // An error code keeps the user on this page; the label is scrolled into view so
                // the message is seen.
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(MessageHelper.getMessage(result));
            }
        } catch (DraritorException ex) {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(CommonFns.getLabel("msg.ut.managementfee.faileddistributionfee",
                    new Object[] { ex.getMessage() }));
        }
    }

    public void onClick$btnBack() {
        // Returns to the search window recorded on the parent, leaving this confirm window.
        backTo(parent.getWinSearch(), winUTManagementFeeDistributionConfirm);
    }

    /**
     * Uses the same default-locale number formatting as the search grid, so both pages show equal
     * values the same way.
     */
    private String getBigDecimalAsString(BigDecimal value) {
        if (value != null) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            return numberFormat.format(value);
        }

        return "";
    }

    private ManagementFeeEngine getEngine() {
        return (ManagementFeeEngine) ContextHelper.getApplicationContext().getBean("ManagementFeeEngine");
    }
}
