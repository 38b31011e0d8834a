package com.ixneren.microbookroom.bean;

import java.util.List;

/**
 * Response wrapper for audio episode download addresses: a success flag plus one entry per episode
 * in list.
 */
public class AudioDownloadInfo {
	public boolean success;
	public List<AudioDownloadBean> list;

	public static class AudioDownloadBean {
		public String downloadUrl;//分集下载地址
		public String name;//分集名称
	}
}
