/*
 * Lists the authenticated user's pending promo-code transactions in three grids, one each for
 * create, update and delete, each loaded from the AVM engine by its transaction type code. A
 * shared row renderer turns each transaction's serialized payload back into a PromoCode. It then
 * shows a link with the promo code name, the last-updated-by name and the submit time. Clicking
 * the link passes an argument map built from the payload to the outgoing detail page, shown inside
 * this window. This window registers itself with the parent approval window as its summary window,
 * so the detail page can come back to it.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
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

public class FoundationPromoCodeOutgoingComposer extends CommonComposer {
	private static final long serialVersionUID = 2687961860079743462L;
	private AbstractMainWindowApproval parent;
	private Window winPromoCodeOutgoing;

	private Grid	grdPromoCodeCreate;
	private Grid	grdPromoCodeEdit;
	private Grid	grdPromoCodeDelete;

	private SimpleListModel createModel;
	private SimpleListModel editModel;
	private SimpleListModel deleteModel;

	private final static String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.foundationPromoCodeOutgoingDetail";
	/**
	 * Looked up once, when the class loads, and shared by every instance, since the field is
	 * static.
	 */
	private final static AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * One formatter per composer. Both getArgs and the renderer use it, so the grid column and the
	 * detail page's trxDate get the same date-time text.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		// The window must sit inside an AbstractMainWindowApproval, or this cast throws
		// ClassCastException before any grid is filled.
		parent = (AbstractMainWindowApproval) winPromoCodeOutgoing.getParent();
		parent.setWinSummary(winPromoCodeOutgoing);

		// Each grid gets its own renderer instance. They are set before the models so that rows
		// from the models are drawn by renderRow.
		grdPromoCodeCreate.setRowRenderer(getRowRenderer());	
		grdPromoCodeEdit.setRowRenderer(getRowRenderer());	
		grdPromoCodeDelete.setRowRenderer(getRowRenderer());

		// The same user id is used for all three queries; only the transaction type code changes
		// between them.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_PROMO_CODE.getCode();
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(
				userId, trxType);

		createModel = new SimpleListModel(resultListCreate);

		trxType = TransactionType.UPDATE_PROMO_CODE.getCode();
		List<AVMApplicationData> resultListEdit = avmEngine.getPendingTransactions(
				userId, trxType);

		editModel = new SimpleListModel(resultListEdit);
		
		trxType = TransactionType.DELETE_PROMO_CODE.getCode();
		List<AVMApplicationData> resultListDelete = avmEngine.getPendingTransactions(
				userId, trxType);

		deleteModel = new SimpleListModel(resultListDelete);


		grdPromoCodeCreate.setModel(createModel);
		grdPromoCodeEdit.setModel(editModel);
		grdPromoCodeDelete.setModel(deleteModel);
	}

	/**
	 * When the payload deserializes to null, the map holds only AVMData, title and trxDate. The
	 * detail page then lacks the flag entries it unboxes. submitterName here is taken from
	 * createdBy, while the grid column shows lastUpdatedBy.
	 */
	private Map<String, Object> getArgs(AVMApplicationData data){
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());
		PromoCode promoCode = (PromoCode)serializedData;
		
		Map<String, Object> args = new HashMap<String, Object>();

		if(promoCode != null){
			args.put("promoCodeObject", promoCode);
			args.put("promoCodeId", promoCode.getPromoCodeId());
			args.put("promoCode", promoCode.getPromoCode());
			args.put("promoCodeName", promoCode.getPromoCodeName());
			args.put("promoCodeDescription", promoCode.getPromoCodeDescription());
			args.put("dateFrom", promoCode.getDateFrom());
			args.put("dateTo", promoCode.getDateTo());
			args.put("limitPerCustomer", promoCode.getLimitPerCustomer());
			args.put("limitPerProduct", promoCode.getLimitPerProduct());
			args.put("allowSubscription", promoCode.getAllowSubscription());
			args.put("allowRedemption", promoCode.getAllowRedemption());
			args.put("allowSwitching", promoCode.getAllowSwitching());
			args.put("allowDRIP", promoCode.getAllowDRIP());
			args.put("allowOffline", promoCode.getAllowOffline());
			args.put("allowOnline", promoCode.getAllowOnline());
			args.put("allowNew", promoCode.getAllowNew());
			args.put("allowExisting", promoCode.getAllowExisting());
			args.put("feeTiers", promoCode.getFeeTiers());
			args.put("products", promoCode.getProductId());
			args.put("submitterName", promoCode.getCreatedBy());	
		}
		
		args.put("AVMData", data);

		args.put("title", CommonFns.getLabel("lbl.promocode.title.approval"));
		args.put("trxDate", format.format(data.getSubmitTime()));

		return args;
	}

	/**
	 * The args map is built when the row is rendered and captured by the listener. A click
	 * therefore sends the values as they were at render time.
	 */
	private A createDataLink(PromoCode promoCode, final String zulName, final Map<String, Object> args){

		A link = new A(promoCode.getPromoCodeName());

		link.addEventListener(Events.ON_CLICK, new SerializableEventListener(){			
			private static final long serialVersionUID = -6783054305637745102L;			
			@Override
			public void onEvent(Event event) throws Exception {
				String eventName = event.getName();
				// The listener is only registered for ON_CLICK, so this check passes on each event
				// it receives.
				if (eventName.equals(Events.ON_CLICK)) {
					navigateTo(ResourceHelper.getFoundationResource(zulName), args, winPromoCodeOutgoing);
				}
			}
		});

		return link;		
	}

	/**
	 * Returns a new anonymous renderer on each call; it uses format and the link builder from the
	 * enclosing composer.
	 */
	private SerializableRowRenderer getRowRenderer(){
		return new SerializableRowRenderer(){		
			private static final long serialVersionUID = -627439384966757075L;			
			@Override
			public void render(Row row, Object value)	throws Exception {
				renderRow(row, (AVMApplicationData) value);
			}

			private void renderRow(Row row, AVMApplicationData data){
				Object serializedData = Serialization.deserializedObject(data.getSerializedData());
				// instanceof also rejects null, so getArgs is reached here only with a real
				// PromoCode. The payload is deserialized a second time inside getArgs.
				if (serializedData instanceof PromoCode) {
					PromoCode promoCode = (PromoCode) serializedData;
					String submitterName = promoCode.getLastUpdatedBy();
					// Column order per row is link, submitter name, submit time, and it must match
					// the grid's columns in the page.
					createDataLink(promoCode, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
					new Label(submitterName).setParent(row);
					
					new Label(format.format(data.getSubmitTime())).setParent(row);
				} else {
					// not a promo code transaction: drop the row from the grid
					row.setParent(null);
					row = null;
				}
			}
		};
	}
	/**
	 * Closes whatever window is active on the application desktop, not just this one.
	 */
	@Override
	public void onClick$btnClose(Event e) {		
		((DefaultDesktop)SessionManager.getAppDesktop()).closeActiveWindow();			
	}

}
