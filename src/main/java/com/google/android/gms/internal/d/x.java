package com.google.android.gms.internal.d;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Builds w instances from parcels written in the SafeParcel field-id layout.
 */
public final class x implements android.os.Parcelable.Creator {

    public final Object[] newArray(int i) {
        return new w[i];
    }

    public final Object createFromParcel(Parcel parcel) {
        IBinder iBinder = null;
        // Reading stops at the returned end offset; fields beyond it belong to the enclosing
        // parcel.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Field 1 defaults to 1 when absent; every other field defaults to null.
        int i = 1;
        u resultInfo = null;
        IBinder iBinder2 = null;
        PendingIntent pendingIntent = null;
        IBinder iBinder3 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    resultInfo = SafeParcelReader.createParcelable(parcel, header, u.CREATOR);
                    break;
                case 3:
                    iBinder3 = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 4:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    iBinder2 = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 6:
                    iBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped, so parcels with extra fields still read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading ran past the declared end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field ids 1 to 6 in order.
        return new w(i, resultInfo, iBinder3, pendingIntent, iBinder2, iBinder);
    }
}
