/*
 * Lists the current user's rejected FI product transactions in three grids (create, update and
 * delete types) and lets the user cancel the ones they select. After composition, each grid gets a
 * row renderer and is loaded with that user's rejected transactions from the AVM engine. Each
 * rendered row has a checkbox as its first child and stores its AVMApplicationData as the row
 * value, and the select-all, selection-check and cancel steps all read these. A cancel button
 * checks that something is selected and opens a confirm dialog carrying an action key; on
 * confirmation, each checked row is cancelled through the product engine and that grid is
 * reloaded.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.ProductEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * Each grid has its own select-all checkbox, empty-selection label and cancel button, tied
 * together by the Create, Edit or Delete action key.
 */
public class FIProductRejectedComposer extends CommonComposer {

  private static final long serialVersionUID = 8284010861100545263L;

  private AbstractMainWindowRejected parent;

  private Window winFIProductRejected;

  private Grid grdFIProductCreate;
  private Grid grdFIProductEdit;
  private Grid grdFIProductDelete;

  private Checkbox chkSelectAllCreate;
  private Checkbox chkSelectAllEdit;
  private Checkbox chkSelectAllDelete;

  private Label errCommonError;
  private Label errEmptyCreateSelected;
  private Label errEmptyEditSelected;
  private Label errEmptyDeleteSelected;

  private SimpleListModel createModel;
  private SimpleListModel editModel;
  private SimpleListModel deleteModel;

  private static final String AVM_DATA = "AVMData";

  /**
   * Formats the action-time column; the pattern comes from FormatterUtil.
   */
  private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

  private static final String MODULE_NAME = "Product";

  /**
   * Action is the key of the confirm-dialog argument map, and Create, Edit and Delete are its
   * values, which confirmDialogDoYes compares against.
   */
  private static final String Action = "Action";
  private static final String Create = "Create";
  private static final String Edit = "Edit";
  private static final String Delete = "Delete";

  public void onClick$chkSelectAllCreate(Event e) {
    setCheckBox(chkSelectAllCreate, grdFIProductCreate);
  }

  public void onClick$chkSelectAllEdit(Event e) {
    setCheckBox(chkSelectAllEdit, grdFIProductEdit);
  }

  public void onClick$chkSelectAllDelete(Event e) {
    setCheckBox(chkSelectAllDelete, grdFIProductDelete);
  }

  /*
   * Check whether any selected item(s) in grid
   * return true if any item selected, else show the error label and return false
   */
  private boolean checkSelectedItem(Grid grid, Label errLabel) {
    // Hides the label first, so an error shown by an earlier click disappears once a row is
    // selected.
    errLabel.setVisible(false);
    List<Row> rows = grid.getRows().getChildren();
    // Returns on the first checked row found. Rows whose first child is not a Checkbox never
    // count, so an empty grid shows the error.
    for (Row row : rows) {
      Component comp = row.getFirstChild();
      if (comp instanceof Checkbox) {
        Checkbox checkbox = (Checkbox) comp;
        if (checkbox.isChecked())
          return true;
      }
    }

    errLabel.setVisible(true);

    return false;
  }

  /*
   * Apply checkbox state of the checkbox selected to related grid
   * if parameter state = true then set all child in checkbox grid = true and vice versa
   */
  private void setCheckBox(Checkbox checkbox, Grid grid) {
    List<Row> listRows = grid.getRows().getChildren();
    int rows = listRows.size();
    // The select-all state is copied to every row checkbox. For example, unticking select-all
    // unticks all rows, even ones the user ticked by hand.
    boolean state = checkbox.isChecked();
    for (int i = 0; i < rows; i++) {
      Row row = listRows.get(i);
      Component child = row.getFirstChild();
      if (child instanceof Checkbox) {
        Checkbox chk = (Checkbox) child;
        chk.setChecked(state);
      }
    }
  }

  /*
   * Cancel the rejected transactions checked in the grid
   */
  private void createDeleteData(Grid grid) {
    // The engine is fetched by bean name on each call, before any row is looked at.
    ProductEngine productEngine =
        (ProductEngine) ContextHelper.getApplicationContext().getBean("FIProductEngine");

    errCommonError.setVisible(false);
    List<Row> listRows = grid.getRows().getChildren();
    for (int i = 0; i < listRows.size(); i++) {
      Row row = listRows.get(i);
      Component child = row.getFirstChild();
      if (child instanceof Checkbox) {
        Checkbox chk = (Checkbox) child;
        if (chk.isChecked()) {
          // The row value was set by the renderer, which is why only rows rendered with a Product
          // carry data here.
          AVMApplicationData avmData = (AVMApplicationData) row.getValue();
          Product product =
              (Product) Serialization.deserializedObject(avmData.getSerializedData());

          try {
            // Each checked row is cancelled on its own, with its own success or error dialog, so
            // three checked rows give three dialogs. A DraritorException shows the system-error
            // label and the loop goes on to the next row.
            ReturnCode returnCode = productEngine.cancelProduct(avmData);
            if (!returnCode.isError())
              showInformationDialog(CommonFns.getLabel("msg.common.cancelsuccess",
                  new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()),
                      MODULE_NAME, product.getProductName()}));
            else
              showErrorDialog(MessageHelper.getMessage(returnCode.getCode(),
                  new Object[] {MODULE_NAME, product.getProductName()}));
          } catch (DraritorException e1) {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(CommonFns.getLabel("msg.common.systemerror"));
          }
        }
      }
    }
  }

  public void onClick$btnDeleteCreate(Event e) throws Exception {
    // The confirm dialog opens only when at least one row is checked; otherwise the grid's
    // empty-selection label is shown.
    if (checkSelectedItem(grdFIProductCreate, errEmptyCreateSelected)) {
      Map<String, Object> arg = new HashMap<String, Object>();
      arg.put(Action, Create);
      showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
    }
  }

  public void onClick$btnDeleteEdit(Event e) throws Exception {
    if (checkSelectedItem(grdFIProductEdit, errEmptyEditSelected)) {
      Map<String, Object> arg = new HashMap<String, Object>();
      arg.put(Action, Edit);
      showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
    }
  }

  public void onClick$btnDeleteDelete(Event e) throws Exception {
    if (checkSelectedItem(grdFIProductDelete, errEmptyDeleteSelected)) {
      Map<String, Object> arg = new HashMap<String, Object>();
      arg.put(Action, Delete);
      showConfirmDialog(CommonFns.getLabel("msg.common.cancelconfirmation"), arg);
    }

  }

  protected void confirmDialogDoYes(Map<String, Object> args) {
    // The action string comes from the map built by the cancel button handlers; a value other than
    // Create, Edit or Delete does nothing.
    String action = args.get(Action).toString();

    try {
      if (action.equals(Create)) {
        // After cancelling, the grid is reloaded from the engine, and select-all is cleared
        // because the newly rendered rows start unchecked.
        createDeleteData(grdFIProductCreate);
        refreshGridProduct(TransactionType.CREATE_FI_PRODUCT, grdFIProductCreate, createModel);
        chkSelectAllCreate.setChecked(false);
      } else if (action.equals(Edit)) {
        createDeleteData(grdFIProductEdit);
        refreshGridProduct(TransactionType.UPDATE_FI_PRODUCT, grdFIProductEdit, editModel);
        chkSelectAllEdit.setChecked(false);
      } else if (action.equals(Delete)) {
        createDeleteData(grdFIProductDelete);
        refreshGridProduct(TransactionType.DELETE_FI_PRODUCT, grdFIProductDelete, deleteModel);
        chkSelectAllDelete.setChecked(false);
      }
    } catch (Exception e) {
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("title", CommonFns.getLabel("msg.common.systemerror"));
      map.put("Notification", e.getMessage());
      navigateTo(ResourceHelper.getFiResource("zul.Notify"), map, winFIProductRejected);
    }
  }

  public void doAfterCompose(Component comp) throws Exception {
    // The super call comes first because the window, grid and checkbox fields are used right after
    // it.
    super.doAfterCompose(comp);

    // The parent window must be an AbstractMainWindowRejected, or the cast fails; it is given this
    // window as its rejected list.
    parent = (AbstractMainWindowRejected) winFIProductRejected.getParent();
    parent.setWinRejectedList(winFIProductRejected);

    // Renderers are set before the models, so the first load already renders rows with checkboxes.
    grdFIProductCreate.setRowRenderer(getRowRenderer(chkSelectAllCreate));
    grdFIProductEdit.setRowRenderer(getRowRenderer(chkSelectAllEdit));
    grdFIProductDelete.setRowRenderer(getRowRenderer(chkSelectAllDelete));

    refreshGridProduct(TransactionType.CREATE_FI_PRODUCT, grdFIProductCreate, createModel);
    refreshGridProduct(TransactionType.UPDATE_FI_PRODUCT, grdFIProductEdit, editModel);
    refreshGridProduct(TransactionType.DELETE_FI_PRODUCT, grdFIProductDelete, deleteModel);
  }

  /*
   * Load the rejected transactions of the current user into the grid
   */
  private void refreshGridProduct(TransactionType transactionType, Grid grid,
      SimpleListModel listModel) throws Exception {
    AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

    // Only transactions whose inputter is the authenticated user and whose type code matches are
    // loaded.
    UUID inputterId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
    List<AVMApplicationData> resultList =
        avmEngine.getRejectedTransactions(inputterId, transactionType.getCode());

    // The results are copied into a new ArrayList, which backs a new model; the grid then renders
    // every row again through the renderer.
    List<AVMApplicationData> list = new ArrayList<AVMApplicationData>();
    for (AVMApplicationData data : resultList)
      list.add(data);

    listModel = new SimpleListModel(list);
    grid.setModel(listModel);
  }

  /*
   * Check whether all checkbox data checked
   */
  private boolean doCheckAll(List<Row> rows) {
    // Rows without a checkbox are ignored and an empty list gives true. For example, three rows
    // with two checked give false.
    boolean checked = true;
    for (Row row : rows) {
      Component child = row.getFirstChild();
      if (child instanceof Checkbox) {
        Checkbox checkbox = (Checkbox) child;
        if (!checkbox.isChecked()) {
          checked = false;
        }
      }
    }

    return checked;
  }

  /*
   * Render grid
   */
  private SerializableRowRenderer getRowRenderer(Checkbox chkSelectAll) {
    return new SerializableRowRenderer() {
      private static final long serialVersionUID = 183939411477733688L;

      public void render(final Row row, Object item) throws Exception {
        renderRow(row, (AVMApplicationData) item);
      }

      private void renderRow(final Row row, final AVMApplicationData data) throws Exception {
        CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext()
            .getBean("CredentialManager");

        // Only data that deserializes to a Product fills the row; any other row stays empty, with
        // no checkbox and no value.
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        if (serializedData instanceof Product) {
          // Stores the AVM data on the row so that cancelling can read it back later.
          row.setValue(data);
          Product product = (Product) serializedData;

          // The name shown as the rejecter is the credential name for the transaction's submitter
          // id.
          String rejectedBy = cManager.getCredential(data.getSubmitterId()).getCredentialName();

          Map<String, Object> args = getArgs(data);

          if (args != null) {
            args.put("rejectBy", rejectedBy);

            // The checkbox must be the row's first child, because select-all, the selection check
            // and doCheckAll all read getFirstChild.
            Checkbox chk = new Checkbox();
            chk.setParent(row);
            chk.addEventListener("onCheck", new SerializableEventListener() {
              private static final long serialVersionUID = 5604868740785854543L;

              public void onEvent(Event event) throws Exception {
                if (event.getName().equals("onCheck")) {
                  // A Row's parent is the grid's Rows and its grandparent is the Grid, so ticking
                  // one box re-checks the whole grid and syncs select-all.
                  Grid grid = (Grid) row.getParent().getParent();
                  List<Row> rows = grid.getRows().getChildren();

                  if (doCheckAll(rows))
                    chkSelectAll.setChecked(true);
                  else
                    chkSelectAll.setChecked(false);
                }
              }
            });

            // Create and update rows link to the detail page; delete rows show the product code as
            // plain text.
            if (TransactionType
                .fromInt(data.getTrxType()) != TransactionType.DELETE_FI_PRODUCT)
              createDataLink(product, "zul.fiProductRejectedDetail", args).setParent(row);
            else
              new Label(product.getProductCode()).setParent(row);

            // The columns after the code are the remarks, the rejecter name and the formatted
            // action time.
            new Label(data.getRemarks()).setParent(row);

            new Label(rejectedBy).setParent(row);

            // actiontime
            new Label(format.format(data.getActionTime())).setParent(row);

            // The AVM transaction id is added as a hidden last column.
            Label lbl = new Label(data.getAvmTrxId().toString());
            lbl.setParent(row);
            lbl.setVisible(false);
          }

        }
      }
    };
  }

  /**
   * Builds the arguments for the detail page: the AVM data, its remarks as the rejection note, and
   * codedisabled, which is false only for create transactions.
   */
  private Map<String, Object> getArgs(AVMApplicationData data) {
    Map<String, Object> args = new HashMap<String, Object>();
    args.put(AVM_DATA, data);
    args.put("rejectionNote", data.getRemarks());

    if (TransactionType.fromInt(data.getTrxType()) == TransactionType.CREATE_FI_PRODUCT) {
      args.put("codedisabled", false);
    } else {
      args.put("codedisabled", true);
    }

    return args;
  }


  /**
   * Returns a link labelled with the product code; clicking it opens the named FI page inside this
   * window with the given arguments.
   */
  private A createDataLink(final Product product, final String zulName,
      final Map<String, Object> args) {
    A link = new A(product.getProductCode());
    link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
      private static final long serialVersionUID = 8684478790333836482L;

      public void onEvent(Event event) throws Exception {
        String eventName = event.getName();

        if (eventName.equals(Events.ON_CLICK))
          navigateTo(ResourceHelper.getFiResource(zulName), args, winFIProductRejected);
      }
    });

    return link;
  }

}
