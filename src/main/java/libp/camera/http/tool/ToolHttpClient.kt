/*
 * Assembles the tool service. An OkHttp client carrying the auth interceptor backs a
 * Gson-converting Retrofit instance, and the ToolHttpApi it produces is wrapped in
 * ToolHttpService. Each createService call builds a new client and a new Retrofit instance.
 */
package libp.camera.http.tool

import android.content.Context
import libp.camera.http.UtilHttp
import libp.camera.tool.UtilSharedPre

object ToolHttpClient {

    fun createService(context: Context, baseUrl: String = "https://cloud.service.example:8463/"): ToolHttpService =
        ToolHttpService(createApi(context, baseUrl))

    private fun createApi(context: Context, baseUrl: String): ToolHttpApi {
        // The interceptor receives the application context, so the client never keeps a reference
        // to the caller's Context.
        val okHttpClient = okhttp3.OkHttpClient.Builder()
            .addInterceptor(ToolHttpAuthInterceptor(context.applicationContext))
            .build()
        val retrofit = retrofit2.Retrofit.Builder()
            .baseUrl(if (UtilHttp.getInstance().isCustomEnv) UtilSharedPre.getString2("env_select", baseUrl) else baseUrl)
            .client(okHttpClient)
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(
                com.google.gson.GsonBuilder().create()
            ))
            .build()
        return retrofit.create(ToolHttpApi::class.java)
    }
}
