/*
 * MyBatis mapper for inserting, updating and deleting contact rows.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Contact;

public interface ContactMapper {
    int insertContact(Contact contact);
    int updateContact(Contact contact);
    int deleteContact(Contact contact);
}
