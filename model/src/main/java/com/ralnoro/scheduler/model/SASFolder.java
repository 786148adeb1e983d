package com.ralnoro.scheduler.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A folder of the repository tree: its name and the path of its parent, so that the folder
 * "/Shared Data/Flows" has the name "Flows" and the path "/Shared Data".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SASFolder", propOrder = { "pathDataBinding" })
public class SASFolder extends DisplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Path")
	protected String pathDataBinding;

	public SASFolder() {
	}

	public SASFolder(String name, String path) {
		super(name, null, null);
		pathDataBinding = path;
	}

	/** The folder at a full location; the part after the last '/' is its name. */
	public SASFolder(String location) {
		int lastslash = location.lastIndexOf('/');
		nameDataBinding = location.substring(lastslash + 1);
		pathDataBinding = lastslash > -1 ? location.substring(0, lastslash) : "";
	}

	public String getPath() {
		return pathDataBinding;
	}

	/** The full location: the path, '/', and the name. */
	public String getLocation() {
		return (pathDataBinding == null ? "" : pathDataBinding) + "/" + nameDataBinding;
	}

	@Override
	public String toString() {
		return getLocation();
	}
}
