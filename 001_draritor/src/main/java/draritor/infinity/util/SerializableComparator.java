package draritor.infinity.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A Serializable {@link Comparator}
 *
 * @param <T> 
 */
public interface SerializableComparator<T> extends Comparator<T>, Serializable {

}
