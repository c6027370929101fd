package ru.tinkoff.core.model.config;

import android.text.TextUtils;

import java.io.Serializable;

import ru.tinkoff.core.util.ObjectUtils;

/**
 * Параметры совместимости.
 */
public class Compatibility implements Serializable {

    /**
     * Минимально поддерживаемая версия приложения.
     */
    private String leastCompatibleVersion;

    /**
     * Новая версия приложения.
     */
    private String newVersion;

    /**
     * Дата выхода новой версии.
     */
    private String newVersionDate;

    /**
     * Release notes для новой версии приложения.
     */
    private String releaseNotes;

    public String getNewVersionDate() {
        return newVersionDate;
    }

    public String getLeastCompatibleVersion() {
        return leastCompatibleVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    /**
     * Versions are compared as exact text, so "1.0" and "1.0.0" are unequal, and an absent field
     * equals only another absent one. Release notes do not take part in equality.
     */
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof Compatibility)) {
            result = false;
        } else {
            Compatibility that = (Compatibility) o;
            // Only date, least compatible version and new version are compared.
            if (TextUtils.equals(getNewVersionDate(), that.getNewVersionDate())
                    && TextUtils.equals(getLeastCompatibleVersion(), that.getLeastCompatibleVersion())
                    && TextUtils.equals(getNewVersion(), that.getNewVersion())) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.buildHashCode().append(getNewVersionDate()).append(getLeastCompatibleVersion())
                .append(getNewVersion()).toHashCode();
    }

}
