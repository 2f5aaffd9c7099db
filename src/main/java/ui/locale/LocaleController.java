/*
 * Contract to check locale tags, read the Locale, set a display mode, and reset.
 */
package ui.locale;

import java.util.Locale;

public interface LocaleController {
    public boolean isSupported(String tag);

    public Locale getLocale();

    public void setDisplayMode(int mode);

    public void reset();
}
