/*
 * Saves and restores the UI state of an object's @Restore-annotated fields into a Bundle, using
 * reflection. save and restore each walk the class hierarchy from the topmost non-android class
 * down. For each annotated field they store or reapply a type-specific value under the field's
 * name, and the view's visibility under the name plus a suffix. Both directions share the Bundle
 * held by the instance, so restore only finds values written under the same field names.
 * Reflection failures are logged through the optional logger and that field is skipped; the walk
 * continues.
 */
package com.cybenor.blocks.annotations.internal;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.interfaces.ISaveableInjector;
import com.cybenor.blocks.logging.LoggingSupport;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RestoreInjector {
	private static final String TAG = "RestoreInjector";
	
	/**
	 * Suffix added to a field name to form its visibility key; for example, a field named progress
	 * uses the key progress.Visibility.
	 */
	private static final String PROP_VISIBILITY = ".Visibility";
	/**
	 * Default passed to getInt when no visibility key exists; restoreVisibility reads this value
	 * as "nothing saved".
	 */
	private static final int PROP_NO_VISIBILITY_SAVED = -49603169;
	/**
	 * Store written by save and read by restore; with the two-argument constructor it is the
	 * caller's Bundle, so results land there directly.
	 */
	private Bundle bundle;
	
	/**
	 * May be null; each catch block checks it before logging.
	 */
	private LoggingSupport logger;

	
	public RestoreInjector( LoggingSupport logger ) {
		// Starts empty, so restore on a new instance finds no keys and changes nothing until save
		// has run.
		this.bundle = new Bundle();
		this.logger = logger;
	}

	public RestoreInjector( Bundle bundle, LoggingSupport logger ) {
		this.bundle = bundle;
		this.logger = logger;
	}

	/**
	 * Starts the walk at the runtime class, so fields declared in subclasses are included.
	 */
	public void save( Object object ) {
		Class< ? > clazz = object.getClass();
		
		internalSaveProcessing( clazz, object );
	}

	/**
	 * Recurses into the superclass first, so base-class fields are written before subclass fields.
	 * If both declare a field with the same name, the subclass value overwrites the shared key.
	 * Recursion stops at a null superclass or at one whose package begins with android.
	 */
	public void internalSaveProcessing( Class< ? > clazz, Object object ) {
		Class< ? > superClass = clazz.getSuperclass();

		if ( superClass != null && Util.isUserManagedClass( superClass ) ) {
			internalSaveProcessing( superClass, object );
		}
		
		Field [] fields = clazz.getDeclaredFields();
		for ( Field field : fields ) {
			if( field.isAnnotationPresent( Restore.class ) ) {
				saveViewState( field, object, bundle );
				// State and visibility use distinct keys, so neither overwrites the other.
				saveVisibility( field, object, bundle );
			}
		}
	}
	

	private void saveVisibility( Field field, Object object, Bundle bundle ) {
		// Remembered so the finally block restores the flag even when reflection throws.
		boolean wasAccessible = field.isAccessible();
		
		try {
			if ( !wasAccessible ) {
				field.setAccessible( true );
			}
				
			Object instantiatedField = field.get( object );
			
			// Null and non-View fields record no visibility, so restoreVisibility later gets the
			// default value and skips them.
			if ( instantiatedField instanceof View ) {
				Method getVisibility = View.class.getMethod( "getVisibility" );
				Object visibility = getVisibility.invoke( instantiatedField );
				
				if ( visibility instanceof Integer ) {
					bundle.putInt( field.getName() + PROP_VISIBILITY, (Integer) visibility );
				}
			}
		} catch ( IllegalAccessException e ) {
			if ( logger != null ) {
				logger.logThrowable( TAG, e );
			}
		} catch ( NoSuchMethodException e ) {
			if ( logger != null ) {
				logger.logThrowable( TAG, e );
			}
		} catch ( InvocationTargetException e ) {
			if ( logger != null ) {
				logger.logThrowable( TAG, e );
			}
		} finally {
			field.setAccessible( wasAccessible );
		}
	}

	public void restore( Object object ) {
		Class< ? > clazz = object.getClass();
		
		internalRestoreProcessing( clazz, object );
	}
	
	/**
	 * Uses the same superclass-first order as internalSaveProcessing.
	 */
	public void internalRestoreProcessing( Class< ? > clazz, Object object ) {
		Class< ? > superClass = clazz.getSuperclass();
		
		if ( superClass != null && Util.isUserManagedClass( superClass ) ) {
			internalRestoreProcessing( superClass, object );
		}
		
		Field [] fields = clazz.getDeclaredFields();
		for ( Field field : fields ) {
			if ( field.isAnnotationPresent( Restore.class ) ) {
				restoreViewState( field, object, bundle );
				restoreVisibility( field, object, bundle );
			}
		}
	}

	private void restoreVisibility( Field field, Object object, Bundle bundle ) {
		// A missing key yields the default value, and the field is left untouched.
		int visibility = bundle.getInt( field.getName() + PROP_VISIBILITY, PROP_NO_VISIBILITY_SAVED );
		
		if ( visibility != PROP_NO_VISIBILITY_SAVED ) {
			boolean wasAccessible =  field.isAccessible();
			try {
				if ( !wasAccessible ) {
					field.setAccessible( true );
				}
					
				Object instantiatedField = field.get( object );
				
				if ( instantiatedField != null ) {
					Method setVisibility = View.class.getMethod( "setVisibility", int.class );
					setVisibility.invoke( instantiatedField, visibility );
				}
			} catch ( IllegalAccessException e ) {
				if ( logger != null ) {
					logger.logThrowable( TAG, e );
				}
			} catch ( NoSuchMethodException e ) {
				if ( logger != null ) {
					logger.logThrowable( TAG, e );
				}
			} catch ( InvocationTargetException e ) {
				if ( logger != null ) {
					logger.logThrowable( TAG, e );
				}
			} finally {
				field.setAccessible( wasAccessible );
			}
		}
	}

	private void saveViewState( Field field, Object object, Bundle bundle ) {
		boolean wasAccessible = field.isAccessible();
		if ( !wasAccessible ) {
			field.setAccessible( true );
		}
		
		try {
			Object instantiatedField;
				
			Class< ? > fieldClass = field.getType();
			
			// Checked first, so a field whose type implements ISaveableInjector uses its own
			// saveState, even if it is also a View subtype.
			if ( Util.isFromType( fieldClass, ISaveableInjector.class ) ) {
				instantiatedField = field.get( object );
				
				if ( instantiatedField != null ) {
					// This marker under the field name makes containsKey true at restore time,
					// which lets restoreViewState reach restoreState. saveState receives the whole
					// shared Bundle.
					bundle.putString( field.getName(), "ISaveableInjector" );
					
					Method saveState = ISaveableInjector.class.getMethod( "saveState", Bundle.class );
					saveState.invoke( instantiatedField, bundle );
				}
			} else if ( Util.isFromType( fieldClass, TextView.class ) ) {
				instantiatedField = field.get( object );
				
				if ( instantiatedField != null ) {
					Method getText = TextView.class.getMethod( "getText" );
					Object textObject = getText.invoke( instantiatedField );
					
					if ( textObject instanceof CharSequence ) {
						// Text is stored as a plain String, so any spans are dropped.
						bundle.putString( field.getName(), textObject.toString() );
					}
				}
			} else if ( Util.isFromType( fieldClass, Spinner.class ) ) {
				instantiatedField = field.get( object );
				
				if ( instantiatedField != null ) {
					// Stores the index of the selected item; for example, 2 for the third entry.
					Method getSelectedItemPosition = Spinner.class.getMethod( "getSelectedItemPosition" );
					Object selectedItemPosition = getSelectedItemPosition.invoke( instantiatedField );
					
					if ( selectedItemPosition instanceof Integer ) {
						bundle.putInt( field.getName(), (Integer) selectedItemPosition );
					}
				}
			} else if ( Util.isFromType( fieldClass, EditText.class ) ) {
				instantiatedField = field.get( object );
				
				if ( instantiatedField != null ) {
					Method getText = EditText.class.getMethod( "getText" );
					Object textObject = getText.invoke( instantiatedField );
					
					if ( textObject instanceof Editable ) {
						bundle.putString( field.getName(), ( (Editable) textObject ).toString() );
					}
				}
			} else if ( Util.isFromType( fieldClass, RadioGroup.class ) ) {
				instantiatedField = field.get( object );
				
				if ( instantiatedField != null ) {
					// Android returns -1 when no button is checked; that value is stored as is,
					// and check(-1) on restore clears the selection.
					Method getCheckedRadioButtonId = RadioGroup.class.getMethod( "getCheckedRadioButtonId" );
					Object checkedRadioButtonId = getCheckedRadioButtonId.invoke( instantiatedField );
					
					if ( checkedRadioButtonId instanceof Integer ) {
						bundle.putInt( field.getName(), (Integer) checkedRadioButtonId );
					}
				}
			}
		} catch ( IllegalAccessException e ) {
			if ( logger != null ) {
				logger.logThrowable( TAG, e );
			}
		} catch ( NoSuchMethodException e ) {
			if ( logger != null ) {
				logger.logThrowable( TAG, e );
			}
		} catch ( InvocationTargetException e ) {
			if ( logger != null ) {
				logger.logThrowable( TAG, e );
			}
		} catch ( Throwable e ) {
			if ( logger != null ) {
				logger.logThrowable( TAG, e );
			}
		} finally {
			field.setAccessible( wasAccessible );
		}
	}

	private void restoreViewState( Field field, Object object, Bundle bundle ) {
		// Fields with no saved key are skipped without changing accessibility.
		if ( bundle.containsKey( field.getName() ) ) {
			
			boolean wasAccessible = field.isAccessible();
			if ( !wasAccessible ) {
				field.setAccessible( true );
			}
				
			Object instantiatedField;
				
			try {
				Class< ? > fieldClass = field.getType();
				
				if ( Util.isFromType( fieldClass, ISaveableInjector.class ) ) {
					instantiatedField = field.get( object );
					
					if ( instantiatedField != null ) {
						Method restoreState = ISaveableInjector.class.getMethod( "restoreState", Bundle.class );
						restoreState.invoke( instantiatedField, bundle );
					}
				} else if ( Util.isFromType( fieldClass, TextView.class ) ) {
					instantiatedField = field.get( object );
					
					if ( instantiatedField != null ) {
						Method setText = TextView.class.getMethod( "setText", CharSequence.class );
						setText.invoke( instantiatedField, bundle.getString( field.getName() ) );
					}
				} else if ( Util.isFromType( fieldClass, Spinner.class ) ) {
					instantiatedField = field.get( object );
					
					if ( instantiatedField != null ) {
						Method setSelection = Spinner.class.getMethod( "setSelection", int.class, boolean.class );
						// The second argument asks the Spinner to animate the change.
						setSelection.invoke( instantiatedField, bundle.getInt( field.getName() ), true );
					}
				} else if ( Util.isFromType( fieldClass, EditText.class ) ) {
					instantiatedField = field.get( object );
					
					if ( instantiatedField != null ) {
						Method setText = EditText.class.getMethod( "setText", CharSequence.class );
						setText.invoke( instantiatedField, bundle.get( field.getName() ) );
					}
				} else if ( Util.isFromType( fieldClass, RadioGroup.class ) ) {
					instantiatedField = field.get( object );
					
					if ( instantiatedField != null ) {
						Method setRadioButtonChecked = RadioGroup.class.getMethod( "check", int.class );
						// Passes the boxed Integer from the Bundle; reflection unboxes it for the
						// int parameter.
						setRadioButtonChecked.invoke( instantiatedField, bundle.get( field.getName() ) );
					}
				}
			} catch ( IllegalAccessException e ) {
				if ( logger != null ) {
					logger.logThrowable( TAG, e );
				}
			} catch ( NoSuchMethodException e ) {
				if ( logger != null ) {
					logger.logThrowable( TAG, e );
				}
			} catch ( InvocationTargetException e ) {
				if ( logger != null ) {
					logger.logThrowable( TAG, e );
				}
			} catch ( Throwable e ) {
				if ( logger != null ) {
					logger.logThrowable( TAG, e );
				}
			} finally {
				field.setAccessible( wasAccessible );
			}
		}
	}
}
