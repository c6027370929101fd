package ru.tinkoff.telegram.mt.utils.formatting;

import ru.tinkoff.telegram.mt.utils.formatting.formatters.AFormatWatcher;

/**
 * Слушатель изменения отформатированного текста
 *
 */
public interface FormattedTextChangeListener {
    /**
     * Текст был отформатирован
     * @param watcher отределитель
     * @param formattedText отформатированный текст
     */
    void onTextFormatted( AFormatWatcher watcher, String formattedText );
}
