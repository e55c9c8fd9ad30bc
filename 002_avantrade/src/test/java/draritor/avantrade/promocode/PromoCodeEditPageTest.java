package draritor.avantrade.promocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Datebox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.web.promocode.controller.FoundationPromoCodeEditComposer;
import draritor.avantrade.foundation.web.promocode.controller.FoundationPromoCodeNotifyComposer;
import draritor.avantrade.foundation.web.promocode.controller.MainWinFoundationPromoCodeSearch;
import draritor.avantrade.report.ZkExecutionTestSupport;

/**
 * The promo code edit page (FoundationPromoCodeEditComposer) hands its confirmation page what its
 * controls hold, not what it opened with; OK on the notification (FoundationPromoCodeNotifyComposer)
 * opens the create page in its place.
 */
public class PromoCodeEditPageTest extends ZkExecutionTestSupport {

	@Test
	public void editHandsOnTheChangedLimitsAndFlags() throws Exception {
		FoundationPromoCodeEditComposer composer = new FoundationPromoCodeEditComposer();
		// each control the page wires, as a fresh one holding a value
		for (Field field : FoundationPromoCodeEditComposer.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || !Component.class.isAssignableFrom(field.getType())
					|| Modifier.isAbstract(field.getType().getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			Component control = (Component) field.getType().newInstance();
			if (control instanceof Datebox) {
				((Datebox) control).setValue(new Date());
			} else if (control instanceof Decimalbox) {
				((Decimalbox) control).setValue(BigDecimal.ZERO);
			} else if (control instanceof Radiogroup) {
				Radio radio = new Radio("%");
				radio.setParent(control);
				radio.setSelected(true);
			}
			field.set(composer, control);
		}
		set(composer, "parent", new MainWinFoundationPromoCodeSearch());
		Map<String, Object> opened = new HashMap<String, Object>();
		opened.put("allowSubscription", BooleanStatus.No.getCode());
		opened.put("allowOnline", BooleanStatus.Yes.getCode());
		opened.put("limitPerCustomer", 1);
		opened.put("limitPerProduct", 1);
		set(composer, "arg", opened);

		((Checkbox) get(composer, "allowSubscription")).setChecked(true);
		((Checkbox) get(composer, "allowOnline")).setChecked(false);
		((Intbox) get(composer, "limitPerCustomer")).setValue(5);
		((Intbox) get(composer, "limitPerProduct")).setValue(3);
		Method getArg = FoundationPromoCodeEditComposer.class.getDeclaredMethod("getArg");
		getArg.setAccessible(true);
		Map<?, ?> confirm = (Map<?, ?>) getArg.invoke(composer);

		assertEquals(BooleanStatus.Yes.getCode(), confirm.get("allowSubscription"));
		assertEquals(BooleanStatus.No.getCode(), confirm.get("allowOnline"));
		assertEquals(5, confirm.get("limitPerCustomer"));
		assertEquals(3, confirm.get("limitPerProduct"));
	}

	@Test
	public void notifyOkOpensTheCreatePage() throws Exception {
		composeInBox("/WEB-INF/zul/foundation/promocode/promoCodeCreate.zul", page -> {}, Blank.class);
		Window main = new Window();
		Window notify = new Window();
		main.appendChild(notify);
		FoundationPromoCodeNotifyComposer composer = new FoundationPromoCodeNotifyComposer();
		set(composer, "self", notify);

		composer.onClick$btnOk();
		assertEquals(1, main.getChildren().size());
		assertSame(main, main.getFellow("winFoundationPromoCodeCreate").getParent());
	}

	/** composes nothing */
	public static class Blank extends GenericForwardComposer {
		private static final long serialVersionUID = 1L;
	}
}
