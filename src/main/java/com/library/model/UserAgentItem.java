/*
 * Pairs one regex with a replacement picked from an array by index. A null array, an index past
 * the end or a null element leaves value null, and getReplacedValue then returns its input
 * unchanged.
 */
package com.library.model;

public class UserAgentItem {

	private String value;
	private String regEx;

	public UserAgentItem(int index, String[] webViewUserAgent, String regEx){

		if(webViewUserAgent != null && webViewUserAgent.length > index){
			this.value = webViewUserAgent[index];
		}
		else {
			this.value = null;
		}
		this.regEx = regEx;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getReplacedValue(String webViewUserAgent){
		// replaceAll rewrites every match and treats $ and backslash in value as special.
		return ((value != null)? webViewUserAgent.replaceAll(regEx, value): webViewUserAgent);
	}
}
