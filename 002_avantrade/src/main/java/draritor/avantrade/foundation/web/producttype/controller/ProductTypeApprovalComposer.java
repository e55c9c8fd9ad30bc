/*
 * Builds the approver's summary of pending product type requests. After composition it fetches the
 * logged-in user's pending create, update and delete approvals from the AVM engine and sorts them
 * into three grids. Each row links to a detail page. The window registers itself as the summary
 * window of its AbstractMainWindowApproval parent, so the detail page can return to it later. Each
 * renderer deserializes the stored ProductType, builds the detail page's argument map at render
 * time and binds it to the link's click handler. Update rows also load the stored product type, so
 * the detail page can compare old and new values.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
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
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class ProductTypeApprovalComposer extends CommonComposer { 

	  private static final long serialVersionUID = 2687961860079743462L;
	  /**
	   * Enclosing approval window. It is set in doAfterCompose, which also tells it which window
	   * is the summary.
	   */
	  private AbstractMainWindowApproval parent;
	  private Window winProductTypeApproval;
	  private Grid grdProductTypeCreate;
	  private Grid grdProductTypeEdit;
	  private Grid grdProductTypeDelete;
	  /**
	   * Models backing the three grids. They are assigned only in doAfterCompose, from the lists
	   * sorted there.
	   */
	  private SimpleListModel createModel;
	  private SimpleListModel editModel;
	  private SimpleListModel deleteModel;
	  private static final String PRODUCTTYPE_ENGINE_ID = "productTypeEngine";
	  /**
	   * Create and delete rows open the same detail page key, while update rows open a separate
	   * page that shows old and new values side by side.
	   */
	  private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.productTypeApprovalDetail";
	  private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.productTypeApprovalEditDetail";
	  private static final String ZUL_APPROVE_DELETE_PAGE_NAME = "zul.productTypeApprovalDetail";


		/**
		 * Resolved once from the application context when the class is loaded, and shared by all
		 * instances.
		 */
		private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		/**
		 * Shared by the three renderers and both argument builders to format each request's action
		 * time. The pattern comes from FormatterUtil.
		 */
		private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

		@Override
		public void doAfterCompose(Component comp) throws Exception {
			super.doAfterCompose(comp);
			// The cast requires this window to sit inside an AbstractMainWindowApproval.
			// Registering it as the summary lets the detail page's Back button return here.
			parent = (AbstractMainWindowApproval) winProductTypeApproval.getParent();
			parent.setWinSummary(winProductTypeApproval);
			
			// Renderers are set before the models, so each grid draws its rows with its
			// type-specific renderer once the models are attached below.
			this.grdProductTypeCreate.setRowRenderer(this.getSubmitRowRenderer());
			this.grdProductTypeEdit.setRowRenderer(this.getEditRowRenderer());
			this.grdProductTypeDelete.setRowRenderer(this.getDeleteRowRenderer());
			
			
			// Runs three queries for the same approver, one per transaction type, and appends the
			// results into the list returned by the first call.
			UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
			int trxType = TransactionType.CREATE_PRODUCT_TYPE.getCode();
			List<AVMApplicationData> resultList = avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType);
			trxType = TransactionType.UPDATE_PRODUCT_TYPE.getCode();
			resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
			trxType = TransactionType.DELETE_PRODUCT_TYPE.getCode();
			resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId, trxType));
			
			List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
			List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
			List<AVMApplicationData> deleteList = new ArrayList<AVMApplicationData>();
			// Each entry goes to a grid by its transaction type, but only if its serialized data
			// deserializes to a ProductType; any other entry appears in no grid. For example, a
			// DELETE_PRODUCT_TYPE entry holding a ProductType goes to deleteList.
			for(AVMApplicationData data : resultList){
				int tType = data.getTrxType();
				if(tType == TransactionType.CREATE_PRODUCT_TYPE.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof ProductType))
					createList.add(data);
				else if(tType == TransactionType.UPDATE_PRODUCT_TYPE.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof ProductType))
					editList.add(data);
				else if(tType == TransactionType.DELETE_PRODUCT_TYPE.getCode() && (Serialization.deserializedObject(data.getSerializedData()) instanceof ProductType))
					deleteList.add(data);
			}
			this.createModel = new SimpleListModel(createList);
			this.editModel = new SimpleListModel(editList);
			this.deleteModel = new SimpleListModel(deleteList);
			this.grdProductTypeCreate.setModel(createModel);
			this.grdProductTypeEdit.setModel(editModel);
			this.grdProductTypeDelete.setModel(deleteModel);
		}
		
		/**
		 * Builds the arguments for the create and delete detail pages from the request's
		 * deserialized ProductType. If the data deserializes to null, only the AVM data, title and
		 * date are set. The callers check with instanceof before calling, so the cast only sees
		 * ProductType data.
		 */
		private Map<String, Object> getArgs(AVMApplicationData data){
			Map<String, Object> args = new HashMap<String, Object>();
			Object ser = Serialization.deserializedObject(data.getSerializedData());
			ProductType productType = (ProductType) ser;
				List<ProductTypeCertification> list = null;
				if (productType != null) {
					list = productType.getProductTypeCertifications();
					productType.setProductTypeCertifications(list);

					args.put("productTypeId", productType.getProductTypeId());
					args.put("productTypeCode", productType.getProductTypeCode());
					args.put("productTypeName", productType.getProductTypeName());
					args.put("securityType", productType.getSecurityType());
					args.put("productTypeCertification", productType.getProductTypeCertifications());

					// Turns the numeric security type into its display value by matching codes
					// against the three known types. With no match, cmbSecurityType is left unset.
					for (SecurityType securityType : getSecurityTypeList()) {
						if (productType.getSecurityType().shortValue() == securityType.getCode())
							args.put("cmbSecurityType", securityType.getValue());

					}
					// Create requests credit the creator as submitter. Update and delete requests
					// credit the last updater.
					if(data.getTrxType() == TransactionType.CREATE_PRODUCT_TYPE.getCode())
						args.put("submitterName", productType.getCreatedBy());
					else
						args.put("submitterName", productType.getLastUpdatedBy());
					
				}
			
				// The AVM record itself is passed on, so the detail page can approve or reject it.
				args.put("AVMData", data);
				args.put("title", CommonFns.getLabel("lbl.foundation.producttype.title.approval"));
				args.put("trxDate", format.format(data.getActionTime()));
			
			return args;
		}
		
		/**
		 * Works like getArgs, but for updates. Besides the proposed values, it loads the currently
		 * stored product type and its certifications through ProductTypeEngine and puts them under
		 * keys prefixed with old, so the detail page can show both. It runs once per rendered row,
		 * and an engine failure reaches the renderer as DraritorException.
		 */
		private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException{
			Map<String, Object> args = null;
			 Object ser = Serialization.deserializedObject(data.getSerializedData());
			 ProductType productType = (ProductType) ser;
					ProductType oldProductType = null;
					List<ProductTypeCertification> oldList = null;
					args = new HashMap<String, Object>();
					if (productType != null) {
						ProductTypeEngine productTypeEngine = (ProductTypeEngine) ContextHelper.getApplicationContext().getBean(PRODUCTTYPE_ENGINE_ID);
						// Loaded by the id in the pending request, so the old values reflect what
						// is stored when the row renders.
						oldProductType = productTypeEngine.loadProductTypeDetail(productType.getProductTypeId());
						oldList = productTypeEngine.getCertifications(productType.getProductTypeId());
						
						args.put("productTypeCode", productType.getProductTypeCode());
						args.put("productTypeName", productType.getProductTypeName());
						args.put("securityType", productType.getSecurityType());
						args.put("productTypeCertification", productType.getProductTypeCertifications());

						for (SecurityType securityType : getSecurityTypeList()) {
							if (productType.getSecurityType().shortValue() == securityType.getCode())
								args.put("cmbSecurityType", securityType.getValue());

						}
						args.put("submitterName", productType.getLastUpdatedBy());
					}
					// If no stored product type is found, none of the old keys are set.
					if (oldProductType != null) {
						// The certifications come from a separate engine call and are attached to
						// the old product type before its values are read.
						oldProductType.setProductTypeCertifications(oldList);
						args.put("oldProductTypeCode", oldProductType.getProductTypeCode());
						args.put("oldProductTypeName", oldProductType.getProductTypeName());
						args.put("oldSecurityType", oldProductType.getSecurityType());
						args.put("oldProductTypeCertification", oldProductType.getProductTypeCertifications());

						for (SecurityType securityType : getSecurityTypeList()) {
							if (oldProductType.getSecurityType().shortValue() == securityType.getCode())
								args.put("oldCmbSecurityType", securityType.getValue());

						}
					}
					args.put("AVMData", data);
					args.put("title", CommonFns.getLabel("lbl.producttype.title.approval"));
					args.put("trxDate", format.format(data.getActionTime()));
				return args;
		}
		
		/**
		 * The caller builds the argument map when the row renders, and the listener captures it. A
		 * click therefore opens the detail page with the values as they were at render time,
		 * without reading them again.
		 */
		private A createDataLink(final ProductType productType, final String zulName, final Map<String, Object> args) {
			final A link = new A(productType.getProductTypeCode());
			link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
				private static final long serialVersionUID = 8049152132115419395L;

				public void onEvent(Event event) throws Exception {
					final String eventName = event.getName();
					if (eventName.equals(Events.ON_CLICK)) {
						// Opens the detail page with the captured arguments, passing this window
						// as the one to leave.
						navigateTo(ResourceHelper.getFoundationResource(zulName), args, winProductTypeApproval);
					}
				}
			});
			return link;
		}
		
		/**
		 * Fixed set of security types searched when a stored code is converted to its display
		 * value.
		 */
		private List<SecurityType> getSecurityTypeList() {

			List<SecurityType> list = new ArrayList<SecurityType>();
			list.add(SecurityType.UNIT_TRUST);
			list.add(SecurityType.FIXED_INCOME);
			list.add(SecurityType.INSSURANCE);

			return list;
		}
		
		private SerializableRowRenderer getEditRowRenderer() {
			return new SerializableRowRenderer() {
				private static final long serialVersionUID = 252094361951760668L;

				@Override
				public void render(Row row, Object data) throws Exception {
					renderRow(row, (AVMApplicationData) data);

				}

				// Adds three cells: the product type code as a link to the update detail page, the
				// last updater, and the formatted action time. A row whose data is not a
				// ProductType is detached from the grid instead.
				private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
					Object ser = Serialization.deserializedObject(data.getSerializedData());
					if(ser instanceof ProductType){
					final ProductType productType = (ProductType) ser;
					String submitterName = productType.getLastUpdatedBy();
					Map<String, Object> args = getEditArgs(data);
					createDataLink(productType, ZUL_APPROVE_UPDATE_PAGE_NAME, args).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
					else{
						// Detaching removes the row from the grid; assigning null only clears the
						// local parameter.
						row.setParent(null);
						row = null;
					}
				}
			};
		}
		
		private SerializableRowRenderer getSubmitRowRenderer() {
			return new SerializableRowRenderer() {
				private static final long serialVersionUID = -8721150747407462546L;

				@Override
				public void render(Row row, Object data) throws Exception {
					renderRow(row, (AVMApplicationData) data);

				}

				// Same layout as the update renderer, except the submitter cell shows the creator
				// and the link opens the submit detail page with arguments from getArgs.
				private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
					Object ser = Serialization.deserializedObject(data.getSerializedData());
					if(ser instanceof ProductType){
					final ProductType productType = (ProductType) ser;
					String submitterName = productType.getCreatedBy();
					Map<String, Object> args = getArgs(data);
					createDataLink(productType, ZUL_APPROVE_SUBMIT_PAGE_NAME, args).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				 }
				else{
					row.setParent(null);
					row = null;
				}
					
				} 
			};
		}
		

		
		private SerializableRowRenderer getDeleteRowRenderer() {
			return new SerializableRowRenderer() {
				private static final long serialVersionUID = 936472619843016973L;

				@Override
				public void render(Row row, Object data) throws Exception {
					renderRow(row, (AVMApplicationData) data);

				}

				// Delete rows show the last updater as submitter and reuse getArgs. Their link
				// points to the same page key as create rows.
				private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
					Object ser;
					ser = Serialization.deserializedObject(data.getSerializedData());
					if(ser instanceof ProductType){
					final ProductType productType = (ProductType) ser;
					String submitterName = productType.getLastUpdatedBy();
					Map<String, Object> args = getArgs(data);
					createDataLink(productType, ZUL_APPROVE_DELETE_PAGE_NAME, args).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(data.getActionTime())).setParent(row);
				}
					else{
						row.setParent(null);
						row = null;
					}
				}
			};
		}
		

		
	
}
