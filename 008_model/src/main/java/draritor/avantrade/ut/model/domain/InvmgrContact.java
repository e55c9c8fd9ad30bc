/*
 * Extends Contact with one extra Short contactType, which toString appends after Contact's own
 * text.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.Contact;

public class InvmgrContact extends Contact
{

    private static final long serialVersionUID = 1L;

    private Short contactType;

    public InvmgrContact()
    {
        super();
    }

    public Short getContactType()
    {
        return contactType;
    }

    public void setContactType(Short contactType)
    {
        this.contactType = contactType;
    }

    @Override
    public String toString()
    {
        // Wraps super.toString in contact=, so the output nests Contact's rendering, for example
        // InvmgrContact [contact=..., contactType=2].
        return "InvmgrContact [contact=" + super.toString() + ", contactType=" + contactType
            + "]";
    }

}
