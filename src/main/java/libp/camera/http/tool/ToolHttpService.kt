/*
 * Wraps each ToolHttpApi call so callers pass and get plain values: string arguments are encrypted
 * through UtilAes.encUrl, the reply is awaited, then passed through decryptBody, which copies code
 * and msg and AES-decrypts the string payload. Most functions return that decrypted string as
 * data. The MCC-region and package-queue lookups go one step further and parse the decrypted JSON
 * into model objects.
 */
package libp.camera.http.tool

import libp.camera.http.HttpBody
import libp.camera.http.model.MccRegionData
import libp.camera.http.model.PackageQueueLastTimeData
import libp.camera.tool.UtilAes
import libp.camera.tool.UtilGson
import okhttp3.MultipartBody

/**
 * 接口调用处理层, 一个接口就是一个函数, 对外, 传入可以是明文, 接口调用内部进行加密,
 *                                返回信息进行解码
 */
class ToolHttpService(private val api: ToolHttpApi ) {

	/**
	 * 对返回的数据进行一次解码操作
	 */
	private fun  decryptBody(src : HttpBody<*>?):HttpBody<Any> {
		// A null reply throws IllegalStateException with "empty reply" instead of yielding an
		// empty body.
		checkNotNull(src) { "empty reply" }
		// A new body is built rather than mutating src, so the raw reply keeps its encrypted data.
		val body = HttpBody<Any>()
		body.code = src.code

		body.msg = src.msg


		// A null payload becomes "" and is returned as "" without calling decrypt; only non-empty
		// strings are decrypted.
		body.data = (src.data as String? ?:"").let {
			if (it.isNotEmpty()) UtilAes.decrypt(it) else ""
		}
		return body
	}

	/// 安全处理字符
	private fun encodeUrl( src:String ):String = UtilAes.encUrl(src)


	/** 删除绑定通用设备 */
	suspend fun deleteBind( uid: String, accessId: String, tid: String , did: String, role: String ):HttpBody<Any>
		= decryptBody( api.deleteDevice( encodeUrl(uid) , encodeUrl(accessId), encodeUrl(tid) , encodeUrl(did) , encodeUrl(role) ) )

	/** 保存设定通用设备 位置 */
	suspend fun deviceDPos( tid: String, pos: String):HttpBody<Any>
		= decryptBody( api.submitDeviceData( UtilGson.toJson( mapOf( "tid" to tid, "pos" to pos ) ).let { encodeUrl( it ) }.let { mapOf( "data" to it ) } ) )

	/**
	 * 上传通用设备位置文件
	 *
	 * @param tid 通用设备 tid
	 * @param pos 位置信息
	 * @return 返回结果
	 */
	suspend fun devicePPos( tid: String, pos: String, file: MultipartBody.Part ):HttpBody<Any>
		= decryptBody( api.uploadDevicePosition(  encodeUrl(tid), pos, file   ) )

	/** 获取所有人绑定的设备消息记录 */
	suspend fun getDevMess(uid: String, did: String, messType: String, startDate: String, endDate: String, page: String, limit: String ):HttpBody<Any>
		= decryptBody( api.getDeviceMessages( encodeUrl(uid), encodeUrl(did), encodeUrl(messType), encodeUrl(startDate), encodeUrl(endDate), encodeUrl(page), encodeUrl(limit) ) )

	/** 查询所有人绑定设别接口 */
	suspend fun getDevices(uid: String  ):HttpBody<Any>
		=  decryptBody( api.getDevices( encodeUrl( uid ) ) )

	/** mcc 限制检查 */
	suspend fun getMccRegion( iccid: String  ): HttpBody<Any> {
		val body = decryptBody(api.getMccRegion(encodeUrl(iccid)))

		val newBody = HttpBody<Any>()
		newBody.code = body.code
		newBody.msg = body.msg

		// After decryptBody, data is a String here, so this cast holds for any reply that
		// decryptBody returns.
		val strData = body.data as String? ?:""

		// Blank text, such as "" from a null payload, yields null data instead of a Gson parse.
		newBody.data = if ( strData.isBlank() ) null else UtilGson.fromJson( strData , MccRegionData:: class.java )

		return newBody
	}

	/** 流量包限制 */
	suspend fun getPackageQueueLastTime(iccid: String  ):HttpBody<Any>{

		val body = decryptBody( api.getPackageQueueLastTime( encodeUrl( iccid ) ) )

		val newBody = HttpBody<Any>()
		newBody.code = body.code
		newBody.msg = body.msg

		val strData = body.data as String? ?:""

		// Same parse as the MCC lookup, but into PackageQueueLastTimeData.
		newBody.data = if ( strData.isBlank() ) null else UtilGson.fromJson( strData , PackageQueueLastTimeData:: class.java )

		return newBody

	}

	/** 修改设备名称 */
	suspend fun updateDeviceName( did: String, devName: String ):HttpBody<Any>
		= decryptBody( api.updateDevice( encodeUrl( did ), encodeUrl( devName ) ) )

}
