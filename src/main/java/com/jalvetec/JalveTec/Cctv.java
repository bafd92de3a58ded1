/*
 * Plain holder for one camera's details; every field, coordinates and URLs included, is a public
 * String with no checks.
 */
package com.jalvetec.JalveTec;

public class Cctv {
	public String name;
	public String description;
	public String thumbnail_url;
	public String mobile_image_url;
	public String absolute_url;
	public String video_url;
	public String cctv_slug;
	public String city_name;
	public String sponsors_name;
	public String latitude;
	public String longitude;
}
