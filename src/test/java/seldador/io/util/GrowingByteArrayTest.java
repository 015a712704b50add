package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GrowingByteArrayTest {

  @Test
  void seeksBackWithinTheCurrentChunk() {
    final GrowingByteArray array = new GrowingByteArray();
    for (int i = 0; i < 10; i++) {
      array.write((byte) i);
    }
    array.seek(Seek.BEGIN, 4);
    assertEquals(4, array.position());
    assertEquals(4, array.read());
    array.write((byte) 50);
    assertEquals(10, array.size());
    array.seek(Seek.BEGIN, 5);
    assertEquals(50, array.read());
  }
}
