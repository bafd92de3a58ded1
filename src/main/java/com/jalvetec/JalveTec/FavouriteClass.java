package com.jalvetec.JalveTec;

import java.util.ArrayList;

/**
 * One public route: its name, its URI and its cameras' URIs, each prefixed with its zero-padded
 * bookmark order.
 */
public class FavouriteClass {
	public String favourite_route_name;
	public String favourite_resource_uri;
	public ArrayList<String> OrderCam = new ArrayList<String>();
}
