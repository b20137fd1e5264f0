/*
 * Marks fields that the truncation code may shorten, null or recursively truncate when an object's
 * JSON exceeds a byte limit.
 */
package ralmetix.AndroidHelper;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is needed because truncation finds marked fields through reflection with
 * getAnnotation.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface TrancatableField {
    
    public int Index() default -1;
    
}
