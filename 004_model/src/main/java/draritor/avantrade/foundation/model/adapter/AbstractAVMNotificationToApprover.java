/*
 * Contract for notifying approvers, with all input passed as a context map.
 */
package draritor.avantrade.foundation.model.adapter;

import java.util.Map;

public interface AbstractAVMNotificationToApprover {
	public void notifyApprover(Map<String,Object> context);
}
