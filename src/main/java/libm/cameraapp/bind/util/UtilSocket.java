/*
 * Holds one TCP socket to an address reached over a Wi-Fi network and exposes connect, send,
 * receive and close as RxJava Observables run on the shared thread pool. The socket and network
 * callback are fields shared by all calls, so connect must have emitted before send or receive
 * find a socket; otherwise they emit a "socket is null" error. connect asks for a Wi-Fi network
 * that need not offer internet, binds the socket to it when it becomes available, and the callback
 * stays registered until the network is lost, a new connect starts, or the socket is released.
 */
package libm.cameraapp.bind.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.blankj.utilcode.util.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilThreadPool;

/**
 * 网络链接工具类
 */
public class UtilSocket {
    private final String tag = UtilSocket.class.getSimpleName();
    // 局域网 socket 连接
    private Socket socket;
    /**
     * Registered by each connect and unregistered by releaseSocket or on network loss.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * 关闭Socket链接
     */
    public void closeTcp() {
        // 依赖创建被观察者
        Observable.create(emitter -> closeSocketTask(emitter))
                .subscribeOn(Schedulers.from(UtilThreadPool.getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                // 订阅观察者
                .subscribe(new Observer<Object>() {
                    // The Disposable is not kept, so the close always runs to its end and its
                    // outcome only reaches the log.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when no socket is held, since closeSocketTask reports that case
                        // as an error.
                        UtilLog.logError(tag, "closeTCP onError : " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        UtilLog.logDebug(tag, "closeTCP onComplete");
                    }
                });
    }

    /**
     * 通过WiFi网络连接指定地址的Socket
     */
    public Observable connect(final String _address, final int _port) {
        // Cold: nothing runs until subscribed, and each subscription first releases any existing
        // socket and callback. Emits true once connected but never completes, so the subscriber
        // decides when to stop listening.
        return Observable.create(emitter -> tcp2Connect_1(_address, _port, emitter))
                .subscribeOn(Schedulers.from(UtilThreadPool.getExecutor()));
    }

    /**
     * 接受Socket数据
     */
    public Observable receive(final byte[] _data) {
        // _data is filled in place; the emitted false only signals that at least one byte arrived
        // and the byte count is not reported, so callers must know the expected length.
        return Observable.create(emitter -> receiveTcp(_data, emitter))
                .subscribeOn(Schedulers.from(UtilThreadPool.getExecutor()));
    }

    /**
     * 发送数据给Socket
     */
    public Observable send(final byte[] _data) {
        // Emits true after the whole array is written and flushed; it does not complete either.
        return Observable.create(emitter -> sendTcp(_data, emitter))
                .subscribeOn(Schedulers.from(UtilThreadPool.getExecutor()));
    }

    /**
     * These helpers skip emitting after disposal, since socket work and network callbacks can
     * finish after the subscriber is gone; an onError on a disposed emitter would otherwise go to
     * RxJavaPlugins' global error handler.
     */
    private void emitComplete(ObservableEmitter _emitter) {
        if (!_emitter.isDisposed()) {
            _emitter.onComplete();
        }
    }

    private void emitError(ObservableEmitter _emitter, Throwable _throwable) {
        if (!_emitter.isDisposed()) {
            _emitter.onError(_throwable);
        }
    }

    /**
     * _isSend is true for connect and send and false for receive.
     */
    private void emitNext(ObservableEmitter _emitter, boolean _isSend) {
        if (!_emitter.isDisposed()) {
            _emitter.onNext(_isSend);
        }
    }

    private void closeSocketTask(ObservableEmitter _emitter) {
        if (socket == null) {
            UtilLog.logError(tag, "mSocket == null");
            emitError(_emitter, new Error("socket is null"));
        } else {
            releaseSocket();
            emitComplete(_emitter);
        }
    }

    private void tcp2Connect_1(final String _ip, final int _port, ObservableEmitter _emitter) {
        // 确保先关闭之前的socket和网络监听
        releaseSocket();
        if (_emitter.isDisposed()) {
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Asks for a trusted, unrestricted Wi-Fi network and drops the internet requirement, so a
        // device hotspot without internet access still matches.
        NetworkRequest request = builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED).build();
        if (null != networkCallback) {
            cm.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                UtilLog.logDebug(tag, "tcp2Connect_1 registerNetworkCallbac onAvailable : "
                        + network.toString());
                try {
                    // The new socket goes into the shared field that send, receive and closeTcp
                    // read.
                    if (null == socket) {
                        socket = new Socket();
                    }
                    // bindSocket must come before connect so the traffic goes over this Wi-Fi
                    // network rather than the default network, which may be mobile data.
                    network.bindSocket(socket);
                    // connect超时5秒，读取超时15秒
                    socket.connect(new InetSocketAddress(_ip, _port), 5000);
                    // Reads then block at most 15 seconds; a timeout surfaces as an IOException,
                    // making receive emit an error.
                    socket.setSoTimeout(15000);
                    UtilLog.logDebug(tag, "tcp2Connect_1 onNext");
                    emitNext(_emitter, true);
                } catch (Exception e) {
                    // On failure the socket is closed and cleared, so a later send or receive
                    // reports "socket is null" instead of using a half-open socket.
                    try {
                        if (null != socket) {
                            socket.close();
                            socket = null;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    UtilLog.logError(tag, "tcp2Connect_1 onError : " + e.getMessage());
                    emitError(_emitter, e);
                }
            }

            @Override
            public void onLost(Network network) {
                UtilLog.logError(tag, "tcp2Connect_1 registerNetworkCallback onLost "
                        + network.toString());
                // Network loss ends the connect Observable with an error, and the callback is
                // unregistered so it fires no more.
                emitError(_emitter, new Throwable("tcp2Connect_1 registerNetworkCallback onLost "
                        + network.toString()));
                if (null != networkCallback) {
                    cm.unregisterNetworkCallback(networkCallback);
                    networkCallback = null;
                }
            }
        };
        // The connection is made inside onAvailable, not here, so this method returns at once and
        // the result is emitted later from the system's callback thread.
        cm.registerNetworkCallback(request, networkCallback);
    }

    private void receiveTcp(byte[] _data, ObservableEmitter _emitter) {
        if (_emitter.isDisposed()) {
            return;
        }
        if (socket == null) {
            UtilLog.logError(tag, "mSocket == null");
            emitError(_emitter, new Error("socket is null"));
        } else {
            InputStream inputStream;
            try {
                inputStream = socket.getInputStream();
                int pos = 0;
                //数据读取
                int len;
                byte[] buffer = new byte[1024];
                // Reads at most _data.length bytes, each read capped at 1024 and at the space
                // left. For a 1500-byte _data: if the first read returns 1024, the second asks for
                // at most 476, and since that is under 1024 the loop ends after it.
                while (pos < _data.length
                        && (len = inputStream.read(buffer, 0, Math.min(buffer.length, _data.length - pos))) != -1) {
                    System.arraycopy(buffer, 0, _data, pos, len);
                    pos += len;
                    // 读取不足一个缓冲区时视为数据已接收完
                    if (len < 1024) {
                        break;
                    }
                }
                // Zero bytes means the stream ended at once or _data is empty, and either is
                // reported as an error.
                if (0 == pos) {
                    UtilLog.logError(tag, "receiveTCP result is null");
                    emitError(_emitter, new Error(" receiveTCP result is null !"));
                } else {
                    UtilLog.logDebug(tag, "receiveTCP onNext");
                    emitNext(_emitter, false);
                }
            } catch (IOException exception) {
                UtilLog.logError(tag, "receiveTCP onError");
                emitError(_emitter, exception);
            }
        }
    }

    private void sendTcp(byte[] _data, ObservableEmitter _emitter) {
        if (_emitter.isDisposed()) {
            return;
        }
        if (socket == null) {
            UtilLog.logError(tag, "mSocket == null");
            emitError(_emitter, new Error("socket is null"));
        } else {
            BufferedOutputStream outputStream;
            try {
                //为Socket对象添加BufferedOutputStream
                outputStream = new BufferedOutputStream(socket.getOutputStream());
                //发送字节
                outputStream.write(_data);
                outputStream.flush();
                UtilLog.logDebug(tag, "sendTCP onNext");
                emitNext(_emitter, true);
            } catch (IOException exception) {
                UtilLog.logError(tag, "sendTCP onError");
                emitError(_emitter, exception);
            }
        }
    }

    /**
     * Shared cleanup for connect and closeTcp; each close step catches its own exception, so one
     * failing step does not stop the ones after it.
     */
    private void releaseSocket() {
        if (null != networkCallback) {
            ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getApplicationContext().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        if (null != socket) {
            try {
                socket.getInputStream().close();
            } catch (Exception e) {
            }
            try {
                socket.getOutputStream().close();
            } catch (Exception e) {
            }
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
            }
        }
    }
}
