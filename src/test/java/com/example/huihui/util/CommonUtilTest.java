package com.example.huihui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.huihui.common.Constants;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Test
	public void serverKeyIsMd5OfAccountKeyMemberAndServerTimeWithoutLastDigit() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferenceUtil.setSharedPreferenceValue(context, Constants.ACCOUNT, "13800000001");
		SharedPreferenceUtil.setSharedPreferenceValue(context, Constants.MEMBER_ID, "1001");
		// 本机比服务器快3小时
		SharedPreferenceUtil.setSharedPreferenceValue(context, Constants.SERVER_TIME_DIFF, 3 * 3600000L);

		String before = expected(System.currentTimeMillis() - 3 * 3600000L);
		NameValuePair key = CommonUtil.getServerKey(context);
		String after = expected(System.currentTimeMillis() - 3 * 3600000L);

		assertEquals("key", key.getName());
		assertTrue(key.getValue(), Arrays.asList(before, after).contains(key.getValue()));
	}

	private static String expected(long serverMillis) throws Exception {
		String time = new SimpleDateFormat("yyyyMMddHHmm").format(new Date(serverMillis));
		String val = "13800000001" + CommonUtil.PUBLIC_KEY + "1001" + time.substring(0, time.length() - 1);
		byte[] md5 = MessageDigest.getInstance("MD5").digest(val.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, md5));
	}
}
