/*
 * Builds the task create window from its page with the support's page helper and attaches it under
 * a MainWinTaskCreate. It then runs the composer on the window and checks that the day list cmbDay
 * ends with 31.
 */
package draritor.avantrade.administration;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Window;

import draritor.avantrade.foundation.web.scheduler.controller.MainWinTaskCreate;
import draritor.avantrade.foundation.web.scheduler.controller.SchedulerTaskCreateComposer;
import draritor.avantrade.report.ZkExecutionTestSupport;

/** The task create page (SchedulerTaskCreateComposer) offers every day of a month. */
public class SchedulerTaskCreatePageTest extends ZkExecutionTestSupport {

	@Test
	public void dayThirtyOneIsOffered() throws Exception {
		Window win = page("foundation/scheduler/schedulerCreateTask.zul");
		new MainWinTaskCreate().appendChild(win);
		new SchedulerTaskCreateComposer().doAfterCompose(win);

		Listbox days = (Listbox) win.getFellow("cmbDay");
		// The last item is read, so a list that stops at 30 fails here.
		assertEquals("31", days.getItemAtIndex(days.getItemCount() - 1).getLabel());
	}
}
