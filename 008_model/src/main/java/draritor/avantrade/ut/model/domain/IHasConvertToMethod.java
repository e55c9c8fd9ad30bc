/*
 * Declares a generic conversion of an object into an instance of a requested class.
 */
package draritor.avantrade.ut.model.domain;

public interface IHasConvertToMethod
{

    public <T> T convertTo(Class<T> clazz);
}
