/*
 * Holds the application instance, fetched once when this class is initialized.
 */
package com.dalranix.core.utils;

import com.dalranix.core.app.ExApplication;

public class ChannelUtils {
    private static ExApplication application=ExApplication.Get();
}
