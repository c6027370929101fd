package ru.tinkoff.core.smartfields;

/**
 * Creates fields by class name and takes extra field classes.
 */
public interface ISmartFieldFactory {

    SmartField createSmartField(String className);

    void registerSmartFieldClass(Class<? extends SmartField<?>> clazz);

}
