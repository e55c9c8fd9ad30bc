/*
 * Builds the summary window that lists the logged-in user's own pending product type submissions
 * in three grids, one each for create, update and delete transactions. doAfterCompose registers
 * this window with its approval parent, attaches a row renderer to each grid and loads each grid
 * from the AVM engine's pending transactions for that user and transaction type. Each rendered row
 * rebuilds the stored ProductType from its serialized payload and shows its code as a link.
 * Clicking the link opens the detail page with the argument map built by getArgs; the detail
 * composer reads that map's productTypeCertification entry.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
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

/**
 * This class is controller class for ProductType Outgoing page.
 * 
 */

public class ProductTypeOutgoingComposer extends CommonComposer {

	private static final long serialVersionUID = 2687961860079743462L;
	/**
	 * Window that contains this one; it is cast in doAfterCompose and given this window as its
	 * summary, so the detail page can return here through it.
	 */
	private AbstractMainWindowApproval parent;
	private Window winProductTypeOutgoing;
	private Grid grdProductTypeCreate;
	private Grid grdProductTypeEdit;
	private Grid grdProductTypeDelete;
	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	/**
	 * Resource key resolved through ResourceHelper.getFoundationResource when a product type code
	 * link is clicked.
	 */
	private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.ProductTypeOutgoingDetail";

	/**
	 * Looked up once when the class loads and shared by every instance of this composer.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Per-instance formatter used for both the trxDate argument and the submit-time column, so the
	 * two show the same text.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be an AbstractMainWindowApproval; any other parent makes this cast throw
		// ClassCastException and composition fails.
		parent = (AbstractMainWindowApproval) winProductTypeOutgoing.getParent();
		parent.setWinSummary(winProductTypeOutgoing);
		// Renderers are attached before the models are set below, so each grid draws its rows with
		// them from the start.
		grdProductTypeCreate.setRowRenderer(getRowRenderer());
		grdProductTypeEdit.setRowRenderer(getRowRenderer());
		grdProductTypeDelete.setRowRenderer(getRowRenderer());

		// The same user id filters all three queries, so only this user's own submissions appear.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();

		// trxType is reused for the three calls, and each query returns pending items of one
		// transaction type only.
		int trxType = TransactionType.CREATE_PRODUCT_TYPE.getCode();
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);

		createModel = new SimpleListModel(resultListCreate);

		trxType = TransactionType.UPDATE_PRODUCT_TYPE.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(userId, trxType);

		editModel = new SimpleListModel(resultListEdit);

		trxType = TransactionType.DELETE_PRODUCT_TYPE.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(userId, trxType);

		deleteModel = new SimpleListModel(resultListDelete);

		grdProductTypeCreate.setModel(createModel);
		grdProductTypeEdit.setModel(editModel);
		grdProductTypeDelete.setModel(deleteModel);

	}

	/**
	 * Create arguments to pass to the detail page
	 * 
	 * @param data
	 * @return
	 */
	private Map<String, Object> getArgs(AVMApplicationData data) {

		// The ProductType is stored serialized inside the AVM record and has to be rebuilt before
		// its fields can be read.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		ProductType productType = (ProductType) serializedData;
		Map<String, Object> args = new HashMap<String, Object>();
		// When the payload deserializes to null, only AVMData, title and trxDate are passed on.
		if (productType != null) {
			args.put("productTypeId", productType.getProductTypeId());
			args.put("productTypeCode", productType.getProductTypeCode());
			args.put("productTypeName", productType.getProductTypeName());
			args.put("securityType", productType.getSecurityType());
			args.put("productTypeCertification", productType.getProductTypeCertifications());
			// get security type name by it's ID
			for (SecurityType securityType : getSecurityTypeList()) {
				// The stored numeric security type is compared with each constant's code. For
				// example, a stored value equal to FIXED_INCOME's code sets cmbSecurityType to
				// FIXED_INCOME's display value; with no match the key stays absent.
				if (productType.getSecurityType().shortValue() == securityType.getCode()) {
					args.put("cmbSecurityType", securityType.getValue());
				}
			}
			// The submitter passed to the detail page comes from createdBy, while the grid's
			// submitter column uses lastUpdatedBy.
			args.put("submitterName", productType.getCreatedBy());
		}
		args.put("AVMData", data);
		args.put("title", CommonFns.getLabel("lbl.producttype.title.approval"));

		args.put("trxDate", format.format(data.getSubmitTime()));

		return args;
	}

	/**
	 * Get Security Type List
	 * 
	 * @return
	 */
	private List<SecurityType> getSecurityTypeList() {
		// Builds a new list on each call holding the three security types that getArgs can turn
		// into a display name.
		List<SecurityType> list = new ArrayList<SecurityType>();
		list.add(SecurityType.UNIT_TRUST);
		list.add(SecurityType.FIXED_INCOME);
		list.add(SecurityType.INSSURANCE);
		return list;
	}

	/**
	 * Create a hyperlink to the detail page
	 * 
	 * @param productType
	 * @param zulName
	 * @param args
	 * @return
	 */
	private A createDataLink(final ProductType productType, final String zulName, final Map<String, Object> args) {
		// The link text is the product type code, and the args map is built once at render time
		// and captured by the listener below.
		A link = new A(productType.getProductTypeCode()); 
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
			private static final long serialVersionUID = -6783054305637745102L;

			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				if (eventName.equals(Events.ON_CLICK)) {
					// Replaces this window with the detail page and passes args as that page's
					// arguments.
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winProductTypeOutgoing);

				}
			}
		});
		return link;
	}

	/**
	 * Get Row Renderer
	 * 
	 * @return
	 */
	private SerializableRowRenderer getRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -627439384966757075L;

			public void render(Row row, Object data) throws Exception {
				AVMApplicationData applicationData = (AVMApplicationData) data;
				this.renderRow(row, applicationData);
			}

			// A matching row gets three cells in order: code link, submitter name and submit time.
			private void renderRow(Row row, AVMApplicationData applicationData) {
				Object serializedData = Serialization.deserializedObject(applicationData.getSerializedData());

				if (serializedData instanceof ProductType) {
					ProductType productType = (ProductType) serializedData;
					String submitterName = productType.getLastUpdatedBy();

					// getArgs deserializes the same payload a second time to build the argument
					// map.
					createDataLink(productType, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(applicationData)).setParent(row);
					new Label(submitterName).setParent(row);
					new Label(format.format(applicationData.getSubmitTime())).setParent(row);

				} else {
					// A row whose payload is not a ProductType is detached from the grid instead
					// of being given cells.
					row.setParent(null);
					row = null;
				}
			}
		};
	}

	/**
	 * Closes the active window on the application desktop rather than going back to a parent
	 * window.
	 */
	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();

	}

}
