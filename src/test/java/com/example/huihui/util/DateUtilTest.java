package com.example.huihui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void serverTimeDiffIsLocalMinusServer() {
		// The server's clock runs one hour behind this one.
		String server = DateUtil.formatDate(new Date(System.currentTimeMillis() - 3600000L), DateUtil.DATE_FORMAT);
		long diff = DateUtil.computerServerTimeDiff(server);
		assertTrue("diff " + diff, Math.abs(diff - 3600000L) < 2000L);
		assertEquals("2026-12-17 08:30:00",
				DateUtil.formatDate(DateUtil.getDate("2026-12-17 08:30:00", DateUtil.DATE_FORMAT), DateUtil.DATE_FORMAT));
	}
}
