/*
 * Runs the confirmation step of creating a PPN journal. On compose it registers its window with
 * the parent create window. It then reads a list of date strings, a date-to-value map and a
 * transaction type from the arguments, and renders one grid row per date. Back returns to the
 * create window. Confirm stamps the current user, the time and any missing ids onto the posting
 * group passed in the arguments, then submits it through the engine bean. It then opens the common
 * notification page with a success, failure or error message.
 */
package draritor.avantrade.ut.web.ppnJournal.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.PpnJournalPostingGroup;
import draritor.avantrade.ut.model.domain.PpnJournalPostingHeader;
import draritor.avantrade.ut.model.engine.PpnJournalEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.security.userdetails.DraritorCommonUser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

@SuppressWarnings ({ "serial" })
public class PPNJournalConfirmComposer extends CommonGridComposer
{
    private static final long                serialVersionUID = -399539295334093652L;
    private static final Logger              log              = LoggerFactory.getLogger (PPNJournalConfirmComposer.class);

    private Window                           winPPNJournalConfirmComposer;
    private AbstractMainWindowCreate         parent;

    // Running row number shown in the first column; the renderer increments it before use, so rows
    // read 1, 2, 3 and so on.
    private int                              offset;
    // Random UUID per composer instance, written into every log line and into the error
    // notification so a message a user sees can be matched to the log.
    private String                           traceRef;

    // Keyed by the same date strings as the grid rows; the value for a row's date fills its fourth
    // column.
    private Map<String, String>              viewData;

    @Override
    public void doAfterCompose (Component comp) throws Exception
    {
        // Created before the super call so the first log line already carries it.
        traceRef = UUID.randomUUID ().toString ();
        log.info ("[{}] PPNJournalConfirmComposer.doAfterCompose()", traceRef);

        super.doAfterCompose (comp);

        offset = 0;

        // instantiate parent & set reference to parent
        parent = (AbstractMainWindowCreate) winPPNJournalConfirmComposer.getParent ();
        // Registering this window lets the parent switch between it and the create window, which
        // btnBack relies on.
        parent.setWinConfirm (winPPNJournalConfirmComposer);

        // Unchecked cast: the caller must pass a List of date strings under "trxDateList".
        List<String> trxDateList = (List<String>) arg.get ("trxDateList");

        viewData = (Map<String, String>) arg.get ("viewData");

        // init list in grid
        modelList = new ListModelList (trxDateList);
        gridResult.setRowRenderer (createGridRowRenderer ());
        gridResult.setModel (modelList);
    }

    protected SerializableRowRenderer createGridRowRenderer ()
    {
        return new SerializableRowRenderer ()
        {
            private static final long serialVersionUID = -4031480591898031816L;

            @Override
            public void render (Row row, Object data) throws Exception
            {
                renderDataRow (row, (String) data);
            }

            private void renderDataRow (Row row, String date)
            {
                // Pre-increment, so with offset starting at 0 the first row shows "1".
                new Label (++offset + "").setParent (row);
                new Label (date).setParent (row);
                // The same "trxType" argument is shown on every row.
                new Label ((String) arg.get ("trxType")).setParent (row);
                new Label (viewData.get (date)).setParent (row);
            }
        };
    }

    // *** Events *** //
    public void onClick$btnBack (Event e)
    {
        backTo (parent.getWinCreate (), winPPNJournalConfirmComposer);
    }

    public void onClick$btnConfirm (Event e) throws DraritorException
    {
        try
        {
            DraritorCommonUser authenticatedPrincipal = SecurityContextHelper.getAuthenticatedPrincipal ();
            // createdBy is null when no authenticated principal exists, and that null is then
            // written into every audit field.
            String createdBy = authenticatedPrincipal == null ? null : authenticatedPrincipal.getUsername ();
            // One timestamp is shared by the group and all its headers, so their created and
            // updated times match exactly.
            Date createdDate = new Date ();

            PpnJournalEngine engine = (PpnJournalEngine) ContextHelper.getApplicationContext ().getBean ("ppnJournalEngine");
            Map<String, Object> args = new HashMap<> ();
            ReturnCode result = null;

            PpnJournalPostingGroup ppnJournalPostingGroup = (PpnJournalPostingGroup) arg.get ("transactionGroup");
            // Must run before the submit so the engine receives ids, the group link and audit
            // fields on every header.
            prepareDataForSubmission (ppnJournalPostingGroup, createdBy, createdDate);
            result = engine.submitPPNJournalTransaction (ppnJournalPostingGroup);

            // The message depends only on isError of the returned code.
            args.put ("Notification", !result.isError () ? CommonFns.getLabel ("lbl.ut.PPN.submit.success") : CommonFns.getLabel ("lbl.ut.PPN.submit.failed"));
            args.put ("close", true);
            navigateTo (ResourceHelper.getFoundationResource ("zul.commonNotify"), args, winPPNJournalConfirmComposer);
        }
        catch (DraritorException exception)
        {
            // SLF4J fills the two placeholders with traceRef and the message and logs the trailing
            // exception with its stack trace.
            log.error ("[{}] {}", new Object[] { traceRef, exception.getMessage (), exception });

            Map<String, Object> args = new HashMap<> ();
            // For example, a message "X" with trace "abc" yields "Error occurred: X [trace: abc]".
            args.put ("Notification", "Error occurred: ".concat (exception.getMessage ()).concat (" [trace: ").concat (traceRef).concat ("]"));
            args.put ("close", true);
            navigateTo (ResourceHelper.getFoundationResource ("zul.commonNotify"), args, winPPNJournalConfirmComposer);
        }
    }

    // Fills in a group id and header ids only when they are null, so ids that already exist are
    // kept. It fills a header refNo only when null. Created fields are overwritten on every call.
    // Each header also gets the group's id as a back-reference, and its last-updated fields set
    // equal to its created fields.
    private static void prepareDataForSubmission (PpnJournalPostingGroup group, String createdBy, Date createdDate)
    {
        if (group.getPpnJournalPostingGroupId () == null)
        {
            group.setPpnJournalPostingGroupId (PpnJournalPostingGroup.generateId ());
        }

        group.setCreatedBy (createdBy);
        group.setCreatedDate (createdDate);

        for (PpnJournalPostingHeader header : group.getPpnJournalPostingHeaders ())
        {
            if (header.getPpnJournalPostingHeaderId () == null)
            {
                header.setPpnJournalPostingHeaderId (PpnJournalPostingHeader.generateId ());
            }

            if (header.getRefNo () == null)
            {
                header.setRefNo (PpnJournalPostingHeader.generateRefNo ());
            }

            header.setPpnJournalPostingGroupId (group.getPpnJournalPostingGroupId ());

            header.setCreatedBy (createdBy);
            header.setCreatedDate (createdDate);
            header.setLastUpdatedBy (createdBy);
            header.setLastUpdatedDate (createdDate);
        }
    }
}
