/*
 * Unit tests for core utilities: card-number validation states, phone-number checks and
 * normalization, common-prefix search, and reading provider model classes from JSON with Gson. The
 * shared GSON instance, which ApiSmartFieldsTest also uses, skips every field marked @Exclude, so
 * the equality tests compare only fields that come from JSON.
 */
package ru.tinkoff.core.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import ru.tinkoff.core.gson.Exclude;
import ru.tinkoff.core.model.config.Compatibility;
import ru.tinkoff.core.model.provider.Field;
import ru.tinkoff.core.model.provider.ProviderFieldType;
import ru.tinkoff.core.model.provider.ProviderGroup;
import ru.tinkoff.core.model.provider.UsageCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.tinkoff.core.util.CardNumberValidationUtils.CardValidationState.INVALID;
import static ru.tinkoff.core.util.CardNumberValidationUtils.CardValidationState.TOO_LONG;
import static ru.tinkoff.core.util.CardNumberValidationUtils.CardValidationState.TOO_SHORT;
import static ru.tinkoff.core.util.CardNumberValidationUtils.CardValidationState.VALID;
import static ru.tinkoff.core.util.CardNumberValidationUtils.validateDirtyCardNumber;

public class CoreUtilsTest {

    /** Reads the provider model as its @Exclude marks ask: the local ids stay out of the JSON. */
    public static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // A field is skipped exactly when it carries @Exclude.
            return f.getAnnotation(Exclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No class is ever skipped as a whole.
            return false;
        }
    }).create();

    @Test
    public void cardNumberValidation() {
        // A null number counts as TOO_SHORT rather than throwing.
        assertEquals(TOO_SHORT, validateDirtyCardNumber(null));
        assertEquals(TOO_SHORT, validateDirtyCardNumber("4111 1111"));
        // Spaces are ignored, so the grouped sixteen digits validate like the bare number.
        assertEquals(VALID, validateDirtyCardNumber("4111 1111 1111 1111"));
        // This number differs from the valid one only in its last digit and comes out INVALID, so
        // a full-length number is checked and not just measured.
        assertEquals(INVALID, validateDirtyCardNumber("4111111111111112"));
        // Seventeen digits is TOO_LONG.
        assertEquals(TOO_LONG, validateDirtyCardNumber("41111111111111110"));
        // A twelve-digit number can already be VALID.
        assertEquals(VALID, validateDirtyCardNumber("67621234 5679"));
        // a Maestro number failing the checksum may still grow
        assertEquals(TOO_SHORT, validateDirtyCardNumber("6762123456789"));
    }

    @Test
    public void phoneNumberHelpers() {
        // isPhoneNumber accepts a partly typed "+7 (9161" but rejects letters, digit-less "+ ("
        // and null.
        assertTrue(PhoneNumberUtils.isPhoneNumber("+7 (9161"));
        assertFalse(PhoneNumberUtils.isPhoneNumber("Ivan 9"));
        assertFalse(PhoneNumberUtils.isPhoneNumber("+ ("));
        assertFalse(PhoneNumberUtils.isPhoneNumber(null));
        // The Russian check accepts both the +7 and the leading-8 forms and rejects a +1 number
        // and null.
        assertTrue(PhoneNumberUtils.isRussianPhoneNumber("+7 (916) 123-45-67"));
        assertTrue(PhoneNumberUtils.isRussianPhoneNumber("8 916 123 45 67"));
        assertFalse(PhoneNumberUtils.isRussianPhoneNumber("+1 212 555 0101"));
        assertFalse(PhoneNumberUtils.isRussianPhoneNumber(null));
        // A leading 8 becomes +7 and spaces, brackets and dashes are dropped, so " 8 (916)
        // 123-45-67" gives "+79161234567".
        assertEquals("+79161234567", PhoneNumberUtils.normalizePhoneNumber(" 8 (916) 123-45-67"));
        // Another country's code is kept as it is.
        assertEquals("+81312345678", PhoneNumberUtils.normalizePhoneNumber("+81 3 1234 5678"));
        // A short "916-1" loses only the dash and gets no country prefix.
        assertEquals("9161", PhoneNumberUtils.normalizePhoneNumber("916-1"));
        assertNull(PhoneNumberUtils.normalizePhoneNumber(null));
    }

    @Test
    public void commonPrefix() {
        // The prefix stops at the first differing character: both start with "+7", then '9' meets
        // ' '.
        assertEquals("+7", StringUtils.findCommonPrefix("+79161234567", "+7 (___) ___-__-__"));
        assertEquals("", StringUtils.findCommonPrefix("9161234567", "+7 (___)"));
        // A null argument gives an empty string, not null.
        assertEquals("", StringUtils.findCommonPrefix(null, "+7"));
    }

    @Test
    public void providerGroupEqualityIgnoresLocalId() {
        final String json = "{\"id\":\"g1\",\"name\":\"Мобильная связь\",\"icon\":\"m.png\",\"providersCount\":3}";
        final ProviderGroup a = GSON.fromJson(json, ProviderGroup.class);
        final ProviderGroup b = GSON.fromJson(json, ProviderGroup.class);
        // setId changes only the local id, which equals and hashCode must ignore.
        b.setId(42);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Clearing the icon must break equality in both directions and compare against null
        // without an exception.
        b.setIcon(null);
        assertNotEquals(a, b);
        assertNotEquals(b, a);
        assertNotEquals(a, null);
    }

    @Test
    public void compatibilityWithAbsentFieldsCompares() {
        // A JSON with only leastCompatibleVersion must compare without failing on the absent
        // fields.
        final Compatibility partial = GSON.fromJson("{\"leastCompatibleVersion\":\"1.0\"}", Compatibility.class);
        // releaseNotes does not take part in equality, while newVersion does.
        assertEquals(partial, GSON.fromJson("{\"leastCompatibleVersion\":\"1.0\",\"releaseNotes\":\"x\"}", Compatibility.class));
        assertNotEquals(partial, GSON.fromJson("{\"leastCompatibleVersion\":\"1.0\",\"newVersion\":\"2.0\"}", Compatibility.class));
    }

    @Test
    public void fieldReadFromProviderJson() {
        // The JSON gives the type as "List" with an explicit null mask, one option and per-usage
        // required flags.
        final Field field = GSON.fromJson("{\"id\":\"account\",\"name\":\"Account\",\"type\":\"List\",\"ifaceMask\":null,"
                + "\"options\":[{\"id\":\"1\",\"name\":\"One\"}],"
                + "\"usage\":[{\"code\":\"PAY\",\"required\":false},{\"code\":\"COMMISSION\",\"required\":true}]}", Field.class);
        assertEquals("account", field.getIbId());
        assertEquals(ProviderFieldType.LIST, field.getType());
        assertEquals("1", field.getOptions().get(0).getIbId());
        assertEquals("One", field.getOptions().get(0).getName());
        // isRequired follows the usage entry for each code, and TEMPLATE, which has no entry, is
        // not required.
        assertTrue(field.isRequired(UsageCode.COMMISSION));
        assertFalse(field.isRequired(UsageCode.PAY));
        assertFalse(field.isRequired(UsageCode.TEMPLATE));
        // The lower-case "bik" still maps to BIK.
        assertEquals(ProviderFieldType.BIK, GSON.fromJson("{\"id\":\"b\",\"type\":\"bik\"}", Field.class).getType());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownFieldTypeIsRejected() {
        // The unknown type "Color" must raise IllegalArgumentException, whether the parse or
        // getType throws it.
        GSON.fromJson("{\"id\":\"x\",\"type\":\"Color\"}", Field.class).getType();
    }
}
