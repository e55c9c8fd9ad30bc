package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Address;

/**
 * Each operation takes the whole Address. The documented return of 1 is the row count for a single
 * address.
 */
public interface AddressMapper {
	
	/**
	 * Digunakan untuk menambahkan objek address ke database
	 * @param address
	 * @return 1
	 */
	public int insertAddress(Address address);
	/**
	 * Digunakan untuk memperbaharui objek address di dalam database
	 * @param address
	 * @return 1
	 */
	public int updateAddress(Address address);
	/**
	 * Digunakan menghapus objek address dari database
	 * @param address
	 * @return 1
	 */
	public int deleteAddress(Address address);
	
}
