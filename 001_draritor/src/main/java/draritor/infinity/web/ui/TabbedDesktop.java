/*
 * Opens menu items and other pages as tabs of its WindowContainer, always closable and selected on
 * opening, and closes the active tab through the same container.
 */
package draritor.infinity.web.ui;

import draritor.infinity.model.MenuItem;
import draritor.infinity.web.AbstractDesktop;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class TabbedDesktop extends AbstractDesktop {

	private static final long serialVersionUID = 9185035132642774654L;

	protected WindowContainer windowContainer = new WindowContainer();

	@Override
	public void openMenu(MenuItem item) {
		Map<String, Object> args = new HashMap<String, Object>();
		// The item's file serves as both the page URL and the "src" argument, and the item id keys
		// the tab, so reopening an item selects its existing tab.
		args.put("src", item.getFile());
		windowContainer.addWindow(item.getId(), item.getFile(), item.getTitle(), args, true);
	}

	public void openWindow(UUID id, String url, String title, Map<?, ?> args) {
		windowContainer.addWindow(id, url, title, args, true);
	}

	public void closeActiveWindow() {
		windowContainer.closeActiveWindow();
	}
}
