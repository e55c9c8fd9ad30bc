/*
 * Wraps the Action enum, whose codes 1, 2 and 3 are the stored numbers for insert, update and
 * delete.
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Kinds of data actions recorded with audit records.
 */
public class ActionType {

	public enum Action {
		INSERT(1),
		UPDATE(2),
		DELETE(3);

		private final int code;

		Action(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
