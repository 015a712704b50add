package seldador.io.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class HalfPrecisionTest {
	private static final ByteOrder[] ORDERS = { ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN };

	@Test
	void floatToHalfRoundsToNearestEvenAndOverflowsToInfinity() {
		final float[] values = { 1.0f, -2.0f, 65504f, 0.1f, 2049f, 2051f, 65519f, 65520f, 5.9604645E-8f, 1e-9f,
				-0.0f, Float.NEGATIVE_INFINITY };
		final int[] halves = { 0x3C00, 0xC000, 0x7BFF, 0x2E66, 0x6800, 0x6802, 0x7BFF, 0x7C00, 0x0001, 0x0000,
				0x8000, 0xFC00 };
		for (ByteOrder order : ORDERS) {
			for (int i = 0; i < values.length; i++) {
				final byte[] array = new byte[3];
				ByteArrayUtil.setFloat16(array, 1, order, values[i]);
				assertEquals(halves[i], ByteArrayUtil.getUInt16(array, 1, order), values[i] + " " + order);
				final ByteBuffer buffer = ByteBuffer.allocate(2).order(order);
				ByteBufferUtil.setFloat16(buffer, values[i]);
				assertEquals(halves[i], Short.toUnsignedInt(buffer.getShort(0)), values[i] + " " + order);
			}
			final ByteBuffer nan = ByteBuffer.allocate(2).order(order);
			ByteBufferUtil.setFloat16(nan, Float.NaN);
			assertTrue(Float.isNaN(ByteBufferUtil.getFloat16(nan.flip())));
		}
	}

	@Test
	void halfToFloatIsExactForEveryHalfValue() {
		final int[] halves = { 0x3C00, 0x0001, 0x03FF, 0x8000, 0x3555, 0x7C00 };
		final float[] values = { 1.0f, 5.9604645E-8f, 6.097555E-5f, -0.0f, 0.33325195f, Float.POSITIVE_INFINITY };
		for (ByteOrder order : ORDERS) {
			for (int i = 0; i < halves.length; i++) {
				final byte[] array = new byte[2];
				ByteArrayUtil.setInt16(array, 0, order, (short) halves[i]);
				assertEquals(values[i], ByteArrayUtil.getFloat16(array, 0, order));
				final ByteBuffer buffer = ByteBuffer.wrap(array).order(order);
				assertEquals(values[i], ByteBufferUtil.getFloat16(buffer));
				assertEquals(2, buffer.position());
			}
		}
		final byte[] array = new byte[2];
		for (int half = 0; half <= 0xFFFF; half++) {
			ByteArrayUtil.setInt16(array, 0, ByteOrder.BIG_ENDIAN, (short) half);
			final float value = ByteArrayUtil.getFloat16(array, 0, ByteOrder.BIG_ENDIAN);
			if ((half & 0x7C00) == 0x7C00 && (half & 0x03FF) != 0) {
				assertTrue(Float.isNaN(value), Integer.toHexString(half));
				continue;
			}
			ByteArrayUtil.setFloat16(array, 0, ByteOrder.BIG_ENDIAN, value);
			assertEquals(half, ByteArrayUtil.getUInt16(array, 0, ByteOrder.BIG_ENDIAN), Integer.toHexString(half));
		}
	}
}
