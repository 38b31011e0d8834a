/* Stand-in for xUtils 2 ColumnConverterFactory (com.lidroid.xutils.db.converter), written from this app's
 * calls: registerColumnConverter. Nothing here reads converters back, so registering one does nothing. */
package com.lidroid.xutils.db.converter;

public final class ColumnConverterFactory {

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class columnType, ColumnConverter columnConverter) {
    }
}
