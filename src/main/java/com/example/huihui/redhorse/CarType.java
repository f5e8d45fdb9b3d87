/*
 * Data holder for car brand and model list entries, together with related insurance, link, store
 * and location fields; it has only getters and setters and no logic. All fields except sortLetters
 * are package-private, so code in the same package can also read and write them directly without
 * the accessors.
 */
package com.example.huihui.redhorse;

import com.baidu.mapapi.model.LatLng;

public class CarType {
	/**
	 * The only private field, so code outside this class reaches it only through getSortLetters
	 * and setSortLetters.
	 */
	private String sortLetters;  //显示数据拼音的首字母
	   String CheBiao;//汽车的品牌标识
	   String CheID;//车的id
	   String Levels;
	   String ParentID;
	   String Name;//车群的名称
	   String PinYin;//首字母
	   String ReversePhoto;//图片详情
	   String FrontPhoto;//图片缩略图
	   String InsuranceName;//保险公司名称
	   String InsuranceId;//保险id
	   String IsSignIn;
	   String LinkUrl;
	   String Saddress;
	   String Sname;
	   /**
	    * Held as a Baidu map LatLng, so it can be passed to that map API without conversion.
	    */
	   LatLng location;
	   String cityname;

	   public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public LatLng getLocation() {
		return location;
	}
	public void setLocation(LatLng location) {
		this.location = location;
	}
	public String getSname() {
			return Sname;
		}
		public void setSname(String sname) {
			Sname = sname;
		}
		public String getSaddress() {
			return Saddress;
		}
		public void setSaddress(String saddress) {
			Saddress = saddress;
		}
	public String getLinkUrl() {
			return LinkUrl;
		}
		public void setLinkUrl(String linkUrl) {
			LinkUrl = linkUrl;
		}
	public String getIsSignIn() {
			return IsSignIn;
		}
		public void setIsSignIn(String isSignIn) {
			IsSignIn = isSignIn;
		}
	public String getInsuranceName() {
			return InsuranceName;
		}
		public void setInsuranceName(String insuranceName) {
			InsuranceName = insuranceName;
		}
	public String getInsuranceId() {
			return InsuranceId;
		}
		public void setInsuranceId(String insuranceId) {
			InsuranceId = insuranceId;
		}
	public String getFrontPhoto() {
			return FrontPhoto;
		}
		public void setFrontPhoto(String frontPhoto) {
			FrontPhoto = frontPhoto;
		}
	public String getReversePhoto() {
			return ReversePhoto;
		}
		public void setReversePhoto(String reversePhoto) {
			ReversePhoto = reversePhoto;
		}
	public String getPinYin() {
			return PinYin;
		}
		public void setPinYin(String pinYin) {
			PinYin = pinYin;
		}
	public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
	public String getParentID() {
			return ParentID;
		}
		public void setParentID(String parentID) {
			ParentID = parentID;
		}
	public String getLevels() {
			return Levels;
		}
		public void setLevels(String levels) {
			Levels = levels;
		}
	public String getCheID() {
			return CheID;
		}
		public void setCheID(String cheID) {
			CheID = cheID;
		}
	
	public String getCheBiao() {
		return CheBiao;
	}
	public void setCheBiao(String cheBiao) {
		CheBiao = cheBiao;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	   
}
