package draritor.avantrade.foundation.model.domain;

/**
 * Adds nothing to Document; its serialized state and accessors are all Document's.
 */
public class CustomerDocument extends Document {

	private static final long serialVersionUID = 1L;

}
