/*
 * Holds shared reader constants: the two page flip mode values stored by ProjectPreference, the
 * bounds of the shutter speed, and a preference name.
 */
package com.pelrotia.readlibrary;

public class ProjectConfig {
	public static final String PAGE_FLIP_MODE_CURL = "page_flip_mode_curl";
	public static final String PAGE_FLIP_MODE_SLIDE = "page_flip_mode_slide";
	
	public static final int MAX_SHUTTER_SPEED = 120;
	public static final int MIN_SHUTTER_SPEED = 0;

	public static final String PREF_LOCAL = "pref_local";
}
