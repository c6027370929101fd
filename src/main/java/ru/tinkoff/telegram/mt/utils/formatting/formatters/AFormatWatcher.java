package ru.tinkoff.telegram.mt.utils.formatting.formatters;

import android.text.TextWatcher;

/**
 * A watcher that formats text while it is typed; FormattedTextChangeListener reports its results.
 */
public abstract class AFormatWatcher implements TextWatcher {
}
