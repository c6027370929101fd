package ru.tinkoff.telegram.mt.ui;

// класс, где можно хранить различные константы приложения
public class Constants
{
    /**
     * This is a String, not a number, so compare it with equals.
     */
    public static final String ENTER_DATA = "1111";
}
