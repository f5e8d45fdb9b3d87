package com.example.huihui.sortlistview;

import com.example.huihui.entity.Category;

/**
 * 按首字母排序的列表中的一项：好友、会员、城市或车品牌。
 */
public class SortModel {

	private String memberID;
	private String nickName;
	private String realName;
	private String photoUrl;
	private String gradeName;
	private String name;
	private String cheID;
	private String cheBiao;
	/** 拼音首字母，非字母为"#" */
	private String sortLetters;

	/** 城市列表的一行：城市编号、城市名，按城市名拼音的首字母分组，不是英文字母的归入"#" */
	public static SortModel ofCity(Category city) {
		SortModel sort = new SortModel();
		sort.setMemberID(city.getCode());
		sort.setNickName(city.getName());
		String sortString = CharacterParser.getInstance().getSelling(city.getName()).substring(0, 1).toUpperCase();
		sort.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
		return sort;
	}

	public String getMemberID() {
		return memberID;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCheID() {
		return cheID;
	}

	public void setCheID(String cheID) {
		this.cheID = cheID;
	}

	public String getCheBiao() {
		return cheBiao;
	}

	public void setCheBiao(String cheBiao) {
		this.cheBiao = cheBiao;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
