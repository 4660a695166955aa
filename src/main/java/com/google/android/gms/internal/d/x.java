/*
 * Rebuilds a w object from a safe-parcel Parcel. It reads the object header to find where the
 * object ends, then reads tagged fields one at a time, switching on each field id. Values are held
 * in locals until the loop finishes and are then passed to the w constructor, so fields may arrive
 * in any order.
 */
package com.google.android.gms.internal.d;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class x implements android.os.Parcelable.Creator {

    public final Object[] newArray(int size) {
        return new w[size];
    }

    public final Object createFromParcel(Parcel parcel) {
        IBinder fusedCallback = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // If field 1 is absent, the operation defaults to 1; every other field stays null.
        int operation = 1;
        u request = null;
        IBinder callback = null;
        PendingIntent pendingIntent = null;
        IBinder listener = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    operation = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    request = SafeParcelReader.createParcelable(parcel, header, u.CREATOR);
                    break;
                case 3:
                    listener = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 4:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    callback = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 6:
                    fusedCallback = SafeParcelReader.readIBinder(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped by their header length, so a parcel with extra
                    // fields still parses.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if reading did not stop exactly at the end offset found in the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new w(operation, request, listener, pendingIntent, callback, fusedCallback);
    }
}
