package com.cybenor.blocks.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotation to pass the ids of the view supposed to receive an OnClickListener method.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( {ElementType.FIELD, ElementType.METHOD} )
public @interface OnClick {
	/**
	 * Mandatory field; ids of the views this annotation will be applied.
	 */
	int[] value();
}
