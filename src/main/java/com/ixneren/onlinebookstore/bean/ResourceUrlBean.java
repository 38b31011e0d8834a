/*
 * Holds a single resource URL string, stored and returned unchanged; nothing here parses or builds
 * it.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;

/**
 * @desc 资源下载地址，形如 .../{page}?token=...
 */
public class ResourceUrlBean implements Serializable {
	private String resourceUrl;

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

}
