/*
 * Writes an input cell's current value into a shared transaction map under a fixed key whenever
 * its event fires. Textbox values are stored as String and Decimalbox values as BigDecimal. Any
 * other target, or a null target, stores null under the key.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Deferrable;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Textbox;

public class TransactionCellEventListener implements EventListener, Deferrable, SerializableEventListener {

    private static final long serialVersionUID = -4208998606183632479L;

    private Map<String, Object> transaction;
    private String key;

    public TransactionCellEventListener(Map<String, Object> transaction, String key) {
        this.transaction = transaction;
        this.key = key;
    }

    @Override
    public boolean isDeferrable() {
        return true;
    }

    @Override
    public void onEvent(Event event) throws Exception {
        Component component = event.getTarget();
        Object value = null;
        if (component != null) {
            if (component instanceof Textbox) {
                value = ((Textbox)component).getValue();
            } else if (component instanceof Decimalbox) {
                value = ((Decimalbox)component).getValue();
            }
        }
        transaction.put(key, value);
    }

}
