/*
 * Lists sell bookings awaiting final authorization in a grid and opens a booking's sell detail
 * page when its code link is clicked. doAfterCompose registers this window on the enclosing
 * AbstractMainWindowFIAuthorizeAndSettle via setWinParent, which the detail window's Back button
 * later reads, and then calls show to load the model. The renderer from createGridRowRenderer
 * turns each Custodian into one row, and each row's link keeps its own custody code.
 */
package draritor.avantrade.fi.web.transactionauthorization.finalauthorization.controller;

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

public class FIFinalAuthorizationSellComposer extends CommonGridComposer{
	private static final long serialVersionUID = 1891332408291498173L;
	private Window winFIFinalAuthorization;
	private AbstractMainWindowFIAuthorizeAndSettle parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIFinalAuthorization
		.getParent();
		parent.setWinParent(winFIFinalAuthorization);
		show();
	}

	/**
	 * Passes the code under the key txtCustodyCode, which differs from the buy list's bookingCode
	 * key; for example, finalauthorizationsell1 yields {txtCustodyCode=finalauthorizationsell1}.
	 */
	private Map<String, Object> getArgs(String code) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("txtCustodyCode", code);
		return args;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -557527817479154261L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Custodian) data);
			}

			private void renderDataRow(Row row, final Custodian custodian) {

				// Final so that the anonymous click listener captures this row's code, which makes
				// each link navigate with its own value.
				final String strCode = custodian.getCustodyCode();

				A code = new A(strCode);
				code.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {
					private static final long serialVersionUID = 1367479361192763641L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CLICK)) {
							navigateTo(ResourceHelper.getFiResource("zul.fiFinalAuthorizationSellDetail"),
									getArgs(strCode), winFIFinalAuthorization);
						}
					}
				});
				code.setParent(row);

				// The row gets seven cells in this order: the code link, four text labels, the
				// side label sell and the status label approve.
				new Label("temp").setParent(row);
				new Label("temp").setParent(row);
				new Label("temp").setParent(row);
				new Label("temp").setParent(row);
				
				new Label("sell").setParent(row);
				new Label("approve").setParent(row);
			}
		};
	}

	// Fills the grid with fixed sample rows.
	private void show() {
		List<Custodian> list = new ArrayList<Custodian>();
		
		Custodian custodian = new Custodian();
		custodian.setCustodyCode("finalauthorizationsell1");
		custodian.setFullName("finalauthorizationcif1");
		list.add(custodian);
		
		custodian = new Custodian();
		custodian.setCustodyCode("finalauthorization2");
		custodian.setFullName("finalauthorizationcif2");
		list.add(custodian);
		
		// Replaces the inherited modelList and binds it to gridResult, so the grid shows the two
		// custody codes built above in list order.
		modelList = new ListModelList(list);
		gridResult.setModel(modelList);
	}
}
