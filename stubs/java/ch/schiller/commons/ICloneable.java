/*
 * Stand-in for the maker's commons library (ch.schiller.commons), which no registry serves.
 */
package ch.schiller.commons;

/** A {@link Cloneable} whose clone() is public and typed. */
public interface ICloneable<T> extends Cloneable {

    T clone();
}
