package ru.tinkoff.core.smartfields;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

/**
 * Простой класс для генерации формы на основе коллекции полей.
 * Он создает ShortView и добавляет их в ViewGroup через addView
 */
public class SimpleFormInflater extends FormInflater {

    public SimpleFormInflater(FieldSupplements supplements) {
        super(supplements);
    }

    public SimpleFormInflater(SmartFieldFactory factory, FieldSupplements supplements) {
        super(factory, supplements);
    }

    /**
     * Простое создание формы - без инфлейтинга. В качестве группы используется переданная
     *
     * @param context Context
     * @param fields  список полей
     * @param listener слушатель форм
     * @param viewGroup группа, в которую добавляются View полей
     * @return результирующая форма
     */
    public Form createForm(Context context, Collection<SmartField> fields, Form.SmartFieldClickListener listener,
                              ViewGroup viewGroup) {
        // Clears without an immediate layout request; the later addView calls request layout
        // anyway.
        viewGroup.removeAllViewsInLayout();
        Form form = createForm(context);
        form.setListener(listener);
        // Fields are added and their views appended in the collection's iteration order.
        for (SmartField<?> field : fields) {
            form.addField(field);

            View childView = field.createShortView(context, viewGroup);
            viewGroup.addView(childView);
            // The whole short view, not getClickableView, gets the form as click handler, and only
            // when a listener is supplied.
            if (listener != null) {
                childView.setOnClickListener(form);
            }
        }
        return form;
    }

}
