/*
 * Declares the signature bytes that LiveFlvHttpTee matches when it looks for an FLV header.
 */
@file:JvmName("LiveFlvHttpTeeKt")

package libp.camera.player

/** FLV 文件头签名的前三个字节："F"、"L"、"V"。 */
internal val signatureF: Byte = 70
internal val signatureL: Byte = 76
internal val signatureV: Byte = 86
