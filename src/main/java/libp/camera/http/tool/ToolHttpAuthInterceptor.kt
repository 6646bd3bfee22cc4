/*
 * OkHttp interceptor that adds five headers to every outgoing request before passing it on: an
 * encrypted timestamp, an encrypted user token, the app label, the version name and the current
 * language.
 */
package libp.camera.http.tool

import android.content.Context
import com.blankj.utilcode.util.AppUtils
import libp.camera.tool.UtilAes
import libp.camera.tool.UtilLanguage
import libp.camera.tool.UtilSharedPre
import okhttp3.Interceptor
import okhttp3.Response

/** 工具服务鉴权拦截器：timestamp、token、app-name、app-version、app-lang */
class ToolHttpAuthInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var builder = chain.request().newBuilder()
        // The clock is read on each request, so every call carries a fresh value, which is encoded
        // through UtilAes.encUrl.
        val timestamp = UtilAes.encUrl(System.currentTimeMillis().toString())
        builder = builder.addHeader("timestamp", timestamp)
        // When no token is stored, the empty default is still encoded and sent.
        val token = UtilAes.encUrl(UtilSharedPre.getString2("SHARE_TOKEN_USER", ""))
        builder = builder.addHeader("token", token)
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        builder = builder.addHeader("app-name", appName)
        val appVersion = AppUtils.getAppVersionName()
        builder = builder.addHeader("app-version", appVersion)
        val appLang = UtilLanguage.getLanguageByResource()
        builder = builder.addHeader("app-lang", appLang)
        return chain.proceed(builder.build())
    }
}
