/*
 * Backs the list of sell contracts awaiting authorization inside an FI authorize-and-settle main
 * window. On compose it registers its window as the parent's parent window and fills the inherited
 * grid with two Custodian objects built in show. Each row renders the custody code as a link that
 * opens the sell detail page with that code, followed by cells of fixed text.
 */
package draritor.avantrade.fi.web.transactionauthorization.contractauthorization.controller;

import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIContractAuthorizationSellComposer extends CommonGridComposer {
	private static final long serialVersionUID = 1891332408291498173L;
	private Window winFIContractAuthorization;
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIContractAuthorization.getParent();
		parent.setWinParent(winFIContractAuthorization);
		
		show();
	}
	
	private Map<String, Object> getArgs(String code){
		Map<String, Object> args = new HashMap<>();
		args.put("txtCustodyCode", code);
		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8641621654709581350L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Custodian)data);
			}
			
			private void renderDataRow(Row row, Custodian custodian) {
				// The click listener below captures strCode, so each link opens the detail page
				// for its own row's code under the key txtCustodyCode.
				String strCode = custodian.getCustodyCode();
				
				A code = new A(strCode);
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -7118204953350512272L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {					
							navigateTo(ResourceHelper.getFiResource("zul.fiContractAuthorizationSellDetail"), getArgs(strCode), winFIContractAuthorization);
						}
					}
				});
				code.setParent(row);
				// Each row has seven cells: the code link, four cells of fixed text, then the
				// fixed sell and approve labels.
				new Label("temp").setParent(row);
				new Label("temp").setParent(row);
				new Label("temp").setParent(row);
				new Label("temp").setParent(row);
				new Label("sell").setParent(row);
				
				new Label("approve").setParent(row);
			}
		};
	}
	
	private void show(){
		List<Custodian> list = new ArrayList<>();
		Custodian custodian = new Custodian();
		custodian.setCustodyCode("contractauthorizationsell1");
		custodian.setFullName("contractauthorizationcif1");
		list.add(custodian);
		// A new Custodian is needed before the second entry. Reusing the first object would change
		// the element already in the list, and both rows would show the second code.
		custodian = new Custodian(); 
		custodian.setCustodyCode("contractauthorization2");
		custodian.setFullName("contractauthorizationcif2");
		list.add(custodian);
		
		// modelList and gridResult are not declared in this class, so they come from
		// CommonGridComposer; after this call the grid holds the two entries built above.
		modelList = new ListModelList(list);
		gridResult.setModel(modelList);
	}
}
