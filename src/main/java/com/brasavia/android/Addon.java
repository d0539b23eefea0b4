/*
 * Decodes the link passed to handle and gives the result to intentOptionPage on the shared
 * BrasaVia instance.
 */
package com.brasavia.android;

import com.library.utilities.StringUtils;
import com.brasavia.android.extra.ExtraHandler;

/**
 * Hotspot type "addon": opens its link as an option page, as local://xc_openOptionPage does.
 */
public class Addon extends ExtraHandler {
    @Override
    public void handle(String url) {
        BrasaVia.getInstance().intentOptionPage(StringUtils.decode(url));
    }
}
