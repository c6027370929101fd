/*
 * Constants naming two custom Android permissions, nested under permission as Android's generated
 * Manifest class does.
 */
package ru.tinkoff.telegram.mt;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "ru.tinkoff.telegram.mt.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE = "org.telegram.messenger.mt.permission.MAPS_RECEIVE";
    }
}
