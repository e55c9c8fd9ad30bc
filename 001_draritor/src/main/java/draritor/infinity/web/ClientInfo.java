/*
 * Mutable holder for the client values. All fields start at zero or null until set, and toString
 * prints them all, with the time zone shown by its ID.
 */
package draritor.infinity.web;

import java.util.TimeZone;

/**
 * The browser's screen and desktop sizes and time zone, as reported by ZK's onClientInfo event.
 */
public class ClientInfo {

	/**
	 * Plain ints with no range check; a 0 cannot be told apart from a value never set.
	 */
	private int colorDepth;
	private int desktopHeight;
	private int desktopWidth;
	private int desktopXOffset;
	private int desktopYOffset;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Null until set; toString then prints null instead of calling getID.
	 */
	private TimeZone timeZone;

	public int getColorDepth() {
		return colorDepth;
	}

	public void setColorDepth(int colorDepth) {
		this.colorDepth = colorDepth;
	}

	public int getDesktopHeight() {
		return desktopHeight;
	}

	public void setDesktopHeight(int desktopHeight) {
		this.desktopHeight = desktopHeight;
	}

	public int getDesktopWidth() {
		return desktopWidth;
	}

	public void setDesktopWidth(int desktopWidth) {
		this.desktopWidth = desktopWidth;
	}

	public int getDesktopXOffset() {
		return desktopXOffset;
	}

	public void setDesktopXOffset(int desktopXOffset) {
		this.desktopXOffset = desktopXOffset;
	}

	public int getDesktopYOffset() {
		return desktopYOffset;
	}

	public void setDesktopYOffset(int desktopYOffset) {
		this.desktopYOffset = desktopYOffset;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public String toString() {
		// Example: with screenWidth 1920 and the zone Asia/Jakarta, the text contains
		// "screenWidth=1920" and "timeZone=Asia/Jakarta".
		return "ClientInfo [colorDepth=" + colorDepth + ", desktopHeight=" + desktopHeight + ", desktopWidth="
				+ desktopWidth + ", desktopXOffset=" + desktopXOffset + ", desktopYOffset=" + desktopYOffset
				+ ", screenHeight=" + screenHeight + ", screenWidth=" + screenWidth + ", timeZone="
				+ (timeZone == null ? null : timeZone.getID()) + "]";
	}
}
