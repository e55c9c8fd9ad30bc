/*
 * Wraps the Control enum, whose codes 1 to 15 follow declaration order. getCode, not ordinal(),
 * gives the stored number, which is one higher than the ordinal.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Kinds of user or system control actions, recorded with audit and user activity records.
 */
public class ControlType {

	public enum Control {
		CREATE(1),
		UPDATE(2),
		LOGIN(3),
		LOGOUT(4),
		CHANGE_PASSWORD(5),
		RESET_PASSWORD(6),
		LOCK_USER(7),
		UNLOCK_USER(8),
		RELEASE_USER(9),
		RELEASE_WORKSTATION(10),
		RUN_END_OF_DAY(11),
		RUN_JOB(12),
		START_SCHEDULER(13),
		STOP_SCHEDULER(14),
		SYNCH_SCHEDULER_JOB(15);

		private final int code;

		Control(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
