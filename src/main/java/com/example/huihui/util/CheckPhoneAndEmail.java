package com.example.huihui.util;

/**
 * 手机号、邮箱格式校验。
 */
public class CheckPhoneAndEmail {

	/** 11 位手机号，以 1 开头、第二位 3-9 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	public static boolean checkEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
