/*
 * Gets an advertising identifier by one of several device-specific routes, chosen by the
 * providerType given at construction, and separately fetches a server-issued domain used to build
 * HTTPS URLs. getOaid branches on providerType: some branches read system settings or content
 * providers, some bind a service, call it over Binder and unbind in a finally block, and others go
 * through helper client classes or a reflected method. The domain path runs getDomainUrl, then
 * resolveDomain, then parseDomainResponse, which stores the answer in the static cachedDomain and
 * in preferences. The static fields oaid, cachedDomain and cjDomainFlag are shared by every
 * instance.
 */
package oaid;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import app.AppContext;
import config.ConfigStore;
import deviceid.DomainProviderHolder;
import deviceid.HonorOaidCallback;
import deviceid.HonorOaidService;
import deviceid.HonorOaidServiceStub;
import deviceid.OaidSupplier;
import deviceid.SamsungDeviceIdServiceProxy;
import deviceid.SamsungDeviceIdServiceStub;
import logging.RuntimeLog;
import meizu.MeizuOpenId;
import meizu.MeizuOpenIdHelper;
import meizu.MeizuOpenIdResult;
import network.HttpsSupport;
import storage.PreferencesHelper;
import support.BinderServiceConnection;
import support.StreamUtils;
import vivo.VivoIdClient;
import vivo.VivoIdObserver;
import xiaomi.XiaomiIdProvider;

public final class DeviceIdProvider implements OaidSupplier {

    /**
     * Instance that receives the domain response; resolveDomain fills it from
     * DomainProviderHolder.instance the first time it finds it null.
     */
    public static DeviceIdProvider instance = null;

    /**
     * Last domain accepted by parseDomainResponse; volatile so a value written after a request on
     * one thread is seen by readers on other threads.
     */
    public static volatile String cachedDomain = "";
    /**
     * Tri-state cache for isCjDomainEnabled: -1 means not read yet, 0 means disabled, 1 means
     * enabled.
     */
    public static volatile int cjDomainFlag = -1;
    /**
     * Selects the branch of getOaid: cases 1 to 6 each have their own branch, and any other value
     * falls through to the reflective default.
     */
    public final int providerType;

    /**
     * Shared result slot for case 1; it is written when the settings lookup succeeds and is
     * returned after the service request.
     */
    public static String oaid = "";

    public static String buildUrl(String host, String path) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            return "https://" + host + "/" + path;
        }
        return "";
    }


    /**
     * 解析 domain 记录的值
     */
    public void parseDomainResponse(String response) {

        // An empty or missing response leaves cachedDomain unchanged; malformed JSON is swallowed
        // by the catch with the same effect.
        if (!TextUtils.isEmpty(response)) {
            try {

                JSONObject json = new JSONObject(response);
                // Only Status 0 with an Answer key is accepted; any other status keeps the
                // previous domain.
                if (json.has("Status") && json.getInt("Status") == 0 && json.has("Answer")) {

                    String answer = json.optString("Answer");
                    String ip = "";
                    if (!TextUtils.isEmpty(answer)) {
                        if (json.has("ip")) {
                            ip = json.optString("ip");
                        }

                        RuntimeLog.info("MobclickRT", "--->>> domain下发结果：" + answer);
                        if (!TextUtils.isEmpty(ip)) {
                            RuntimeLog.info("MobclickRT", "--->>> 对应domain下发请求ip：" + ip);
                        }
                        // The domain is updated in memory first, then persisted under
                        // "cache_domain"; commit writes synchronously, so the caller waits for the
                        // disk write.
                        cachedDomain = answer;
                        SharedPreferences preferences = PreferencesHelper.get(AppContext.instance.context);
                        if (preferences != null) {
                            preferences.edit().putString("cache_domain", cachedDomain).commit();
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    // 请求下发域名，结果交给 parseDomainResponse 处理
    public static void resolveDomain() {
        // Without a provider instance the request still runs, but its body is discarded at the
        // null check below.
        if (instance == null) {
            instance = DomainProviderHolder.instance;
        }
        DeviceIdProvider provider = instance;

        RuntimeLog.info("MobclickRT", "--->>> \u53d1\u9001domain\u4e0b\u53d1\u8bf7\u6c42\u3002");

        HttpsURLConnection httpsURLConnection = null;
        try {
            URL url = new URL("https://resolve.umeng.com/resolve");

            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            httpsURLConnection.setHostnameVerifier(HttpsSupport.getHostnameVerifier());
            // Connect and read each time out after 15 seconds, so one call can block the calling
            // thread for up to about 30 seconds.
            httpsURLConnection.setConnectTimeout(15000);
            httpsURLConnection.setReadTimeout(15000);
            httpsURLConnection.setRequestMethod("GET");

            // Only HTTP 200 bodies are parsed; any other status leaves cachedDomain as it was.
            if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpsURLConnection.getInputStream();
                byte[] bytes = StreamUtils.readFully(inputStream);
                try {
                    String body;
                    // A body of zero or one byte becomes "", which parseDomainResponse ignores.
                    if (bytes == null || bytes.length <= 1) {
                        body = "";
                    } else {
                        // Decoded with the platform default charset.
                        body = new String(bytes);
                    }

                    if (provider != null) {
                        provider.parseDomainResponse(body);
                    }
                } finally {
                    StreamUtils.closeQuietly(inputStream);
                }
            }
        } catch (Throwable ignored) {
        } finally {
            // The connection is disconnected on every path once it has been opened.
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }

    public DeviceIdProvider(int providerType) {
        this.providerType = providerType;
    }

    /**
     * Synchronized, so concurrent callers run domain requests one at a time.
     */
    public synchronized String getDomainUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // A blocking network request is made on every call with a non-empty path. If it fails, the
        // previously cached domain is still used, so the result equals buildUrl(cachedDomain,
        // path).
        resolveDomain();

        String domain = cachedDomain;

        return TextUtils.isEmpty(domain) ? "" : "https://" + domain + "/" + path;
    }

    public synchronized boolean isCjDomainEnabled() {
        // ConfigStore is read only once; later calls reuse the cached flag until cjDomainFlag is
        // reset to a negative value.
        if (cjDomainFlag < 0) {
            String value = ConfigStore.getString(AppContext.instance.context, "cj_domain", "0");
            RuntimeLog.info("MobclickRT", "--->>> cj_domain读取值：" + value);
            // Only "1", compared ignoring case, enables the flag; any other stored value, or the
            // default "0", disables it.
            if ("1".equalsIgnoreCase(value)) {
                cjDomainFlag = 1;
            } else {
                cjDomainFlag = 0;
            }
        }
        if (cjDomainFlag > 0) {
            return true;
        }
        return false;
    }

    @Override
    public String getOaid(Context context) {

        switch (this.providerType) {
            //荣耀
            case 1:
                if (context == null) {
                    return null;
                }

                try {
                    // A missing or non-"true" limit state parses as false, so the settings value
                    // is tried. If the limit state is "true", the code goes straight to the
                    // service.
                    if (!Boolean.parseBoolean(Settings.Secure.getString(context.getContentResolver(), "oaid_limit_state"))) {
                        String settingsOaid = Settings.Global.getString(context.getContentResolver(), "oaid");
                        if (!TextUtils.isEmpty(settingsOaid) && !settingsOaid.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
                            // A usable settings value is also stored in the static oaid so later
                            // calls can reuse it.
                            oaid = settingsOaid;
                            return settingsOaid;
                        }
                    }
                } catch (Throwable ignored) {
                }
                BinderServiceConnection honorConnection = new BinderServiceConnection(1);

                Intent intent = new Intent();
                intent.setAction("com.hihonor.id.HnOaIdService");
                intent.setPackage("com.hihonor.id");


                // When binding fails the branch returns null without calling the service.
                if (context.bindService(intent, honorConnection, Context.BIND_AUTO_CREATE)) {
                    try {
                        HonorOaidService service = HonorOaidServiceStub.asInterface(honorConnection.getBinder());
                        HonorOaidCallback callback = new HonorOaidCallback();
                        callback.attachInterface(callback, "com.hihonor.cloudservice.oaid.IOAIDCallBack");
                        // The callback is passed to the service, but the method does not wait for
                        // it: it returns whatever the static oaid field holds at that moment.
                        service.requestOaid(callback);
                        return oaid;
                    } catch (Exception ignored) {

                    } finally {
                        // Unbinding happens right after the request, on success as well as on
                        // failure.
                        context.unbindService(honorConnection);
                    }
                }
                return null;
            //华为
            case 2:
                BinderServiceConnection hmsConnection = new BinderServiceConnection(2);

                Intent hmsIntent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
                hmsIntent.setPackage("com.huawei.hwid");


                // Unlike cases 1, 3, 4 and 6, there is no context null check before this call.
                if (context.bindService(hmsIntent, hmsConnection, Context.BIND_AUTO_CREATE)) {
                    try {
                        IBinder binder = hmsConnection.getBinder();

                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();

                        try {
                            // The request is built by hand: an interface token followed by the
                            // first transaction code, with no arguments.
                            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                            // readException rethrows an exception reported by the remote side, and
                            // the outer catch turns it into null.
                            reply.readException();
                            return reply.readString();
                        } finally {
                            // Both parcels are recycled in the inner finally, before the service
                            // is unbound in the outer finally.
                            reply.recycle();
                            data.recycle();
                        }
                    } catch (Exception ignored) {
                        return null;
                    } finally {
                        context.unbindService(hmsConnection);
                    }
                }
                return null;

            //魅族
            case 3:
                if (context == null) {
                    return null;
                }

                Context application;
                try {
                    // The reflected currentApplication method is looked up once and cached in the
                    // shared RuntimeLog.currentApplicationMethod field.
                    if (RuntimeLog.currentApplicationMethod == null) {
                        RuntimeLog.currentApplicationMethod = Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication");
                        RuntimeLog.currentApplicationMethod.setAccessible(true);
                    }
                    application = (Context) RuntimeLog.currentApplicationMethod.invoke(null);
                } catch (Exception e) {
                    Log.e("OpenIdHelper", "ActivityThread:currentApplication --> " + e.toString());
                    application = null;
                }
                // If the application cannot be obtained, or the helper reports no support, the
                // branch returns null before any query.
                if (application == null || !MeizuOpenIdHelper.getInstance().isSupported(application, false)) {
                    return null;
                }

                MeizuOpenIdHelper helper = MeizuOpenIdHelper.getInstance();
                Context applicationContext = context.getApplicationContext();
                MeizuOpenId openId = helper.openId;
                // 缓存未过期时直接返回
                if (openId.expireTime > System.currentTimeMillis()) {
                    return openId.value;
                }
                if (!helper.isSupported(applicationContext, true)) {
                    return null;
                }

                Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
                String meizuOaid = null;
                Cursor cursor = null;
                try {
                    cursor = applicationContext.getContentResolver()
                            .query(uri, null, null, new String[]{openId.queryArg}, null);
                    if (cursor != null) {
                        MeizuOpenIdResult result = MeizuOpenIdHelper.parseResult(cursor);
                        meizuOaid = result.value;
                        // The parsed value and expiry overwrite the cache even when the result
                        // code is not 1000.
                        openId.value = meizuOaid;
                        openId.expireTime = result.expireTime;
                        // Any code other than 1000 makes the helper refresh its support state
                        // before this call returns.
                        if (result.code != 1000) {
                            helper.updateSupport(applicationContext);
                            if (!helper.isSupported(applicationContext, false)) {
                                helper.isSupported(applicationContext, true);
                            }
                        }
                    } else if (helper.isSupported(applicationContext, false)) {
                        helper.isSupported(applicationContext, true);
                    }
                } catch (Exception ignored) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The result is null when the cursor is null or the query throws.
                return meizuOaid;

            //努比亚
            case 4:
                String nubiaOaid = null;
                if (context == null) {
                    return null;
                }

                ContentResolver contentResolver = context.getContentResolver();
                Cursor nubiaCursor = contentResolver.query(Uri.parse("content://cn.nubia.provider.deviceid.dataid/oaid"), null, null, null, null);

                if (nubiaCursor != null) {
                    // Only the first row is read, and the result stays null when the cursor is
                    // empty.
                    if (nubiaCursor.moveToNext()) {
                        int columnIndex = nubiaCursor.getColumnIndex("device_ids_grndid");
                        nubiaOaid = nubiaCursor.getString(columnIndex);
                    }
                    nubiaCursor.close();
                }
                return nubiaOaid;
            case 5:
                BinderServiceConnection samsungConnection = new BinderServiceConnection(3);
                Intent samsungIntent = new Intent();
                // The service is addressed by explicit package and class name rather than by
                // action.
                samsungIntent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");

                if (context.bindService(samsungIntent, samsungConnection, Context.BIND_AUTO_CREATE)) {
                    try {
                        SamsungDeviceIdServiceProxy samsungService =
                                SamsungDeviceIdServiceStub.asInterface(samsungConnection.getBinder());
                        return samsungService.getOaid();
                    } catch (Exception ignored) {

                    } finally {
                        // The service is unbound in finally, so its connection is released before
                        // the value reaches the caller.
                        context.unbindService(samsungConnection);
                    }
                }
                return null;
            //vivo
            case 6:
                if (context == null) {
                    return null;
                }

                if (VivoIdClient.getInstance(context) != null) {
                    if (VivoIdClient.isSupported()) {
                        if (VivoIdClient.getInstance(context) == null) {
                            return null;
                        }
                        String cached = VivoIdClient.oaid;
                        // A cached value is returned at once after being passed to updateId.
                        if (cached != null) {
                            VivoIdClient.updateId(0, cached);
                            return VivoIdClient.oaid;
                        }
                        Object lock = VivoIdClient.lock;
                        // queryId is issued while holding the lock. wait releases the lock for up
                        // to 2000 ms, so the answer can be delivered by a notify on the same lock.
                        synchronized (lock) {
                            VivoIdClient.queryId(0);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            try {
                                lock.wait(2000);
                            } catch (InterruptedException ignored) {
                                Log.e("VMS_SDK_Client", "queryId: lock error");
                            }
                            // Uptime is compared after waking. An elapsed 2000 ms or more is only
                            // logged, and the code then continues with whatever oaid holds.
                            if (SystemClock.uptimeMillis() - uptimeMillis >= 2000) {
                                Log.d("VMS_SDK_Client", "query timeout");
                            }
                        }
                        // Double-checked locking on the class ensures the content observer is
                        // created and registered only once across calls and threads.
                        if (VivoIdClient.observer == null) {
                            synchronized (VivoIdClient.class) {
                                if (VivoIdClient.observer == null) {
                                    VivoIdObserver idObserver = new VivoIdObserver(null);
                                    idObserver.client = VivoIdClient.instance;
                                    idObserver.type = 0;
                                    VivoIdClient.observer = idObserver;
                                    VivoIdClient.context.getContentResolver().registerContentObserver(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), true, VivoIdClient.observer);
                                }
                            }
                        }
                        // The value returned may still be null if the query did not finish within
                        // the wait.
                        VivoIdClient.updateId(0, VivoIdClient.oaid);
                        return VivoIdClient.oaid;
                    }
                }

                return null;

            default:
                if (context == null) {
                    return null;
                }

                // Both the reflected class and the provider object must have been set up;
                // otherwise the branch returns null without calling anything.
                if (XiaomiIdProvider.providerClass == null || XiaomiIdProvider.provider == null) {
                    return null;
                }

                Method method = XiaomiIdProvider.getOaidMethod;
                Object provider = XiaomiIdProvider.provider;
                if (provider == null || method == null) {
                    return null;
                } else {
                    try {

                        // The cast below sits inside the try, so a non-String result is caught and
                        // logged like any other invocation failure, and null is returned.
                        Object xiaomiOaid = method.invoke(provider, context);
                        if (xiaomiOaid != null) {
                            return (String) xiaomiOaid;
                        }
                    } catch (Exception e) {
                        Log.e("IdentifierManager", "invoke exception!", e);
                    }
                    return null;
                }
        }
    }
}
