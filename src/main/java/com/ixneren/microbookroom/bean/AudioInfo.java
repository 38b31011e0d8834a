/*
 * Holds a response made of a success flag and one audio record with a book name and its file ids.
 */
package com.ixneren.microbookroom.bean;

public class AudioInfo {
	public boolean success;
	public AudioInfoBean object;
	public static class AudioInfoBean{
		public String id;
		public String name	;//书名
		public String shId	;//文件id
		public String audioId;
	}
}
