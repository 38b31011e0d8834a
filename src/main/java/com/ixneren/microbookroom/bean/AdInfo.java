/*
 * Holds an ad response: a success flag plus one ad with a title, image URL, target URL and expiry.
 */
package com.ixneren.microbookroom.bean;

public class AdInfo {
	public boolean success;
	public AdInfoBean object;
	public static class AdInfoBean{
		public String id;
		public String title;
		public String imgUrl;
		/**
		 * 过期时间
		 */
		public String expire;
		public String url;
	}
}
