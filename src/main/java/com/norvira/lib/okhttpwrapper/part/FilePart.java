/*
 * Pairs a MIME type string with a file, both set once in the constructor and only read afterwards.
 */
package com.norvira.lib.okhttpwrapper.part;

import java.io.File;

public class FilePart {

	private String mime;
	private File file;

	public FilePart(String mime, File file) {
		this.mime = mime;
		this.file = file;
	}

	public String getMime() {
		return mime;
	}

	public File getFile() {
		return file;
	}

}
