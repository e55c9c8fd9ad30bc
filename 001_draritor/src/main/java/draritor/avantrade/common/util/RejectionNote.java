package draritor.avantrade.common.util;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zul.Window;

/**
 * 
 * @us The RejectionNote class provide method to show rejection note
 * 
 */
public class RejectionNote {
	/**
	 * Class should not be instantiated
	 */
	private RejectionNote() {
	}

	/**
	 * The page comes from resource "zul.rejectionnote" and its root must be a Window. Errors from
	 * doModal are printed and swallowed, so the caller goes on.
	 */
	public static void showRejectionNote(Component parent) {
		Component c = Executions.createComponents(
				ResourceHelper.getFoundationResource("zul.rejectionnote"),
				parent, null);
		try {
			Window w = (Window) c;
			w.doModal();
		} catch (SuspendNotAllowedException e) {
			e.printStackTrace();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
	}
}
