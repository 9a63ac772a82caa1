package de.seldelia.domain.values.datasync;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a value class, or one of its fields, in the "text/properties" form: the class's name is
 * the root of each line and the field's name its key, e.g. "task.identifier=INFO".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface PropertyKey {

	String name();
}
