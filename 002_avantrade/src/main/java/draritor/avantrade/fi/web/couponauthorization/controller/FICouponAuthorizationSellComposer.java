/*
 * Lists custodians in the sell coupon-authorization grid and lets the user open the sell detail
 * window for one of them. After composition it registers its window as the parent's root window,
 * which the detail composer's back button returns to, and then fills the grid model. The row
 * renderer numbers rows with the shared counter field. It turns each custody code into a link
 * whose click navigates to the sell detail zul, passing the code under "txtCustodyCode". show()
 * resets the counter before setting the model.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FICouponAuthorizationSellComposer extends CommonGridComposer {

	private static final long serialVersionUID = 1891332408291498173L;

	//variables for components in zul
	private Window winFICouponAuthorization;
	
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	/**
	 * Row counter shared across render calls; it is pre-incremented per row, so after show() sets
	 * it to 0 the first row shows 1 and the second 2.
	 */
	private int number;
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the zul to nest this window directly in an
		// AbstractMainWindowFIAuthorizeAndSettle; setWinParent makes this the window the detail
		// composer goes back to.
		parent = (AbstractMainWindowFIAuthorizeAndSettle)winFICouponAuthorization.getParent();
		parent.setWinParent(winFICouponAuthorization);
		// Must run after super.doAfterCompose, which wires winFICouponAuthorization and the grid
		// used by show().
		show();
	}
	
	/**
	 * Get objects that will be sent to the next window
	 * @param code the custody code of the selected row
	 * @return the objects
	 */
	private Map<String, Object> getArgs(String code) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("txtCustodyCode", code);
		return args;
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8295110376410445833L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Custodian)data);
			}
			
			/**
			 * Render labels and links in a row for each custodian
			 * @param row the current row to render
			 * @param custodian the custodian shown in the row
			 */
			private void renderDataRow(Row row, Custodian custodian) {
				// Final so the anonymous listener can capture it; each link keeps the code of its
				// own custodian rather than the last one rendered.
				final String strCode = custodian.getCustodyCode();
				A code = new A(strCode);
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 4941720638997734588L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// The listener is added only for onClick, so this check passes for every
						// event it receives and guards against reuse with other event names.
						if(eventName.equals("onClick")){							
							navigateTo(ResourceHelper.getFiResource("zul.fiCouponAuthorizationSellDetail"), getArgs(strCode), winFICouponAuthorization);
						}
					}
				});	
				(new Label(++number + "")).setParent(row);
				code.setParent(row);
				(new Label("temp")).setParent(row);
				(new Label("temp")).setParent(row);
				(new Label("temp")).setParent(row);
				(new Label("temp")).setParent(row);
				(new Label("1234")).setParent(row);
				(new Label("approve")).setParent(row);
			}
		};
	}
	
	/**
	 * Show dummy list of coupon authorizations
	 */
	private void show() {
		// Resetting here, before the model is assigned, restarts numbering at 1 for the rows built
		// below.
		number = 0;
		
		List<Custodian> list = new ArrayList<Custodian>();
		Custodian custodian = new Custodian();
		custodian.setCustodyCode("couponauthorizationsell1");
		custodian.setFullName("couponauthorizationcif1");
		list.add(custodian);
		
		custodian = new Custodian();
		custodian.setCustodyCode("couponauthorization2");
		custodian.setFullName("couponauthorizationcif2");
		list.add(custodian);
		
		// Every element placed in the model must be a Custodian, because render casts each row's
		// data to that type.
		modelList = new ListModelList(list);
		gridResult.setModel(modelList);
	}
	

}
