package ru.tinkoff.core.smartfields;

import android.os.Parcel;

/**
 * Интерфейс/утилиты, определяющие поведение для IParcelable сущностей
 */
@SuppressWarnings("UnusedDeclaration")
public interface IParcelable {

    /**
     * Записать объект в parcel
     *
     * @param dest parcel
     */
    void writeToParcel(Parcel dest);

    /**
     * Заполнить сущность данными из parcel'а
     *
     * @param in parcel
     */
    void fillByParcel(Parcel in);

    class Utils {

        /**
         * One marker byte precedes every nullable object; the payload follows only after NOT_NULL.
         */
        private static final byte NULL = -1;
        private static final byte NOT_NULL = 1;

        /**
         * Запись объекта в parcel с обработкой null
         *
         * @param parcelable объект, подлежащий записи
         * @param dest       parcel
         */
        public static void writeToParcel(IParcelable parcelable, Parcel dest) {
            if (parcelable == null) {
                dest.writeByte(NULL);
            } else {
                dest.writeByte(NOT_NULL);
                parcelable.writeToParcel(dest);
            }
        }

        /**
         * Проверка: записан ли объект не null
         *
         * @param in parcel
         */
        public static boolean checkNotNull(Parcel in) {
            // Consumes the marker byte, so it must be read at the same point where writeToParcel
            // wrote it. Any byte other than 1 counts as null.
            return in.readByte() == NOT_NULL;
        }
    }
}
