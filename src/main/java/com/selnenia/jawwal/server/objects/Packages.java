/*
 * Wrapper around the packages answer. Unlike the other list wrappers, its getter can return null.
 */
package com.selnenia.jawwal.server.objects;

import java.util.ArrayList;

public class Packages {
	/**
	 * Filled from the JSON key "packages". Null when the server sends none.
	 */
	private ArrayList<Package> packages;

	public ArrayList<Package> getPackages() {
		return packages;
	}
}
