/*
 * Checks PriceUtil: empty text formats as ￥0, 123.6 rounds to ￥124, a formatted float parses back
 * to itself, and null parses to 0.
 */
package com.velvivia.play.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceUtilTest {

	@Test
	public void formatsAndParsesPricesOfOrders() {
		assertEquals("￥0", PriceUtil.formatPrice(""));
		assertEquals("￥124", PriceUtil.formatPrice("123.6"));
		assertEquals(123f, PriceUtil.priceText2Float(PriceUtil.formatPrice(123f)), 0f);
		assertEquals(0f, PriceUtil.priceText2Float(null), 0f);
	}
}
