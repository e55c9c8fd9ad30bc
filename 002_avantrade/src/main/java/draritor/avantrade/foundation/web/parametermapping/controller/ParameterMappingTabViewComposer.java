/*
 * Displays one parameter mapping read-only. On compose it looks up the mapping and its category
 * from the engine bean by the "mappingCode" argument and fills the labels. The mapping type label
 * comes straight from the "mappingType" argument rather than from the engine. OK returns to the
 * parent's search window.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.ParameterCategories;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.engine.ParameterMappingEngine;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class ParameterMappingTabViewComposer extends CommonComposer {

	private static final long serialVersionUID = 1603543929624867204L;
	
	private AbstractMainWindowSearch parent;
	private Window winParameterMappingTabView;
	private Label lblMappingType;
	private Label lblCategory;
	private Label lblMappingCode;
	private Label lblMappingValue;
	private Label lblMappingDescription;
	private Label lblAvantradeValue;
	private Label lblAvantradeDescription;
	private Label lblStatus;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		//SET WINDOW
		parent = (AbstractMainWindowSearch) winParameterMappingTabView.getParent();
		
		//GET DATA
		getParameterMapping();
	}
	
	/**
	 * Both lookups use the same mapping code. If either returns null, the getters that follow
	 * throw NullPointerException before any later label is filled.
	 */
	private void getParameterMapping() throws DraritorException {
		//GET DATA
		ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper.getApplicationContext().getBean("FoundationParameterMappingEngine");
		ParameterMapping parameterMapping = parameterMappingEngine.getParameterMappingByMappingCode(arg.get("mappingCode").toString());
		ParameterCategories parameterCategories = parameterMappingEngine.getParameterCategoriesByMappingCode(arg.get("mappingCode").toString());
		
		//SET LABEL
		lblMappingType.setValue(arg.get("mappingType").toString());
		lblCategory.setValue(parameterCategories.getCategoryName());
		lblMappingCode.setValue(parameterMapping.getMappingCode());
		lblMappingValue.setValue(parameterMapping.getDestinationValue());
		lblMappingDescription.setValue(parameterMapping.getDestinationDescription());
		lblAvantradeValue.setValue(parameterMapping.getSourceValue());
		lblAvantradeDescription.setValue(parameterMapping.getSourceDescription());
		// The stored status code is converted to its Status constant so that the label is shown
		// instead of the raw code.
		lblStatus.setValue(Status.getStatus(parameterMapping.getStatus()).getLabel());
	}
	
	public void onClick$btnOk(Event e){
		// Leaving goes straight to the search window, since viewing changes nothing.
		backTo(parent.getWinSearch(), winParameterMappingTabView);
	}

}
