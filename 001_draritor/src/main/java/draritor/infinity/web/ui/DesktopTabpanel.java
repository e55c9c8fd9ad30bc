/*
 * Tab panel forming its own ZK ID space, so ids may repeat across tabs.
 */
package draritor.infinity.web.ui;

import org.zkoss.zk.ui.IdSpace;
import org.zkoss.zul.Tabpanel;

public class DesktopTabpanel extends Tabpanel implements IdSpace {

    private static final long serialVersionUID = 1L;

}
