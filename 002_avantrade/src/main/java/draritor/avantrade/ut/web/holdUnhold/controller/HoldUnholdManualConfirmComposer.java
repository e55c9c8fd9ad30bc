/*
 * Shows the hold/unhold journal entries picked on the search page and, on confirmation, passes
 * them to the UTTransactionEngine bean's retryHoldUnholdFund. The entries arrive under the
 * "transactionList" argument and are rendered read-only. Back returns to the create window held by
 * the parent AbstractMainWindowCreate. Confirm runs the retry with a fresh UUID trace reference,
 * then opens the common notification page with a message chosen by comparing the returned count
 * with the number of entries sent.
 */
package draritor.avantrade.ut.web.holdUnhold.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.JournalSubs;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class HoldUnholdManualConfirmComposer extends CommonGridComposer {

    /*
     * Field
     */
    private static final long serialVersionUID = 99238950139L;

    private Window winHoldUnholdConfirm;

    private AbstractMainWindowCreate parent;

    private int indexSearch;

    private Paging paging;

    private int offset, limit;

    private static final Logger log = Logger.getLogger(HoldUnholdManualConfirmComposer.class);

    /*
     * Initiation
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The cast requires the window's parent to be an AbstractMainWindowCreate; registering as
        // its confirm window pairs with getWinCreate, which Back uses.
        this.parent = (AbstractMainWindowCreate) winHoldUnholdConfirm.getParent();
        this.parent.setWinConfirm(winHoldUnholdConfirm);

        // The same argument is read again in onClick$btnConfirm, so both the displayed list and
        // the retried list come from this one entry.
        List<JournalSubs> record = (List<JournalSubs>) arg.get("transactionList");
        this.modelList = new ListModelList(record);
        this.gridResult.setRowRenderer(createGridRowRenderer());
        this.gridResult.setModel(modelList);
    }

    // ----------------------------------------------------------------------

    /*
     * Button Listener
     */

    public void onClick$btnBack(Event e) {
        log.info("Confirm Back pressed !");
        backTo(parent.getWinCreate(), winHoldUnholdConfirm);
    }

    public void onClick$btnConfirm(Event e) {
        Map<String, Object> args = new HashMap<String, Object>();
        // The parent's create page is passed along under "zul" together with the notification
        // title.
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.menu.backoffice.hold.unhold.notification"));

        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean(
                "UTTransactionEngine");
        List<JournalSubs> record = (List<JournalSubs>) arg.get("transactionList");
        int expected = record.size();

        // A new random UUID is made on each confirm press and given to the retry as its trace
        // reference.
        String traceRef = UUID.randomUUID().toString();

        // The returned count decides the message below by comparison with the number of entries
        // sent.
        int result = transactionEngine.retryHoldUnholdFund(record, traceRef);

        // For example, with 5 entries a result of 5 gives the success message, 3 gives the partial
        // message filled with 2 and 5, and 0 or any value above 5 gives the failed message.
        if (result == expected) {
            args.put("Notification", CommonFns.getLabel("lbl.menu.backoffice.hold.unhold.success"));
        } else if (result < expected && result != 0) {
            args.put("Notification", CommonFns.getLabel("lbl.menu.backoffice.hold.unhold.partial.failed", new Object[] {
                    (expected - result), expected }));
        } else {
            args.put("Notification", CommonFns.getLabel("lbl.menu.backoffice.hold.unhold.failed"));
        }

        navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args, winHoldUnholdConfirm);
    }

    // ----------------------------------------------------------------------

    /*
     * Other
     */

    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 9813193879137L;

            @Override
            public void render(Row row, Object data) throws Exception {
                JournalSubs subs = (JournalSubs) data;
                renderDataRow(row, subs);
            }

            private void renderDataRow(final Row row, final JournalSubs subs) {
                // offset starts at 0 in this composer, so the first row is numbered 1 and each
                // following row one higher.
                new Label(++offset + "").setParent(row);
                new Label(subs.getOrderNo()).setParent(row);
                new Label(String.valueOf(subs.getCif())).setParent(row);
                new Label(subs.getCustomerName()).setParent(row);
                new Label(subs.getAccountNumber()).setParent(row);
                new Label(subs.getProductName()).setParent(row);
                new Label(subs.getTransStatus()).setParent(row);
                new Label(subs.getStatus()).setParent(row);
            }
        };
    }

    // ----------------------------------------------------------------------

}
