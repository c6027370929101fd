/*
 * Holds the bank data for one identification code (BIK): the bank name, the code and the
 * correspondent account, with the code and the account each wrapped in a small inner class.
 * Equality and hashing use only the code, so a partial instance built from a typed code equals a
 * full one loaded later for the same code. Parceling writes the name, then the code, then the
 * account, and the Parcel constructor reads them back in that same order.
 */
package ru.tinkoff.core.smartfields.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FullBankInfo implements Parcelable {

    /**
     * Leaves every field null, so each getter returns null and isFull is false until values are
     * set.
     */
    public FullBankInfo(){

    }

    public String getName() {
        return name;
    }

    public String getCorrespondentAccount() {
        // The wrapper may be absent or may hold null; either way the caller gets null.
        return correspondentAccount == null ? null : correspondentAccount.value;
    }

    private String name;

    public FullBankInfo(String bankIdentificationCodeValue) {
        setBankIdentificationCode(bankIdentificationCodeValue);
    }

    public String getBankIdentificationCode() {
        return bankIdentificationCode == null ? null : bankIdentificationCode.code;
    }

    public void setBankIdentificationCode(String value) {
        this.bankIdentificationCode = new BankIdentificationCode(value);
    }

    private BankIdentificationCode bankIdentificationCode;

    private CorrespondentAccount correspondentAccount;

    public void setCorrespondentAccount(String value) {
        this.correspondentAccount = new CorrespondentAccount(value);
    }

    /**
     * A code alone is not enough: new FullBankInfo("123") has a code but no name, so it is not
     * full.
     */
    public boolean isFull()
    {
        return !TextUtils.isEmpty(getBankIdentificationCode()) && !TextUtils.isEmpty(getName());
    }
    @Override
    public int describeContents() {
        return 0;
    }

    private class CorrespondentAccount
    {
        String value;
        public CorrespondentAccount (String value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CorrespondentAccount that = (CorrespondentAccount) o;

            if (value == null) {
                return that.value == null;
            } else {
                return value.equals(that.value);
            }
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private class BankIdentificationCode
    {
        final String code;
        private BankIdentificationCode(String value) {
            code = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BankIdentificationCode that = (BankIdentificationCode) o;

            if (code == null) {
                return that.code == null;
            } else {
                return code.equals(that.code);
            }
        }

        @Override
        public String toString() {
            return code;
        }
    }

    /**
     * The order here is a contract with the Parcel constructor below; changing one without the
     * other mixes up the values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(getBankIdentificationCode());
        dest.writeString(getCorrespondentAccount());
    }

    /**
     * Compares only the code wrappers, so two instances with equal codes but different names or
     * accounts are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FullBankInfo that = (FullBankInfo) o;

        if (bankIdentificationCode == null) {
            return that.bankIdentificationCode == null;
        } else {
            return bankIdentificationCode.equals(that.bankIdentificationCode);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same code string that equals compares, which keeps equal instances in the
        // same hash bucket.
        return bankIdentificationCode == null || bankIdentificationCode.code == null ?
                0 : bankIdentificationCode.code.hashCode();
    }

    /**
     * Always creates both wrappers, even when a null string was read, and the getters turn such
     * wrappers back into null.
     */
    protected FullBankInfo(Parcel in) {
        name = in.readString();
        setBankIdentificationCode(in.readString());
        setCorrespondentAccount(in.readString());
    }

    public static final Parcelable.Creator<FullBankInfo> CREATOR = new Parcelable.Creator<FullBankInfo>() {
        @Override
        public FullBankInfo createFromParcel(Parcel source) {
            return new FullBankInfo(source);
        }

        @Override
        public FullBankInfo[] newArray(int size) {
            return new FullBankInfo[size];
        }
    };
}
