/*
 * Lists buy bookings awaiting final authorization in a grid and opens a booking's detail page when
 * its code link is clicked. doAfterCompose registers this window on the enclosing
 * AbstractMainWindowFIAuthorizeAndSettle via setWinParent, and the detail window's Back button
 * later reads that entry. It then calls show to load the model. The renderer from
 * createGridRowRenderer turns each Custodian in the model into one row, and each row's link keeps
 * its own custody code for navigation.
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

public class FIFinalAuthorizationBuyComposer extends CommonGridComposer{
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
	 * Wraps the clicked code in a fresh one-entry map under the key bookingCode; for example,
	 * clicking finauthorizationbuy1 yields {bookingCode=finauthorizationbuy1}.
	 */
	private Map<String, Object> getArgs(String code) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("bookingCode", code);
		return args;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5066608082935600104L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Custodian) data);
			}

			private void renderDataRow(Row row, final Custodian custodian) {

				// Final so that the anonymous click listener captures this row's code, which makes
				// each row's link navigate with its own value.
				final String strCode = custodian.getCustodyCode();

				A code = new A(strCode);
				code.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CLICK)) {
							navigateTo(ResourceHelper.getFiResource("zul.fiFinalAuthorizationBuyDetail"),
									getArgs(strCode), winFIFinalAuthorization);
						}
					}
				});
				code.setParent(row);

				// The row gets seven cells in this order: the code link, four text labels, the
				// side label buy and the status label approve.
				new Label("temp").setParent(row);
				new Label("temp").setParent(row);
				new Label("temp").setParent(row);
				new Label("temp").setParent(row);
				
				new Label("buy").setParent(row);
				new Label("approve").setParent(row);
			}
		};
	}

	// Fills the grid with fixed sample rows.
	private void show() {
		List<Custodian> list = new ArrayList<Custodian>();
		Custodian custodian = new Custodian();
		custodian.setCustodyCode("finauthorizationbuy1");
		custodian.setFullName("finauthorizationcif1");
		list.add(custodian);
		
		
		custodian = new Custodian();
		custodian.setCustodyCode("finauthorizationbuy2");
		custodian.setFullName("finauthorizationcif2");
		list.add(custodian);
		
		
		// Replaces the inherited modelList and binds it to gridResult; only custody codes reach
		// the screen, because the renderer never reads the full name.
		modelList = new ListModelList(list);
		gridResult.setModel(modelList);
	}
}
