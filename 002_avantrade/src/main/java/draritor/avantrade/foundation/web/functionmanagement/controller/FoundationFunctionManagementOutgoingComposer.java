/*
 * Lists the pending UPDATE_FUNCTION transactions for the logged-in user in a grid and links each
 * one to a detail page. On compose the window registers with its AbstractMainWindowApproval
 * parent, installs the row renderer and then loads the list from the approval engine. Each row
 * deserializes its stored Privilege. getArgs builds the detail page's arguments from the same data
 * at render time, and createDataLink binds them to a link that navigates on click.
 */
package draritor.avantrade.foundation.web.functionmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.model.domain.Privilege;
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

public class FoundationFunctionManagementOutgoingComposer extends CommonComposer {
	private static final long serialVersionUID = -3182016760241774947L;
	
	private AbstractMainWindowApproval parent;
	
	private Window winFunctionManagementOutGoing;

	private Grid grdFunctionManagementEdit;
	
	private SimpleListModel editModel;
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.foundationFunctionManagementOutgoingDetail";
	/**
	 * Fetched once when the class loads and shared by every instance, so the application context
	 * must be ready by then.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * SimpleDateFormat is not thread-safe, so each composer holds its own, used for both the
	 * grid's date column and trxDate.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());


	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFunctionManagementOutGoing.getParent();
		parent.setWinSummary(winFunctionManagementOutGoing);
		
		grdFunctionManagementEdit.setRowRenderer(getRowRenderer());

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		// The list is filtered by the current user's id and the UPDATE_FUNCTION code; an empty
		// result leaves the grid empty.
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, TransactionType.UPDATE_FUNCTION.getCode());
		editModel = new SimpleListModel(resultListEdit);
		grdFunctionManagementEdit.setModel(editModel);
	}
	
	
	private Map<String, Object> getArgs(AVMApplicationData data) throws Exception {
		CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
		// The payload is cast straight to Privilege, which holds because this method is only
		// called from renderRow after its instanceof check. A null payload leaves functionName and
		// status out.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		Privilege privilege = (Privilege) serializedData;
		Map<String, Object> args = new HashMap<>();
		
		if(privilege != null) {
		  args.put("functionName", privilege.getPermissionName());
		  // The stored code is mapped back to a label; any code other than Active's shows the
		  // Inactive label.
		  args.put("status", privilege.getPermissionStatus() == Status.Active.getCode() ? Status.Active.getLabel() : Status.Inactive.getLabel());
		}
		  
  	// The submitter is the credential name of the currently authenticated user, not a field of the
  	// transaction data.
  	args.put("submitterName", cManager.getCredential(SecurityContextHelper.getAuthenticatedPrincipal().getUserId()).getCredentialName());
	  args.put("title", CommonFns.getLabel("lbl.foundation.functionmanagement.outgoingdetail.title")); 
	  args.put("trxDate",format.format(data.getSubmitTime()));
	  return args; 
	}

	private A createDataLink(final Privilege  privilege, final String zulName, final Map<String, Object> args) {
	  A link = new A(privilege.getPermissionName());
	  link.addEventListener("onClick", new SerializableEventListener() {
	 	private static final long serialVersionUID = -6973345833804002225L;
	
	 	@Override
	 	public void onEvent(Event event) throws Exception {
	 	  String eventName = event.getName();
	 	  // The args were built when the row was rendered, so the detail page shows the values
	 	  // from that moment.
	 	  if(eventName.equals(Events.ON_CLICK)) { 
	 		  	 navigateTo(ResourceHelper.getFoundationResource(zulName), args, winFunctionManagementOutGoing);
	 	  }
	    }
	  });
	  return link;
	}
	

  private SerializableRowRenderer getRowRenderer(){
			return new SerializableRowRenderer() {
  	    private static final long serialVersionUID = -1202448537378086507L;

			@Override
			public void render(Row row, Object data) throws Exception {
		   renderRow(row, (AVMApplicationData) data);
		  }

		  @SuppressWarnings("unused")
			private void renderRow(Row row, AVMApplicationData data) throws Exception {
                  Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                  // A payload that is not a Privilege, null included, causes the row to be
                  // detached from the grid instead of filled.
                  if (serializedData instanceof Privilege) {
                	  CredentialManager cManager = (CredentialManager) ContextHelper.getApplicationContext().getBean("CredentialManager");
                	  Privilege privilege = (Privilege) serializedData;
                      String submitterName = cManager.getCredential(SecurityContextHelper.getAuthenticatedPrincipal().getUserId()).getCredentialName();
                      // The cells are added in a fixed order: the function link, then the
                      // submitter name, then the submit time.
                      createDataLink(privilege, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
                      new Label(submitterName).setParent(row);
                      new Label(format.format(data.getSubmitTime())).setParent(row);
                  } else {
                      row.setParent(null);
                      row = null;
                  }
		        }
				};
			}

}
