/*
 * Shows the signed-in user's pending user-maintenance requests in three grids, one each for user
 * creation, update and deletion, and opens a detail page for a chosen request. After composition
 * the window registers itself as the summary window of its approval parent and loads each grid's
 * rows from the AVM engine. Each row is rendered by deserializing the stored User. Clicking a
 * row's credential-name link navigates to the detail page, passing arguments built from that same
 * record.
 */
package draritor.avantrade.foundation.web.user.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.User;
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

public class FoundationUserOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	/**
	 * Enclosing approval window; it keeps this window as its summary so the detail page can later
	 * return to it.
	 */
	private AbstractMainWindowApproval parent;
    private Window winUserOutGoing;
    private Grid grdUserCreate;
    private Grid grdUserEdit;
    private Grid grdUserDelete;
    /**
     * Grid models are filled once in doAfterCompose and are not reloaded anywhere in this class.
     */
    private SimpleListModel createModel;
    private SimpleListModel editModel;
    private SimpleListModel deleteModel;
    private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.foundationUserOutGoingDetail";
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
    /**
     * One formatter per composer, shared by getArgs and every row renderer to format submission
     * times.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    /**
     * The super call comes first because the code below uses winUserOutGoing and the grids as
     * already wired components.
     */
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The window's parent must be an AbstractMainWindowApproval, or this cast throws.
        parent = (AbstractMainWindowApproval) winUserOutGoing.getParent();
        parent.setWinSummary(winUserOutGoing);

        // Each grid gets its own renderer instance, though all three render rows the same way.
        grdUserCreate.setRowRenderer(getRowRenderer());
        grdUserEdit.setRowRenderer(getRowRenderer());
        grdUserDelete.setRowRenderer(getRowRenderer());

        // All three queries use the authenticated principal's id together with one transaction
        // type code per grid.
        UUID userId=SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        int trxType=TransactionType.CREATE_USER.getCode();
        List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);    
        createModel = new SimpleListModel(resultListCreate);
        
        trxType=TransactionType.UPDATE_USER.getCode();
        List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);  
        editModel = new SimpleListModel(resultListEdit);
        
        trxType=TransactionType.DELETE_USER.getCode();
        List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);  
        deleteModel = new SimpleListModel(resultListDelete);

        grdUserCreate.setModel(createModel);
        grdUserEdit.setModel(editModel);
        grdUserDelete.setModel(deleteModel);
        
    }
    
    /**
     * Builds the argument map for the detail page: the User under "user", the submitter under
     * "submitterName", a localized title and the formatted submit time. The submitter is the
     * creator for CREATE_USER and the last updater for any other type. When the deserialized
     * object is null, only title and trxDate are set, so the detail page fills no user fields.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> getArgs(AVMApplicationData data) {
    	
        // The stored bytes are cast straight to User; renderRow only calls this after its own
        // instanceof check has succeeded.
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        User user = (User) serializedData;

        Map<String, Object> args = new HashMap<String, Object>();
        if (user != null) {
            args.put("user", user);
            
            String submitterName = "";
            if (data.getTrxType() == TransactionType.CREATE_USER.getCode()){
            	submitterName = user.getCreatedBy();
            }else{
            	submitterName = user.getLastUpdatedBy();
            }
            args.put("submitterName", submitterName);
        }
        args.put("title", CommonFns.getLabel("lbl.user.title.outgoingdetail"));
        args.put("trxDate", format.format(data.getSubmitTime()));

        return args;
    }

    /**
     * Makes a link labelled with the user's credential name. The argument map is built when the
     * row is rendered, so a click opens the detail page with the data as it was when the row was
     * drawn.
     */
    private A createDataLink(final User user, final String zulName, final Map<String, Object> args) {
        final A link = new A(user.getCredentialName());
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

            private static final long serialVersionUID = 3829701082210796182L;

            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CLICK)) {
                    navigateTo(ResourceHelper.getFoundationResource(zulName), 
                    		args, winUserOutGoing);
                }
            }
        });
        
        return link;
    }

    /**
     * Renderer shared in behaviour by all three grids; every item must be an AVMApplicationData.
     */
    private SerializableRowRenderer getRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -5884436663818472605L;

            public void render(Row row, Object item) throws Exception {
                renderRow(row, (AVMApplicationData) item);
            }

            private void renderRow(Row row, AVMApplicationData data) {
                // Each row decodes the stored data twice: once here for the columns and once more
                // inside getArgs.
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if (serializedData instanceof User) {
                	User user = (User)serializedData;
                	
                    String submitterName = "";
                    // Example: a CREATE_USER request shows the user's createdBy, while an
                    // UPDATE_USER or DELETE_USER request shows lastUpdatedBy.
                    if (data.getTrxType() == TransactionType.CREATE_USER.getCode()){
                    	submitterName = user.getCreatedBy();
                    }else{
                    	submitterName = user.getLastUpdatedBy();
                    }

                    Component link = createDataLink(user, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data));
                    link.setParent(row);
                    
                    Label lblSubmitterName = new Label(submitterName);
                    lblSubmitterName.setParent(row);
                    
                    Label lblTrxDate = new Label(format.format(data.getSubmitTime()));
                    lblTrxDate.setParent(row);
                } else {
                	// Records whose data is not a User are removed from the grid rather than shown
                	// with empty cells.
                	row.setParent(null);
                	row = null;
                }
            }
        };
    }
}
