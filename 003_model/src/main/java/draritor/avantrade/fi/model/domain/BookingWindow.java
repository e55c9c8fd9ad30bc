/*
 * Represents one booking window of a product: the window id, product id, window time, a
 * last-window flag and a sequence number. TransactionMapper returns lists of these from
 * selectBookingWindowByProductId.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class BookingWindow implements Serializable, Traversable {
	
	private static final long serialVersionUID = 1L;

	private UUID windowId;

    private UUID productId;

    private Date windowTime;

    /**
     * Boxed Short, so null is possible and is distinct from any flag value.
     */
    private Short lastWindowFlag;

	/**
	 * Boxed Long position value. Nothing here checks it against the order of windowTime.
	 */
	private Long seq;

    public UUID getWindowId() {
        return windowId;
    }

    public void setWindowId(UUID windowId) {
        this.windowId = windowId;
    }

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public Date getWindowTime() {
        return windowTime;
    }

    public void setWindowTime(Date windowTime) {
        this.windowTime = windowTime;
    }

    public Short getLastWindowFlag() {
        return lastWindowFlag;
    }

    public void setLastWindowFlag(Short lastWindowFlag) {
        this.lastWindowFlag = lastWindowFlag;
    }

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}

	/**
	 * Returns null even though a windowId field exists.
	 */
	@Override
	public Object getId() {
		return null;
	}

	@Override
	public String toString() {
		return "BookingWindow [windowId=" + windowId + ", productId=" + productId + ", windowTime=" + windowTime
				+ ", lastWindowFlag=" + lastWindowFlag + ", seq=" + seq + "]";
	}

}
