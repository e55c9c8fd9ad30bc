/*
 * Shows one pending product type request in detail and lets the approver approve or reject it. The
 * summary composer passes the request's values and its AVM record through the composer's arg map.
 * From that map, init fills the certification grid, and the window registers as the detail window
 * of its AbstractMainWindowApproval parent. Approve and Reject first ask for confirmation.
 * confirmDialogDoYes then calls ProductTypeEngine and either moves to the notify page or shows the
 * error in errCommonError.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class ProductTypeApprovalDetailComposer extends CommonComposer {

	 private static final long serialVersionUID = 3158830352537828078L;
	 private Grid gridCertification;
	 private ListModelList modelList;
	 private AbstractMainWindowApproval parent;
	 /**
	  * Holds the rejection reason. It must be non-empty before a rejection can be confirmed, and
	  * its text is handed to the engine.
	  */
	 private Textbox txtRejectionNote;
	 private Label errRejectionNoteEmpty;
	 private Label errCommonError;
	 private static final String ENGINE_ID = "productTypeEngine";
	 private static final String AVM_DATA = "AVMData";
	 private static final String MODULE_NAME = "Product Type";
	 private Window winProductTypeApprovalDetail;

	 /**
	  * Key and values of the map given to showConfirmDialog, read back in confirmDialogDoYes to
	  * pick the action.
	  */
	 private static final String Action = "Action";
	 private static final String Approve = "Approve";
	 private static final String Reject = "Reject";
	 

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registering as the detail window pairs with the summary window that the list composer
		// set, so Back can switch between the two.
		parent = (AbstractMainWindowApproval) winProductTypeApprovalDetail.getParent();
		parent.setWinDetail(winProductTypeApprovalDetail);
		init();
	}
	
	 public void onClick$btnBack(Event e) throws DraritorException {
		 // Returns to the summary window that the list composer recorded on the parent.
		 backTo(parent.getWinSummary(), winProductTypeApprovalDetail);
	}
	 
	 @Override
		protected void confirmDialogDoYes(Map<String, Object> args) {
			// The args map carries only the chosen action; the request itself is read from the
			// composer's arg map, filled when this page was opened. Any action other than Approve
			// or Reject does nothing.
			String action = (String) args.get(Action);

			if (action.equals(Approve)) {
				Map<String, Object> args2 = new HashMap<String, Object>();
				// The notify page receives the parent's create page and a title. Its message names
				// the transaction type, the module and the product type name taken from arg.
				args2.put("zul", parent.getCreateZul());
				args2.put("title", CommonFns.getLabel("lbl.producttype.approvenotify"));

				AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
				// Without AVM data in arg the confirmation does nothing, and no error is shown.
				if (avmData != null) {
					ProductTypeEngine engine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					try {
						// On success the page moves to the notify page. A returned error code or a
						// DraritorException instead shows its message in errCommonError, and the user
						// stays here.
						ReturnCode returnCode = engine.authorizeProductType(avmData);
						if (!returnCode.isError()) {
							args2.put("Notification",
									CommonFns.getLabel("msg.common.approvesuccess", new Object[] {
											TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, arg.get("productTypeName") }));
							navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winProductTypeApprovalDetail);
						} else {
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							errCommonError.setValue(MessageHelper.getMessage(returnCode));
						}

					} catch (DraritorException e1) {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
					}
				}
			} else if (action.equals(Reject)) {
				Map<String, Object> args2 = new HashMap<String, Object>();
				args2.put("zul", parent.getCreateZul());
				args2.put("title", CommonFns.getLabel("lbl.producttype.rejectnotify"));

				AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
				if (avmData != null) {
					ProductTypeEngine engine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					try {
						ReturnCode returnCode;
						// Rejection passes the deserialized ProductType to the engine along with
						// the note text.
						ProductType productType = (ProductType) Serialization.deserializedObject(avmData.getSerializedData());
						returnCode = engine.rejectProductType(avmData, txtRejectionNote.getValue(), productType);
						if (!returnCode.isError()) {
							args2.put("Notification",
									CommonFns.getLabel("msg.common.rejectsuccess", new Object[] {
											TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, arg.get("productTypeName") }));
							navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winProductTypeApprovalDetail);
						} else {
							errCommonError.setVisible(true);
							Clients.scrollIntoView(errCommonError);
							errCommonError.setValue(MessageHelper.getMessage(returnCode));
						}

					} catch (DraritorException e1) {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
					}
				}
			}
		}


		/**
		 * Clears any earlier error before asking. Approval needs no note, so nothing is validated
		 * here.
		 */
		public void onClick$btnApprove(Event e) {
			errCommonError.setVisible(false);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Approve);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);

		}

		public void onClick$btnReject(Event e) {
			errCommonError.setVisible(false);
			// The rejection is offered for confirmation only once the note passes validation.
			if (doValidate()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(Action, Reject);
				showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
			}
		}

		/**
		 * Event close button click
		 * 
		 * @param e
		 *            (Event)
		 */
		@Override
		public void onClick$btnClose(Event e) {
			// Close current window
			((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
		}
		

		/**
		 * Renders each certification as code, value and expiry alert period. The period is turned
		 * to text with toString, so each certification is expected to have one.
		 */
		private SerializableRowRenderer createGridRowRenderer() {
			return new SerializableRowRenderer() {
				private static final long serialVersionUID = -3130293328459790458L;

				@Override
				public void render(Row row, Object data) throws Exception {
					renderDataRow(row, (ProductTypeCertification) data);
				}

				private void renderDataRow(Row row, ProductTypeCertification pCertification) {
					new Label(pCertification.getLookupCode()).setParent(row);
					new Label(pCertification.getLookupValue()).setParent(row);
					new Label(pCertification.getExpireAlertPeriod().toString()).setParent(row);

				}
			};
		}
	 
		/**
		 * Copies the certifications passed in arg into a new list, casting each element; a missing
		 * list yields an empty grid. The model is attached before the renderer.
		 */
		private void init() {
			List mapList = (List) arg.get("productTypeCertification");
			List<ProductTypeCertification> list = new ArrayList<ProductTypeCertification>();
			ProductTypeCertification pCertification = null;
			if (mapList != null) {
				for (int i = 0; i < mapList.size(); i++) {
					pCertification = (ProductTypeCertification) mapList.get(i);
					list.add(pCertification);
				}
			}
			modelList = new ListModelList(list);
			gridCertification.setModel(modelList);
			gridCertification.setRowRenderer(createGridRowRenderer());
		}
		
		/**
		 * Returns false when ComponentValidation finds the rejection note empty;
		 * errRejectionNoteEmpty is passed to it as the label for that case.
		 */
		public boolean doValidate() {
			boolean flag = true;
			if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))
				flag = false;

			return flag;
		}
}
