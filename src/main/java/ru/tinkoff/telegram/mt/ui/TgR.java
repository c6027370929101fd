/*
 * Holds fixed ARGB colour ints that UI code passes to styling helpers in place of colour
 * resources.
 */
package ru.tinkoff.telegram.mt.ui;

public class TgR {

    public static class color {
        public static int mt_blue = 0xFF527DA3;
        public static int blue_color = 0xFF3E90CF;
        public static int mt_bright_blue = 0xFF034EA1;
        public static int mt_grey_color = 0xFFC7C7C7;
    }


}
