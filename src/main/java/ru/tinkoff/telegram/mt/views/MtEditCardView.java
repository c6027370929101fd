/*
 * EditCardView variant whose applyBehaviour restyles every given field the same way: single line,
 * no padding, 16sp text, light grey hint, no background and phone-class input.
 */
package ru.tinkoff.telegram.mt.views;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import ru.tinkoff.core.widget.cards.EditCardView;

public class MtEditCardView extends EditCardView {

    public MtEditCardView(Context context) {
        super(context);
    }

    public MtEditCardView( Context context, AttributeSet atrs ) {
        super( context, atrs );
    }

    public MtEditCardView( Context context, AttributeSet atrs, int defStyleAttr ) {
        super( context, atrs, defStyleAttr );
    }

    @Override
    @SuppressWarnings( "deprecation" )
    protected void applyBehaviour( EditText... fields ) {
        for( EditText et : fields ) {
            et.setSingleLine( true );
            et.setPadding( 0, 0, 0, 0 );
            et.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
            et.setHintTextColor( 0xFFD1D1D1 );
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
                et.setBackgroundDrawable( null );
            } else {
                et.setBackground( null );
            }

            // TYPE_CLASS_PHONE brings up a phone-style numeric keyboard.
            et.setInputType( InputType.TYPE_CLASS_PHONE );
        }
    }
}
