/*
 * Relays one upstream FLV HTTP stream to any number of local loopback clients. start binds a
 * loopback server socket and launches the single upstream pump. The pump appends every chunk to a
 * 1 MiB ring buffer and writes it to each registered client, all under one lock. Each accepted
 * client gets its own thread, which waits for first data and is sent the buffered backlog from the
 * FLV header onward before it starts receiving live chunks. stop is one-way: it cancels the
 * upstream, closes all sockets, and afterwards start throws.
 */
package libp.camera.player

import java.io.BufferedOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 本地 HTTP 回环服务：从上游 URL 拉取 FLV 流，通过 `http://127.0.0.1:PORT/live.flv`
 * 转发给连接的客户端，并提供 [getByteCount] 统计已接收的字节数。
 */
class LiveFlvHttpTee(
    private val upstreamUrl: String,
) {
    /**
     * One-way flag that every loop checks; start refuses to run once it is set.
     */
    private val stopped = AtomicBoolean(false)

    private var serverSocket: ServerSocket? = null

    /**
     * Stays 0 until start runs, so getUrl called before start returns a URL with port 0.
     */
    private var port: Int = 0

    private var acceptThread: Thread? = null

    @Volatile
    private var upstreamCall: Call? = null

    private data class ClientSink(val socket: Socket, val out: BufferedOutputStream)

    /**
     * The copy-on-write list lets the pump iterate while client threads and stop add or remove
     * sinks.
     */
    private val sinks = CopyOnWriteArrayList<ClientSink>()

    @Volatile
    private var started = false

    /**
     * Guards started, and pairs the pump's append-and-broadcast with a client's
     * snapshot-and-register. A chunk therefore reaches a new client either in its snapshot or as a
     * later write, never both and never neither.
     */
    private val lock = Object()

    /** 收到过流数据或流结束时置为 true，用于 serveClient 等待首包。 */
    @Volatile
    private var dataAvailable = false

    /** 上游流结束（正常结束或连接断开）。 */
    @Volatile
    private var ended = false

    /**
     * Keeps only the newest 1,048,576 bytes, so a late client's backlog is capped at that size.
     */
    private val buffer = RingByteBuffer(1024 * 1024)
    /**
     * Counts every upstream byte, including bytes the ring buffer has since overwritten.
     */
    private val byteCount = AtomicLong(0)
    private var upstreamThread: Thread? = null

    fun getByteCount(): Long = byteCount.get()

    fun getUrl(): String = "http://127.0.0.1:$port/live.flv"

    @Throws(IOException::class)
    fun start(): String {
        check(!stopped.get()) { "LiveFlvHttpTee already stopped" }
        val ss = ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"))
        serverSocket = ss
        port = ss.localPort
        val accept = Thread { acceptLoop(ss) }
        accept.name = "live-flv-tee-acc-$port"
        acceptThread = accept
        accept.start()
        // The upstream is pulled at once, before any client connects, so the buffer is already
        // filling.
        startUpstream()
        return getUrl()
    }

    fun stop() {
        // compareAndSet makes a second stop call a no-op.
        if (!stopped.compareAndSet(false, true)) return
        try {
            // Cancelling makes the pump's blocking read throw, so its finally block runs
            // signalEnd.
            upstreamCall?.cancel()
        } catch (_: Exception) {
        }
        upstreamCall = null
        // Closing the server socket makes accept throw, which ends acceptLoop.
        try { serverSocket?.close() } catch (_: Exception) {}
        serverSocket = null
        // Closing each client socket unblocks that client's drain read, so its thread exits
        // through finally.
        sinks.forEach { try { it.socket.close() } catch (_: Exception) {} }
        sinks.clear()
    }

    // ────────────────────────────────────────────────────
    // Accept loop
    // ────────────────────────────────────────────────────

    private fun acceptLoop(ss: ServerSocket) {
        try {
            while (!stopped.get()) {
                val client = ss.accept()
                Thread { handleClient(client) }.apply {
                    name = "live-flv-tee-cli-${client.port}"
                    start()
                }
            }
        } catch (_: Exception) {
            // closed normally
        }
    }

    private fun handleClient(client: Socket) {
        serveClient(client)
    }

    // ────────────────────────────────────────────────────
    // Client serving
    // ────────────────────────────────────────────────────

    private fun serveClient(socket: Socket) {
        try {
            socket.tcpNoDelay = true
            socket.keepAlive = true
            socket.soTimeout = 0

            val inp = socket.getInputStream()
            // The request line and headers are discarded, so every path is served the same stream.
            readRequestHeaders(inp)

            val out = BufferedOutputStream(socket.getOutputStream())
            // The header has no Content-Length, so the body ends only when the socket closes.
            val header =
                "HTTP/1.1 200 OK\r\n" +
                    "Content-Type: video/x-flv\r\n" +
                    "Connection: close\r\n" +
                    "\r\n"
            out.write(header.toByteArray(Charsets.UTF_8))
            // This call is a no-op once the pump has started, and an ended upstream is never
            // restarted.
            startUpstream()

            synchronized(lock) {
                var i = 0
                // Waits at most 6000 × 50 ms = 300 s for first data. wait releases the lock, so
                // the pump can append meanwhile. On timeout the client is still registered,
                // possibly with an empty backlog.
                while (!dataAvailable && !ended && !stopped.get() && i++ < 6000) {
                    lock.wait(50)
                }
                val pending = skipToFlvHeader(buffer.snapshot())
                if (pending.isNotEmpty()) {
                    out.write(pending)
                    out.flush()
                }
                sinks.add(ClientSink(socket, out))
            }

            val buf = ByteArray(2048)
            try {
                // Client input is read only to detect a close (read returns -1) or a socket error.
                while (!stopped.get() && socket.getInputStream().read(buf) >= 0) {
                    // Drain until client closes.
                }
            } catch (_: Exception) {
            }
        } catch (_: Exception) {
        } finally {
            try { socket.close() } catch (_: Exception) {}
            // Removal matches by socket, and it is harmless if the pump already removed this sink.
            sinks.removeAll { it.socket == socket }
        }
    }

    /**
     * Reads one byte at a time so that nothing past the blank line is consumed. It stops at 8192
     * characters or at end of stream.
     */
    private fun readRequestHeaders(inp: InputStream) {
        val sb = StringBuilder(512)
        val b = ByteArray(1)
        while (sb.length < 8192 && inp.read(b).toLong() > 0L) {
            sb.append(b[0].toInt().toChar())
            if (sb.length >= 4 && sb.contains("\r\n\r\n")) break
        }
    }

    // ────────────────────────────────────────────────────
    // Upstream pump
    // ────────────────────────────────────────────────────

    private fun startUpstream() {
        synchronized(lock) {
            // The started flag ensures at most one pump runs per instance.
            if (started || stopped.get()) return
            started = true
        }
        val pump = Thread { pumpUpstream() }
        pump.name = "live-flv-tee-up-$port"
        pump.start()
        upstreamThread = pump
    }

    private fun pumpUpstream() {
        try {
            val request = Request.Builder().url(upstreamUrl).get().build()
            val call = httpClient.newCall(request)
            upstreamCall = call
            // If stop ran before upstreamCall was set, stop could not cancel this call, so it is
            // cancelled here.
            if (stopped.get()) { call.cancel(); return }

            // On a non-success response or a missing body the pump returns, and finally still
            // signals the end.
            call.execute().use { resp ->
                if (!resp.isSuccessful) return
                val body = resp.body ?: return
                body.byteStream().use { inp ->
                    val buf = ByteArray(24 * 1024)
                    while (!stopped.get()) {
                        val n = inp.read(buf)
                        if (n <= 0) break
                        byteCount.addAndGet(n.toLong())
                        synchronized(lock) {
                            buffer.append(buf, n)
                            dataAvailable = true
                            lock.notifyAll()
                            val dead = ArrayList<ClientSink>()
                            for (s in sinks) {
                                try {
                                    // Writes are synchronous under the lock, so each chunk
                                    // advances only after every client has accepted it or failed.
                                    s.out.write(buf, 0, n)
                                    s.out.flush()
                                } catch (_: IOException) {
                                    // Failed sinks are collected and removed after the loop, and
                                    // their sockets are closed.
                                    dead.add(s)
                                }
                            }
                            for (s in dead) {
                                sinks.remove(s)
                                try { s.socket.close() } catch (_: Exception) {}
                            }
                        }
                    }
                }
            }
        } catch (_: Exception) {
        } finally {
            // This runs on every exit path: normal end, error or cancel.
            upstreamCall = null
            signalEnd()
        }
    }

    /** Called when the upstream finishes (normally, on error or due to cancellation). */
    private fun signalEnd() {
        synchronized(lock) {
            ended = true
            // dataAvailable is set as well, so waiting clients wake even if no byte ever arrived.
            dataAvailable = true
            lock.notifyAll()
        }
    }

    // ────────────────────────────────────────────────────
    // FLV helpers
    // ────────────────────────────────────────────────────

    /**
     * Return the buffered bytes starting from the FLV header ("FLV" followed by version 1),
     * dropping any bytes that precede it.
     */
    private fun skipToFlvHeader(raw: ByteArray): ByteArray {
        if (raw.isEmpty()) return raw

        // Fast-path: stream already starts with "FLV"
        if (raw.size >= 4 && raw[0] == signatureF && raw[1] == signatureL
            && raw[2] == signatureV && raw[3] == 1.toByte()
        ) return raw

        // Otherwise find FLV header offset and return from there.
        val offset = findFlvHeader(raw)
        // An offset of -1 (not found) or 0 returns the buffer unchanged, so the client then gets
        // the whole backlog.
        if (offset > 0) return raw.copyOfRange(offset, raw.size)
        return raw
    }

    private fun findFlvHeader(data: ByteArray): Int {
        // The upper bound keeps the 9 bytes at i..i+8 readable. With fewer than 9 bytes the range
        // is empty and the result is -1.
        for (i in 0..(data.size - 9)) {
            if (data[i] == signatureF && data[i + 1] == signatureL
                && data[i + 2] == signatureV && (data[i + 3].toInt() and 0xFF) == 1
            ) {
                val headerSize = readInt32(data, i + 5).toInt()
                if (headerSize in 9..2048) return i
            }
        }
        return -1
    }

    /**
     * Big-endian unsigned read done in Long to avoid sign extension; for example, bytes 00 00 00
     * 09 give 9.
     */
    private fun readInt32(data: ByteArray, offset: Int): Long =
        ((data[offset].toLong() and 0xFF) shl 24) or
            ((data[offset + 1].toLong() and 0xFF) shl 16) or
            ((data[offset + 2].toLong() and 0xFF) shl 8) or
            (data[offset + 3].toLong() and 0xFF)

    // ────────────────────────────────────────────────────
    // HTTP client
    // ────────────────────────────────────────────────────

    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    // ────────────────────────────────────────────────────
    // Ring buffer
    // ────────────────────────────────────────────────────

    private class RingByteBuffer(private val capacity: Int) {
        private val data = ByteArray(capacity)
        // The number of valid bytes, which never exceeds capacity.
        private var size = 0
        // The index of the oldest valid byte.
        private var head = 0

        @Synchronized
        fun append(src: ByteArray, len: Int) {
            for (i in 0 until len) {
                // Writes at the slot after the newest byte. When the buffer is full that slot is
                // head, so the oldest byte is overwritten and head advances. For example, with
                // capacity 4, full and head 0, the write goes to index 0 and head becomes 1.
                val idx = (head + size) % capacity
                data[idx] = src[i]
                if (size < capacity) size++
                else head = (head + 1) % capacity
            }
        }

        @Synchronized
        fun snapshot(): ByteArray {
            if (size <= 0) return ByteArray(0)
            // Copies the bytes from oldest to newest, undoing the wrap.
            return ByteArray(size) { data[(head + it) % capacity] }
        }
    }
}
