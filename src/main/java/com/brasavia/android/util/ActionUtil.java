/*
 * Builds the share request URL for one editorial by joining the server address, the product path
 * and query parameters taken from the Editorial and the caller, then passing the result through
 * StringUtils.addProtocolDefault.
 */
package com.brasavia.android.util;

import android.content.Context;

import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.brasavia.android.module.object.Editorial;

public class ActionUtil {

	public static String getActionShare(Context context, String productName, String artMode, String tauid, String token, Editorial editorial) {
		// Only the edition name goes through StringUtils.encode; the other values are concatenated
		// as given, so a null shows up as the text null.
		String urlString = SharedFunctions.getServerNameWithDefaultProtocol(context) +
				"/eebrowser/ipad/" + productName + "/ajax-request.php?" +
				"pSetup=" + SharedFunctions.getBuildPSetup(context) +
				"&action=share&" +
				"target=en&" +
				"issue=" + editorial.getIssue() + "&" +
				"edition=" + StringUtils.encode(editorial.getEditionName()) + "&" +
				"section=" + editorial.getSection() + "&" +
				"filename=" + editorial.getFilename() + "&" +
				"page="  + editorial.getShownPage() + "&" +
				"article=" + editorial.getXmlId() + "&" +
				"artmode=" + artMode + "&" + 
				"TAUID=" + tauid + "&" +
				"TOKEN=" + token;
		
		urlString = StringUtils.addProtocolDefault(urlString);
		return urlString;
	}
}
