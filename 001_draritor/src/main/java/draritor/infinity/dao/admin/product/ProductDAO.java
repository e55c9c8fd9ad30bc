package draritor.infinity.dao.admin.product;

import draritor.infinity.model.Product;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @us The ProductDAO class is a class for accessing the database (Data Access Object) for the Product
 * 		entity, It could get all records, records filtered by code and name, or a record by its code.
 * 
 */
public interface ProductDAO extends Serializable {
	/**
	 * The Oracle implementation returns an empty list, not null, on failure.
	 */
	List<Product> getProducts();
	List<Product> getProductsByNameByCode(String code, String name);
	/**
	 * Gives null when no product has this code.
	 */
	Product getProduct(String code);
}
