/*
 * Drives the detail window of the PPN journal approval flow. The "approvalType" argument picks the
 * layout: "incoming" allows selection, approve/reject and a rejection note, and "outgoing" is
 * read-only. Any other value shows the rejected-items panel, which confirmDialogDoYes handles as
 * "rejected". The group's headers are sorted by PPN date and rendered one per row, with a checkbox
 * first, and the row checkboxes and select-all are kept in step. Each button puts an action into a
 * map and opens a confirm dialog. On yes, the checked rows are collected by position and passed to
 * the engine call matching the action and approval type, and the outcome is shown on the
 * notification page.
 */
package draritor.avantrade.ut.web.ppnJournal.controller.approval;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.ut.model.domain.PpnJournalPostingGroup;
import draritor.avantrade.ut.model.domain.PpnJournalPostingHeader;
import draritor.avantrade.ut.model.engine.PpnJournalEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@SuppressWarnings({ "serial" })
public class PPNApprovalTrxDetailComposer extends CommonComposer{
    private static final long                   serialVersionUID = 4999269520142682673L;

    private Window                              winPPNTrxDetail;
    private AbstractMainWindowApproval          parent;

    private String                              approvalType;
    private Div                                 approvalDiv;
    private Div                                 rejectedDiv;
    private Div                                 rejectionNote;
    private Label                               errRejectionNoteEmpty;
    private Label                               currTime;
    private Textbox                             txtRejectionNote;
    private Checkbox                            chkSelectAll;

    private ListModelList                       modelList;

    // Key under which the dialog map carries the chosen action; the three values below are the
    // actions confirmDialogDoYes dispatches on.
    private final String                        action = "ACTION";
    private final String                        confirm = "CONFIRM";
    private final String                        reject = "REJECT";
    private final String                        resubmit = "RESUBMIT";

    // Row counter for the number column, reset to 0 on compose and incremented before each use.
    int offset;

    private static final Logger log = LogManager.getLogger (PPNApprovalTrxDetailComposer.class);

    // Prints day, full month name and four-digit year, with month names from the default locale.
    private SimpleDateFormat ariaDateFormat = new SimpleDateFormat ("dd MMMM yyyy");
    private List<PpnJournalPostingHeader> trxList;
    private PpnJournalPostingGroup trxGroup;
    private Grid gridResult;

    @Override
    public void doAfterCompose (Component comp) throws Exception
    {
        super.doAfterCompose (comp);
        
        Date curr = new Date ();
        SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm");
        // Shows the time the window was composed, as hours and minutes, for example "14:05".
        currTime.setValue (sdf.format (curr));

        offset = 0;

        // instantiate parent & set reference to parent
        parent = (AbstractMainWindowApproval) winPPNTrxDetail.getParent ();
        parent.setWinDetail (winPPNTrxDetail);

        approvalType = (String) arg.get ("approvalType");
        // Compared with equals on approvalType, so the argument must be present.
        if(approvalType.equals ("incoming")){
            chkSelectAll.setDisabled (false);
            approvalDiv.setVisible (true);
            rejectedDiv.setVisible (false);
            rejectionNote.setVisible (true);
            txtRejectionNote.setDisabled (false);
            txtRejectionNote.setVisible (true);
        }
        else if(approvalType.equals ("outgoing")){
        chkSelectAll.setDisabled (true);
        approvalDiv.setVisible (false);
        rejectedDiv.setVisible (false);
        rejectionNote.setVisible (false);
        }
        else{
            chkSelectAll.setDisabled (false);
            approvalDiv.setVisible (false);
            rejectedDiv.setVisible (true);
            rejectionNote.setVisible (false);
            txtRejectionNote.setVisible (false);
        }

        trxGroup = (PpnJournalPostingGroup) arg.get ("trxGroup");
        trxList = trxGroup.getPpnJournalPostingHeaders ();
        // Sorts by ppnDate ascending before building the model; confirmDialogDoYes relies on grid
        // row i matching modelList element i.
        Collections.sort (trxList, Comparator.comparing (h -> h.getPpnDate()));

        modelList = new ListModelList (trxList);
        gridResult.setRowRenderer (createGridRowRenderer ());
        gridResult.setModel (modelList);
    }

    protected SerializableRowRenderer createGridRowRenderer ()
    {
        return new SerializableRowRenderer ()
        {
            public void render (Row row, Object data) throws Exception
            {
                renderDataRow (row, (PpnJournalPostingHeader) data);
            }

            private void renderDataRow (Row row, PpnJournalPostingHeader data)
            {
                Checkbox checkbox = new Checkbox ();
                // In the outgoing view rows cannot be selected, matching the disabled select-all.
                if(approvalType.equals ("outgoing")){
                    checkbox.setDisabled (true);
                }
                checkbox.setParent (row);
                new Label (++offset + "").setParent (row);
                
                Date recordDate = data.getPpnDate();
                String uiDate = ariaDateFormat.format (recordDate);
                new Label (uiDate).setParent (row);

                String ppnType = null;
                try {
                    // If the code cannot be converted, the error is logged and ppnType stays null,
                    // so the type column gets a null value instead of failing the row.
                    ppnType = PpnJournalPostingHeader.PpnJournalPostingType.fromCode (data.getPpnType ()).toString ();
                }
                catch(Exception e)
                {
                    log.error (e.getMessage (), e);
                }

                BigDecimal totalPPN = data.getTaxAmount();
                String remarks = " ";
                // Null or empty remarks are shown as a single space.
                if(data.getRemarks () != null && data.getRemarks ().length () > 0)
                {
                    remarks = data.getRemarks ();
                }
                new Label (ppnType).setParent (row);
                new Label (getBigDecimalAsString (totalPPN)).setParent (row);
                new Label (remarks).setParent (row);

                // Any row check re-evaluates all rows, so select-all becomes checked only when
                // every row checkbox is checked and is cleared as soon as one is not.
                checkbox.addEventListener ("onCheck", new SerializableEventListener ()
                {
                    @Override
                    public void onEvent (Event event) throws Exception
                    {
                        if (event.getName ().equals ("onCheck"))
                        {
                            List<Row> rows = gridResult.getRows ().getChildren ();
                            if (doCheckAll (rows))
                            {
                                chkSelectAll.setChecked (true);
                            }
                            else
                            {
                               chkSelectAll.setChecked (false);
                            }
                        }
                    }
                });
            }
        };
    }

    // Copies the select-all state onto the checkbox that is the first child of each rendered row.
    public void onCheck$chkSelectAll (Event e)
    {
        List<Row> rows = gridResult.getRows ().getChildren ();

        for (Iterator<Row> iterator = rows.iterator (); iterator.hasNext ();)
        {
            Row row = iterator.next ();
            Checkbox checkbox = null;
            Component child = row.getFirstChild ();
            
            if (child instanceof Checkbox)
            {
                checkbox = (Checkbox) child;
            }

            checkbox.setChecked (chkSelectAll.isChecked ());
        }
    }

    // Returns true only if each row's first-child checkbox is checked; an empty row list returns
    // true.
    private boolean doCheckAll (List<Row> rows)
    {
        boolean checked = true;
        for (Iterator<Row> iterator = rows.iterator (); iterator.hasNext ();)
        {
            Row row = iterator.next ();
            Checkbox checkbox = null;
            Component child = row.getFirstChild ();
            if (child instanceof Checkbox)
            {
                checkbox = (Checkbox) child;
            }

            if (!checkbox.isChecked ())
            {
                checked = false;
            }            
        }
        return checked;
    }

    public void onClick$btnApprove(Event e){
        Map<String, Object> arg = new HashMap<> ();
        arg.put (action, confirm);
        // The approve button sends CONFIRM; the approval type decides later whether that means
        // authorize or cancel.
        showConfirmDialog (CommonFns.getLabel ("msg.common.approveconfirmation"), arg);
    }

    public void onClick$btnReject(Event e){
        // Opens the dialog only when isEmptyTextbox reports the rejection note as not empty; the
        // error label is passed along with the textbox.
        if (!ComponentValidation.isEmptyTextbox (txtRejectionNote,errRejectionNoteEmpty)){
            Map<String, Object> arg = new HashMap<> ();
            arg.put (action, reject);
            showConfirmDialog (CommonFns.getLabel ("msg.common.rejectconfirmation"), arg);
        }    
    }

    public void onClick$btnDelete(Event e){
        Map<String, Object> arg = new HashMap<> ();
        // Sends CONFIRM like approve, so in the rejected view it reaches the cancel branch of
        // confirmDialogDoYes.
        arg.put (action, confirm);
        showConfirmDialog (CommonFns.getLabel ("msg.common.approveconfirmation"), arg);
    }

    public void onClick$btnResubmit(){
        Map<String, Object> arg = new HashMap<> ();
        arg.put (action, resubmit);
        showConfirmDialog (CommonFns.getLabel ("msg.ut.ppn.resubmitconfirmation"), arg);
    }
    
    public void onClick$btnBackApproval(Event e)
    {
        // Both back buttons return to the parent's summary window and hide this one.
        backTo (parent.getWinSummary (), winPPNTrxDetail);
    }

    public void onClick$btnBackRejected(Event e)
    {
        backTo (parent.getWinSummary (), winPPNTrxDetail);
    }

    @Override
    protected void confirmDialogDoYes(Map<String,Object> map)
    {
         try
        {
            PpnJournalEngine engine = (PpnJournalEngine) ContextHelper.getApplicationContext ().getBean ("ppnJournalEngine");

            // Calls the base dialog handling first, then builds the selected list from the grid.
            super.confirmDialogDoYes (map);
            ReturnCode result = null;

            Checkbox chk = null;
            PpnJournalPostingHeader data;        
            Row row;
            Component child;

            List<Row> rowContent = gridResult.getRows ().getChildren ();
            List<PpnJournalPostingHeader> list = new ArrayList<>();

            // Rows are matched to data by index, so a checked row at position 2 takes modelList
            // element 2.
            for (int i = 0; i < rowContent.size (); i++)
            {
                row = rowContent.get (i);
                child = row.getFirstChild ();
                if (child instanceof Checkbox)
                {
                    chk = (Checkbox) child;
                }

                if (chk.isChecked ())
                {
                    data = (PpnJournalPostingHeader) modelList.get (i);
                    list.add (data);
                }
            }

            String actions = (String) map.get (action);
            PpnJournalPostingGroup group = trxGroup;

            // CONFIRM with incoming authorizes, CONFIRM with rejected cancels, RESUBMIT with
            // rejected resubmits and REJECT with incoming rejects. Any other pair makes no engine
            // call and shows no notification.
            if (actions.equals (confirm) && approvalType.equals ("incoming"))
            {
                result =engine.authorizePPNJournalTransaction (list, group);
                // This return code from authorize is reported to the user as an API failure,
                // separately from the generic failure message.
                if (result.equals (ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED))
                {
                    log.info("api failed, cancel transaction");
                    calledNotify (CommonFns.getLabel ("lbl.ut.PPN.approval.failed.apifailure"));
                }
                else
                {
                    calledNotify (!result.isError () ? CommonFns.getLabel ("lbl.ut.PPN.approval.success") : CommonFns.getLabel ("lbl.ut.PPN.approval.failed"));
                }
            }
            else if (actions.equals (confirm) && approvalType.equals ("rejected"))
            {
                // The cancel and reject calls both pass the current text of the rejection note
                // textbox.
                result = engine.cancelPPNJournalTransaction (list, txtRejectionNote.getValue ());
                calledNotify (!result.isError () ? CommonFns.getLabel ("lbl.ut.PPN.cancel.success") : CommonFns.getLabel ("lbl.ut.PPN.cancel.failed"));
            }
            else if (actions.equals (resubmit) && approvalType.equals ("rejected"))
            {
                result = engine.resubmitPPNJournalTransaction (list);
                calledNotify (!result.isError () ? CommonFns.getLabel ("lbl.ut.PPN.resubmit.success") : CommonFns.getLabel ("lbl.ut.PPN.resubmit.failed"));
            }
            else if  (actions.equals (reject) && approvalType.equals ("incoming"))
            {
                result = engine.rejectedPPNJournalTransaction (list, txtRejectionNote.getValue ());
                calledNotify (!result.isError () ? CommonFns.getLabel ("lbl.ut.PPN.reject.success") : CommonFns.getLabel ("lbl.ut.PPN.reject.failed"));
            }

        }
        catch (Exception e)
        {
            // Any exception, including one from the engine lookup, is logged and shown as "Error:
            // " followed by its message.
            log.error (e.getMessage (), e);
            calledNotify ("Error: ".concat (e.getMessage ()));
        }
    }

    private void calledNotify (String message)
    {
        Map<String, Object> args = null;
        args = new HashMap<> ();
        args.put ("Notification", message);
        args.put ("close", true);

        // The notification page is taken from the UT resources and opened with close set to true.
        navigateTo (ResourceHelper.getUtResource ("zul.commonNotify"), args, winPPNTrxDetail);
    }

    // Uses the default-locale NumberFormat, which groups digits and keeps at most three fraction
    // digits, so 1234567.5678 becomes "1,234,567.568" in an English locale; null yields an empty
    // string.
    private String getBigDecimalAsString (BigDecimal value)
    {
        if(value != null){
            NumberFormat numberFormat = NumberFormat.getInstance ();
            return numberFormat.format (value);
        }else{
            return "";
        }
    }
}
