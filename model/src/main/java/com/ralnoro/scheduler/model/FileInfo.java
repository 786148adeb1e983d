package com.ralnoro.scheduler.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A file on a server: its name and the path of the directory that holds it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileInfo", propOrder = { "pathDataBinding" })
public class FileInfo extends DisplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Path")
	protected String pathDataBinding;

	public FileInfo() {
	}

	public FileInfo(String name, String path) {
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
