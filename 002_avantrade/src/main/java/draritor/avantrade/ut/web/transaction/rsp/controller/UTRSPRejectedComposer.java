/*
 * Drives a window that lists the logged-in user's rejected RSP transactions in three grids, one
 * each for rejected create, edit and delete requests. After composition the window registers
 * itself with its MainWinUTRSPRejected parent, installs a renderer for each grid and loads each
 * grid from AVMEngine.getRejectedTransactions, using the user's id and the matching transaction
 * type code. Each rendered row holds its AVMApplicationData as the row value and a check box as
 * its first child, and the selection helpers and the cancel step all rely on that. When at least
 * one row is checked, a cancel button opens a confirmation dialog tagged with its grid's action;
 * confirmDialogDoYes then cancels each checked row through RSPEngine and reloads all three grids.
 * Clicking a row's RSP number opens a rejected-detail page with that row's data.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.engine.RSPEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * The component fields are never assigned in this class; they are used as already bound to the
 * page's components by the time doAfterCompose runs. The onClick$ methods follow the
 * event-name$component-id convention of ZK forwarding composers. The three grids share one pattern
 * of renderer, select-all box and cancel handler, and differ only in the grid, the check box and
 * the action value.
 */
public class UTRSPRejectedComposer extends CommonComposer
{
   private static final long       serialVersionUID = 6100949820349389359L;
   
   /**
    * Rejected list window
    */
   private Window                  winUTRSPRejected;
   
   /**
    * Enclosing main window, read from winUTRSPRejected's parent in doAfterCompose; the cast there
    * fails unless the direct parent is a MainWinUTRSPRejected.
    */
   private MainWinUTRSPRejected    parent;
   
   /**
    * Shown by a cancel button when no row of its grid is checked.
    */
   private Label                   msgNoChecked;
   
   /**
    * Formats each row's action time with the application's date-time pattern; one instance per
    * composer, shared by all three renderers.
    */
   private SimpleDateFormat        sdf              = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
   private static final Logger     log              = LogManager.getLogger(UTRSPRejectedComposer.class);
   
   /**
    * Shows the message of a DraritorException raised while cancelling; each cancel button hides it
    * again before validating.
    */
   private Label                   errCommonError;
   
   /**
    * UI components Variable
    */
   private Checkbox                chkSelectAllCreate;
   /**
    * Select-all box for the edit grid; its rows' onCheck listeners set it, and it is cleared after
    * each edit cancel run.
    */
   private Checkbox                chkSelectAllEdit;
   /**
    * Select-all box for the delete grid, kept in step the same way as the edit one.
    */
   private Checkbox                chkSelectAllDelete;
   
   /**
    * Module label passed, together with the RSP number, as an argument to the cancel success and
    * error messages.
    */
   private static final String     MODULE_NAME      = "RSP";
   
   /**
    * Grid Components
    */
   private Grid                    gridCreateResult;
   private Grid                    gridEditResult;
   private Grid                    gridDeleteResult;
   
   /**
    * Model List for Grid
    */
   private ListModelList           modelListCreate;
   /**
    * Each model holds the AVMApplicationData list returned for one transaction type; refreshGrid
    * replaces it on every call.
    */
   private ListModelList           modelListEdit;
   private ListModelList           modelListDelete;
   
   /**
    * Constanta Command Value
    */
   private static final String     Action           = "Action";
   /**
    * Values stored under the Action key of the confirmation dialog arguments; confirmDialogDoYes
    * compares against them to pick the grid to cancel from.
    */
   private static final String     Create           = "Create";
   private static final String     Edit             = "Edit";
   private static final String     Delete           = "Delete";
   
   /*
    * (non-Javadoc)
    * 
    * @see
    * draritor.avantrade.common.controller.CommonComposer#doAfterCompose(org.zkoss
    * .zk.ui.Component)
    */
   @Override
   public void doAfterCompose(Component comp) throws Exception
   {
      // Runs the inherited composition first, because the lines below use winUTRSPRejected and the
      // grids, which must already refer to live components.
      super.doAfterCompose(comp);
      // Hands this window to the parent so the main window can refer to the rejected list.
      parent = (MainWinUTRSPRejected) winUTRSPRejected.getParent();
      parent.setWinRejectedList(winUTRSPRejected);
      
      // The renderers are installed before refreshGrid sets the models, so the first rendering of
      // each grid already goes through them.
      log.debug("doAfterCompose");
      /**
       * Row Rendered for List of Rejected Create
       */
      gridCreateResult.setRowRenderer(getRowRenderer());
      /**
       * Row Rendered for List of Rejected Edit
       */
      gridEditResult.setRowRenderer(getEditRowRenderer());
      /**
       * Row Rendered for List of Rejected Delete
       */
      gridDeleteResult.setRowRenderer(getDeleteRowRenderer());
      
      // Initialize Value
      
      refreshGrid();
   }
   
   /**
    * Reloads all three grids with a fresh model each, for the logged-in user only. A null or empty
    * result gives an empty grid. A DraritorException is only logged: grids not yet reached keep their
    * previous model.
    */
   @SuppressWarnings("unchecked")
   private void refreshGrid()
   {
      try
      {
         // Looked up from the application context on each refresh; the composer keeps no reference
         // to it.
         AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
         // The authenticated user's id is the inputter filter for all three queries.
         UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
         
         /**
         * List for Grid Rejected Create
         */
         List<AVMApplicationData> resultListCreate = avmEngine.getRejectedTransactions(inputterId, TransactionType.CREATE_RSP.getCode());
         // A new model is built instead of clearing the old one, so setModel makes the grid render
         // every row again with new, unchecked check boxes.
         modelListCreate = new ListModelList();
         if (resultListCreate != null && resultListCreate.size() > 0)
         {
            modelListCreate.addAll(resultListCreate);
         }
         // Set list model
         gridCreateResult.setModel(modelListCreate);
         
         /**
         * List for Grid Rejected Edit
         */
         List<AVMApplicationData> resultListEdit = avmEngine.getRejectedTransactions(inputterId, TransactionType.UPDATE_RSP.getCode());
         modelListEdit = new ListModelList();
         if (resultListEdit != null && resultListEdit.size() > 0)
         {
            modelListEdit.addAll(resultListEdit);
         }
         // Set list model
         gridEditResult.setModel(modelListEdit);
         
         /**
         * List for Grid Rejected Delete
         */
         List<AVMApplicationData> resultListDelete = avmEngine.getRejectedTransactions(inputterId, TransactionType.DELETE_RSP.getCode());
         modelListDelete = new ListModelList();
         if (resultListDelete != null && resultListDelete.size() > 0)
         {
            modelListDelete.addAll(resultListDelete);
         }
         // Set list model
         gridDeleteResult.setModel(modelListDelete);
      }
      catch (DraritorException ex)
      {
         // The exception is not rethrown, so doAfterCompose and confirmDialogDoYes carry on with
         // whatever models the grids hold.
         log.error(ex.getMessage(), ex);
      }
   }
   
   /**
    * For Rejected Create Button Cancel
    * 
    * @param e
    */
   public void onClick$btnDeleteCreate(Event e)
   {
      // Clears a message left over from an earlier cancel run before this one starts.
      errCommonError.setVisible(false);
      // The grid's current rows, each rendered with its check box as the first child.
      List<Row> listRows = gridCreateResult.getRows().getChildren();
      // With no row checked, no dialog opens and only msgNoChecked is shown; an empty grid counts
      // as nothing checked.
      if (doValidate(listRows))
      {
         HashMap<String, Object> arg = new HashMap<String, Object>();
         // The Action entry tells confirmDialogDoYes which grid the confirmed cancel applies to.
         arg.put(Action, Create);
         showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
      }
      else
      {
         msgNoChecked.setVisible(true);
      }
   }
   
   /**
    * For Rejected Edit Button Cancel
    * 
    * @param e
    */
   public void onClick$btnDeleteEdit(Event e)
   {
      // Same steps as the create button, against the edit grid, with the dialog tagged Edit.
      errCommonError.setVisible(false);
      List<Row> listRows = gridEditResult.getRows().getChildren();
      if (doValidate(listRows))
      {
         HashMap<String, Object> arg = new HashMap<String, Object>();
         arg.put(Action, Edit);
         showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
      }
      else
      {
         msgNoChecked.setVisible(true);
      }
   }
   
   /**
    * For Rejected Delete Button Cancel
    * 
    * @param e
    */
   public void onClick$btnDeleteDelete(Event e)
   {
      // Same steps as the create button, against the delete grid, with the dialog tagged Delete.
      errCommonError.setVisible(false);
      List<Row> listRows = gridDeleteResult.getRows().getChildren();
      if (doValidate(listRows))
      {
         HashMap<String, Object> arg = new HashMap<String, Object>();
         arg.put(Action, Delete);
         showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
      }
      else
      {
         msgNoChecked.setVisible(true);
      }
   }
   
   /**
    * When User Click Yes on Confirm Dialog
    * 
    * @param args
    *           dialog arguments holding the action
    */
   @Override
   protected void confirmDialogDoYes(Map<String, Object> args)
   {
      // Requires args to carry the Action entry put in by one of the three cancel buttons; a value
      // matching none of Create, Edit and Delete leaves everything unchanged.
      String action = args.get(Action).toString();
      if (action.equals(Create))
      {
         // Rows are read at confirmation time, so the boxes checked when the user clicks Yes
         // decide which rows are cancelled.
         List<Row> listRows = gridCreateResult.getRows().getChildren();
         for (int i = 0; i < listRows.size(); i++)
         {
            Row row = listRows.get(i);
            // Relies on the renderer having added the check box as the row's first child.
            Checkbox chk = (Checkbox) row.getFirstChild();
            if (chk.isChecked())
            {
               // The engine is looked up by bean name once for each checked row.
               RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
               // The renderer set the row value to this AVMApplicationData.
               AVMApplicationData avmData = (AVMApplicationData) row.getValue();
               // The RSP is decoded only to put its number in the messages; the cancel call
               // receives the AVMApplicationData itself.
               RSP rsp = (RSP) Serialization.deserializedObject(avmData.getSerializedData());
               try
               {
                  // Each checked row is cancelled on its own, and a failure on one row does not
                  // end the loop. With three rows checked and the second failing, the first and
                  // third are still attempted.
                  ReturnCode returnCode = rspEngine.cancelTransaction(avmData);
                  // A dialog method is called once per checked row, so checking three rows leads
                  // to three success or error dialog calls.
                  if (!returnCode.isError())
                  {
                     // The success text is filled with the command description of the row's
                     // transaction type, the module name and the RSP number.
                     showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
                           MODULE_NAME, rsp.getRspNo() }));
                     
                  }
                  else
                  {
                     // The return code picks the message, which is filled with the module name and
                     // the RSP number.
                     showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, rsp.getRspNo() }));
                  }
               }
               catch (DraritorException e1)
               {
                  // A thrown DraritorException goes to the inline error label, scrolled into view,
                  // instead of a dialog; a later failing row overwrites the text.
                  errCommonError.setVisible(true);
                  Clients.scrollIntoView(errCommonError);
                  errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
               }
            }
         }
         
         // Reset because the refreshed rows come back unchecked; left as it was, select-all would
         // show as checked over an unchecked grid.
         chkSelectAllCreate.setChecked(false);
         // Reloads all three grids, so rows no longer returned as rejected drop out and every row
         // check box in all three grids is rebuilt unchecked.
         refreshGrid();
      }
      else if (action.equals(Edit))
      {
         // Same loop as the create branch, run over the edit grid and ending with the edit
         // select-all box reset and a refresh.
         List<Row> listRows = gridEditResult.getRows().getChildren();
         for (int i = 0; i < listRows.size(); i++)
         {
            Row row = listRows.get(i);
            Checkbox chk = (Checkbox) row.getFirstChild();
            if (chk.isChecked())
            {
               RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
               AVMApplicationData avmData = (AVMApplicationData) row.getValue();
               RSP rsp = (RSP) Serialization.deserializedObject(avmData.getSerializedData());
               try
               {
                  ReturnCode returnCode = rspEngine.cancelTransaction(avmData);
                  if (!returnCode.isError())
                  {
                     showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
                           MODULE_NAME, rsp.getRspNo() }));
                     
                  }
                  else
                  {
                     showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, rsp.getRspNo() }));
                  }
               }
               catch (DraritorException e1)
               {
                  errCommonError.setVisible(true);
                  Clients.scrollIntoView(errCommonError);
                  errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
               }
            }
         }
         
         chkSelectAllEdit.setChecked(false);
         refreshGrid();
      }
      else if (action.equals(Delete))
      {
         // Same loop as the create branch, run over the delete grid and ending with the delete
         // select-all box reset and a refresh.
         List<Row> listRows = gridDeleteResult.getRows().getChildren();
         for (int i = 0; i < listRows.size(); i++)
         {
            Row row = listRows.get(i);
            Checkbox chk = (Checkbox) row.getFirstChild();
            if (chk.isChecked())
            {
               RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
               AVMApplicationData avmData = (AVMApplicationData) row.getValue();
               RSP rsp = (RSP) Serialization.deserializedObject(avmData.getSerializedData());
               try
               {
                  ReturnCode returnCode = rspEngine.cancelTransaction(avmData);
                  if (!returnCode.isError())
                  {
                     showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess", new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
                           MODULE_NAME, rsp.getRspNo() }));
                     
                  }
                  else
                  {
                     showErrorDialog(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, rsp.getRspNo() }));
                  }
               }
               catch (DraritorException e1)
               {
                  errCommonError.setVisible(true);
                  Clients.scrollIntoView(errCommonError);
                  errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
               }
            }
         }
         
         chkSelectAllDelete.setChecked(false);
         refreshGrid();
      }
   }
   
   /**
    * Checks whether every row check box is checked
    * 
    * @param rows
    * @return true if all check boxes are checked
    */
   private boolean doCheckAll(List<Row> rows)
   {
      // Starts true, so an empty grid counts as fully checked; any unchecked box makes the result
      // false, and later rows cannot turn it back.
      boolean checked = true;
      for (Row row : rows)
      {
         Checkbox checkbox = (Checkbox) row.getFirstChild();
         if (!checkbox.isChecked())
         {
            checked = false;
         }
      }
      return checked;
   }
   
   /**
    * Method for select all check box in create
    * 
    * @param e
    */
   public void onClick$chkSelectAllCreate(Event e)
   {
      setCheckBox(chkSelectAllCreate, gridCreateResult);
   }
   
   /**
    * Method for select all check box in edit
    * 
    * @param e
    */
   public void onClick$chkSelectAllEdit(Event e)
   {
      setCheckBox(chkSelectAllEdit, gridEditResult);
   }
   
   /**
    * Method for select all check box in delete
    * 
    * @param e
    */
   public void onClick$chkSelectAllDelete(Event e)
   {
      setCheckBox(chkSelectAllDelete, gridDeleteResult);
   }
   
   /**
    * Method for Set Check Box Value
    * 
    * @param checkbox
    * @param grid
    */
   private void setCheckBox(Checkbox checkbox, Grid grid)
   {
      // Copies the select-all box's current state to each row's first-child check box in both
      // directions: checking selects every row and unchecking clears every row.
      List<Row> listRows = grid.getRows().getChildren();
      int rows = listRows.size();
      boolean state = checkbox.isChecked();
      for (int i = 0; i < rows; i++)
      {
         Row row = listRows.get(i);
         Checkbox chk = (Checkbox) row.getFirstChild();
         chk.setChecked(state);
      }
   }
   
   /**
    * @return a RowRenderer.
    */
   private SerializableRowRenderer getRowRenderer()
   {
      // The anonymous renderer is serializable with its own serialVersionUID, and the listeners it
      // adds capture data and rsp as final locals, so they can still use them after the render
      // call returns.
      return new SerializableRowRenderer()
      {
         private static final long serialVersionUID = 8431496454887986479L;
         
         @Override
         public void render(Row row, Object value) throws Exception
         {
            // The cast holds because refreshGrid fills the models only with the AVMApplicationData
            // lists from getRejectedTransactions.
            renderRow(row, (AVMApplicationData) value);
         }
         
         private void renderRow(Row row, final AVMApplicationData data) throws Exception
         {
            // The stored bytes are decoded for each rendered row to read the RSP fields shown in
            // the cells.
            Object serializedData = Serialization.deserializedObject(data.getSerializedData());
            // Data that does not decode to an RSP leaves the row with no cells and no value.
            if (serializedData instanceof RSP)
            {
               // The row value is what confirmDialogDoYes later reads to cancel the transaction.
               row.setValue(data);
               final RSP rsp = (RSP) serializedData;
               // The submitter cell shows the RSP's createdBy value, not a name looked up from the
               // AVM data.
               String submitterName = rsp.getCreatedBy();
               /*
                * Checkbox for row selection
                */
               Checkbox chk = new Checkbox();
               // Added first so that it becomes the row's first child, the position that every
               // selection helper and the cancel loop read.
               chk.setParent(row);
               // Whenever a row is checked or unchecked, the select-all box is set to whether
               // every row of this grid is now checked. With three rows, checking the last
               // unchecked one turns it on, and clearing any one turns it off.
               chk.addEventListener("onCheck", new SerializableEventListener()
               {
                  private static final long serialVersionUID = -7446035430265259747L;
                  
                  @Override
                  public void onEvent(Event event) throws Exception
                  {
                     if (event.getName().equals("onCheck"))
                     {
                        // Rows are read when the event fires, so the check covers the rows the
                        // grid holds after any refresh.
                        List<Row> rows = gridCreateResult.getRows().getChildren();
                        if (doCheckAll(rows))
                        {
                           chkSelectAllCreate.setChecked(true);
                        }
                        else
                        {
                           chkSelectAllCreate.setChecked(false);
                        }
                     }
                  }
               });
               // Data RSP No to be rendered
               A code = new A(rsp.getRspNo());
               // The RSP number is rendered as a link that opens the rejected-detail page.
               code.setParent(row);
               code.addEventListener("onClick", new SerializableEventListener()
               {
                  private static final long serialVersionUID = -2903711486101492581L;
                  
                  @Override
                  public void onEvent(Event event) throws Exception
                  {
                     String eventName = event.getName();
                     if (eventName.equals("onClick"))
                     {
                        // The detail page receives the AVM data, its remarks as the rejection
                        // note, the RSP with its id and customer id, the credential name for the
                        // data's submitter id as rejectBy, and an action naming the grid.
                        CredentialManager manager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
                        Map<String, Object> args = new HashMap<String, Object>();
                        args.put("AVMData", data);
                        args.put("rejectionNote", data.getRemarks());
                        args.put("rsp", rsp);
                        args.put("rspID", rsp.getRspId());
                        args.put("customerID", rsp.getCustomerId());
                        String rejectedBy = manager.getCredential(data.getSubmitterId()).getCredentialName();
                        args.put("rejectBy", rejectedBy);
                        // This lower-case action value tells the detail page which grid the row
                        // came from; the edit and delete renderers pass edit and delete.
                        args.put("action", "create");
                        // The page is resolved through its resource key and opened relative to
                        // this window.
                        navigateTo(ResourceHelper.getUtResource("zul.utRSPDetailRejected"), args, winUTRSPRejected);
                        
                     }
                  }
               });
               // Data to be rendered
               new Label(data.getRemarks()).setParent(row);
               // The remaining cells come in this order: remarks, submitter and formatted action
               // time.
               new Label(submitterName).setParent(row);
               // Formatted with the sdf field, which all three renderers share.
               new Label(sdf.format(data.getActionTime())).setParent(row);
            }
         }
      };
   }
   
   /**
    * @return RowRenderer
    */
   private SerializableRowRenderer getEditRowRenderer()
   {
      // Same renderer as for create, except that its check box listener updates chkSelectAllEdit
      // from the edit grid and its link passes action edit.
      return new SerializableRowRenderer()
      {
         private static final long serialVersionUID = 50041264800871598L;
         
         @Override
         public void render(Row row, Object value) throws Exception
         {
            renderRow(row, (AVMApplicationData) value);
         }
         
         private void renderRow(Row row, final AVMApplicationData data) throws Exception
         {
            Object serializedData = Serialization.deserializedObject(data.getSerializedData());
            if (serializedData instanceof RSP)
            {
               // As in the create renderer, the value is set only when the data decodes to an RSP.
               row.setValue(data);
               final RSP rsp = (RSP) serializedData;
               String submitterName = rsp.getCreatedBy();
               /*
                * Checkbox for edit action
                */
               Checkbox chk = new Checkbox();
               chk.setParent(row);
               chk.addEventListener("onCheck", new SerializableEventListener()
               {
                  private static final long serialVersionUID = -3429147554040234653L;
                  
                  @Override
                  public void onEvent(Event event) throws Exception
                  {
                     if (event.getName().equals("onCheck"))
                     {
                        List<Row> rows = gridEditResult.getRows().getChildren();
                        if (doCheckAll(rows))
                        {
                           chkSelectAllEdit.setChecked(true);
                        }
                        else
                        {
                           chkSelectAllEdit.setChecked(false);
                        }
                     }
                  }
               });
               // Data RSP No to be rendered
               A code = new A(rsp.getRspNo());
               code.setParent(row);
               code.addEventListener("onClick", new SerializableEventListener()
               {
                  private static final long serialVersionUID = -6538127434712902632L;
                  
                  @Override
                  public void onEvent(Event event) throws Exception
                  {
                     String eventName = event.getName();
                     if (eventName.equals("onClick"))
                     {
                        CredentialManager manager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
                        Map<String, Object> args = new HashMap<String, Object>();
                        args.put("AVMData", data);
                        args.put("rejectionNote", data.getRemarks());
                        args.put("rsp", rsp);
                        args.put("rspID", rsp.getRspId());
                        args.put("customerID", rsp.getCustomerId());
                        String rejectedBy = manager.getCredential(data.getSubmitterId()).getCredentialName();
                        args.put("rejectBy", rejectedBy);
                        args.put("action", "edit");
                        navigateTo(ResourceHelper.getUtResource("zul.utRSPDetailRejected"), args, winUTRSPRejected);
                        
                     }
                  }
               });
               // Data to be rendered
               new Label(data.getRemarks()).setParent(row);
               new Label(submitterName).setParent(row);
               new Label(sdf.format(data.getActionTime())).setParent(row);
            }
         }
      };
   }
   
   /**
    * @return RowRenderer
    */
   private SerializableRowRenderer getDeleteRowRenderer()
   {
      // Same renderer as for create, except that its check box listener updates chkSelectAllDelete
      // from the delete grid and its link passes action delete.
      return new SerializableRowRenderer()
      {
         private static final long serialVersionUID = -5386125433887955344L;
         
         @Override
         public void render(Row row, Object value) throws Exception
         {
            renderRow(row, (AVMApplicationData) value);
         }
         
         private void renderRow(Row row, final AVMApplicationData data) throws Exception
         {
            Object serializedData = Serialization.deserializedObject(data.getSerializedData());
            if (serializedData instanceof RSP)
            {
               row.setValue(data);
               final RSP rsp = (RSP) serializedData;
               String submitterName = rsp.getCreatedBy();
               /*
                * Checkbox for row selection
                */
               Checkbox chk = new Checkbox();
               chk.setParent(row);
               chk.addEventListener("onCheck", new SerializableEventListener()
               {
                  private static final long serialVersionUID = -3429147554040234653L;
                  
                  @Override
                  public void onEvent(Event event) throws Exception
                  {
                     if (event.getName().equals("onCheck"))
                     {
                        List<Row> rows = gridDeleteResult.getRows().getChildren();
                        if (doCheckAll(rows))
                        {
                           chkSelectAllDelete.setChecked(true);
                        }
                        else
                        {
                           chkSelectAllDelete.setChecked(false);
                        }
                     }
                  }
               });
               // Data RSP No to be rendered
               A code = new A(rsp.getRspNo());
               code.setParent(row);
               code.addEventListener("onClick", new SerializableEventListener()
               {
                  private static final long serialVersionUID = -6538127434712902632L;
                  
                  @Override
                  public void onEvent(Event event) throws Exception
                  {
                     String eventName = event.getName();
                     if (eventName.equals("onClick"))
                     {
                        CredentialManager manager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
                        Map<String, Object> args = new HashMap<String, Object>();
                        args.put("AVMData", data);
                        args.put("rejectionNote", data.getRemarks());
                        args.put("rsp", rsp);
                        args.put("rspID", rsp.getRspId());
                        args.put("customerID", rsp.getCustomerId());
                        String rejectedBy = manager.getCredential(data.getSubmitterId()).getCredentialName();
                        args.put("rejectBy", rejectedBy);
                        args.put("action", "delete");
                        navigateTo(ResourceHelper.getUtResource("zul.utRSPDetailRejected"), args, winUTRSPRejected);
                        
                     }
                  }
               });
               // Data to be rendered
               new Label(data.getRemarks()).setParent(row);
               new Label(submitterName).setParent(row);
               new Label(sdf.format(data.getActionTime())).setParent(row);
            }
         }
      };
   }
   
   /**
    * This method will validate if there is check box that checked is "true"
    * 
    * @param rows
    * @return true if at least one check box is checked
    */
   public boolean doValidate(List<Row> rows)
   {
      // Starts false and turns true at the first checked box; an empty list gives false, which the
      // cancel buttons treat as nothing selected.
      boolean checked = false;
      for (Row row : rows)
      {
         Checkbox checkbox = (Checkbox) row.getFirstChild();
         if (checkbox.isChecked())
         {
            checked = true;
         }
      }
      return checked;
   }
}
