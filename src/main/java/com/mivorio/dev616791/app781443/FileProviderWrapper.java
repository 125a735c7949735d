/*
 * Subclasses the support library's FileProvider, adding no members or behavior.
 */
package com.mivorio.dev616791.app781443;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {

}
