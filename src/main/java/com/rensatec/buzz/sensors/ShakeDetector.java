package com.rensatec.buzz.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects a shake as two acceleration peaks in roughly opposite directions, 50 ms to 1 s apart,
 * and notifies observers once per run of such peaks.
 */
public class ShakeDetector implements SensorEventListener {

	private static final int ACCELERATION_PEAKS_TO_NOTIFY = 2;
	/**
	 * Times are in nanoseconds, like SensorEvent.timestamp: 50000000 is 50 ms and 1000000000 is 1
	 * s.
	 */
	private static final long MINIMUM_TIME_BETWEEN_PEAKS = 50000000L;
	private static final long MAXIMUM_TIME_BETWEEN_PEAKS = 1000000000L;
	/**
	 * Compared against the module of the raw accelerometer vector, in m/s².
	 */
	private static final float MINIMUM_ACCELERATION = 7.5f;
	/**
	 * Upper bound for the cosine between two peaks. Below -0.2 means an angle wider than about
	 * 101.5 degrees.
	 */
	private static final float COLLINEAR_FACTOR = -0.2f;
	
	private SensorManager sensorManager = null;
	private Sensor accelerometer = null;
	
	private AccelerationInformation lastMaximumAcceleration = new AccelerationInformation();
	private AccelerationInformation lastAcceleration = new AccelerationInformation();
	private AccelerationInformation currentAcceleration = new AccelerationInformation();

	private int shakesCount = 0;
	private boolean observersNotified = false;
	
	List<ShakeObserver> observerList = new ArrayList<ShakeObserver>();
	
	private class AccelerationInformation {
		private float accelerationXComponent = 0.0f;
		private float accelerationYComponent = 0.0f;
		private float accelerationZComponent = 0.0f;
		/**
		 * Long.MIN_VALUE makes the first delay overflow: any non-negative timestamp minus it wraps
		 * to a negative value below the minimum, so the first peak always restarts the count.
		 */
		private long accelerationTimeStamp = Long.MIN_VALUE;
		private boolean moduleCalculated = false;
		private float accelerationModule = 0.0f;
		
		public void setAccelerationXComponent(float accelerationXComponent) {
			// The cached module is only invalidated when the component actually changes.
			if (accelerationXComponent != this.accelerationXComponent) {
				this.accelerationXComponent = accelerationXComponent;
				moduleCalculated = false;
			}
		}

		public void setAccelerationYComponent(float accelerationYComponent) {
			if (accelerationYComponent != this.accelerationYComponent) {
				this.accelerationYComponent = accelerationYComponent;
				moduleCalculated = false;
			}
		}

		public void setAccelerationZComponent(float accelerationZComponent) {
			if (accelerationZComponent != this.accelerationZComponent) {
				this.accelerationZComponent = accelerationZComponent;
				moduleCalculated = false;
			}
		}

		public long getAccelerationTimeStamp() {
			return accelerationTimeStamp;
		}

		public void setAccelerationTimeStamp(long accelerationTimeStamp) {
			this.accelerationTimeStamp = accelerationTimeStamp;
		}

		public float getModule() {
			//recalculamos el modulo si es necesario
			if(!moduleCalculated) {
				accelerationModule = (float) Math.sqrt(
						accelerationXComponent * accelerationXComponent
						+ accelerationYComponent * accelerationYComponent
						+ accelerationZComponent * accelerationZComponent);
				//indicamos que ya no es necesario recalcularlo
				moduleCalculated = true;
			}
			return accelerationModule;
		}
		
		public void copyAccelerationInformation(AccelerationInformation anotherAccelerationInformation) {
			this.accelerationXComponent = anotherAccelerationInformation.accelerationXComponent;
			this.accelerationYComponent = anotherAccelerationInformation.accelerationYComponent;
			this.accelerationZComponent = anotherAccelerationInformation.accelerationZComponent;
			this.accelerationTimeStamp = anotherAccelerationInformation.accelerationTimeStamp;
			if (anotherAccelerationInformation.moduleCalculated) {
				//si el otro objeto tiene el módulo calculado copiamos su valor
				this.moduleCalculated = true;
				this.accelerationModule = anotherAccelerationInformation.accelerationModule;
			} else {
				//si el otro objeto no tiene el módulo calculado indicamos que el de este objeto
				//habrá de ser recalculado si se pide acceder a él
				this.moduleCalculated = false;
			}
		}
		
		/**
		 * Returns the cosine of the angle between both vectors, in [-1, 1]. If either module is
		 * zero the result is NaN, and NaN < COLLINEAR_FACTOR is false, so such a peak is never
		 * counted.
		 */
		public float normalizedCrossProduct(AccelerationInformation anotherAccelerationInformation) {
			return (this.accelerationXComponent * anotherAccelerationInformation.accelerationXComponent +
					this.accelerationYComponent * anotherAccelerationInformation.accelerationYComponent +
					this.accelerationZComponent * anotherAccelerationInformation.accelerationZComponent) /
					(this.getModule() * anotherAccelerationInformation.getModule());
		}
	}
	
	public interface ShakeObserver {
		public void shakeDetected();
	}

	public ShakeDetector(Context context) {
		if(context != null) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if(sensorManager != null) {
				List<Sensor> accelerometerList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				if(accelerometerList != null && accelerometerList.size() > 0) {
					// With no context, sensor service or accelerometer, nothing is registered and
					// no shake is ever reported.
					accelerometer = accelerometerList.get(0);
					sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI, null);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//no hacemos nada cuando la precisión del sensor cambia
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		//copiamos los datos de aceleración y timestamp para su análisis
		currentAcceleration.setAccelerationXComponent(event.values[0]);
		currentAcceleration.setAccelerationYComponent(event.values[1]);
		currentAcceleration.setAccelerationZComponent(event.values[2]);
		currentAcceleration.setAccelerationTimeStamp(event.timestamp);
		//cuando el módulo del vector aceleración disminuya (pasará de un máximo a un mínimo) habremos encontrado un posible pico de aceleración
		if (currentAcceleration.getModule() < lastAcceleration.getModule()) {
			// A drop in module means the previous sample was a local maximum, so the analysed peak
			// is lastAcceleration, not the current sample.
			analyzeMaximumAccelerationCandidate();
		}
		// Must run after the analysis, which reads lastAcceleration as the peak candidate.
		lastAcceleration.copyAccelerationInformation(currentAcceleration);
	}

	private void analyzeMaximumAccelerationCandidate() {
		//comprobamos que la aceleración es mayor que la mínima para ser considerada
		if (lastAcceleration.getModule() > MINIMUM_ACCELERATION) {
			//comprobamos que el tiempo desde el último máximo de aceleración está dentro del rango admitido
			long currentPeakTimeDelay = lastAcceleration.getAccelerationTimeStamp() - lastMaximumAcceleration.getAccelerationTimeStamp();
			// A peak inside the window that is not opposite enough changes nothing: the count and
			// the stored peak stay as they were.
			if (currentPeakTimeDelay >= MINIMUM_TIME_BETWEEN_PEAKS && currentPeakTimeDelay <= MAXIMUM_TIME_BETWEEN_PEAKS) {
				//comprobamos que las direcciones de ambos picos son aproximadamente opuestas (coseno menor que la constante)
				if (lastAcceleration.normalizedCrossProduct(lastMaximumAcceleration) < COLLINEAR_FACTOR) {
					//hemos detectado un candidato válido: incrementamos la cantidad de picos válidos detectados
					shakesCount++;
					//y apartamos el máximo detectado
					lastMaximumAcceleration.copyAccelerationInformation(lastAcceleration);
				}
			} else {
				//el tiempo desde el último pico de aceleración está fuera del rango admitido: reiniciamos el recuento de
				//picos válidos y volvemos a comenzar con el análisis a partir de este nuevo máximo detectado
				shakesCount = 1;
				lastMaximumAcceleration.copyAccelerationInformation(lastAcceleration);
				//como hemos reiniciado el recuento, se admite una nueva notificación de deteccción de agitaciones
				observersNotified = false;
			}
			// The count keeps growing past 2 within a run, so only reaching exactly 2 notifies.
			// observersNotified blocks a repeat until a timeout restarts the count.
			if (shakesCount == ACCELERATION_PEAKS_TO_NOTIFY) {
				notifyShakeDetected();
			}
		}
	}

	public void registerObserver(ShakeObserver observer) {
		// notifyShakeDetected iterates under this same reentrant lock, so observers must not
		// register or unregister from inside shakeDetected.
		synchronized (observerList) {
			if(observer != null && !observerList.contains(observer)) {
				// The first observer starts the accelerometer again after the last one stopped it.
				if (observerList.isEmpty() && accelerometer != null) {
					sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI, null);
				}
				observerList.add(observer);
			}
		}
	}
	
	public void unregisterObserver(ShakeObserver observer) {
		synchronized (observerList) {
			observerList.remove(observer);
			// With no observer left the accelerometer is released, so a paused or closed screen's
			// detector neither runs nor stays held by the sensor service.
			if (observerList.isEmpty() && accelerometer != null) {
				sensorManager.unregisterListener(this);
			}
		}
	}

	private void notifyShakeDetected() {
		if(!observersNotified) {
			synchronized (observerList) {
				for(ShakeObserver observer : observerList) {
					observer.shakeDetected();
				}
			}
			observersNotified = true;
		}
	}
	
}
