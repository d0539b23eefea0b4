/*
 * Picks an app locale and applies it to a context's resources. getLanguage reads the language
 * setting from PSetup when it is valid, or else the build language, and maps names, codes or
 * numeric ids onto a Locale. changeLang passes that locale to updateResources, which sets the JVM
 * default locale, rewrites the resource configuration and returns a ContextWrapper around the same
 * context. Any unmatched value falls back to an English locale chosen from the current default's
 * display country.
 */
package com.lorsavan;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.library.utilities.StringUtils;

import java.util.Locale;

public class UtilsLang {

    public static ContextWrapper changeLang(Context context) {

        Locale sysLocale = getLanguage(context);

        return updateResources(context,sysLocale);
    }

    private static ContextWrapper updateResources(Context context, Locale locale) {

        // Setting the default first means later Locale.getDefault calls, including the fallback in
        // getLanguage, see this locale.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);

        // updateConfiguration changes the Resources object of the passed context itself, so the
        // wrapper returned below wraps a context that has already been switched.
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());

        return new ContextWrapper(context);
    }

    @SuppressWarnings("deprecation")
    public static Locale getLanguage(Context context) {

        // An invalid PSetup yields an empty string here, which sends control to the build language
        // below.
        String language = !PSetup.isValid() ? "" : PSetup.getInstance().get("language");

        if (StringUtils.isStringNullOrEmpty(language))
          language = SharedFunctions.getBuildLanguage(context).toLowerCase();

        Log.log("set language -> " + language);

        Locale locale;

        // Names, codes and numeric ids map to the same locale because the value is lowercased
        // first: "2", "de" and "German" all give Locale.GERMANY.
        switch (language.toLowerCase()) {

          case "italian":
          case "it":
          case "1":
              locale = Locale.ITALY;
              break;
          case "german":
          case "de":
          case "2":
              locale = Locale.GERMANY;
              break;
          case "french":
          case "fr-fr":
          case "3":
              locale = Locale.FRANCE;
              break;
          case "4":
          case "dutch":
          case "nl-nl":
            locale = new Locale("nl", "NL");
            break;
          case "nl-be":
          case "11":
            locale = new Locale("nl", "BE");
            break;
          case "5":
          case "es-es":
          case "spanish":
            locale = new Locale("es", "ES");
            break;
          case "6":
          case "ro-ro":
          case "romanian":
            locale = new Locale("ro", "RO");
            break;
          case "7":
          case "sv":
          case "swedish":
            locale = new Locale("sv", "SE");
            break;
          case "8":
          case "da":
          case "danish":
            locale = new Locale("da", "DK");
            break;
          case "9":
          case "pt-pt":
          case "portuguese":
            locale = new Locale("pt", "PT");
            break;
          case "10":
          case "pt-br":
          case "brasilian":
            locale = new Locale("pt", "BR");
            break;
          case "12":
          case "nn-no":
          case "norwey":
            locale = new Locale("nn", "NO");
            break;
          case "13":
          case "nb-no":
            locale = new Locale("nb", "NO");
            break;
          case "14":
          case "ar":
          case "arabic":
            locale = new Locale("ar", "");
            break;
          default:
            try {
              // The fallback depends on the current default locale, which updateResources may have
              // set on an earlier call. Country names are shown in the default display language
              // and compared against English names here: a default of en_GB gives en-GB, and any
              // other country or non-English name gives en-US.
              switch (Locale.getDefault().getDisplayCountry()) {
                case "United States":
                  locale = new Locale("en", "US");
                  break;
                case "United Kingdom":
                  locale = new Locale("en", "GB");
                  break;
                case "Australia":
                  locale = new Locale("en", "AU");
                  break;
                default:
                  locale = new Locale("en", "US");
                  break;
              }
            }catch (Exception e){
              // Unlike the other fallbacks, Locale.ENGLISH carries no country.
              locale = Locale.ENGLISH;
            }
            break;
        }

        return locale;
    }

}
