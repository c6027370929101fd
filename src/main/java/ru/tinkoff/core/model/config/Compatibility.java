package ru.tinkoff.core.model.config;

import java.io.Serializable;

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
     * Versions are compared as exact text, so "1.0" and "1.0.0" are unequal. Release notes do not
     * take part in equality.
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
            if (getNewVersionDate().equals(that.getNewVersionDate())
                    && getLeastCompatibleVersion().equals(that.getLeastCompatibleVersion())
                    && getNewVersion().equals(that.getNewVersion())) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

}
