/*
 * Turns calls on annotated service interfaces into JSON requests, sends them to the server through
 * the SDK message manager, and feeds the replies back through a listener. create returns a dynamic
 * proxy whose every call goes to invokeInternal. There, createJsonObject reads the interface's
 * function type, the method's url and HTTP type, and the Field-annotated arguments, then the body
 * goes to sendHttpRequest. The reply's code decides between onSuccess, after HttpResultAdapter has
 * rewritten known VAS paths, and onFail. The VAS service ID and the public parameter map are
 * static state shared by every proxy and read on each request, so they must be set before the
 * calls that need them.
 */
package com.fenrevo.iotvideo.httpviap2p;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenrevo.iotvideo.IoTVideoSdk;
import com.fenrevo.iotvideo.messagemgr.DataMessage;
import com.fenrevo.iotvideo.utils.JSONUtils;
import com.fenrevo.iotvideo.utils.LogUtils;
import com.fenrevo.iotvideo.utils.rxjava.IResultListener;
import com.fenrevo.iotvideo.utils.rxjava.SubscriberListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * @brief http请求代理类
 * @details 通过java代理的方法，对原有的业务请求方法进行分组封装，将编译时的业务逻辑注入运行时的代理对象
 */
public class HttpViaP2PProxy {
    private static final String TAG = "HttpViaP2PProxy";
    private static final String VAS_SERVICE_ID_KEY = "serviceId";
    private static final String VIA_FUNCTION_TYPE_VAS = "vas";

    //vas服务ID
    private static String mServiceId;

    //公共参数集合
    private static Map<String, Object> mPublicParamsMap;

    /**
     * Converts a Java value to a JSON member by its runtime type. Strings, boxed numbers and
     * booleans become primitives, a List becomes an array of its convertible items, and a Locale
     * becomes a tag such as "zh-CN". Anything else, including null, is logged and skipped, so the
     * key is absent from the request.
     */
    private static void addJSONProperty(JsonObject data, String key, Object value) {
        if (value instanceof String) {
            data.addProperty(key, (String) value);
        } else if (value instanceof Integer) {
            data.addProperty(key, (Integer) value);
        } else if (value instanceof Long) {
            data.addProperty(key, (Long) value);
        } else if (value instanceof Byte) {
            data.addProperty(key, (Byte) value);
        } else if (value instanceof Short) {
            data.addProperty(key, (Short) value);
        } else if (value instanceof Boolean) {
            data.addProperty(key, (Boolean) value);
        } else if (value instanceof List) {
            JsonArray values = new JsonArray();
            for (Object item : (List) value) {
                addJsonArrayItem(values, item);
            }
            data.add(key, values);
        } else if (value instanceof JsonArray) {
            data.add(key, (JsonArray) value);
        } else if (value instanceof Locale) {
            String language = getCountryLanguage((Locale) value);
            if (!TextUtils.isEmpty(language)) {
                data.addProperty(key, language);
            }
        } else {
            LogUtils.i(TAG, "addJSONProperty:don't add key:" + key);
        }
    }

    /**
     * Adds only String, Integer, Long, Short and Boolean items; other types and null are dropped
     * without a log, so the array can be shorter than the list.
     */
    private static void addJsonArrayItem(JsonArray jsonArray, Object item) {
        if (item instanceof String) {
            jsonArray.add((String) item);
        } else if (item instanceof Integer) {
            jsonArray.add((Integer) item);
        } else if (item instanceof Long) {
            jsonArray.add((Long) item);
        } else if (item instanceof Long) {
            jsonArray.add((Long) item);
        } else if (item instanceof Short) {
            jsonArray.add((Short) item);
        } else if (item instanceof Boolean) {
            jsonArray.add((Boolean) item);
        }
    }

    /**
     * Copies every public parameter into the body. It runs after the method arguments, so a public
     * key with the same name replaces the argument's value.
     */
    private static void addPublicParams(JsonObject data) {
        if (null != mPublicParamsMap) {
            for (String key : mPublicParamsMap.keySet()) {
                addJSONProperty(data, key, mPublicParamsMap.get(key));
            }
        }
    }

    /**
     * The returned object implements only the given interface. Every call returns null, so results
     * arrive only through the listener argument.
     */
    public static <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return invokeInternal(proxy, method, args);
                    }
                });
    }

    /**
     * Builds {"http":{"url","type"},"data":{...}}. Without the method annotation, the http member
     * is omitted and the url stays empty, so no URL-specific filtering happens.
     */
    private static JsonObject createJsonObject(Class service, Method method, Object[] args) {
        JsonObject jsonObject = new JsonObject();
        Annotation[] classAnnotations = service.getAnnotations();
        String functionType = "";
        for (Annotation annotation : classAnnotations) {
            if (annotation instanceof HttpViaP2PClass) {
                HttpViaP2PClass urlAnnotation = (HttpViaP2PClass) annotation;
                functionType = urlAnnotation.functionType();
                break;
            }
        }

        String httpUrl = "";
        Annotation[] methodAnnotations = method.getAnnotations();
        for (Annotation annotation : methodAnnotations) {
            if (annotation instanceof HttpViaP2PMethod) {
                HttpViaP2PMethod methodName = (HttpViaP2PMethod) annotation;
                httpUrl = methodName.url();
                String httpMethod = methodName.method();
                JsonObject httpObject = new JsonObject();
                httpObject.addProperty("url", httpUrl);
                httpObject.addProperty("type", httpMethod);
                jsonObject.add("http", httpObject);
                break;
            }
        }

        // argCount advances only for Field-annotated parameters, so those parameters must come
        // before any unannotated one, such as the trailing listener. Otherwise a key would be
        // paired with the wrong argument.
        Annotation[][] annotations = method.getParameterAnnotations();
        JsonObject data = new JsonObject();
        int argCount = 0;
        boolean hasServiceId = false;
        for (Annotation[] innerAnnotations : annotations) {
            for (Annotation annotation : innerAnnotations) {
                if (annotation instanceof Field) {
                    Field prop = (Field) annotation;
                    String key = prop.value();
                    Object value = args[argCount++];
                    if (VAS_SERVICE_ID_KEY.equals(key)) {
                        hasServiceId = true;
                    }
                    addJSONProperty(data, key, value);
                }
            }
        }

        // The stored service ID is added only for interfaces of function type vas and only when no
        // argument already supplied serviceId, so an explicit argument wins.
        if (!TextUtils.isEmpty(mServiceId) && !hasServiceId &&
                VIA_FUNCTION_TYPE_VAS.equals(functionType)) {
            data.addProperty(VAS_SERVICE_ID_KEY, mServiceId);
            LogUtils.d(TAG, "add serviceId by default");
        }
        addPublicParams(data);
        // Runs after the arguments and public parameters, so the port and terminal ID it adds for
        // playback URLs replace any values of the same name.
        filterParams(httpUrl, data);
        jsonObject.add("data", data);
        return jsonObject;
    }

    private static void filterParams(String httpUrl, JsonObject data) {
        if (TextUtils.isEmpty(httpUrl) || null == data) {
            return;
        }
        switch (httpUrl) {
            case "/vas/playback/playv2":
            case "/vas/speedplayback/play":
                int hlsPort = IoTVideoSdk.getHLSPort();
                long termId = IoTVideoSdk.getTerminalId();
                // Without a positive HLS port, the request goes out with neither port nor termId.
                if (hlsPort <= 0) {
                    LogUtils.e(TAG, "vas get port failure, hlsPort <= 0");
                    return;
                }
                data.addProperty("port", hlsPort);
                // The terminal ID is sent as a string, not a number.
                data.addProperty("termId", String.valueOf(termId));
                LogUtils.i(TAG, "get vas port:" + hlsPort + "; termId:" + termId);
                break;
            default:
                break;
        }
    }

    /**
     * Joins language and country with a hyphen, e.g. Locale("en","US") gives "en-US".
     */
    private static String getCountryLanguage(Locale locale) {
        if (null == locale) {
            return null;
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    private static Object invokeInternal(Object proxy, Method method, Object[] args) throws Throwable {
        LogUtils.i(TAG, "invokeInternal\n" + method.getDeclaringClass().getSimpleName() + "\n" + method.toGenericString()
                + "\n" + Arrays.toString(args));
        JsonObject jsonObject = createJsonObject(method.getDeclaringClass(), method, args);
        LogUtils.i(TAG, "request content:" + jsonObject.toString());
        String httpUrl = "";
        if (jsonObject.has("http") && jsonObject.get("http").isJsonObject() && jsonObject.getAsJsonObject("http").has("url")) {
            httpUrl = jsonObject.getAsJsonObject("http").get("url").getAsString();
        }
        // The listener must be the last argument; if it is not, nothing is sent and the call
        // throws.
        if (args.length > 0 && args[args.length - 1] instanceof SubscriberListener) {
            sendHttpRequest(httpUrl, jsonObject.toString(), (SubscriberListener) args[args.length - 1]);
        } else {
            throw new Throwable("SubscriberListener must not be null");
        }
        return null;
    }

    private static void sendHttpRequest(String httpUrl, String body, final SubscriberListener subscriberListener) {
        LogUtils.i(TAG, "P2P webapi request requestUrl:" + httpUrl + body);
        // The body is sent as bytes under HTTP_PROXY/REQ, and the result callbacks are forwarded
        // to the subscriber.
        IoTVideoSdk.getMessageMgr().sendDataToServer("HTTP_PROXY/REQ", body.getBytes(), new IResultListener<DataMessage>() {
            @Override
            public void onStart() {
                subscriberListener.onStart();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Transport errors are packed into a {code,msg} JSON string used as the Throwable
                // message, so the caller can read the numeric code back from it.
                JSONObject reqError = new JSONObject();
                try {
                    reqError.put("code", errorCode);
                    reqError.put("msg", errorMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriberListener.onFail(new Throwable(reqError.toString()));
                LogUtils.i(TAG, "P2P webapi response error " + reqError.toString());
            }

            @Override
            public void onSuccess(DataMessage dataMessage) {
                if (null != dataMessage && null != dataMessage.data && dataMessage.data.length > 0) {
                    LogUtils.i(TAG, "P2P webapi response " + dataMessage.toString());
                    String jsonString = new String(dataMessage.data);
                    LogUtils.i(TAG, "P2P webapi response jsonString：" + jsonString);
                    // The reply is parsed twice: once into a Gson tree that is handed to the
                    // caller, and once into HttpRespond only to read its code.
                    JsonObject res = string2JsonObject(jsonString);
                    HttpRespond result = JSONUtils.JsonToEntity(jsonString, HttpRespond.class);
                    if (null == result) {
                        subscriberListener.onFail(new Throwable("p2p feedback invalid data"));
                        return;
                    }
                    // Only code 0 counts as success, and only then is the adapter applied. Any
                    // other code fails with the whole reply JSON as the message.
                    if (result.getCode() == 0) {
                        res = HttpResultAdapter.transformVasResult(httpUrl, res);
                        subscriberListener.onSuccess(res);
                    } else {
                        subscriberListener.onFail(new Throwable(res.toString()));
                    }
                } else {
                    subscriberListener.onFail(new Throwable("p2p feedback invalid data"));
                    LogUtils.i(TAG, "P2P webapi response null");
                }
            }
        });
    }

    /**
     * Applies to every later request built from a vas interface that has no serviceId argument.
     */
    public static void setVasServiceId(String serviceId) {
        LogUtils.i(TAG, "setVasServiceId, serviceId:" + serviceId);
        mServiceId = serviceId;
    }

    private static JsonObject string2JsonObject(String value) {
        return new JsonParser().parse(value).getAsJsonObject();
    }

    /**
     * The first map passed is kept as is, not copied. Later calls clear that same map and copy the
     * new entries into it, so the caller's first map changes too.
     */
    public static void updatePublicParams(Map<String, Object> paramsMap) {
        if (null == mPublicParamsMap) {
            mPublicParamsMap = paramsMap;
        } else {
            mPublicParamsMap.clear();
            mPublicParamsMap.putAll(paramsMap);
        }
    }

    /**
     * Minimal view of a reply holding only its code and message, filled by JSONUtils from the raw
     * JSON.
     */
    private static class HttpRespond {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
