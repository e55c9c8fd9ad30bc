/*
 * One inventory movement of a product on a date, recording the amount held before it and the
 * amount it moves. The movement id is the identity returned through Traversable.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * A movement of a product's inventory: the amount at the start and the amount moved.
 */
public class InventoryMovement implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	private UUID movementId;
	private UUID productId;
	private Date movementDate;
	/**
	 * Both amounts are BigDecimal; the record keeps no amount after the movement.
	 */
	private BigDecimal beginningAmount;
	private BigDecimal movementAmount;

	public UUID getMovementId() {
		return movementId;
	}

	public void setMovementId(UUID movementId) {
		this.movementId = movementId;
	}

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public Date getMovementDate() {
		return movementDate;
	}

	public void setMovementDate(Date movementDate) {
		this.movementDate = movementDate;
	}

	public BigDecimal getBeginningAmount() {
		return beginningAmount;
	}

	public void setBeginningAmount(BigDecimal beginningAmount) {
		this.beginningAmount = beginningAmount;
	}

	public BigDecimal getMovementAmount() {
		return movementAmount;
	}

	public void setMovementAmount(BigDecimal movementAmount) {
		this.movementAmount = movementAmount;
	}

	/**
	 * The audit identity is the movement id.
	 */
	@Override
	public Object getId() {
		return getMovementId();
	}

}
