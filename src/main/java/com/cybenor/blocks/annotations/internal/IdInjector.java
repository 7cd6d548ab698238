/*
 * Fills fields annotated with @ViewById with views looked up at runtime through reflection. Each
 * public entry point names an object holding the fields and an object holding the views, and the
 * two may be the same object. The walk starts at the topmost superclass accepted by
 * Util.isUserManagedClass and works down to the runtime class. A field whose annotation keeps the
 * default NO_ID is resolved by its own name to a resource of type "id" in the context's package;
 * otherwise the annotation's id is used. Both paths end in findViewAndAssign, and checked
 * reflection failures go to the optional logger instead of being thrown.
 */
package com.cybenor.blocks.annotations.internal;

import android.app.Activity;
import android.view.View;

import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.logging.LoggingSupport;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IdInjector {
	
    private static final String TAG = "IdInjector";
    
	/**
	 * The activity is used both as the holder of the fields and as the source of views.
	 */
	public static void injectView(Activity target, LoggingSupport logger) {
		internalInjectView (target, target, logger);
	}
	
	/**
	 * Fields are read from classToInject while views are searched under target.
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
	 * The recursion runs before this class's fields are read, so ancestor fields are set first;
	 * getDeclaredFields covers only the class it is called on, which is why each level is visited
	 * separately.
	 */
	private static void internalInjectViewFromClass (Class<?> aClass, Object whereTheFieldsAre, Object whereTheViewsAre, LoggingSupport logger) { 
    	Class<?> aSuperClass = aClass.getSuperclass();
    	if (aSuperClass != null && Util.isUserManagedClass (aSuperClass)) {
    		internalInjectViewFromClass (aSuperClass, whereTheFieldsAre, whereTheViewsAre, logger);
    	}
		Field[] declaredFields = aClass.getDeclaredFields();

		for (Field f : declaredFields) {
			if (f.isAnnotationPresent(ViewById.class)) {
			    ViewById castedAnnotation = f.getAnnotation(ViewById.class);
			    if (castedAnnotation.value() == ViewById.NO_ID) {			        
			        injectViewWithId(f.getName(), whereTheFieldsAre, whereTheViewsAre, f, logger);
			    } else {
			        injectViewWithId(castedAnnotation.value(), whereTheFieldsAre, whereTheViewsAre, f, logger);
			    }
			}
		}
	}
	
	/**
	 * Resolves an explicit id. Accessibility is opened for the write and put back afterwards; the
	 * three checked reflection exceptions are logged when a logger is given and dropped when it is
	 * null.
	 */
	private static void injectViewWithId(int resId, Object whereTheFieldsAre, Object whereTheViewsAre, Field f, LoggingSupport logger) {
	    try {
            boolean wasAccessible = f.isAccessible();
            if (!wasAccessible) {
            	f.setAccessible(true);
            }
            findViewAndAssign(whereTheFieldsAre, whereTheViewsAre, f, null, resId);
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
	 * Turns the field name into an id, e.g. a field named title is looked up as
	 * getIdentifier("title", "id", packageName).
	 */
	private static void injectViewWithId(String resName, Object whereTheFieldsAre, Object whereTheViewsAre, Field f, LoggingSupport logger) {				
		try {
		    boolean wasAccessible = f.isAccessible();
			if (!wasAccessible) {
				f.setAccessible(true);
			}
			// get java context
			Class<?> fieldsClass = whereTheFieldsAre.getClass();
			Object context = null;
			// The context comes from a public getContext on the field holder, falling back to one
			// on the view object; if neither has it, the NoSuchMethodException reaches the outer
			// catch and nothing is assigned.
			try {
			    Method getContext = fieldsClass.getMethod("getContext");
                context = getContext.invoke(whereTheFieldsAre);
			} catch (NoSuchMethodException e) {
			    Method getContext = whereTheViewsAre.getClass().getMethod("getContext");
			    context = getContext.invoke(whereTheViewsAre);
			}
			
            // Without a context no id is looked up and the field keeps its current value.
            if (context != null) {
                Method getPackageName = context.getClass().getMethod("getPackageName");
                Object packageName = getPackageName.invoke(context);
			    
    			// Resources are taken from the fields object if it has a public getResources;
    			// otherwise they come from the context.
    			Object resources;
    			try {
    			    Method getResources = fieldsClass.getMethod("getResources");
    			    resources = getResources.invoke(whereTheFieldsAre);
    			} catch (NoSuchMethodException e) {
    			    Method getResources = context.getClass().getMethod("getResources");
    			    resources = getResources.invoke(context);
    			}
    			Method getIdentifier = resources.getClass().getMethod("getIdentifier", String.class, String.class, String.class);
    			Object id = getIdentifier.invoke(resources, resName, "id", packageName);
    			
    			// The int from getIdentifier arrives boxed through reflection, so the Integer
    			// check is what lets the assignment go ahead.
    			if (id instanceof Integer) {
                    Integer resId = Integer.class.cast(id);
                    findViewAndAssign(whereTheFieldsAre, whereTheViewsAre, f, resName, resId);         
    			}
            }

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
     * resName is used only in the error message and is null on the explicit-id path.
     */
    private static void findViewAndAssign(Object whereTheFieldsAre, Object whereTheViewsAre, Field f, String resName, int resId) throws IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        Method findViewById = whereTheViewsAre.getClass().getMethod("findViewById", int.class);
        Object view;
        // When the view object is itself a View carrying the wanted id, it is assigned directly.
        // findViewById is still resolved before this check, so the object must expose that public
        // method either way.
        if (whereTheViewsAre instanceof View && ((View)whereTheViewsAre).getId() == resId) {
            view = whereTheViewsAre;
        } else {
            view = findViewById.invoke(whereTheViewsAre, resId);
        }
        // Field.set rejects a view of the wrong type with IllegalArgumentException; it is rethrown
        // unchecked, so a type mismatch between the field and the layout stops injection instead
        // of being logged.
        try {
            f.set(whereTheFieldsAre, view);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException ("Invalid value for field:" + resName + " (Res Id:" + resId + ") You have annotated a field with different type of declared in XML.");
        }
    }
}
