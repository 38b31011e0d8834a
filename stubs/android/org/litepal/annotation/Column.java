/* Stand-in for LitePal 1.x (org.litepal.annotation.Column), written from this app's calls: @Column(ignore = true) on bean fields. */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Column options for a field of a DataSupport bean. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** false adds NOT NULL to the column. */
    boolean nullable() default true;

    /** true adds UNIQUE to the column (only when the table is created). */
    boolean unique() default false;

    /** SQL default value of the column; empty means none. */
    String defaultValue() default "";

    /** true keeps the field out of the table. */
    boolean ignore() default false;
}
