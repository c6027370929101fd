/*
 * Simple XML binding for one <string name="...">text</string> element, used to parse a single
 * resource line and read its name.
 */
package ru.tinkoff.telegram.mt.utils.localization;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name="string")
public class StringStruct {
    @Attribute(name="name")
    public String name;
    @Text
    public String value;

}
