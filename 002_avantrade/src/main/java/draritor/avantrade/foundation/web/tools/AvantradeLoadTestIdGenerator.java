package draritor.avantrade.foundation.web.tools;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.metainfo.ComponentInfo;
import org.zkoss.zk.ui.sys.IdGenerator;
import org.zkoss.zul.Window;

/**
 * Gives each component a uuid of the form zk_comp_<window>_<n>, counted per desktop, so ids depend
 * only on the order components are created.
 */
public class AvantradeLoadTestIdGenerator implements IdGenerator {
	private static final String PREFIX = "zk_comp_";
	private static final String WINDOW_KEY = "Window_Key";
	private static final String INDEX_KEY = "Id_Num";
	
	@Override
	public String nextComponentUuid(Desktop desktop, Component comp) {
		String uuid;

		//with sync, avoid concurrent request to generate same uuid
		synchronized (desktop) {
			//get window key from desktop
			int windowKey = Integer.parseInt(desktop.getAttribute(WINDOW_KEY).toString());
			int idNum = 0;
			
			//if component is window, increment window key
			if (comp instanceof Window) {
				windowKey++;
				desktop.setAttribute(WINDOW_KEY, String.valueOf(windowKey));
				idNum = 0;
				System.out.println("new Window key = " + windowKey);
			} else {
				//if not window, just increment id num
				idNum = Integer.parseInt(desktop.getAttribute(INDEX_KEY).toString());
				idNum++;
			}
			
			//update this current id num
			desktop.setAttribute(INDEX_KEY, String.valueOf(idNum));
			
			//create uuid
			uuid = PREFIX + windowKey + "_" + idNum;
		}

		return uuid;
	}

	public String nextComponentUuid(Desktop desktop, Component comp,
			ComponentInfo cmpInfo) {
		return nextComponentUuid(desktop, comp);
	}

	@Override
	public String nextDesktopId(Desktop desktop) {
		System.out.println("new Desktop");
		
		synchronized (desktop) {
			
			//new desktop, start again
			desktop.setAttribute(INDEX_KEY, "0");
			desktop.setAttribute(WINDOW_KEY, "0");
		}

		//return null to tell ZK using default 
		return null;
	}

	@Override
	public String nextPageUuid(Page page) {
		//return null to tell ZK using default behavior
		return null;
	}

}
