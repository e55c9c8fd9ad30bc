/*
 * Shows the detail page for one pending product type submission, opened from the outgoing summary
 * with an argument map. On composition it registers itself as the approval parent's detail window.
 * It then fills a certification grid from the productTypeCertification argument, one row per
 * certification showing its lookup code, lookup value and expiry alert period. The back button
 * returns to the summary window that the summary composer stored on the same parent.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * This class is controller class for ProductType Detail page.
 * 
 */
public class ProductTypeOutgoingDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winProductTypeOutgoingDetail;
	private AbstractMainWindowApproval parent;
	private Grid gridCertification;
	private ListModelList modelList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// This is the same parent the summary page registered with, so the back handler can find
		// the summary window through it.
		parent = (AbstractMainWindowApproval) winProductTypeOutgoingDetail.getParent();
		parent.setWinDetail(winProductTypeOutgoingDetail);
		init();
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winProductTypeOutgoingDetail);
	}

	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

	/**
	 * Initialization of this class
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void init() {
		// A missing key gives null and leaves the grid empty. Each element must be a
		// ProductTypeCertification, or the cast below throws ClassCastException.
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
	 * Create the row renderer for the certification grid
	 * 
	 * @return
	 */
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -116953404820306448L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductTypeCertification) data);
			}

			private void renderDataRow(Row row, ProductTypeCertification pCertification) {

				new Label(pCertification.getLookupCode()).setParent(row);
				new Label(pCertification.getLookupValue()).setParent(row);
				// toString requires expireAlertPeriod to be non-null for every certification
				// shown.
				new Label(pCertification.getExpireAlertPeriod().toString()).setParent(row);
			}

		};
	}
}
