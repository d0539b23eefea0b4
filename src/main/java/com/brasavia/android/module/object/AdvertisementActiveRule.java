/*
 * Pairs an ad name with one rule name and its value, all kept as strings; the constructor sets all
 * three and each has a plain getter and setter, with no checks on null or empty input.
 */
package com.brasavia.android.module.object;

public class AdvertisementActiveRule {

    public AdvertisementActiveRule(String adName, String ruleName, String ruleValue) {

        this.mAdName = adName;
        this.mRuleName = ruleName;
        this.mRuleValue = ruleValue;

    }
    //<editor-fold desc="Private Members">
    String mAdName;
    String mRuleName;
    String mRuleValue;
    //</editor-fold>

    //<editor-fold desc="Public Getters/Setters">
    public String getmAdName() {
        return mAdName;
    }

    public void setmAdName(String mAdName) {
        this.mAdName = mAdName;
    }

    public String getmRuleName() {
        return mRuleName;
    }

    public void setmRuleName(String mRuleName) {
        this.mRuleName = mRuleName;
    }

    public String getmRuleValue() {
        return mRuleValue;
    }

    public void setmRuleValue(String mRuleValue) {
        this.mRuleValue = mRuleValue;
    }
    //</editor-fold>
}
