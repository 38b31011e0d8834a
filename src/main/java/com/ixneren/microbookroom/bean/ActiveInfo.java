/*
 * Holds a response made of a success flag and one activity record whose dates, status and visit
 * count are all strings.
 */
package com.ixneren.microbookroom.bean;

public class ActiveInfo {
	public boolean success;
	public ActiveInfoBean object;
	public static class ActiveInfoBean{
		public String id;
		public String name;
		public String typeValue;
		public String typeText;
		public String start;
		public String end;
		public String statusValue;
		public String statusText;
		public String describe;
		public String create;
		public String modify;
		public String visits;
	}
}
