/*
 * A parcelable field factory that adds the API full-name, BIK and composite-group classes to the
 * base registry and returns the API composite group whenever the base asks for a composing group.
 */
package ru.tinkoff.core.smartfields.api;

import android.os.Parcel;
import android.os.Parcelable;

import ru.tinkoff.core.smartfields.SmartFieldFactory;
import ru.tinkoff.core.smartfields.api.fields.ApiCompositeSmartFieldGroup;
import ru.tinkoff.core.smartfields.api.fields.ApiFullNameSmartField;
import ru.tinkoff.core.smartfields.api.fields.BikSmartField;
import ru.tinkoff.core.smartfields.fields.CompositeSmartFieldGroup;

public class ApiSmartFieldFactory extends SmartFieldFactory {
    /**
     * Restoring from a parcel goes through the protected constructor, which only delegates to the
     * base; the three registrations in the no-argument constructor are not run on that path.
     */
    public static final Parcelable.Creator<ApiSmartFieldFactory> CREATOR = new Parcelable.Creator<ApiSmartFieldFactory>() {
        @Override
        public ApiSmartFieldFactory createFromParcel(Parcel source) {
            return new ApiSmartFieldFactory(source);
        }

        @Override
        public ApiSmartFieldFactory[] newArray(int size) {
            return new ApiSmartFieldFactory[size];
        }
    };

    public ApiSmartFieldFactory() {
        registerSmartFieldClass(ApiFullNameSmartField.class);
        registerSmartFieldClass(BikSmartField.class);
        registerSmartFieldClass(ApiCompositeSmartFieldGroup.class);
    }

    @Override
    protected CompositeSmartFieldGroup createComposingGroup() {
        // Groups produced for composition, such as composeFields results, are
        // ApiCompositeSmartFieldGroup instances.
        return new ApiCompositeSmartFieldGroup();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so the flags are 0.
        return 0;
    }

    protected ApiSmartFieldFactory(Parcel in) {
        super(in);
    }
}
