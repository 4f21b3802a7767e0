/*
 * install must run before any route is used. It makes Robolectric call onServiceConnected during
 * bindService with in-process binders, registers the one IdProvider class under three authorities,
 * and sets the support property to "1". Every binder and provider reads the static id at call
 * time, so changing id alone changes their answers. changeId also fires observers on the OAID URI.
 * HonorService transacts the callback one-way before writing its own reply.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Stand-in for a phone's vendor ID parts, installed into the Robolectric application: the Honor
 * ID service and settings, the Huawei OpenIDS service, the Samsung device-ID service, the Meizu,
 * Nubia and vivo ID providers, and (through com.android.id.impl.IdProviderImpl) Xiaomi's framework
 * class. Each answers with the ID that install or changeId gave it; with a null ID the providers
 * return no row.
 */
public final class StandInDevice {

    private static final Uri VIVO_OAID = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");

    public static volatile String id;
    /** Whether the Meizu provider says it supports open IDs. */
    public static volatile boolean meizuSupported = true;

    private static Application application;

    public static void install(Application app, String oaid) {
        application = app;
        id = oaid;
        meizuSupported = true;
        Settings.Global.putString(app.getContentResolver(), "oaid", oaid);
        ShadowSystemProperties.override("persist.sys.identifierid.supported", "1");

        ShadowApplication shadow = shadowOf(app);
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
        bind(shadow, new Intent("com.hihonor.id.HnOaIdService").setPackage("com.hihonor.id"), new HonorService());
        bind(shadow, new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"),
                new IdService("com.uodis.opendevice.aidl.OpenDeviceIdentifierService"));
        bind(shadow, new Intent().setClassName("com.samsung.android.deviceidservice",
                        "com.samsung.android.deviceidservice.DeviceIdService"),
                new IdService("com.samsung.android.deviceidservice.IDeviceIdService"));

        Robolectric.setupContentProvider(IdProvider.class, "com.meizu.flyme.openidsdk");
        Robolectric.setupContentProvider(IdProvider.class, "cn.nubia.provider.deviceid.dataid");
        Robolectric.setupContentProvider(IdProvider.class, "com.vivo.vms.IdProvider");
    }

    /** Gives the device a new ID and tells the vivo provider's observers. */
    public static void changeId(String oaid) {
        id = oaid;
        application.getContentResolver().notifyChange(VIVO_OAID, null);
    }

    private static void bind(ShadowApplication shadow, Intent intent, IBinder service) {
        shadow.setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("device", service.getClass().getName()), service);
    }

    /** The Huawei and Samsung services: a call answers the ID. */
    static final class IdService extends Binder {
        private final String token;

        IdService(String token) {
            this.token = token;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(token);
            reply.writeNoException();
            reply.writeString(id);
            return true;
        }
    }

    /** The Honor ID service: answers a call through the callback binder that it is handed. */
    static final class HonorService extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDService");
            IBinder callback = data.readStrongBinder();
            Bundle result = new Bundle();
            result.putString("oa_id_flag", id);
            Parcel answer = Parcel.obtain();
            try {
                answer.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDCallBack");
                answer.writeInt(0);
                answer.writeBundle(result);
                callback.transact(FIRST_CALL_TRANSACTION, answer, null, FLAG_ONEWAY);
            } finally {
                answer.recycle();
            }
            reply.writeNoException();
            return true;
        }
    }

    /** The Meizu, Nubia and vivo providers, told apart by authority. */
    public static final class IdProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String authority = uri.getAuthority();
            if ("com.meizu.flyme.openidsdk".equals(authority)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"value", "code", "expired"});
                if ("supported".equals(selectionArgs[0])) {
                    cursor.addRow(new Object[]{meizuSupported ? "0" : "1", 1000, 0L});
                } else if (id != null) {
                    cursor.addRow(new Object[]{id, 1000, System.currentTimeMillis() + 60_000L});
                }
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    "cn.nubia.provider.deviceid.dataid".equals(authority) ? "device_ids_grndid" : "value"});
            if (id != null) {
                cursor.addRow(new Object[]{id});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
