// Stands in for a Play services location internal (package com.google.android.gms.internal.d),
// which the app's x.java builds from a parcel: a plain holder of the six fields x reads.
package com.google.android.gms.internal.d;

import android.app.PendingIntent;
import android.os.IBinder;

public final class w {
    private final int operation;
    private final u request;
    private final IBinder listener;
    private final PendingIntent pendingIntent;
    private final IBinder callback;
    private final IBinder fusedCallback;

    public w(int operation, u request, IBinder listener, PendingIntent pendingIntent, IBinder callback, IBinder fusedCallback) {
        this.operation = operation;
        this.request = request;
        this.listener = listener;
        this.pendingIntent = pendingIntent;
        this.callback = callback;
        this.fusedCallback = fusedCallback;
    }
}
