/*
 * Shows the certifications of one product type, opened from the search screen. On compose it
 * records the main search window and loads certifications for the "productTypeId" argument into a
 * three-column grid. The OK button goes back to the search window registered by the search
 * composer.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.engine.ProductTypeEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class ProductTypeViewComposer  extends CommonComposer  {
	private Window winProductTypeView;
	private static final long serialVersionUID = 6963558962425838466L;
	
	private AbstractMainWindowSearch parent;
	private Grid gridCertification;
	
	private ListModelList modelList;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The same main window the search composer registered with, so getWinSearch returns the
		// search window.
		parent = (AbstractMainWindowSearch) winProductTypeView.getParent();
		init();
	}
	
	public void onClick$btnOk(){
		backTo(parent.getWinSearch(), winProductTypeView);
	}

	
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 2935748387247363123L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductTypeCertification) data);
				
			}

			private void renderDataRow(Row row, ProductTypeCertification pCertification) {

				new Label(pCertification.getLookupCode()).setParent(row);
				new Label(pCertification.getLookupValue()).setParent(row);
				// toString needs a non-null expire alert period; a null would throw while the row
				// is rendered.
				new Label(pCertification.getExpireAlertPeriod().toString()).setParent(row);
				
			}
		};
	}

	private void init() throws DraritorException{
		final ProductTypeEngine engine = (ProductTypeEngine) ContextHelper.getApplicationContext()
				.getBean("productTypeEngine");
		
		// The id arrives as the UUID placed in the args by the search screen's getArgs and is
		// parsed from its string form. A missing key or an engine DraritorException leaves
		// doAfterCompose.
		List<ProductTypeCertification> list = engine.getCertifications(UUID.fromString(arg.get("productTypeId").toString()));
		
		modelList = new ListModelList(list);
		gridCertification.setModel(modelList);
		gridCertification.setRowRenderer(createGridRowRenderer());
	}

}
