package seldador.io.util;

/**
 * List of 'capabilities' a storage may support.
 *
 */
public enum Capability {

  /**
   * Can seek starting from beginning of the file.
   */
  SEEK_BEGINN,

  /**
   * Can seek in both directions relative to the current position of the {@link BinaryReader}.
   */
  SEEK_CURRENT,

  /**
   * Can seek forward relative to the current position of the {@link BinaryReader}.
   */
  SEEK_CURRENT_FORWARD,

  /**
   * Can seek backward relative to the current position of the {@link BinaryReader}.
   */
  SEEK_CURRENT_BACKWARD,

  /**
   * Can query size of the storage.
   */
  SIZE;
}
