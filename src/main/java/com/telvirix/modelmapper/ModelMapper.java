package com.telvirix.modelmapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/* Model mapper will be used to map between Complex object & List on based of
 * model property annotation*/
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelMapper {
	/**
	 * Kept at runtime so these settings can be read through reflection.
	 */
	String JsonKey() default ""; 
	boolean IsArray() default false;
	boolean IsUnique() default false;
}
