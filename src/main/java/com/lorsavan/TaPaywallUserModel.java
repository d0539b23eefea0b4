/*
 * Holds a paywall user's login state and converts it to and from a JSON string. String credentials
 * such as user, token, encrypted password and challenge live in one map behind setValue and
 * getValue. The extid, TAUID, subscriptions, remember and logged values are separate fields.
 * toString builds the JSON through toJson, and fromJson reads the same shape back, filling in
 * defaults for absent keys.
 */
package com.lorsavan;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaPaywallUserModel {

  private static final String TAG = "PAYWALL_USER_MODEL";

  private static final String KEY_SUBSCRIPTION = "subscriptions";
  private static final String KEY_CREDENTIALS = "credentials";
  private static final String KEY_EXTID = "extid";
  private static final String KEY_TAUID = "TAUID";
  private static final String KEY_PWD_ENCRYPT = "pwdEncrypt";
  private static final String KEY_TOKEN = "token";
  private static final String KEY_LOGGED = "logged";
  private static final String KEY_CHALLENGE = "challenge";
  private static final String KEY_REMEMBER = "remember";
  private static final String KEY_USER = "user";

  private static final String DEFAULT_SUBSCRIPTION = "UNREGISTERED";

  private Map<String,String> credentials = new HashMap<String,String>();
  /**
   * Starts as ["UNREGISTERED"], so a new model has no valid subscription until fromJson loads a
   * different array.
   */
  private JSONArray subscriptions = getDefaultSubscriptions();
  private String extid;
  private int TAUID;
  private boolean logged;
  private boolean remember ;

  public JSONArray getDefaultSubscriptions() {

    JSONArray jsonArray = new JSONArray();
    jsonArray.put(DEFAULT_SUBSCRIPTION);
    return jsonArray;
  }

  /**
   * Integer.parseInt throws NumberFormatException for a null or non-numeric string: "42" stores
   * 42, while "abc" throws.
   */
  public void setTAUID(String TAUID) {

    this.TAUID = Integer.parseInt(TAUID);
  }

  void setExtid(String extid) {

    this.extid = extid;
  }

  public void setPwdEncrypt(String pwdEncrypt){

    setValue(KEY_PWD_ENCRYPT, pwdEncrypt);
  }

  public void setUser(String user) {

    setValue(KEY_USER, user);

  }

  public String getUser() {

    return getValue(KEY_USER, "");
  }

  public void setToken(String token){

    setValue(KEY_TOKEN, token);

  }

  public void setLogged (Boolean logged){

    this.logged = logged;
  }

  public void setChallenge(String challenge) {

    setValue(KEY_CHALLENGE, challenge);
  }

  public void setRemember(boolean remember) {

    this.remember = remember;
  }

  /**
   * Prefers the encrypted password. When no pwdEncrypt key is stored it falls back to the token,
   * and to "" when neither key is set.
   */
  String getAuthentication(){

    return getValue(KEY_PWD_ENCRYPT, getValue(KEY_TOKEN,""));
  }

  String getPassword() {

    return getValue(KEY_PWD_ENCRYPT, "");
  }

  public boolean hasUser() {

    return !getValue(KEY_USER, "").isEmpty();
  }

  private boolean isDefaultSubscription() {

    boolean isDefault;
    try {

      isDefault = subscriptions == null;
      // Default means exactly one element equal to the placeholder: ["UNREGISTERED"] is default,
      // while an empty array or ["UNREGISTERED","X"] is not.
      isDefault = subscriptions.length() == 1 && subscriptions.get(0).equals(DEFAULT_SUBSCRIPTION) ;
    } catch (JSONException e) {
      isDefault = true;
    }

    return isDefault;
  }

  public boolean hasValidSubscription(){

    return !isDefaultSubscription();
  }

  private void setValue(String key, String value) {

    this.credentials.put(key, value);
  }

  /**
   * The lookup goes through containsKey, so a key stored with a null value returns null rather
   * than the default.
   */
  private String getValue(String key, String defaultValue) {

    String value = defaultValue;
    if(credentials.containsKey(key)) {

      value = credentials.get(key);
    }
    return value;
  }

  private JSONObject toJson() {

    log("=== save model ===");

    JSONObject json = new JSONObject();
    try {
      JSONObject credentials = new JSONObject();
      // Each entry is copied on its own, so a failing put is printed and skipped without losing
      // the other entries.
      for(String key : this.credentials.keySet()) {
        try {

          String value = this.credentials.get(key);
          log(key);
          credentials.put(key, value);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      json.put(KEY_CREDENTIALS, credentials);
      json.put(KEY_EXTID, extid);
      json.put(KEY_TAUID, TAUID);
      json.put(KEY_SUBSCRIPTION, subscriptions);
      json.put(KEY_REMEMBER, remember);
      json.put(KEY_LOGGED, logged);

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return json;
  }

  public void fromJson(String jsonString){

    try {
      log("=== init model ===");
      JSONObject json = new JSONObject(jsonString);
      // Absent keys fall back to defaults: the placeholder subscription, an empty extid, TAUID -1
      // and false for both flags.
      subscriptions = json.has(KEY_SUBSCRIPTION) ? json.getJSONArray(KEY_SUBSCRIPTION) : getDefaultSubscriptions();
      extid = json.has(KEY_EXTID) ? json.getString(KEY_EXTID) : "";
      TAUID = json.has(KEY_TAUID) ? json.getInt(KEY_TAUID) : -1;
      logged = json.has(KEY_LOGGED) ? json.getBoolean(KEY_LOGGED) : false;
      remember = json.has(KEY_REMEMBER) ? json.getBoolean(KEY_REMEMBER) : false;
      // Credentials are replaced, not merged, and each value is turned into a string with
      // String.valueOf, so a numeric 5 becomes "5".
      credentials = new HashMap<String, String>();
      if (json.has(KEY_CREDENTIALS)){
        JSONObject obj = json.getJSONObject(KEY_CREDENTIALS);

        Iterator itr = obj.keys();
        while (itr.hasNext()) {

           String key = (String) itr.next();
           credentials.put(key, String.valueOf(obj.get(key)));
           log(key);
        }
      }
    } catch (JSONException e) {
      // On a parse error, fields already assigned keep their new values and the rest keep their
      // old ones. If the string is not JSON at all, nothing changes.
      e.printStackTrace();
    }
  }

  @Override
  public String toString() {

    String toString = toJson().toString();
    return toString;
  }

  private void log(String text) {

    Log.log(getTag(), text);
  }

  String getTag() {

    return TAG;
  }
}
