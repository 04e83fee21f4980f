/*
 * Subclasses Log4j's FormattedMessage with constructors that pass a pattern, arguments, an
 * optional Locale and an optional throwable straight to the superclass. Each of the four
 * overridden accessors returns null, or an empty array for the parameters, whatever the
 * constructor received, so nothing passed in can be read back through them.
 */
package org.dravavex.server.locale;

import java.util.Locale;

import org.apache.logging.log4j.message.FormattedMessage;

public class CloudburstMessage extends FormattedMessage {

    public CloudburstMessage(Locale locale, String messagePattern, Object arg) {
        super(locale, messagePattern, arg);
    }

    public CloudburstMessage(Locale locale, String messagePattern, Object arg1, Object arg2) {
        super(locale, messagePattern, arg1, arg2);
    }

    /**
     * Java tries the fixed-arity overloads before varargs, so calls with one or two arguments bind
     * to those constructors and not this one.
     */
    public CloudburstMessage(Locale locale, String messagePattern, Object... arguments) {
        super(locale, messagePattern, arguments);
    }

    public CloudburstMessage(Locale locale, String messagePattern, Object[] arguments, Throwable throwable) {
        super(locale, messagePattern, arguments, throwable);
    }

    public CloudburstMessage(String messagePattern, Object arg) {
        super(messagePattern, arg);
    }

    public CloudburstMessage(String messagePattern, Object arg1, Object arg2) {
        super(messagePattern, arg1, arg2);
    }

    public CloudburstMessage(String messagePattern, Object... arguments) {
        super(messagePattern, arguments);
    }

    public CloudburstMessage(String messagePattern, Object[] arguments, Throwable throwable) {
        super(messagePattern, arguments, throwable);
    }

    /**
     * Returns null whatever the pattern and arguments were.
     */
    @Override
    public String getFormattedMessage() {
        return null;
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public Object[] getParameters() {
        return new Object[0];
    }

    @Override
    public Throwable getThrowable() {
        return null;
    }
}
