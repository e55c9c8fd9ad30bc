/*
 * An approver's summary screen for approval-model requests, split into three grids: pending
 * create, update and delete requests. On compose it registers its window with the parent approval
 * window, sets the row renderers, and loads each grid from AVMEngine by the signed-in user's id
 * and the matching transaction type. Each row deserializes the stored payload. An ApprovalModel
 * gives a link with the model's AVM name, which opens a detail page with the args built by
 * getArgs, followed by the submitter name and the action time. Create and delete rows open the
 * detail page, while update rows open the edit detail page with their own title.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class FoundationApprovalModelApprovalComposer extends CommonComposer {

    private static final long serialVersionUID = -5145516083400058697L;
    private AbstractMainWindowApproval parent;
    private Window winApprovalModelApproval;
    private Grid grdApprovalModelCreate;
    private Grid grdApprovalModelEdit;
    private Grid grdApprovalModelDelete;
    private SimpleListModel createModel;
    private SimpleListModel editModel;
    private SimpleListModel deleteModel;
        
    private static final String ZUL_APPROVAL_DETAIL_PAGE_NAME="zul.foundationApprovalModelApprovalDetail";
    private static final String ZUL_APPROVAL_EDIT_DETAIL_PAGE_NAME="zul.foundationApprovalModelApprovalEditDetail";
    /**
     * Static, so it is looked up from the application context once, when the class loads, and
     * shared by all instances.
     */
    private static final AVMEngine avmEngine = ContextHelper
            .getBean(AVMEngine.class); 
    /**
     * One formatter per composer, used both for the row date column and for the "trxDate"
     * argument.
     */
    private SimpleDateFormat format = new SimpleDateFormat(
            FormatterUtil.getDateTimeFormat());
   
    private static final Logger logger = LogManager
            .getLogger(FoundationApprovalModelApprovalComposer.class);
    
    
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The window's parent must be an AbstractMainWindowApproval or this cast throws; the
        // parent then keeps this window as its summary.
        parent = (AbstractMainWindowApproval) winApprovalModelApproval.getParent();
        parent.setWinSummary(winApprovalModelApproval);
        
        // The renderers are set before the models are assigned further down, so rows are drawn
        // with them from the first render.
        grdApprovalModelCreate.setRowRenderer(getRowRenderer());
        grdApprovalModelEdit.setRowRenderer(getEditRowRenderer());
        grdApprovalModelDelete.setRowRenderer(getRowRenderer());
        
        // The same approver id feeds all three queries; only the transaction type code changes
        // between them.
        UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        
        int trxType = TransactionType.CREATE_APPROVAL_MODEL.getCode();
        List<AVMApplicationData> resultListCreate = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
        createModel = new SimpleListModel(resultListCreate);
        
        trxType = TransactionType.UPDATE_APPROVAL_MODEL.getCode();
        List<AVMApplicationData> resultListEdit = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
        editModel = new SimpleListModel(resultListEdit);
        
        trxType = TransactionType.DELETE_APPROVAL_MODEL.getCode();
        List<AVMApplicationData> resultListDelete = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
        deleteModel = new SimpleListModel(resultListDelete);
        
        
        grdApprovalModelCreate.setModel(createModel);
        grdApprovalModelEdit.setModel(editModel);
        grdApprovalModelDelete.setModel(deleteModel); 
                
    }

    private Map<String, Object> getArgs(AVMApplicationData data) {

        // getArgs is called only after the renderer's instanceof check, so this cast does not fail
        // there.
        Object serializedData = Serialization.deserializedObject(data
                .getSerializedData());
        ApprovalModel approvalModel = (ApprovalModel) serializedData;

        Map<String, Object> args = new HashMap<String, Object>();

        // A null payload still yields a map, just without the "approvalModel" and "AVM_DATA" keys.
        if (approvalModel != null) {
            args.put("approvalModel", approvalModel);
            args.put("AVM_DATA", data);

        }
        // The name stays empty if the credential lookup throws; the error is logged and the map is
        // still returned.
        String submitterName = "";
        try {
            CredentialManager credentialManager = (CredentialManager) ContextHelper
                    .getApplicationContext().getBean("CredentialManager");
            submitterName = credentialManager.getCredential(
                    data.getSubmitterId()).getCredentialName();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        args.put("submitterName", submitterName);
        args
                .put("trxDate", format.format(data.getActionTime()));
        return args;
    }
    
    private A createDataLink(final ApprovalModel data, final String zulName,
            final Map<String, Object> args) {

    	// The link text is the AVM name of the model's avm, so getAvm() must not return null here.
    	final A link = new A(data.getAvm().getAvmName() );
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = 7435085068245202847L;

			@SuppressWarnings("unchecked")
            
            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CLICK)) {
                	// The args map built at render time is captured by the listener, so the detail
                	// page gets the data this row had when it was drawn.
                	navigateTo(ResourceHelper.getFoundationResource
                			(zulName), args,
                            winApprovalModelApproval);
                }
            }
        });
        return link;
        
    }
    
    private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
		private static final long serialVersionUID = 926711128334921855L;

		public void render(Row row, Object item) throws Exception {
			renderRow(row, (AVMApplicationData) item);
		}
		
		private void renderRow(Row row, AVMApplicationData data) {
			
			Object serializedData = Serialization.deserializedObject(data
					.getSerializedData());
			// instanceof is false for null too, so a missing payload also takes the else branch.
			if (serializedData instanceof ApprovalModel) {
				ApprovalModel approvalModel = (ApprovalModel) serializedData;
				String submitterName = "";
				try {
					CredentialManager credentialManager = (CredentialManager) ContextHelper
							.getApplicationContext().getBean(
									"CredentialManager");
					submitterName = credentialManager.getCredential(
							data.getSubmitterId()).getCredentialName();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				// getArgs deserializes the payload and looks up the submitter on its own to build
				// the navigation map, and this branch then adds the page title to it.
				Map<String, Object> args = getArgs(data);
				args.put("title", CommonFns.getLabel("lbl.foundation.approvalmodel.title.approval.detail"));
				createDataLink(approvalModel, ZUL_APPROVAL_DETAIL_PAGE_NAME, args)
						.setParent(row);
				// The cell order is link, submitter name, then action time, one label per grid
				// column after the link.
				new Label(submitterName).setParent(row);
				new Label(format.format(data.getActionTime())).setParent(row);
			} else {
				// payload is not an approval model: drop the row
				row.setParent(null);
				row = null;
			}
		}
		};
	}
    
    /**
     * Same as getRowRenderer except for the target page and the title key, which send update
     * requests to the edit detail page.
     */
    private SerializableRowRenderer getEditRowRenderer() {
		return new SerializableRowRenderer() {
		private static final long serialVersionUID = -6896326100925775615L;

		public void render(Row row, Object item) throws Exception {
			renderRow(row, (AVMApplicationData) item);
		}
		
		private void renderRow(Row row, AVMApplicationData data) {
			
			Object serializedData = Serialization.deserializedObject(data
					.getSerializedData());
			if (serializedData instanceof ApprovalModel) {
				ApprovalModel approvalModel = (ApprovalModel) serializedData;
				String submitterName = "";
				try {
					CredentialManager credentialManager = (CredentialManager) ContextHelper
							.getApplicationContext().getBean(
									"CredentialManager");
					submitterName = credentialManager.getCredential(
							data.getSubmitterId()).getCredentialName();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				Map<String, Object> args = getArgs(data);
				// Title key for the edit detail page; the create and delete grids use the plain
				// detail title.
				args.put("title", CommonFns.getLabel("lbl.foundation.approvalmodel.title.approval.editdetail"));
				createDataLink(approvalModel, ZUL_APPROVAL_EDIT_DETAIL_PAGE_NAME, args)
						.setParent(row);
				new Label(submitterName).setParent(row);
				// Uses the shared formatter, so the shown date matches the "trxDate" value passed
				// to the detail page.
				new Label(format.format(data.getActionTime())).setParent(row);
			} else {
				// payload is not an approval model: drop the row
				row.setParent(null);
				row = null;
			}
		}
		};
	}
}
