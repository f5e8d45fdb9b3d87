package com.example.huihui.sortlistview;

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
