/*
 * Extends FileProvider unchanged, adding no behaviour of its own.
 */
package com.priteren.pgw.utils;

import android.support.v4.content.FileProvider;

public class PriterenFileProvider extends FileProvider {
}
