/*
 * Rewrites a user-agent string by applying up to four regex replacements in a fixed order, one
 * UserAgentItem per pattern. The replacements are built only when the tablet flag is set;
 * otherwise getUserAgent returns the string unchanged. The nth replacement text comes from the nth
 * element of toReplace, and a pattern with no matching element is left unapplied.
 */
package com.library.model;

import java.util.ArrayList;
import java.util.List;

public class UserAgentChanger {

	private String[] toReplace;
	private String userAgent;
	private List<UserAgentItem> list;
	
	private static final String REG_EX_USER_AGENT_DEVICE = "\\(.*Android.*?\\)";
	private static final String REG_EX_USER_AGENT_VERSION = "Version[\\/0-9\\.0-9]+|Mobile";
	private static final String REG_EX_USER_AGENT_CHROME_VERSION = "Chrome\\/[0-9\\.]*";
	private static final String REG_EX_USER_AGENT_SAFARI_VERSION = "Safari\\/[0-9\\.]*";	
	
	public UserAgentChanger(String userAgent, boolean isTablet, String... toReplace){

		this.userAgent = userAgent;
		this.toReplace = toReplace;
		list = new ArrayList<UserAgentItem>();
		
		if(isTablet){
			initList();
		}
	}

	private void initList(){

		list.add(new UserAgentItem(0, toReplace, REG_EX_USER_AGENT_DEVICE));
		list.add(new UserAgentItem(1, toReplace, REG_EX_USER_AGENT_VERSION));
		list.add(new UserAgentItem(2, toReplace, REG_EX_USER_AGENT_CHROME_VERSION));
		list.add(new UserAgentItem(3, toReplace, REG_EX_USER_AGENT_SAFARI_VERSION));
	}

	public String getUserAgent(){

		for(UserAgentItem item : list){
			// Each call stores its result back into userAgent, so a second call reapplies the
			// patterns to text that was already rewritten.
			userAgent = item.getReplacedValue(userAgent);
		}
		return userAgent;
	}

}
