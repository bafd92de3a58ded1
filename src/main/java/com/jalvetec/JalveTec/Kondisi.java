/*
 * Holds one report entry as public strings that KondisiListAdapter reads by field.
 */
package com.jalvetec.JalveTec;

public class Kondisi {
	public String name;
	public String created_by_name;
	public String content;	
	public String profile_image_url;
	public String time;
	public String city;
	public String twitter_reporter_screen_name;
}
