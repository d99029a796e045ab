/*
 * Connects a client object to OBDCarDoctorAppService: the constructor starts the service,
 * doBindService binds it, and once the connection arrives the adapter registers itself as the
 * service's callback and signals serviceReady. Request methods forward to the bound service with
 * this adapter's hashCode as caller id. Replies the service sends to callback are re-posted
 * through a Handler, so ServiceAdapterCallback runs on the thread that created the adapter. The
 * expected order is: construct, bind, wait for serviceReady, issue requests, then doUnbindService.
 */
package com.quavivio.obdcardoctor.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

public class ServiceAdapter implements OBDCarDoctorAppService.ServiceCallback {
    private final static String TAG = ServiceAdapter.class.getSimpleName();

    /**
     * Message codes for the handler: one for a forwarded service reply and one for the
     * service-ready signal.
     */
    private static final int MESSAGE_SERVICE_ADAPTER_CALLBACK = 0;
    private static final int MESSAGE_SERVICE_ADAPTER_SERVICE_READY = 1;

    private Context mContext;
    /**
     * True from onServiceConnected until doUnbindService; getBoundService and doUnbindService both
     * check it.
     */
    private boolean mIsReady;
    /**
     * Holds the result of bindService, so doUnbindService only unbinds a binding that was
     * accepted.
     */
    private boolean mIsBound;
    private OBDCarDoctorAppService mBoundService;
    private ServiceAdapterCallback mCallback;

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service. Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            mIsReady = true;
            // The cast only works when the binder is the service's LocalBinder, that is, when the
            // service runs in this process.
            mBoundService = ((OBDCarDoctorAppService.LocalBinder) service).getService();
            mBoundService.registerServiceCallBack(ServiceAdapter.this);

            // Readiness is posted to the handler rather than called directly, so serviceReady
            // reaches the callback through the same queue as replies.
            Message msg = mHandler.obtainMessage();
            msg.what = MESSAGE_SERVICE_ADAPTER_SERVICE_READY;
            mHandler.sendMessage(msg);
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            // Because it is running in our same process, we should never
            // see this happen.
            mBoundService.unregisterServiceCallBack(ServiceAdapter.this);
            mBoundService = null;
        }
    };

    /**
     * Created with no Looper argument, so it uses the Looper of the thread constructing the
     * adapter, which must have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SERVICE_ADAPTER_CALLBACK:
                    if (mCallback != null) {
                        mCallback.callback(msg.arg1, (Result) msg.obj);
                    }
                    break;
                case MESSAGE_SERVICE_ADAPTER_SERVICE_READY:
                    if (mCallback != null) {
                        mCallback.serviceReady();
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Only logs when not ready and still returns the field, which is null before the first
     * connection. The forwarding methods then throw, so call them only after serviceReady.
     */
    private OBDCarDoctorAppService getBoundService() {
        if (!mIsReady) {
            Log.e(TAG, "Service is not bound");
        }
        return mBoundService;
    }

    public boolean isServiceReady() {
        return mIsReady;
    }

    public ServiceAdapter(Context context, ServiceAdapterCallback callback) {
        mContext = context;
        mCallback = callback;

        // Starting the service as well as binding it keeps it running after the last binding is
        // dropped.
        Intent intent = new Intent(mContext, OBDCarDoctorAppService.class);
        context.startService(intent);
    }

    public void doBindService() {
        mIsBound = mContext.bindService(new Intent(mContext, OBDCarDoctorAppService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unregisters the callback before unbinding so the service stops reporting to this adapter.
     * Each step runs only if its flag is set, so repeated calls do nothing.
     */
    public void doUnbindService() {
        if (mIsReady) {
            mBoundService.unregisterServiceCallBack(this);
            mIsReady = false;
        }
        if (mIsBound) {
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
    }

    @Override
    public void callback(int messageId, Result result) {
        Message msg = mHandler.obtainMessage();
        msg.what = MESSAGE_SERVICE_ADAPTER_CALLBACK;
        msg.arg1 = messageId;
        msg.obj = result;
        mHandler.sendMessage(msg);
    }

    public int timeseedCGI() {
        // hashCode is sent as the caller id for every request from this adapter, and the service's
        // int result is returned unchanged.
        return getBoundService().timeseedCGI(hashCode());
    }

    public int login(String usertype, String ip, String username, String sign) {
        return getBoundService().login(hashCode(), usertype, ip, username, sign);
    }

    public int getCarStatus(String uid, String apptoken, String usrtoken) {
        return getBoundService().getCarStatus(hashCode(), uid, apptoken, usrtoken);
    }

    public int getComStatusDetail(String uid, String apptoken, String usrtoken, String comid){
        return getBoundService().getComStatusDetail(hashCode(), uid, apptoken, usrtoken, comid);
    }

    public int getCarHealth(String uid, String apptoken, String usrtoken) {
        return getBoundService().getCarHealth(hashCode(), uid, apptoken, usrtoken);
    }

    public int getCarMileage(String uid, String apptoken, String usrtoken) {
        return getBoundService().getCarMileage(hashCode(), uid, apptoken, usrtoken);
    }

    public int clearCarMileage(String uid, String apptoken, String usrtoken) {
        return getBoundService().clearCarMileage(hashCode(), uid, apptoken, usrtoken);
    }

    public int getFaultReason(String uid, String apptoken, String usrtoken, String type) {
        return getBoundService().getFaultReason(hashCode(), uid, apptoken, usrtoken, type);
    }

    /**
     * No caller id is sent, and nothing comes back through this method.
     */
    public void checkVersionUpdates() {
        getBoundService().checkVersionUpdates();
    }
    
    public void downloadNewVersion(String urlStr) {
        getBoundService().downloadNewVersion(urlStr);
    }
    
    public int addRevise(String uid, int mile, long date) {
        return getBoundService().addRevise(hashCode(), uid, mile, date);
    }

    public int setRemindParm(String uid, int maxmile, int maxday) {
        return getBoundService().setRemindParm(hashCode(), uid, maxmile, maxday);
    }

    public int addmaintainRecord(String uid, int mile, long date) {
        return getBoundService().addmaintainRecord(hashCode(), uid, mile, date);
    }



    /**
     * Implemented by the adapter's user; both methods are invoked from the handler, never directly
     * by the service.
     */
    public interface ServiceAdapterCallback {
        void callback(int messageId, Result result);

        void serviceReady();
    }
}
