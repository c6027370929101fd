/*
 * Creates smart field instances from a class name. Names of the built-in field classes map to a
 * FieldType, and createSmartFieldByType constructs them directly. Any other class must first be
 * registered and is then built by reflection. createSmartField checks the built-in map first, so a
 * registered class whose canonical name matches a built-in one is never used. composeFields wraps
 * a list of fields in a CompositeSmartFieldGroup. Both maps are written to a Parcel as
 * Serializable and read back in the same order.
 */
package ru.tinkoff.core.smartfields;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.List;

import ru.tinkoff.core.smartfields.fields.BooleanSmartField;
import ru.tinkoff.core.smartfields.fields.CardNumberField;
import ru.tinkoff.core.smartfields.fields.CompositeSmartFieldGroup;
import ru.tinkoff.core.smartfields.fields.DateSmartField;
import ru.tinkoff.core.smartfields.fields.FullNameSmartField;
import ru.tinkoff.core.smartfields.fields.PhoneNumberField;
import ru.tinkoff.core.smartfields.fields.SimpleListSmartField;
import ru.tinkoff.core.smartfields.fields.StringSmartField;

public class SmartFieldFactory implements ISmartFieldFactory, Parcelable {

    /**
     * Contains classes of additional SmartFields, keyed by canonical class name
     */
    private final HashMap<String, Class<? extends SmartField<?>>> registeredClasses;
    /**
     * Maps the canonical names of the hardcoded field classes to the FieldType that
     * createSmartFieldByType switches on.
     */
    private final HashMap<String, SmartFieldAttrs.FieldType> builtInTypes;

    public SmartFieldFactory() {
        registeredClasses = new HashMap<>();
        builtInTypes = new HashMap<>();

        //по умолчанию используем хардкоженые филды
        builtInTypes.put(StringSmartField.class.getCanonicalName(), SmartFieldAttrs.FieldType.TEXT);
        builtInTypes.put(DateSmartField.class.getCanonicalName(), SmartFieldAttrs.FieldType.DATE);
        builtInTypes.put(SimpleListSmartField.class.getCanonicalName(), SmartFieldAttrs.FieldType.SIMPLE_LIST);
        builtInTypes.put(FullNameSmartField.class.getCanonicalName(), SmartFieldAttrs.FieldType.FULL_NAME);
        builtInTypes.put(PhoneNumberField.class.getCanonicalName(), SmartFieldAttrs.FieldType.PHONE_NUMBER);
        builtInTypes.put(BooleanSmartField.class.getCanonicalName(), SmartFieldAttrs.FieldType.BOOLEAN);
        builtInTypes.put(CardNumberField.class.getCanonicalName(), SmartFieldAttrs.FieldType.CARD_NUMBER);

        // CompositeSmartFieldGroup is registered rather than put in builtInTypes, so it is created
        // by reflection through its no-arg constructor.
        registerSmartFieldClass(CompositeSmartFieldGroup.class);
    }

    @Override
    public SmartField createSmartField(String className) {

        //сначала ищем среди стандартных
        SmartFieldAttrs.FieldType type = builtInTypes.get(className);
        // Keys are canonical names, so className must equal Class.getCanonicalName() of the wanted
        // class. A name found in neither map ends in IllegalArgumentException.
        if (type == null) {
            //если не нашли, тогда создаем из пользовательских
            return createSmartFieldByClassName(className);
        } else {
            return createSmartFieldByType(type);
        }
    }

    @Override
    public void registerSmartFieldClass(Class<? extends SmartField<?>> theClass) {

        // Registering another class with the same canonical name replaces the earlier entry.
        registeredClasses.put(theClass.getCanonicalName(), theClass);
    }

    @NonNull
    private SmartField<?> createSmartFieldByClassName(String className) {

        Class<? extends SmartField<?>> theClass = registeredClasses.get(className);

        if (theClass == null) {
            throw new IllegalArgumentException("Unknown field type " + className);
        }

        // Class.newInstance fails for abstract classes or a missing or inaccessible no-arg
        // constructor. Such failures are printed and then reach the RuntimeException below, so
        // this method never returns null.
        try {
            return theClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        throw new RuntimeException("OloloException");
    }

    @NonNull
    public SmartField<?> createSmartFieldByType(SmartFieldAttrs.FieldType type) {

        // Switching on a null type throws NullPointerException. The default branch is reached only
        // by a FieldType constant that has no case here.
        switch (type) {
            case TEXT:
                return new StringSmartField();
            case DATE:
                return new DateSmartField();
            case SIMPLE_LIST:
                return new SimpleListSmartField();
            case FULL_NAME:
                return new FullNameSmartField();
            case PHONE_NUMBER:
                return new PhoneNumberField();
            case BOOLEAN:
                return new BooleanSmartField();
            case CARD_NUMBER:
                return new CardNumberField();
            default:
                throw new IllegalArgumentException("Unknown field type " + type);
        }
    }

    public CompositeSmartFieldGroup composeFields(List<SmartField<?>> fields) {

        if (fields == null)
            throw new IllegalArgumentException("fields = null");

        // The group comes from the overridable factory method, so subclasses can supply their own
        // group type.
        CompositeSmartFieldGroup smartFieldGroup = createComposingGroup();

        // Fields are added in list order; an empty list yields an empty group.
        for (SmartField<?> field : fields) {
            smartFieldGroup.addField(field);
        }

        return smartFieldGroup;
    }

    protected CompositeSmartFieldGroup createComposingGroup() {
        return new CompositeSmartFieldGroup();
    }

    @Override
    public String toString() {
        return "SmartFieldFactory{" +
                "registeredClasses=" + registeredClasses +
                ", builtInTypes=" + builtInTypes +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor: registeredClasses first,
        // then builtInTypes.
        dest.writeSerializable(this.registeredClasses);
        dest.writeSerializable(builtInTypes);
    }

    //// Parcelable

    protected SmartFieldFactory(Parcel in) {
        // The casts are unchecked, so the generic key and value types of the deserialized maps are
        // not verified here.
        this.registeredClasses = (HashMap<String, Class<? extends SmartField<?>>>) in.readSerializable();
        this.builtInTypes = (HashMap<String, SmartFieldAttrs.FieldType>) in.readSerializable();
    }

    /**
     * Android looks up this static field to recreate the factory; createFromParcel delegates to
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<SmartFieldFactory> CREATOR = new Parcelable.Creator<SmartFieldFactory>() {
        @Override
        public SmartFieldFactory createFromParcel(Parcel source) {
            return new SmartFieldFactory(source);
        }

        @Override
        public SmartFieldFactory[] newArray(int size) {
            return new SmartFieldFactory[size];
        }
    };
}
