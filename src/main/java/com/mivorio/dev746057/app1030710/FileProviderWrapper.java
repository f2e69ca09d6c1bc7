/*
 * Subclasses the support library FileProvider without adding or overriding anything.
 */
package com.mivorio.dev746057.app1030710;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
