/*
 * Holds one city's display name, camera list address and slug as public Strings.
 */
package com.jalvetec.JalveTec;

public class CctvByCityName {
	public String byCityName;
	public String byCityCameraListUri;
	public String byCitySlug;
}
