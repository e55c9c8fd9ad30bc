/*
 * Builds ZK anchor links that open a URL as a titled window in the current application desktop
 * when clicked. The desktop is looked up from SessionManager at click time, not when the link is
 * built. A link therefore still works after the desktop is swapped between the default and
 * customer variants.
 */
package draritor.infinity.web.ui;

import draritor.infinity.web.SessionManager;

import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;

public class LinkHelper {
    /**
     * Each click passes a fresh random UUID as the window id, so two clicks never share an id.
     */
    public static A createDataLink(String message, String url, String title, Map<String, Object> args) {
        A link = new A(message);
        link.addEventListener("onClick", new SerializableEventListener() {

            private static final long serialVersionUID = 9106865948581849001L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals("onClick")) {
                    // With any other desktop type, or none, a click does nothing.
                    if (SessionManager.getAppDesktop() instanceof DefaultDesktop) {
                        DefaultDesktop desktop = (DefaultDesktop)SessionManager.getAppDesktop();
                        desktop.openWindow(UUID.randomUUID(), url, title, null);
                    } else if (SessionManager.getAppDesktop() instanceof CustomerDesktop) {
                        CustomerDesktop desktop = (CustomerDesktop)SessionManager.getAppDesktop();
                        desktop.openWindow(UUID.randomUUID(), url, title, null);
                    }
                }
            }
        });
        return link;
    }

    /**
     * Every click passes the same caller-given fixId instead of a random one.
     */
    public static A createDataLink(String message, String url, final String title, Map<String, Object> args, final UUID fixId) {
        A link = new A(message);
        link.addEventListener("onClick", new SerializableEventListener() {

            private static final long serialVersionUID = 9106865948581849001L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals("onClick")) {
                    if (SessionManager.getAppDesktop() instanceof DefaultDesktop) {
                        DefaultDesktop desktop = (DefaultDesktop)SessionManager.getAppDesktop();
                        desktop.openWindow(fixId, url, title, null);
                    } else if (SessionManager.getAppDesktop() instanceof CustomerDesktop) {
                        CustomerDesktop desktop = (CustomerDesktop)SessionManager.getAppDesktop();
                        desktop.openWindow(fixId, url, title, null);
                    }
                }
            }
        });
        return link;
    }
}
