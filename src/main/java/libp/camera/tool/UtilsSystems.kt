/*
 * Static helpers that read the device's locale and screen configuration. isChineseLocale and
 * isLargeScreen are @JvmStatic wrappers around isChineseDefaultLocale and isLargeScreenLayout. No
 * state is kept, so each call reads the current default Locale or the Context configuration.
 */
package libp.camera.tool

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

class UtilsSystems {
    companion object {


        @JvmStatic
        fun isChineseLocale(): Boolean {
            return isChineseDefaultLocale()
        }

        @JvmStatic
        fun isLargeScreen(context: Context): Boolean {
            return isLargeScreenLayout(context)
        }

        fun isInChina(context: Context): Boolean {
            // Only the first locale in the configuration's list is examined.
            val locale = context.resources.configuration.locales[0]
            val localeCountry = locale.country.uppercase(Locale.ROOT)
            val systemCountry =
                Locale.getDefault().country.uppercase(Locale.ROOT)

            // Any one of four checks is enough: either country code equals "CN", or either display
            // country contains the literal "中国".
            return localeCountry == "CN" || systemCountry == "CN" || locale.displayCountry.contains(
                "中国"
            ) || Locale.getDefault().displayCountry.contains("中国")

        }

        fun isChineseDefaultLocale(): Boolean {
            val locale = Locale.getDefault()
            val country = locale.country
            val language = locale.language
            // Both language and country must match, so zh with any other country, such as SG,
            // returns false.
            return "zh" == language && ("CN" == country || "TW" == country || "HK" == country)
        }

        fun isLargeScreenLayout(context: Context): Boolean {
            val screenLayout = context.resources.configuration.screenLayout
            val screenLayoutSize = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            // LARGE and XLARGE sizes pass, while SMALL, NORMAL and an undefined size fail.
            return screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }
    }
}
