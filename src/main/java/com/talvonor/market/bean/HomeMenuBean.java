/*
 * Plain holder for one home-screen menu entry, filled and read through setters and getters with no
 * checks. Every field is a String, the colour and the type included, so parsing the colour and
 * choosing among the types happens in the code that reads the bean.
 */
package com.talvonor.market.bean;

/**
 * A home grid cell or banner: name (n), icon url (i), background colour (c), type (f: self, url or
 * doopen), location (l) and analytics tag (t).
 */
public class HomeMenuBean {

	private String menuName;
	private String menuIcon;
	/**
	 * Kept as text exactly as given; nothing here parses or validates the colour.
	 */
	private String menuBgColor;
	/**
	 * Nothing here limits the value to the types the class comment names; any other text is stored
	 * as it is.
	 */
	private String menuType;
	private String menuLoc;
	private String menuTag;

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
	}

	public String getMenuBgColor() {
		return menuBgColor;
	}

	public void setMenuBgColor(String menuBgColor) {
		this.menuBgColor = menuBgColor;
	}

	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	public String getMenuLoc() {
		return menuLoc;
	}

	public void setMenuLoc(String menuLoc) {
		this.menuLoc = menuLoc;
	}

	public String getMenuTag() {
		return menuTag;
	}

	public void setMenuTag(String menuTag) {
		this.menuTag = menuTag;
	}
}
