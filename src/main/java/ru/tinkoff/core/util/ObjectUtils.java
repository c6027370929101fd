package ru.tinkoff.core.util;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Starts an equality check of lhs and rhs: equal if they are the same object, or of the same
     * class with every appended pair equal.
     */
    public static EqualsBuilder checkForEquals(Object lhs, Object rhs) {
        return new EqualsBuilder(lhs == rhs, lhs != null && rhs != null && lhs.getClass() == rhs.getClass());
    }

    public static HashCodeBuilder buildHashCode() {
        return new HashCodeBuilder();
    }

    public static final class EqualsBuilder {
        private final boolean same;
        private boolean equals;

        private EqualsBuilder(boolean same, boolean equals) {
            this.same = same;
            this.equals = equals;
        }

        public EqualsBuilder append(Object lhs, Object rhs) {
            equals = equals && (lhs == null ? rhs == null : lhs.equals(rhs));
            return this;
        }

        public boolean isEquals() {
            return same || equals;
        }
    }

    public static final class HashCodeBuilder {
        private int hash = 17;

        public HashCodeBuilder append(Object value) {
            hash = hash * 31 + (value == null ? 0 : value.hashCode());
            return this;
        }

        public int toHashCode() {
            return hash;
        }
    }
}
