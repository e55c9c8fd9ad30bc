/*
 * Lists the two media, each with the code written into history rows and a display description.
 */
package draritor.avantrade.notification.constant;

/**
 * The media a notification goes out on. The codes are the media names written to the history
 * (NotificationEngine.MEDIA and MailEngine.MEDIA). The description equals the constant's name,
 * because the create screen builds a checkbox id from the description and finds it again from the
 * constant's string form.
 */
public enum NotificationMedia {

	Workspace("workspace", "Workspace"),
	Email("email", "Email");

	/**
	 * Written into NotificationHistory.media, as "email" for mail sends.
	 */
	private String code;

	private String description;

	NotificationMedia(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
