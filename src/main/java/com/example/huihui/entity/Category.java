package com.example.huihui.entity;

/**
 * 分类/城市等缓存列表中的一项(db.CategoryDBHelper 的 city 表一行)。
 */
public class Category {
	private String type;
	private String code;
	private String name;
	// 上级的 code，顶级为 "0"
	private String category;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
