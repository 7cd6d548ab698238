/*
 * Wires click handling from @OnClick annotations by reflection. Classes are visited from the
 * topmost superclass accepted by Util.isUserManagedClass down to the runtime class, and within
 * each class annotated fields are handled before annotated methods. Each id in an annotation is
 * looked up under the view object. A field hands its current value to setOnClickListener, while a
 * method is wrapped in a listener that calls it on the holder object at click time. Ids with no
 * matching view are skipped, and checked reflection failures are logged through the optional
 * logger.
 */
package com.cybenor.blocks.annotations.internal;

import android.app.Activity;
import android.view.View;

import com.cybenor.blocks.annotations.OnClick;
import com.cybenor.blocks.logging.LoggingSupport;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ListenerInjector {
    
    private static final String TAG = "ListenerInjector";
    
    /**
     * The activity is used both as the holder of the annotated members and as the source of views.
     */
    public static void injectListeners(Activity target, LoggingSupport logger) {
        internalInjectView (target, target, logger);
    }    
    
    /**
     * Annotated members are read from classToInject while views are searched under target.
     */
    public static void injectView(Object classToInject, View target, LoggingSupport logger) {
        internalInjectView (classToInject, target, logger);
    }
    
    public static void injectView(View target, LoggingSupport logger) {
        internalInjectView (target, target, logger);
    }
    
    private static void internalInjectView(Object whereTheFieldsAre, Object whereTheViewsAre, LoggingSupport logger) {
        Class<?> aClass = whereTheFieldsAre.getClass();
        internalInjectViewFromClass(aClass, whereTheFieldsAre, whereTheViewsAre, logger);
    }
    
    /**
     * getDeclaredFields and getDeclaredMethods cover only this class, so each ancestor level is
     * reached through the recursion, ancestors first.
     */
    private static void internalInjectViewFromClass(Class<?> aClass, Object whereTheFieldsAre, Object whereTheViewsAre, LoggingSupport logger) {
        Class<?> aSuperClass = aClass.getSuperclass();
        if (aSuperClass != null && Util.isUserManagedClass (aSuperClass)) {
            internalInjectViewFromClass (aSuperClass, whereTheFieldsAre, whereTheViewsAre, logger);
        }
        // injection for fields (OnClickListener instances)
        Field[] declaredFields = aClass.getDeclaredFields();
        
        for (Field f : declaredFields) {
            if (f.isAnnotationPresent(OnClick.class)) {
                OnClick castedAnnotation = f.getAnnotation(OnClick.class);
                int[] idsToInject = castedAnnotation.value();
                // An annotation with an empty id array throws an unchecked exception instead of
                // being skipped, which aborts the rest of the injection.
                if (idsToInject == null || idsToInject.length <= 0) {
                    throw new RuntimeException("You need to provide the view ids to the annotation for process OnClick events");
                }
                // Each id gets its own call, e.g. an annotation listing three ids sets the same
                // field value on three views.
                for (int resId : idsToInject) {
                    injectView(resId, f, whereTheFieldsAre, whereTheViewsAre, logger);
                }
            }
        }
        
        // injection for methods
        Method[] declaredMethods = aClass.getDeclaredMethods();
        
        for (Method m : declaredMethods) {
            if (m.isAnnotationPresent(OnClick.class)) {
                OnClick castedAnnotation = m.getAnnotation(OnClick.class);
                int[] idsToInject = castedAnnotation.value();
                if (idsToInject == null || idsToInject.length <= 0) {
                    throw new RuntimeException("You need to provide the view ids to the annotation for process OnClick events");
                }
                // Each id gets its own wrapping listener, all calling the same method.
                for (int resId : idsToInject) {
                    injectView(resId, m, whereTheFieldsAre, whereTheViewsAre, logger);
                }
            }
        }
    }    
    
    /**
     * Accessibility is restored on the early return for a missing view as well as after a
     * successful set.
     */
    private static void injectView(int resId, Field f, Object whereTheFieldsAre, Object whereTheViewsAre, LoggingSupport logger) {
        try {
            boolean wasAccessible = f.isAccessible();
            if (!wasAccessible) {
            	f.setAccessible(true);
            }
            
            Method findViewById = whereTheViewsAre.getClass().getMethod("findViewById", int.class);
            Object view = findViewById.invoke(whereTheViewsAre, resId);
            if (view == null) { f.setAccessible(wasAccessible); return; }
            
            // An id with no view under the views object is skipped. The field's current value
            // is the listener, so it has to be set before injection; later reassignment of the
            // field does not reach the views.
            Method setOnClickListener = view.getClass().getMethod("setOnClickListener", View.OnClickListener.class);
            // f.get returns the field's value, which must be a View.OnClickListener or null for
            // setOnClickListener to accept it.
            setOnClickListener.invoke(view, f.get(whereTheFieldsAre));
            
            f.setAccessible(wasAccessible);                
        } catch (IllegalAccessException e) {
            if (logger != null) logger.logThrowable(TAG, e);
        } catch (NoSuchMethodException e) {
            if (logger != null) logger.logThrowable(TAG, e);
        } catch (InvocationTargetException e) {
            if (logger != null) logger.logThrowable(TAG, e);
        }
    }

    /**
     * Unlike the field path, the method is not made accessible here; that happens inside the
     * listener on each click.
     */
    private static void injectView(int resId, final Method m, final Object whereTheFieldsAre, final Object whereTheViewsAre, final LoggingSupport logger) {
        try {
            
            Method findViewById = whereTheViewsAre.getClass().getMethod("findViewById", int.class);
            final Object view = findViewById.invoke(whereTheViewsAre, resId);
            if (view == null) return;
            
            Method setOnClickListener = view.getClass().getMethod("setOnClickListener", View.OnClickListener.class);
            
            // The listener captures the found view, the method and the holder, so the holder stays
            // reachable for as long as the view keeps this listener.
            setOnClickListener.invoke(view, new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    boolean wasAccessible = m.isAccessible();
                    if (!wasAccessible) {
                        m.setAccessible(true);
                    }
                    // detect how many parameters this method has.
                    try {
                        Class<?>[] parameterTypes = m.getParameterTypes();
                        // Dispatch by parameter count: with no parameters m() is called, with one
                        // it receives the captured view rather than the v argument, and methods
                        // with two or more parameters are not called.
                        if (parameterTypes.length == 0) { // no parameters
                            m.invoke(whereTheFieldsAre);
                        } else if (parameterTypes.length == 1) {
                            m.invoke(whereTheFieldsAre, view);
                        }
                    } catch (IllegalAccessException e) {
                        if (logger != null) logger.logThrowable(TAG, e);
                    } catch (InvocationTargetException e) {
                        if (logger != null) logger.logThrowable(TAG, e);
                    } finally {
                        // The accessible flag is put back after every click, whether the call
                        // returned or raised one of the caught exceptions.
                        m.setAccessible(wasAccessible);
                    }
                }
            });
            
            
        } catch (IllegalAccessException e) {
            if (logger != null) logger.logThrowable(TAG, e);
        } catch (NoSuchMethodException e) {
            if (logger != null) logger.logThrowable(TAG, e);
        } catch (InvocationTargetException e) {
            if (logger != null) logger.logThrowable(TAG, e);
        }        
    }
}
