package seldador.io.util;

/**
 * Implemented by classes which decorate an object of type <code>T</code>.
 *
 */
public interface Decorated<T> {

  /**
   * Returns the decorated object.
   *
   * @return The object decorated by this instance.
   */
  T getDecoratedObject();
}
