package com.calsalin.instaquote.objects;

import java.util.List;

/**
 * A pack of background pictures as listed in the config's "iap" list. The id is also its SKU.
 */
public class BackgroundPack {

	private String id;

	private String folder;

	private List<String> images;

	public String getId() {
		return id;
	}

	public String getFolder() {
		return folder;
	}

	public List<String> getImages() {
		return images;
	}
}
