package com.ralnoro.scheduler.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The base of every object shown to the user: a name, a repository id, a description and the name
 * of its icon. Its text form is the name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisplayInfo", propOrder = { "nameDataBinding", "idDataBinding", "descriptionDataBinding", "iconDataBinding" })
public class DisplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Name")
	protected String nameDataBinding;
	@XmlElement(name = "Id")
	protected String idDataBinding;
	@XmlElement(name = "Description")
	protected String descriptionDataBinding;
	@XmlElement(name = "Icon")
	protected String iconDataBinding;

	public DisplayInfo() {
	}

	public DisplayInfo(String name, String id, String icon) {
		nameDataBinding = name;
		idDataBinding = id;
		iconDataBinding = icon;
	}

	public String getName() {
		return nameDataBinding;
	}

	public void setName(String name) {
		nameDataBinding = name;
	}

	public String getId() {
		return idDataBinding;
	}

	public void setId(String id) {
		idDataBinding = id;
	}

	public String getDescription() {
		return descriptionDataBinding;
	}

	public void setDescription(String description) {
		descriptionDataBinding = description;
	}

	@Override
	public String toString() {
		return nameDataBinding;
	}

	/** Whether two items are the same: the same id, or with no ids the same name. */
	protected static boolean isSameItem(DisplayInfo a, DisplayInfo b) {
		if (a.idDataBinding != null || b.idDataBinding != null)
			return a.idDataBinding != null && a.idDataBinding.equals(b.idDataBinding);
		return a.nameDataBinding != null && a.nameDataBinding.equals(b.nameDataBinding);
	}
}
