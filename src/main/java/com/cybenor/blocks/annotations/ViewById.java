package com.cybenor.blocks.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotation to methods and fields for inject views
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewById {
	/**
	 * Means no id was given, so the injector resolves the id from the field's name instead.
	 */
	public static int NO_ID = -1;
	
	/**
	 * The attribute to pass the id if the name of the resource is not the name of the field.
	 */
	int value() default NO_ID;
}
