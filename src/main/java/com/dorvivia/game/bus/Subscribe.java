/*
 * Method annotation whose int value is the event code that EventPublisher.publish compares
 * against. It must keep RUNTIME retention, or getAnnotation would find nothing.
 */
package com.dorvivia.game.bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a receiver method that EventPublisher calls for the event code given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int value();
}
