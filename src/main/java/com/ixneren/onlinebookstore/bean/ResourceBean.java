/*
 * Describes which formats of a book are available: a default type, a list of type names, one
 * Boolean flag per format and an overall flag. Nothing in the class ties the flags to bookTypes or
 * to defaultType. Keeping them consistent is left to whoever fills the bean.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ResourceBean implements Serializable {
	private String defaultType;
	/**
	 * Returned by reference, so changes to the returned list change this bean.
	 */
	private ArrayList<String> bookTypes;
	/**
	 * All five flags are boxed Booleans and null until set. Test them with Boolean.TRUE.equals or
	 * a null check, since unboxing null throws NullPointerException.
	 */
	private Boolean hasResource;
	private Boolean hasTxtResource;
	private Boolean hasPdfResource;
	private Boolean hasImgResource;
	private Boolean hasEpubResource;

	public String getDefaultType() {
		return defaultType;
	}

	public void setDefaultType(String defaultType) {
		this.defaultType = defaultType;
	}

	public ArrayList<String> getBookTypes() {
		return bookTypes;
	}

	public void setBookTypes(ArrayList<String> bookTypes) {
		this.bookTypes = bookTypes;
	}

	public Boolean getHasResource() {
		return hasResource;
	}

	public void setHasResource(Boolean hasResource) {
		this.hasResource = hasResource;
	}

	public Boolean getHasTxtResource() {
		return hasTxtResource;
	}

	public void setHasTxtResource(Boolean hasTxtResource) {
		this.hasTxtResource = hasTxtResource;
	}

	public Boolean getHasPdfResource() {
		return hasPdfResource;
	}

	public void setHasPdfResource(Boolean hasPdfResource) {
		this.hasPdfResource = hasPdfResource;
	}

	public Boolean getHasImgResource() {
		return hasImgResource;
	}

	public void setHasImgResource(Boolean hasImgResource) {
		this.hasImgResource = hasImgResource;
	}

	public Boolean getHasEpubResource() {
		return hasEpubResource;
	}

	public void setHasEpubResource(Boolean hasEpubResource) {
		this.hasEpubResource = hasEpubResource;
	}

}
