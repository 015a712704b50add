package seldador.io.util;

/**
 * <p>
 * The {@link HFloat} converts between single precision floats and the IEEE
 * 754 half precision (binary16) format: 1 sign bit, 5 exponent bits with a
 * bias of 15 and 10 mantissa bits.
 * </p>
 * 
 */
public final class HFloat {
	/**
	 * This also throws if the constructor is reached through reflection.
	 */
	private HFloat() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Converts a half precision value into a float. Every half value,
	 * subnormals included, is exactly representable as a float.
	 * 
	 * @param value
	 *            the 16 bits of the half precision value
	 * @return the float value
	 */
	public static float convertHFloatToFloat(short value) {
		final int sign = (value & 0x8000) << 16;
		final int exponent = (value >> 10) & 0x1F;
		final int mantissa = value & 0x03FF;
		if (exponent == 0x1F) {
			// Infinity keeps an empty mantissa, NaN a non-empty one.
			return Float.intBitsToFloat(sign | 0x7F800000 | (mantissa << 13));
		}
		if (exponent == 0) {
			// Zero and subnormals are mantissa * 2^-24, which a float holds exactly.
			final float subnormal = mantissa * 0x1p-24f;
			return sign == 0 ? subnormal : -subnormal;
		}
		// The exponent bias changes from 15 to 127.
		return Float.intBitsToFloat(sign | ((exponent + 112) << 23) | (mantissa << 13));
	}

	/**
	 * Converts a float into a half precision value, rounding to nearest with
	 * ties to even. Values beyond the half range become infinity, values
	 * below half the smallest subnormal become zero.
	 * 
	 * @param value
	 *            the float value
	 * @return the 16 bits of the half precision value
	 */
	public static short convertFloatToHFloat(float value) {
		final int bits = Float.floatToRawIntBits(value);
		final int sign = (bits >>> 16) & 0x8000;
		final int floatExponent = (bits >>> 23) & 0xFF;
		final int mantissa = bits & 0x007FFFFF;
		if (floatExponent == 0xFF) {
			// Infinity stays infinity, NaN stays NaN with its quiet bit set.
			return (short) (sign | 0x7C00 | (mantissa == 0 ? 0 : 0x0200 | (mantissa >>> 13)));
		}
		final int exponent = floatExponent - 112;
		if (exponent >= 0x1F) {
			return (short) (sign | 0x7C00);
		}
		if (exponent < -10) {
			return (short) sign;
		}
		// A normal half keeps exponent and mantissa side by side, so a rounding carry out of the
		// mantissa raises the exponent, up to infinity. A subnormal half shifts the mantissa with
		// its implicit leading bit.
		final int significand = exponent > 0 ? (exponent << 23) | mantissa : 0x00800000 | mantissa;
		final int shift = exponent > 0 ? 13 : 14 - exponent;
		int half = significand >>> shift;
		final int remainder = significand & ((1 << shift) - 1);
		final int halfway = 1 << (shift - 1);
		if (remainder > halfway || (remainder == halfway && (half & 1) != 0)) {
			half++;
		}
		return (short) (sign | half);
	}
}
