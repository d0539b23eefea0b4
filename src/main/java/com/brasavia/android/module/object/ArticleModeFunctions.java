/*
 * Static helpers that build HTML, CSS and script strings for showing an article in a web page.
 * URLs in article text are found by one regex, filtered by a second, and turned into openurl:
 * anchors; these are either rewritten in place for text mode or listed for graphic mode. The phone
 * top-image markup carries its own toggle script. The index function script acts on a hidden
 * iframe that getCustomIndexIframeDefinition must place in the same page. Article CSS comes either
 * from built-in rules adjusted by the loaded fonts and a config flag, or from files named in
 * configuration.
 */
package com.brasavia.android.module.object;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.rennotra.MainApplication;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;

public class ArticleModeFunctions {

	/**
	 * Returns the top-image block for phones: a preview box clipped to top_image_height pixels
	 * with the short caption laid over it, a hidden full caption, and an inline art_expandTopImage
	 * script that toggles between the two states. top_image_height goes unescaped into both the
	 * CSS and the script, so it must be a plain number.
	 */
	public static String getPhoneImage(Context context, String top_image_src, String top_image_short_caption, String top_image_caption, String top_image_height){
		String top_image = "";
		// Used only in the expand icon URL below, which is built from the server name and this
		// directory and then given a default protocol by StringUtils.addProtocolDefault.
		String versionDir = PSetup.getInstance().get("versionDir");
		top_image = "<div id=\"top-image-prev\" class=\"top-image-prev-class\" style=\"z-index:20; position: relative;"
				+ " height:"+ top_image_height +"px; overflow: hidden;\">" 
				+ "   <img id=\"top-image-prev img\" class=\"top-image-prev-image-class\" style=\"width: 100%;\" src=\""+Entities.escape(top_image_src == null ? "" : top_image_src)+"\" onclick=\"art_expandTopImage();\" />"
				+ "   <div id=\"top-image-short-caption\" class=\"top-image-short-caption-class\" style=\"position: absolute; bottom: 0; left: 0; right: 0; line-height:1em; font-size:1em; "
				+ "padding-left: 10px; min-height: 20px; background-color:rgba(255, 255, 255, 0.4);\">"+Entities.escape(top_image_short_caption == null ? "" : top_image_short_caption)+"</div>"
				+ "   <div style=\"position: absolute; padding-top: 50px; padding-left: 50px; "
				+ "padding-right: 10px; bottom:0; right:0;\" onclick=\"art_expandTopImage();\">"
				+ "'       <img id=\"expand-image-button\" style=\"height:30px; width:30px; position: absolute; "
				+ "bottom:5px; right:5px;\" src=\""+ StringUtils.addProtocolDefault(SharedFunctions.getServerName(context)+"/eebrowser/ipad/" + versionDir + "/code/icons/expand-pic.png")+"\" />"
				+ "'   </div>"
				+ "</div>"
				+ "<div id=\"top-image-caption\" class=\"top-image-caption-class\" style=\"display: none; line-height:1em; font-size:1em; "
				+ "padding-left: 10px; padding-right: 30px; min-height: 20px; background-color:rgba(0, 0, 0, 0.1);\">"
				+ "" + Entities.escape(top_image_caption == null ? "" : top_image_caption) + "</div>"
				+ "<style>"
				+ "   .rotated {"
				+ "       transform: rotate(180deg);"
				+ "       -ms-transform: rotate(180deg);"
				+ "       -moz-transform: rotate(180deg);"
				+ "       -webkit-transform: rotate(180deg);"
				+ "       -o-transform: rotate(180deg);"
				+ "   }"
				+ "</style>"

				+ "<script>"
				+ "   function art_expandTopImage(){"
				+ "       var divTopImagePrev = document.getElementsByClassName('top-image-prev-class');"
				+ "       var imgTopImagePrev = document.getElementsByClassName('top-image-prev-image-class');"
				+ "       var imgExpandImageButtonPrev = document.getElementsByClassName('expand-image-button-class');"
				+ "       var topImageCaption = document.getElementsByClassName('top-image-caption-class');"
				+ "       var expandImageButton = document.getElementById('expand-image-button');"
				+ "       $(expandImageButton).addClass('rotated');"
				+ "       "
				+ "       var topImageShortCaption = document.getElementsByClassName('top-image-short-caption-class');"
				+ "       for(var blk = 0; blk < divTopImagePrev.length; blk++){"
				+ "           var $divTopImagePrev = $(divTopImagePrev[blk]);"
				+ "           var $imgTopImagePrev = $(imgTopImagePrev[blk]);"
				+ "           var $imgExpandImageButton = $(imgExpandImageButtonPrev[blk]);"
				+ "           var $topImgCaption = $(topImageCaption[blk]);"
				+ "           var $topImgShortCaption = $(topImageShortCaption[blk]);"
				+ "           "
				+ "           if (!$topImgCaption.is(':visible')) {"
				+ "               $(expandImageButton).addClass('rotated');"
				+ "               $divTopImagePrev.height($imgTopImagePrev.height());"
				+ "               $topImgCaption.show();"
				+ "               $topImgShortCaption.hide();"
				+ "           } "
				+ "            else {"
				+ "               $(expandImageButton).removeClass('rotated');"
				+ "               $topImgCaption.hide();"
				+ "               $topImgShortCaption.show();"
				+ "               $divTopImagePrev.height(($imgTopImagePrev.height() < "+top_image_height+") ? $imgTopImagePrev.height() : "+top_image_height+");"
				+ "           }"
				+ "       }"
				+ "   }"
				+ "</script>";

		return top_image;
	}

	/**
	 * Returns the text of the first <p> that directly follows an img whose src ends with
	 * top_image_src, using jsoup's [src$=] selector and the adjacent-sibling + combinator.
	 */
	public static String getPhoneCaption(Document doc, String top_image_src, Element imgElement){
		String top_image_caption = "";

		try{
			// caption is the paragraph right after the image
			top_image_caption = doc.select("img[src$=" + top_image_src + "] + p").get(0).text();
		} catch (Exception e){
			e.printStackTrace();
		}

		return top_image_caption;
	}

	public static String replaceLinksInTextMode(String content) {
		// The first pass maps each distinct, non-ignored URL to its anchor. A fresh matcher is
		// needed for the rewrite because getAllAvailableLinks consumes this one.
		HashMap<String, String> links = getAllAvailableLinks(getArticleUrlMatcher(content));
		// Each link is replaced in a single pass, so anchors already made are not rewritten.
		Matcher urlMatcher = getArticleUrlMatcher(content);
		StringBuffer result = new StringBuffer();
		while (urlMatcher.find()) {
			String url = urlMatcher.group(0);
			String cHref = links.get(url);
			urlMatcher.appendReplacement(result, Matcher.quoteReplacement(cHref != null ? cHref : url));
		}
		// appendTail copies the text after the last match, or all of the text when nothing
		// matched.
		urlMatcher.appendTail(result);
		return result.toString();
	}

	public static String getLinksListForGraphicMode(String content) {
		HashMap<String, String> links = getAllAvailableLinks(getArticleUrlMatcher(content));
		// Each distinct link appears once, in HashMap iteration order rather than the order the
		// links appear in content.
		return StringUtils.join(links, "<br>");
	}

	private static HashMap<String, String> getAllAvailableLinks(@NonNull Matcher articleUrlMatcher) {
		HashMap<String, String> links = new HashMap<>();
		while (articleUrlMatcher.find()) {
			String link = articleUrlMatcher.group(0);
			Matcher ignoreMatcher = getArticleIgnoreUrlMatcher(link);
			if (!links.containsKey(link) && !ignoreMatcher.find()) {
				links.put(link, createHrefFromUrl(link));
			}
		}
		return links;
	}

	private static Matcher getArticleUrlMatcher(String articleText) {
		String regex = "((ht|f)tp(s?):\\/\\/|www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*)";
		Pattern urlPattern = Pattern.compile(regex, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		return urlPattern.matcher(articleText);
	}

	private static Matcher getArticleIgnoreUrlMatcher(String link) {
		String regex = "(.*(.bmp|.png|.jpg|.gif|.jpeg|.js|.css|.php|.html|.htm))";
		Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		return pattern.matcher(link);
	}

	private static String createHrefFromUrl(String url) {
		if (!StringUtils.isStringNullOrEmpty(url)) {
			return "<a href=\"openurl:" + url + "\">" + url + "</a>";
		}
		return "";
	}

	/**
	 * Concatenates, in listed order, each file named in the comma-separated cssFilesToAdd setting,
	 * read from <files dir>/exec/hybrid/css/<name>.css. Returns an empty string when the setting
	 * is absent.
	 */
	public static String getCustomArticleCSS(Context ctx) {
		StringBuilder artCSS = new StringBuilder();
		if (PSetup.getInstance().has("cssFilesToAdd")) {
			try {
				String[] cssFilesToAdd = PSetup.getInstance().get("cssFilesToAdd").split(",");
				// Names are not trimmed, so "a, b" looks for " b.css", and files that do not exist
				// are skipped without notice.
				for (String cssFileName : cssFilesToAdd) {
					File file = new File(SharedFunctions.getFilesDirPath(ctx) + "/exec/hybrid/css/" + cssFileName + ".css");
					if (file.exists()) {
						try {
							String content = FileUtils.readFile(SharedFunctions.getFilesDirPath(ctx) + "/exec/hybrid/css/" + cssFileName + ".css");

							artCSS.append(content);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return artCSS.toString();
	}

	public static String getDefaultArticleCSS() {
		// A font that is not loaded gives an empty name, so the font-family rules below then carry
		// no font name of their own.
		String rFont = ( MainApplication.regular != null ? MainApplication.regular.getFontWeb() : "");
		String bFont = ( MainApplication.bold != null ? MainApplication.bold.getFontWeb() : "");

		// Text selection stays allowed only when the setting is exactly "1". Any other value, or
		// no value, appends user-select: none for .uptitle, .abody and .maintitle at the end.
		boolean enableArticleTextSelection = "1".equals(PSetup.getInstance().get("enableArticleTextSelection"));
		String artCSS = "* { font-family: "
				+ rFont
				+ "!important;}"
				+ "a {    word-wrap: break-word;}"
				+ "img {    max-width: 100%;    height: auto;}"
				+ "#categoryType{    font-size:20px;    margin-top:15px;    margin-top:15px;}"
				+ ".abody {    font-size: 1.166em; /* 1.9em */    margin-top:10px;    color : #333333;    padding:0px 5px 0px 5px;    font-weight:normal;    line-height:normal;/*24px; 28px */}"
				+ ".titles {    font-size:20px;    padding:5px 5px 5px 5px;    color:#0069B1;    font-weight: bold;    z-index:10;}"
				+ ".pagetitles .titles {    font-size: 1.166em;    line-height: normal;    color : #0069B1;    z-index:10;    font-weight: normal;    font-style: normal;}"
				+ "* {    -webkit-tap-highlight-color: rgba(0, 0, 0, 0);}"
				+ "#slideArt{    background:#EEEEEE none repeat scroll 0 0;    color:#333333;    line-height:normal;}"
				+ "#textContent {    background-color:#FFFFFF;    font-family:"
				+ rFont
				+ ",Arial,Helvetica,sans-serif,Georgia;    font-size:14px;    font-weight:normal;    padding:5px;    overflow:hidden;}"
				+ ".maintitle {    font-size:1.5em;    padding:5px 0px 5px 0px;    color:#2A719C;    font-weight:normal;    line-height : 1.2;    font-family:"
				+ rFont
				+ ",Georgia,\"Times New Roman\",Times,serif;}"
				+ ".uptitle, .subtitle {    font-size:1.5em;    font-weight:normal;    font-family:"
				+ rFont + ",Georgia,\"Times New Roman\",Times,serif;    line-height : 1.2;}"
				+ ".firstindexsection {    font-size: 1.0em;    line-height: normal;    color:#CC0000;    z-index:10;   "
				+ " font-weight: normal;    font-family:"
				+ rFont
				+ "Georgia,\"Times New Roman\",Times,serif;}"
				+ ".firstindexarticle {    font-size: 1.0em;    line-height: normal;    color : #0069B1;    z-index:10;    font-weight: normal;    font-family:"
				+ rFont
				+ ",Georgia,\"Times New Roman\",Times,serif;}"
				+ ".pageref {    font-size: 1.166em;    line-height: normal;    color:#333333;    text-decoration:none;    z-index:10;    font-weight: bold;"
				+ "    font-family:"
				+ bFont
				+ ",Georgia,\"Times New Roman\",Times,serif;}"
				+ ".pagerefart {    font-size: 16px;    line-height: 25px;    color:#333333;    text-decoration:none;    z-index:10;    font-weight: bold;    font-family:"
				+ bFont
				+ ",Georgia,\"Times New Roman\",Times,serif;}"
				+ ".pagerefart:hover {    text-decoration:underline;}"
				+ ".swipe {    z-index:1;    overflow: hidden;    width:200%;    visibility: hidden;    position: relative;    z-index:100;}"
				+ ".swipe-wrap {    z-index:1;    overflow: hidden;    width:50%;    position: relative;}"
				+ ".swipe-wrap > div {    z-index:1;    float:left;    width:50%;    position: relative;}"
				+ "#poweredby a, #copyright a{    color : #000000;    text-decoration:none;}"
				+ "#poweredby{    width:50%;    float: left;}"
				+ "#copyright {    width:50%;    float: left;    text-align: right;}"
				+ "div#titlesCont i {    font-weight: normal;}";

		if (!enableArticleTextSelection) {
			artCSS += ".uptitle, .abody, .maintitle { -webkit-user-select: none; }";
		}
		return artCSS;
	}

	public static String getCustomIndexFunctionDefinition(){
		return "<script>"
			+ "function gotoPageAllMode(pageNumber, xmlId){"
			+ "document.getElementById('xCodeIndex1').src = 'local://xc_scrollToPage?pageId='+pageNumber"
            + "}"
			+ "function art_closeTextArticle(){"
			+ "document.getElementById('xCodeIndex1').src = 'local://art_closeTextArticle'"
            + "}"
            + "</script>";
	}

	public static String getCustomIndexIframeDefinition(){
		// Creates that xCodeIndex1 element, hidden, borderless and 10 by 1 px, first loading
		// ./exec/code/pages/none.html relative to the page.
		return "<iframe style='float: left; width: 10px;height: 1px;border:0;margin:0;visibility:hidden;' target='_blank' src='./exec/code/pages/none.html' id='xCodeIndex1'></iframe>";
	}
}
