/*
 * Drives the posting fee report screen. After composition it sets both date boxes to today, fills
 * the transaction type list with three fixed fee types and fills the branch list from the
 * reference lookup engine. When a report is requested, getReportName validates the selections and
 * picks one of two report resources by fee type. getReportParameter turns the same selections into
 * named string parameters. It reads the selected transaction type and branch items without
 * checking them, so it expects both to be selected.
 */
package draritor.avantrade.ut.web.report.postingfeereport.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxTypeFee;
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

public class UTPostingFeeReportComposer extends CommonReportComposer {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LogManager
            .getLogger(UTPostingFeeReportComposer.class);

    /**
     * Formats dates into report parameter strings using the pattern from the
     * report.date.param.format resource. It is an instance field, so each composer has its own
     * formatter.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

    private DateboxRefined dtbDateFrom;
    private DateboxRefined dtbDateTo;
    private Listbox cmbTransactionType;
    private Listbox cmbBranchName;

    private Label errInvalidDateFrom;
    private Label errInvalidDateTo;
    private Label errMaxDate;
    private Label TrxType;
    private Label errTrxType;

    private UTReferenceLookupEngine utReferenceLookupEngine;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // Both boxes start at today's date with the time stripped by DateUtil.getDateOnly, so the
        // default range covers a single day.
        dtbDateFrom.setFormat(FormatterUtil.getDateFormat());
        dtbDateFrom.setValue(DateUtil.getDateOnly(new Date()));

        dtbDateTo.setFormat(FormatterUtil.getDateFormat());
        dtbDateTo.setValue(DateUtil.getDateOnly(new Date()));

        // The engine has to be looked up before loadListBranch runs, because that method
        // dereferences it.
        utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("UTReferenceLookupEngine");

        loadListTransactionType();
        loadListBranch();
    }

    /**
     * Load list transaction type
     */
    private void loadListTransactionType() {
        // Items are added in a fixed order: subscription, switching, trailing. Each item's value
        // is the fee code that getReportName later compares against TrxTypeFee.TRAILING.
        Listitem itemSub = new Listitem();
        itemSub.setLabel(TrxTypeFee.SUBSCRIPTION.getDescription());
        itemSub.setValue(TrxTypeFee.SUBSCRIPTION.getCode());
        itemSub.setParent(cmbTransactionType);

        Listitem itemSwc = new Listitem();
        itemSwc.setLabel(TrxTypeFee.SWITCHING.getDescription());
        itemSwc.setValue(TrxTypeFee.SWITCHING.getCode());
        itemSwc.setParent(cmbTransactionType);

        Listitem itemTrailing = new Listitem();
        itemTrailing.setLabel(TrxTypeFee.TRAILING.getDescription());
        itemTrailing.setValue(TrxTypeFee.TRAILING.getCode());
        itemTrailing.setParent(cmbTransactionType);
    }

    /**
     * Load list branch name
     */
    private void loadListBranch() {
        try {
            // On a DraritorException the error is only logged. The list keeps whatever items were
            // added before the failure, possibly none, and the screen still opens.
            List<Branch> listbBranchs = utReferenceLookupEngine.listBranchByClass("KCP");
            for (Branch branch : listbBranchs) {
                Listitem listitem = new Listitem();
                listitem.setLabel(branch.getBranchName());
                listitem.setValue(branch.getBranchCode());
                listitem.setParent(cmbBranchName);
            }
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
    }

    public String getReportName() {
        if (doValidateDate()) {
            // The item value is cast to int, so it must hold a numeric code such as the TrxTypeFee
            // codes set in loadListTransactionType. A trailing fee selects the AUM report
            // resource; subscription and switching share the general posting fee report.
            int type = (int) cmbTransactionType.getSelectedItem().getValue();
            if (type == TrxTypeFee.TRAILING.getCode()) {
                return ResourceHelper.getUtResource("report.posting_fee_aum_report");
            }
            return ResourceHelper.getUtResource("report.posting_fee_report");
        }

        // Null means validation failed; the error labels shown by doValidateDate tell the user
        // which input is wrong.
        return null;
    }

    /**
     * Validate transaction type selected, date from and date to not null, and date to not before date from
     */
    private boolean doValidateDate() {
        // Every error label is hidden first, so messages from an earlier attempt disappear once
        // the input is correct.
        errTrxType.setVisible(false);
        errInvalidDateFrom.setVisible(false);
        errInvalidDateTo.setVisible(false);
        errMaxDate.setVisible(false);

        boolean flag = true;

        // All three presence checks run before any return, so the user sees every missing field at
        // once rather than one per attempt.
        if (cmbTransactionType.getSelectedItem() == null || cmbTransactionType.getSelectedItem().getValue() == "") {
            errTrxType.setVisible(true);
            flag = false;
        }
        if (dtbDateFrom.getValue() == null) {
            errInvalidDateFrom.setVisible(true);
            flag = false;
        }
        if (dtbDateTo.getValue() == null) {
            errInvalidDateTo.setVisible(true);
            flag = false;
        }

        // Stops here if any date is missing, because the comparison below would dereference a null
        // value.
        if (!flag) {
            return false;
        }

        // before is strict, so equal dates pass. For example, from 10 March and to 9 March shows
        // errMaxDate and returns false, while both on 10 March returns true.
        if (dtbDateTo.getValue().before(dtbDateFrom.getValue())) {
            errMaxDate.setVisible(true);
            flag = false;
        }

        return flag;
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<>();
        param.put("p_trx_type", cmbTransactionType.getSelectedItem().getValue().toString());
        // With no branch value the key is still put with a null value, so p_branch_code is always
        // present in the map.
        if (cmbBranchName.getSelectedItem().getValue() != null) {
            param.put("p_branch_code", cmbBranchName.getSelectedItem().getValue().toString());
        } else {
            param.put("p_branch_code", null);
        }
        // Dates go to the report as strings in the sdf pattern, not as Date objects.
        param.put("p_start_date", sdf.format(dtbDateFrom.getValue()));
        param.put("p_end_date", sdf.format(dtbDateTo.getValue()));

        return param;
    }

}
