package draritor.avantrade.foundation.model.domain;

/**
 * Adds nothing to City; its serialized state is exactly City's fields.
 */
public class CityFullData extends City {

	private static final long serialVersionUID = 1L;

}
