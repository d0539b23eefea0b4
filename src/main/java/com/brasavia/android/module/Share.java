/*
 * Fetches a share record for one editorial from the server and hands the resulting link to the
 * target picked by a type code. share() checks the network and shows a progress dialog, then sends
 * an asynchronous AQuery request to the URL from getUrl. On HTTP 200 the callback passes the body
 * to shareAction, which parses JSON, requires a non-empty shareid, builds the link and dispatches
 * on the type. Each target builds its text from PSetup templates and starts an intent. The
 * native-app targets first look for an installed app and otherwise fall back to a browser, and any
 * failure ends in a toast.
 */
package com.brasavia.android.module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.maz.usasport.R;
import com.brasavia.android.InAppBrowser;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.util.ActionUtil;
import com.rennotra.MainApplication;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;

import java.util.List;

@SuppressWarnings("deprecation")
public class Share {
    /**
     * Type codes passed to share() and matched in shareAction's switch; a value outside 0 to 4
     * matches no case, so nothing is started and no error toast is shown.
     */
    public static final int SHARE_ALL = 0;
    public static final int SHARE_FACEBOOK = 1;
    public static final int SHARE_TWITTER = 2;
    public static final int SHARE_REDDIT = 3;
    public static final int SHARE_EMAIL = 4;

    private Activity activity;
    private Editorial editorial;
    /**
     * Passed unchanged to ActionUtil.getActionShare when the request URL is built.
     */
    private String shareType;
    /**
     * A new dialog is created on each share() call and dismissed when its request answers.
     */
    private ProgressDialog pd;

    public Share(Activity activity, Editorial editorial, String shareType) {
        this.activity = activity;
        this.editorial = editorial;
        this.shareType = shareType;
    }

    public void share(final int type) {
        // The network is checked before the editorial, so with no connection the connection toast
        // wins even when editorial is null.
        if (Utils.isNetworkAvailable(activity)) {
            if (editorial != null) {
                pd = new ProgressDialog(activity);
                pd.setMessage(activity.getString(R.string.msg_loading_message));
                pd.show();

                AQuery aq = new AQuery(activity);
                String url = getUrl();
                com.lorsavan.Log.log("share url -> " + url);
                aq.ajax(url, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String response, AjaxStatus status) {
                        // The dialog is dismissed before the status is examined, so it closes on
                        // success and on every failure path.
                        pd.dismiss();
                        if (status.getCode() == 200) {
                            try {
                                shareAction(response, type);
                            } catch (Exception e) {
                                showErrorSharing();
                            }
                        } else {
                            showErrorSharing();
                        }
                    }
                });
            } else {
                showErrorSharing();
            }
        } else {
            showErrorConnection();
        }
    }

    private void shareAction(String response, final int type) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
        // Each key is optional, and a missing key leaves its value as the empty string.
        String shareid = "", publinkURL = "", publinkShortURL = "";

        if (jsonObject.has("shareid")) {
            shareid = jsonObject.get("shareid").getAsString();
        }

        if (jsonObject.has("publinkURL")) {
            publinkURL = jsonObject.get("publinkURL").getAsString();
        }

        if (jsonObject.has("publinkShortURL")) {
            publinkShortURL = jsonObject.get("publinkShortURL").getAsString();
        }

        // Without a shareid no link can be formed, so the error toast is shown and no intent is
        // started.
        if (!StringUtils.isStringNullOrEmpty(shareid)) {
            try {
                switch (type) {
                    case SHARE_ALL:
                        shareAll(getPubLink(publinkURL, shareid));
                        break;
                    case SHARE_FACEBOOK:
                        shareWithFacebook(getPubLink(publinkURL, shareid));
                        break;
                    case SHARE_TWITTER:
                        shareWithTwitter(getPubLink(publinkURL, shareid));
                        break;
                    case SHARE_REDDIT:
                        shareWithReddit(getPubLink(publinkURL, shareid));
                        break;
                    case SHARE_EMAIL:
                        shareWithEmail(getPubLink(publinkURL, shareid));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorSharing();
            }
        } else {
            showErrorSharing();
        }
    }

    private String getContent(String link) {
        // The emailContent setting is treated as HTML: Jsoup keeps only its text,
        // StringUtils.decode and HTML unescaping follow, and the title and link are appended on
        // their own lines, giving "text\ntitle\nlink".
        String emailContent = StringEscapeUtils.unescapeHtml(StringUtils.decode(Jsoup.parse(PSetup.getInstance().get("emailContent")).text())) + "\n" + editorial.getTitle() + "\n" + link;
        return emailContent;
    }

    private String formatTitle(String title) {
        // After decoding, the placeholders are replaced: with title "Budget", the template
        // "<title> - <papername>" becomes "Budget - " followed by the na1 setting.
        return StringUtils.decode(title).replace("<papername>", PSetup.getInstance().get("na1")).replace("<title>", editorial.getTitle());
    }

    private String getTitleDefault() {
        return formatTitle(PSetup.getInstance().get("emailSubject"));
    }

    private String getTitleForTwitter() {
        return formatTitle(PSetup.getInstance().get("twitterText"));
    }

    private String getPubLink(String publicLink, String id) {
        String link;
        // If the server sent no publinkURL, a link is built from the server name, so shareid 42
        // gives "<server>/publink.php?shareid=42".
        if (StringUtils.isStringNullOrEmpty(publicLink)) {
            link = SharedFunctions.getServerNameWithDefaultProtocol(activity) + "/publink.php?shareid=" + id;
        } else {
            link = publicLink;
        }
        return link;
    }

    /**
     * Subject, text and recipients are added only when non-empty. The send intent is wrapped in a
     * chooser whose title falls back to a literal when context is null. FLAG_ACTIVITY_NEW_TASK
     * lets a non-Activity context start it.
     */
    public static Intent getEmailIntent(Context context, String content, String subject, String[] recipients) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        if (!StringUtils.isStringNullOrEmpty(content)) emailIntent.putExtra(Intent.EXTRA_TEXT, content);
        if (!StringUtils.isStringNullOrEmpty(subject)) emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (recipients != null && recipients.length > 0)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

        Intent chooserIntent = Intent.createChooser(emailIntent, context != null ? context.getString(R.string.msg_send_email) : "Send email...");
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooserIntent;
    }

    private void shareWithEmail(String link) {
        // The email and share-all paths start their intents without calling sendAnalytics; only
        // the native-app targets record an event.
        Intent emailIntent = getEmailIntent(activity, getContent(link), getTitleDefault(), null);
        activity.startActivity(emailIntent);
    }

    private void shareAll(String link) {
        // A plain ACTION_SEND with text/plain, left for the system to resolve, unlike the chooser
        // used for email.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getContent(link));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getTitleDefault());
        sendIntent.setType("text/plain");
        activity.startActivity(sendIntent);
    }

    private void shareWithFacebook(String link) {
        // The title and link are concatenated into the query string as they are, without encoding.
        String shareUrl = "http://www.facebook.com/sharer/sharer.php?t=" + getTitleDefault();
        shareWithNativeApp(shareUrl + "&u=" + link, "com.facebook", "facebook");
    }

    private void shareWithTwitter(String link) {
        String shareUrl = "https://twitter.com/intent/tweet?text=" + getTitleForTwitter();
        shareWithNativeApp(shareUrl + "&url=" + link, "com.twitter", "twitter");
    }

    private void shareWithReddit(String link) {
        String shareUrl = "http://reddit.com/submit?title=" + getTitleDefault();
        // Reddit gets both the subject and the full body text, and the link is appended once more
        // as the url parameter.
        shareUrl += "&text=" + getContent(link);
        shareWithNativeApp(shareUrl + "&url=" + link, "com.reddit", "reddit");
    }

    private String getUrl() {
        String versionDir = PSetup.getInstance().get("versionDir");
        // The request URL combines the versionDir setting, the stored TAUID and TOKEN values, the
        // share type and the editorial.
        String URL = ActionUtil.getActionShare(activity, versionDir, shareType, SPEnter2.getString(activity, "TAUID"), SPEnter2.getString(activity, "TOKEN"), editorial);
        return URL;
    }

    private void shareWithNativeApp(String link, String pkgName, String type) {
        // Analytics go first, so the event is recorded even if no activity can handle the intent
        // below.
        sendAnalytics(type);

        Intent intent = getNativeAppIntent(pkgName);
        if (intent != null) {
            // A matching installed app receives the whole web share URL as plain text.
            intent.putExtra(Intent.EXTRA_TEXT, link);
        } else {
            // Without a matching app, the setting value "1" opens the link in InAppBrowser; any
            // other value opens it with ACTION_VIEW.
            if ("1".equals(PSetup.getInstance().get("openLinksInAppBrowser"))){
                intent = new Intent(activity, InAppBrowser.class);
                intent.putExtra("URLTOLOAD", link);
            } else {
                intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
            }
        }
        activity.startActivity(intent);
    }

    private void sendAnalytics(String type) {
        String remp = String.valueOf(editorial.getXmlId());

        // The event is sent only when issue, edition, page, the xmlId string and the title are all
        // non-empty; otherwise sharing continues silently.
        if ((!StringUtils.isStringNullOrEmpty(editorial.getIssue()) &&
                !StringUtils.isStringNullOrEmpty(editorial.getEdition()) &&
                !StringUtils.isStringNullOrEmpty(editorial.getPage()) && !StringUtils.isStringNullOrEmpty(remp)) && !StringUtils.isStringNullOrEmpty(editorial.getTitle())) {
            try {
                // For the reddit target this yields
                // "/<gaBreakout>/shares/reddit/<issue>/<edition>/<page>/<remp>".
                String screen = "/" + MainApplication.gaBreakout + "/shares/" + type + "/" + editorial.getIssue() + "/" + editorial.getEdition() + "/" + editorial.getPage() + "/" + remp;
                GoogleAnalyticsModel analyticsModel = new GoogleAnalyticsModel().setValue("event", "epaper_share")
                        .setValue("remp", StringUtils.encode(remp))
                        .setValue("issue", editorial.getIssue())
                        .setValue("edition", editorial.getEdition())
                        .setValue("page", editorial.getPage())
                        .setValue("article_id", remp)
                        .setValue("title", editorial.getTitle())
                        .setValue("platform", type)
                        .setValue("action", "share")
                        .setValue("screen", screen);
                SharedFunctions.sendAnalyticsScreen(activity, screen, analyticsModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Intent getNativeAppIntent(final String pkgName) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        final PackageManager pm = activity.getPackageManager();
        // Lists the activities that accept a text/plain send and returns one pinned to the first
        // whose lower-cased package name starts with pkgName. For example, prefix "com.twitter"
        // matches "com.twitter.android". Returns null when none matches.
        final List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList) {
            if (app.activityInfo.packageName.toLowerCase().startsWith(pkgName)) {
                shareIntent.setPackage(app.activityInfo.packageName);
                return shareIntent;
            }
        }
        return null;
    }

    private void showErrorSharing() {
        Toast.makeText(activity, R.string.error_sharing, Toast.LENGTH_SHORT).show();
    }

    private void showErrorConnection() {
        Toast.makeText(activity, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
    }
}
