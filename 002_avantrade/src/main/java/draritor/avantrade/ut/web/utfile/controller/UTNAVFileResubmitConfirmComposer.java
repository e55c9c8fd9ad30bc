/*
 * Shows the corrected NAVs passed from the rejected detail page as read-only rows and resubmits
 * them on confirmation. doAfterCompose takes the listNav argument and renders the date, product
 * name and NAV of each entry as labels. On confirm, doResubmit deserializes the original upload
 * group from avmData again, overwrites the value fields of each upload row with the corrected NAVs
 * and hands the result to UTTransactionUploadEngine. onClick$btnConfirm then either moves to the
 * notify page or shows the error on this page.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.NAVPerProduct;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxNAVUpload;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

@SuppressWarnings("rawtypes")
public class UTNAVFileResubmitConfirmComposer  extends  CommonComposer{

	private static final long serialVersionUID = 1L;
	private Window winUTNAVFileResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private Div divFileResult;
	private Grid grdFileResult;
	
	private ListModelList fileResultModel;
	
	private Label errCommonError;
	
	/**
	 * Corrected rows in the same order as the upload's rows; getNavGroup pairs them with upload
	 * rows by index.
	 */
	List<NAVPerProduct> navs;

		@Override
		public void doAfterCompose(Component comp) throws Exception {
			super.doAfterCompose(comp);
			parent = (MainWinUTNAVFileRejected) this.winUTNAVFileResubmitConfirm.getParent();
			parent.setWinConfirm(winUTNAVFileResubmitConfirm);
			this.grdFileResult.setRowRenderer(this.getFileResultRowRenderer());
			
			navs = (List)arg.get("listNav");
			fileResultModel = new ListModelList(navs);
			this.grdFileResult.setModel(fileResultModel);
			this.grdFileResult.setParent(divFileResult);
		}

		@SuppressWarnings("unchecked")
		private SerializableRowRenderer getFileResultRowRenderer() {
			return new SerializableRowRenderer() {

				private static final long serialVersionUID = -823487652845980089L;

				@Override
				public void render(Row row, Object data) throws Exception {
					renderRow(row, (NAVPerProduct) data);

				}

				private void renderRow(Row row, NAVPerProduct navPerProduct) throws DraritorException {
						Label date = new Label(navPerProduct.getNavDate());
						date.setParent(row);

						Label issuerCode = new Label(navPerProduct.getProductName());
						issuerCode.setParent(row);

						// The value is already the rescaled string produced by the detail page, so
						// it is shown as plain text without reformatting.
						Label navValue = new Label(navPerProduct.getNavValue());
						navValue.setParent(row);
				}
			};	
		}
		
		/**
		 * On success it moves to the notify page. An error code or DraritorException shows the
		 * message here and stays on the page.
		 */
		public void onClick$btnConfirm(Event e){
			// zul and title are set before the resubmit, but only the success path navigates and
			// uses them.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.navresubmit.titlenotify"));

			try {
				// do re-submit
				ReturnCode result = this.doResubmit();

				if (!result.isError()) {
					// navigate to the notification page with the success message
					args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {"NAV",""}));
					navigateTo(ResourceBundle.getBundle("ut").getString("zul.utResubmitNavNotify"), args, this.winUTNAVFileResubmitConfirm);

				} else {
					// The engine's return code is turned into a message with NAV as its first
					// argument, and that message is wrapped in the fail notice.
					errCommonError.setValue(CommonFns.getLabel("msg.ut.uploadnav.failnotify", 
							new Object[] {MessageHelper.getMessage(result.getCode(), new Object[] {"NAV",""})}));
					errCommonError.setVisible(true);
				}
			} catch (DraritorException e1) {
				errCommonError.setValue(CommonFns.getLabel("msg.ut.uploadnav.failnotify", 
						new Object[] {MessageHelper.getMessage(e1.getCode(), new Object[] {"NAV",""})}));
				errCommonError.setVisible(true);
			}
		}
		
		/**
		 * do re-submit
		 * @throws DraritorException 
		 */
		public ReturnCode doResubmit() throws DraritorException{
			UTTransactionUploadEngine engine = (UTTransactionUploadEngine) ContextHelper.getApplicationContext().getBean("UTTransactionUploadEngine");
			AVMApplicationData avmData = (AVMApplicationData)arg.get("avmData");
			
			 
			UTTransactionUploadGroup navGroup = getNavGroup(avmData, navs); 
			
			return engine.resubmitTransactionUpload(avmData, navGroup);
		}
		
		/**
		 * Rebuilds the upload from the stored avmData rather than from the NAV list, so fields the
		 * user never saw, such as product code and dividend, keep their uploaded values. For row
		 * i, indexes 2 and 3 both take the corrected value of navs.get(i), and index 6 is cleared.
		 * For example, a corrected "1.2346" sets the NAV value and NAV offer to 1.2346 and the
		 * note to an empty string. The list needs at least getSize() entries in upload order.
		 */
		private UTTransactionUploadGroup getNavGroup(AVMApplicationData avmData , List<NAVPerProduct> navs){

			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			
			UTTransactionUploadGroup utTransactionUploadGroup = (UTTransactionUploadGroup) serializedData;
			UTTrxNAVUpload navsUpload = utTransactionUploadGroup.getTrxNAVUpload();
			List<Object>[] newNavs = new ArrayList[navsUpload.getSize()];
				for (int i = 0; i < navsUpload.getSize(); i++) {
					for (int j = 0; j < navsUpload.getNavs()[i].size(); j++) {
						if(j==2||j==3){
							navsUpload.getNavs()[i].set(j, new BigDecimal(navs.get(i).getNavValue()));
						}else if (j==6){
							navsUpload.getNavs()[i].set(j, "");
						}
					}
				}
			utTransactionUploadGroup.setTrxNAVUpload(navsUpload);
			return utTransactionUploadGroup;
		}
		
		/**
		 * Goes back to the detail window that registered itself through setWinResubmit.
		 */
		public void onClick$btnBack(Event e){
			backTo(parent.getWinResubmit(), this.winUTNAVFileResubmitConfirm);
		}
}
