/*
 * Gives a main window five numbered ZK window slots, for subclasses whose screens do not fit a
 * named layout. Each slot is an independent reference that starts as null. Only its own getter and
 * setter touch it, and this class adds no behaviour of its own.
 */
package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

public abstract class AbstractMainWindowFive extends AbstractMainWindow {
	
	private static final long serialVersionUID = 1L;
	
	private Window winOne = null;
    private Window winTwo = null;
    private Window winThree = null;
    private Window winFour = null;
    private Window winFive = null;
    
	public Window getWinOne() {
		return winOne;
	}
	public void setWinOne(Window winOne) {
		this.winOne = winOne;
	}
	public Window getWinTwo() {
		return winTwo;
	}
	public void setWinTwo(Window winTwo) {
		this.winTwo = winTwo;
	}
	public Window getWinThree() {
		return winThree;
	}
	public void setWinThree(Window winThree) {
		this.winThree = winThree;
	}
	public Window getWinFour() {
		return winFour;
	}
	public void setWinFour(Window winFour) {
		this.winFour = winFour;
	}
	public Window getWinFive() {
		return winFive;
	}
	public void setWinFive(Window winFive) {
		this.winFive = winFive;
	}
    
}
