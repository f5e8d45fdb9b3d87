package com.example.huihui.common;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences 的键名与全局常量
 */
public class Constants {
	// 登录会员信息
	public static final String MEMBER_ID = "memberId";
	public static final String MEMBER_CODE = "memberCode";
	public static final String ACCOUNT = "account";
	public static final String PWD = "pwd";
	public static final String NICK = "nick";
	public static final String REAL_NAME = "realName";
	public static final String LIVE_ADDRESS = "liveAddress";
	public static final String EMAIL = "email";
	public static final String BIRTHDAY = "birthday";
	public static final String LOGO = "logo";
	public static final String SEX = "sex";
	public static final String CONNECT_PWD = "connectPwd";
	public static final String XIAOFEI_FANLI = "xiaofeiFanli";
	public static final String FANLI_RATE = "fanliRate";
	public static final String ISDAILI = "isDaili";
	public static final String REMARK = "remark";
	// 本机与服务器的时间差（毫秒，long）
	public static final String SERVER_TIME_DIFF = "serverTimeDiff";

	// 标题栏颜色 "r,g,b"，同时是保存服务器配色的键
	public static final String RGB = "229,57,53";
	public static final String YANG_SHENG = "yangSheng";
	public static final String IMAGE_URL = "imageUrl";
	public static final String CARD_LOGO = "cardLogo";

	// 版本信息
	public static final String NEWVERSION = "newVersion";
	public static final String APP_PKG_URL = "appPkgUrl";
	public static final String CORE_INTRO = "coreIntro";

	// 好友与通讯录
	public static final String CONTACT = "contact";
	public static final String CONTACT_COUNT = "contactCount";
	public static final String SEARCH_PHONE_JSON = "searchPhoneJson";
	public static final String MEM_INVITE_JSON = "memInviteJson";
	public static final String ATTENTION_INFO_JSON = "attentionInfoJson";
	public static final String MEM_FANS_COUNT = "memFansCount";

	// 酒店与机票
	public static final String XIECHENG_CITY = "xiechengCity";
	public static final String XIECHENG_CITYID = "xiechengCityId";
	public static final String XIECHENG_MAPX = "xiechengMapX";
	public static final String XIECHENG_MAPY = "xiechengMapY";
	public static final String RUZHU_DATE = "ruzhuDate";
	public static final String LIDIAN_DATE = "lidianDate";
	public static final String ZHU_DAYS = "zhuDays";
	public static final String PLANE_START_CITY = "planeStartCity";
	public static final String PLANE_START_CITYID = "planeStartCityId";
	public static final String PLANE_END_CITY = "planeEndCity";
	public static final String PLANE_END_CITYID = "planeEndCityId";
	public static final String PLANE_DATE = "planeDate";

	// 门店选点结果，等于默认值时表示未选
	public static String MAPX = "MapX";
	public static String MAPY = "MapY";
	public static String LEVEL = "Level";
	public static String ADDRESS = "Address";

	// 当前选中的订单分类
	public static String OPERATION_ORDER = "0";

	// 收支类型
	public static final String OPERATION_INCOME = "Income";
	public static final String OPERATION_EXPENDITURE = "Expenditure";
	// 返利状态：返利中、已返利
	public static final String OPERATION_INING = "1";
	public static final String OPERATION_ALREADY = "2";

	// 实名认证状态
	public static final String VLD_STATUS_VALID = "Valid";
	public static final String VLD_STATUS_INVALID = "Invalid";
	public static final String VLD_STATUS_NOT_CERTIFIED = "NotCertified";

	// KEY类型：资源、活动、抢购、其他
	public static final String KEY_TYPE_SERVICE = "Service";
	public static final String KEY_TYPE_ACTIVITY = "Activity";
	public static final String KEY_TYPE_RUSH = "Rush";
	public static final String KEY_TYPE_OTHER = "Other";

	// KEY状态
	public static final Map<String, String> keyStatusDict = new HashMap<String, String>();
	// 交易状态
	public static final Map<String, String> statusDict = new HashMap<String, String>();
	// 交易收支
	public static final Map<String, String> tradingOperationsDict = new HashMap<String, String>();
	static {
		keyStatusDict.put("0", "未使用");
		keyStatusDict.put("1", "已使用");
		keyStatusDict.put("2", "已退款");
		keyStatusDict.put("3", "已过期");
		statusDict.put("HasCompleted", "已完成");
		statusDict.put("Pending", "处理中");
		statusDict.put("HasRefused", "失败");
		tradingOperationsDict.put(OPERATION_INCOME, "收入");
		tradingOperationsDict.put(OPERATION_EXPENDITURE, "支出");
	}
}
