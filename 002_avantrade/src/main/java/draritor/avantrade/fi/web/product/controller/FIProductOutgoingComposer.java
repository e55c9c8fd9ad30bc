/*
 * Builds the outgoing-approval summary for the signed-in user. It asks the AVM engine for that
 * user's pending create, update and delete FI product transactions and shows each list in its own
 * grid. Each row deserializes the stored Product and shows a product-code link, the submitter and
 * the submit time. Clicking the link opens a detail page with arguments built by getArgs. The
 * window registers itself with its enclosing window, which must be an AbstractMainWindowApproval.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * 
 * Lists the current user's pending FI product create, update and delete transactions.
 * 
 */
public class FIProductOutgoingComposer extends draritor.avantrade.common.controller.CommonComposer {

  private static final long serialVersionUID = 1L;
  private AbstractMainWindowApproval parent;

  private Window winFIProductOutGoing;
  private Grid grdFIProductCreate;
  private Grid grdFIProductEdit;
  private Grid grdFIProductDelete;

  private SimpleListModel createModel;
  private SimpleListModel editModel;
  private SimpleListModel deleteModel;

  private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.fiProductOutGoingDetail";
  /**
   * Looked up once from the application context when the class loads, and shared by all instances.
   */
  private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
  private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

  @Override
  public void doAfterCompose(Component comp) throws Exception {
    super.doAfterCompose(comp);
    // The enclosing component must be an AbstractMainWindowApproval, or this cast fails; this
    // window then becomes its summary window.
    parent = (AbstractMainWindowApproval) winFIProductOutGoing.getParent();
    parent.setWinSummary(winFIProductOutGoing);

    // Each grid gets its own renderer instance, and the renderers are set before the models so the
    // rows are drawn by them from the start.
    grdFIProductCreate.setRowRenderer(getRowRenderer());
    grdFIProductEdit.setRowRenderer(getRowRenderer());
    grdFIProductDelete.setRowRenderer(getRowRenderer());

    // All three queries are limited to the authenticated user and differ only in the
    // transaction-type code.
    UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
    int trxType = TransactionType.CREATE_FI_PRODUCT.getCode();
    List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
    createModel = new SimpleListModel(resultListCreate);

    trxType = TransactionType.UPDATE_FI_PRODUCT.getCode();
    List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);
    editModel = new SimpleListModel(resultListEdit);

    trxType = TransactionType.DELETE_FI_PRODUCT.getCode();
    List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);
    deleteModel = new SimpleListModel(resultListDelete);

    grdFIProductCreate.setModel(createModel);
    grdFIProductEdit.setModel(editModel);
    grdFIProductDelete.setModel(deleteModel);
  }
  
  /**
   * Builds the detail-page arguments: the Product, the submitter, a localized title and the
   * formatted submit time. If deserialization yields null, an empty map is returned.
   */
  private Map<String, Object> getArgs(AVMApplicationData data) {
    Object serializedData = Serialization.deserializedObject(data.getSerializedData());
    Product product = (Product) serializedData;
    Map<String, Object> args = new HashMap<String, Object>();
    if (product != null) {
      args.put("product", product);
      
      String submitterName = "";
      
      // Create transactions credit the product's creator, while update and delete transactions
      // credit its last updater.
      if (data.getTrxType() == TransactionType.CREATE_FI_PRODUCT.getCode()) {
        submitterName = product.getCreatedBy();
      } else {
        submitterName = product.getLastUpdatedBy();
      }
      
      args.put("submitterName", submitterName);
      args.put("title", CommonFns.getLabel(("lbl.fi.product.title.outgoingdetail")));
      args.put("trxDate", format.format(data.getSubmitTime()));
    }

    return args;
  }

  /**
   * The link text is the product code. zulName is a resource key that is resolved to the page path
   * only when the link is clicked, while args are captured when the row is rendered.
   */
  private A createDataLink(final Product product, final String zulName, final Map<String, Object> args) {
    A link = new A(product.getProductCode());
    link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
      private static final long serialVersionUID = -3618301316876377330L;

      @Override
      public void onEvent(Event event) throws Exception {
        String eventName = event.getName();
        if (eventName.equals(Events.ON_CLICK)) {
          navigateTo(ResourceHelper.getFiResource(zulName), args, winFIProductOutGoing);
        }
      }
    });

    return link;
  }

  private SerializableRowRenderer getRowRenderer() {
    SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
      private static final long serialVersionUID = 6869817000544441671L;

      @Override
      public void render(Row row, Object data) throws Exception {
        renderRow(row, (AVMApplicationData) data);
      }

      // Columns in order are the detail link, the submitter and the submit time, and the payload
      // is deserialized again for each row.
      private void renderRow(Row row, AVMApplicationData data) {
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        // A row whose payload is not a Product is detached from the grid instead of being
        // rendered.
        if (serializedData instanceof Product) {
          Product product = (Product) serializedData;
          String submitterName = "";
          // Same submitter rule as in getArgs.
          if (data.getTrxType() == TransactionType.CREATE_FI_PRODUCT.getCode()) {
            submitterName = product.getCreatedBy();
          } else {
            submitterName = product.getLastUpdatedBy();
          }
          
          createDataLink(product, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
          new Label(submitterName).setParent(row);
          new Label(format.format(data.getSubmitTime())).setParent(row);
        } else {
          row.setParent(null);
          row = null;
        }
      }
    };

    return rowRenderer;
  }

}
