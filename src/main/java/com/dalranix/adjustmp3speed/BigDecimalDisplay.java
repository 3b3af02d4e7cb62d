package com.dalranix.adjustmp3speed;

import java.math.BigDecimal;

public class BigDecimalDisplay {
	public static String toString(BigDecimal value) {
		// Rounds to two places, half up: 2.005 shows as 2.01, and 3.00 shows as 3.
		value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
		float f = value.floatValue();

		int ret = (int) f;

		// whole numbers are shown without a fractional part
		if (ret == f) {
			return String.valueOf(ret);
		}

		return String.valueOf(f);
	}
}
