/*
 * Stores the name of an activity class and its extras as a Parcelable, so a pending target can be
 * carried inside an Intent and opened later with startTargetActivity. Parcel writes and reads must
 * stay in the same order: class name first, then the bundle.
 */
package com.quanelin.android.health.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class LoginCarrier implements Parcelable {

    public String activityClassName;
    public Bundle extras;

    public LoginCarrier(String activityClassName, Bundle extras) {
        this.activityClassName = activityClassName;
        this.extras = extras;
    }

    public void startTargetActivity(Context ctx) {
        Intent intent = new Intent();
        intent.setClassName(ctx, activityClassName);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // NEW_TASK lets a non-Activity context start the activity; CLEAR_TOP finishes any
        // activities above an existing instance of the target in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // The field order here must match the Parcel constructor below, or reading will mix up the
        // values.
        out.writeString(this.activityClassName);
        out.writeParcelable(this.extras, flag);
    }

    public static final Parcelable.Creator<LoginCarrier> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public LoginCarrier fromParcel(Parcel in) {
            return new LoginCarrier(in);
        }

        public LoginCarrier[] createArray(int size) {
            return new LoginCarrier[size];
        }

    };

    public LoginCarrier(Parcel dest) {
        this.activityClassName = dest.readString();
        // Bundle's class loader is passed so the Parcelable can be rebuilt from the parcel.
        this.extras = dest.readParcelable(Bundle.class.getClassLoader());
    }


}
