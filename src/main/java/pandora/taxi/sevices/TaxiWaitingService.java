package pandora.taxi.sevices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import pelvedor.taxi.async.GetTaxiStatusForServiceTask;

public class TaxiWaitingService extends Service {
    Context context;
    private Handler handler;
    Thread thread ;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        thread.interrupt();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Both extras must hold decimal integer strings, or parseInt throws and the start fails.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();

        final int taxi_id = Integer.parseInt(extras.getString("taxi_id"));
        final int order_id = Integer.parseInt(extras.getString("order_id"));
        Log.e("JOHN", "Service started");
        // A new start replaces the polling of the one before.
        if (thread != null) {
            thread.interrupt();
            handler.removeCallbacksAndMessages(null);
        }
        // Created on the main thread, where onStartCommand runs, so each posted poll starts its
        // task from that thread.
        handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new GetTaxiStatusForServiceTask(getApplicationContext(), taxi_id, order_id, TaxiWaitingService.this).execute();
            }
        };
        // Polls the taxi status every 5 seconds until the service is destroyed
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Ends only when interrupt() hits the sleep, as onDestroy and a new start do.
                    // The catch then lets run() return.
                    while (true) {
                        handler.post(runnable);
                        Thread.sleep(5000);

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();

        // If the process is killed, the service is not restarted, so polling stops until it is
        // started again.
        return START_NOT_STICKY;
    }

}
