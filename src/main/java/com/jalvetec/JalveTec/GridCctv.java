/*
 * Package-private holder for two strings, name and squarethumb_url, with no behaviour.
 */
package com.jalvetec.JalveTec;

public class GridCctv {
	String name, squarethumb_url;
}
