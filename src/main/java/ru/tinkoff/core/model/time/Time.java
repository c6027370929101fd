package ru.tinkoff.core.model.time;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/** Момент/отрезок времени на шкале времени и связанные с этим операции.
 *
 *  Момент времени - абсолютное значение, заданное количеством миллисекунд, счет идет от "нулевого"
 *  момента времени (преобразование количества миллисекунд во времена и даты основывается на данных
 *  JVM). Операция сравнения времени корректно реализована.
 *
 *  Time является иммутабельным объектом. Все производные объекты создаются от базового, сам базовый
 *  не меняется.
 *  */
public class Time implements Comparable<Time>, Serializable {
    /** Количество миллисекунуд */
    private final long milliseconds;


    /** Теоретически - абсолютный момент на шкале времени.
     *
     * Кокретно - значение, сонаправленное со шкалой времени и кратное одной миллисекунде.
     * Абсолютная величина значения не имеет значения.
     *
     * @param milliseconds Количество миллисекунд на шкале времени. */
    public Time(long milliseconds) {
        this.milliseconds = milliseconds;
    }

    /** @param date абсолютная дата (точка на "шкале времени"), от которой будет вестись построение
     *              экземпляра Time. */
    public Time(Date date) {
        // date must not be null; only its millisecond value is kept, so later changes to date do
        // not affect this Time.
        this.milliseconds = date.getTime();
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a subclass instance never equals a plain Time holding
        // the same milliseconds.
        return this == o || o != null && getClass() == o.getClass()
                && milliseconds == ((Time) o).milliseconds;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits the same way as Long.hashCode, which keeps it consistent
        // with equals.
        return (int) (milliseconds ^ (milliseconds >>> 32));
    }

    @Override
    public String toString() {
        return String.valueOf(toDate());
    }

    @Override
    public int compareTo(Time another) {
        // Explicit comparisons rather than subtraction, so far-apart values cannot overflow the
        // int result.
        return getMilliseconds() < another.getMilliseconds()
                ? -1
                : getMilliseconds() > another.getMilliseconds() ? 1 : 0;
    }

    
    /** Предоставляет продолжительность времени, заданную при создании экземпляра Time, в
     *  милисекундах.
     *
     * @return Продолжительность времени. */
    public long getMilliseconds() { return milliseconds; }

    public boolean earlier(long milliseconds) {
        return this.milliseconds < milliseconds;
    }

    public boolean later(long milliseconds) {
        return this.milliseconds > milliseconds;
    }

    public boolean earlier(Time time) {
        return earlier(time.getMilliseconds());
    }

    public boolean later(Time time) {
        return later(time.getMilliseconds());
    }

    /**
     * Same as later(Time): strictly after, so equal times give false.
     */
    public boolean after(Time time) {
        return later(time);
    }

    /** Создает новый объект, отражающий время на milliseconds обратное текущему.
     *
     * @param milliseconds Сколько миллисекунд возвращаемся в прошлое.
     * @return Новое объект. */
    public Time backTo(long milliseconds) {
        // Plain long arithmetic: a negative argument moves forward in time.
        return new Time(this.milliseconds - milliseconds);
    }

    /** Создает новый объект, отражающий время на milliseconds прогнозируемое от текущего.
     *
     * @param milliseconds На какое примерное количество милисекунд получить время в будущем.
     * @return Новое объект. */
    public Time forwardFor(long milliseconds) {
        return new Time(this.milliseconds + milliseconds);
    }

    /**
     * Declared as Date, but the returned object is a java.sql.Timestamp.
     */
    public Date toTimestamp() {
        return new Timestamp(milliseconds);
    }

    public Date toDate() {
        return new Date(milliseconds);
    }

    /** Создает копию величины времени из текущего экземпляра.
     *
     * @return Новый экземпляр Time. */
    public Time copy() {
        return new Time(milliseconds);
    }
}
