/*
 * Read-only view of a business parameter whose OK button returns to the search window held by the
 * MainWinBusinessParameter parent.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class FoundationBusinessParameterViewComposer extends CommonComposer  {
	
	private static final long serialVersionUID = -5007821974854362744L;
	
	private Window winBusinessParameterView;
	private MainWinBusinessParameter parent;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires this window to be placed inside a MainWinBusinessParameter.
		parent = (MainWinBusinessParameter)winBusinessParameterView.getParent();
	}
	
	public void onClick$btnOk(Event e){
		backTo(parent.getWinSearch(),winBusinessParameterView);
	}
}
