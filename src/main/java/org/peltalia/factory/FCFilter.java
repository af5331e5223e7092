package org.peltalia.factory;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one extension; folders are always shown.
 */
public class FCFilter extends FileFilter {
	String ext, des;

	public FCFilter(String ext, String des) {
		this.ext = ext;
		this.des = des;
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().endsWith("." + ext);
	}

	public String getDescription() {
		return des;
	}
}
