/*
 * Card-number checks, an MD5 hex helper, a money DecimalFormat and a standard error dialog for
 * other screens to use. The BIN check reads card prefixes from the app config obtained through
 * MtAppPart and falls back to a built-in list when the config lacks them. The card-type checks
 * look only at the first digits.
 */
package ru.tinkoff.telegram.mt.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.ui.ActionBar.AlertDialog;

import ru.tinkoff.telegram.mt.R;
import ru.tinkoff.telegram.mt.entities.MtConfig;
import ru.tinkoff.telegram.mt.mtpart.MtAppPart;

public class Utils {

    /**
     * isMirCard matches this against exactly the first four digits, so it accepts 2200 through
     * 2204.
     */
    public static final Pattern MIR_REG_EXP = Pattern.compile("^220[0-4]");

    /**
     * Groups thousands and keeps at most two decimals, dropping trailing zeros; in a locale that
     * uses commas, 1234.5 formats as 1,234.5.
     */
    public static final DecimalFormat MONEY_FORMAT = new DecimalFormat("#,##0.##");

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or null
     * if MD5 is unavailable. Each byte is masked to 0–255 and padded to two digits, so a byte of
     * 10 gives "0a" and a non-null result is always 32 characters.
     */
    public static String md5(String in) {
        MessageDigest digest;
        String res = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] messageDigest = digest.digest(in.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                if (h.length() == 1) {
                    hexString.append("0").append(h);
                } else {
                    hexString.append(h);
                }
            }
            res = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Any exception, including a null number, returns false. The BINs are read from the current
     * config on every call.
     */
    public static boolean isTinkoffCard(String cardNumber, Context context) {
        try {
            if(cardNumber.length() < 6) {
                return false;
            }

            String bin = cardNumber.substring(0, 6);

            MtAppPart mtAppPart = MtAppPart.getMtAppInstance(context);
            MtConfig config = mtAppPart.getConfig();
            if(config == null) {
                return false;
            }

            // A value that is not a JSONObject throws here, and the catch then returns false.
            JSONObject jobj = (JSONObject) config.get("mtOurBINs");
            // Without this config entry the built-in list is used instead.
            if(jobj == null) {
                return createFallBackBins().contains(bin);
            }

            // The arrays under all keys are pooled into one list; a key whose value is not an
            // array is skipped.
            List<String> cardBins = new ArrayList<>();
            String key;
            for(Iterator<String> iterator = jobj.keys(); iterator.hasNext();) {
                key = iterator.next();
                JSONArray jarr = jobj.optJSONArray(key);
                if(jarr == null) continue;
                for(int i=0;i<jarr.length(); i++) {
                    cardBins.add(jarr.optString(i));
                }
            }

            return cardBins.contains(bin);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A string shorter than four characters is never treated as this type; "2203" matches and
     * "2205" does not.
     */
    public static boolean isMirCard(String cardNumber) {
        boolean result = false;
        int LENGTH_TO_DEFINE_TYPE = 4;
        if (cardNumber.length() >= LENGTH_TO_DEFINE_TYPE) {
            String bin = cardNumber.substring(0, LENGTH_TO_DEFINE_TYPE);

            Matcher m = MIR_REG_EXP.matcher(bin);
            result = m.matches();
        }
        return result;
    }

    /**
     * True when exactly one of the two numbers matches the four-digit prefix, or when both are
     * non-empty and start with different digits. For example, "4111" to "5111" is a change, and
     * "2200" to "2210" is also a change through the prefix test, even though both start with 2.
     */
    public static boolean cardTypeChanged(String previous, String next) {
        return isMirCard(previous) ^ isMirCard(next) ||
                (previous.length() != 0) && (next.length() != 0) && (previous.charAt(0) != next.charAt(0));
    }

    private static List<String> createFallBackBins(){
        ArrayList<String> res = new ArrayList<>();
        res.add("437772");
        res.add("437784");
        res.add("437773");
        res.add("437783");
        res.add("521324");
        res.add("518901");
        res.add("548387");
        res.add("524468");
        res.add("551960");
        return res;
    }

    /**
     * Shows the dialog at once and returns it. When closeOnOk is set, OK also finishes the
     * activity and the dialog is made non-cancelable, so neither the back key nor an outside tap
     * can dismiss it without closing the activity.
     */
    public static Dialog showDefaultErrDialog(final Activity master, String title,
                                              String message, String trackingId,
                                              final boolean closeOnOk){
        AlertDialog.Builder builder = new AlertDialog.Builder(master);
        builder.setTitle(title);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(message);
        if (trackingId != null) {
            spannableStringBuilder.append("\n\n");
            spannableStringBuilder.append(master.getString(R.string.mt_tracking_id, trackingId));
            // The span starts at the end of the original message, so the blank lines and the
            // tracking text are drawn at 70% size while the message keeps its full size.
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.7f), message.length(), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setMessage(spannableStringBuilder);
        builder.setPositiveButton(master.getString(R.string.mt_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(closeOnOk) {
                    master.finish();
                }
            }
        });

        AlertDialog dialog = builder.show();
        if(closeOnOk) {
            dialog.setCancelable(false);
        }

        return dialog;
    }
}
