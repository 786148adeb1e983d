/*
 * Pairs a display name with a path on a server. The name goes to DisplayInfo with no id or icon,
 * and the path is this type's only XML element of its own.
 */
package com.ralnoro.scheduler.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A named directory of a server (for example a deployment directory) and its path there.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DirectoryInfo", propOrder = { "pathDataBinding" })
public class DirectoryInfo extends DisplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Path")
	protected String pathDataBinding;

	// Leaves every field null; XML binding builds objects through this no-argument constructor.
	public DirectoryInfo() {
	}

	public DirectoryInfo(String name, String path) {
		super(name, null, null);
		pathDataBinding = path;
	}

	public String getPath() {
		return pathDataBinding;
	}

	public void setPath(String path) {
		pathDataBinding = path;
	}
}
