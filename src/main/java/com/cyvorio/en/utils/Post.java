/*
 * Holds a URL and a mutable list of key-value parameters that starts empty.
 */
package com.cyvorio.en.utils;

import com.hyena.framework.bean.KeyValuePair;

import java.util.ArrayList;

public class Post {

	public String url;
	
	public ArrayList<KeyValuePair> params = new ArrayList<>();
	
}
