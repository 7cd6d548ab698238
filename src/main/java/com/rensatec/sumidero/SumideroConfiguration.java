/*
 * Holds the settings Sumidero reads: whether to use the sink at all, the highest severity to send,
 * the Hydra server list with its retry count and wait, the sink name looked up through Hydra, and
 * the path-to-method map. It is filled once through the constructor and offers only getters, but
 * the getters return the same list and map objects that were passed in, so later changes by the
 * caller to those collections show through.
 */
package com.rensatec.sumidero;

import java.util.ArrayList;
import java.util.HashMap;

public class SumideroConfiguration {
	
	private ArrayList<String> hydraURLList = new ArrayList<String>();
	private int numberOfRetries = 0;
	private int waitBetweenAllServersRetry = 0;
	private ArrayList<String> sumideroURLList = new ArrayList<String>();
	private int sumideroNumberOfRetries = 0;
	private long sumideroWaitBetweenAllServersRetry = 0;
	private int sumideroNotificationsQueueSize = 0;
	private HashMap<String, String> pathToMethod = new HashMap<String, String>();
	private boolean useSink;
	private int maxSeverityLevel;
	private String sumideroName;

	/**
	 * Each argument is stored as given, replacing the empty defaults, so a null list or map stays
	 * null; Sumidero treats a null pathToMethod as using the path itself as method.
	 */
	public SumideroConfiguration(boolean useSinkParam, int maxSeverityLevel, ArrayList<String> hydraURLListParam,
			int numberOfRetriesParam, int waitBetweenAllServersRetryParam,
			String sumideroName, ArrayList<String> sumideroURLListParam,
			int sumideroNumberOfRetriesParam,
			long sumideroWaitBetweenAllServersRetryParam,
			int sumideroNotificationsQueueSize,
			HashMap<String, String> pathToMethodParam) {
		this.useSink = useSinkParam;
		this.maxSeverityLevel = maxSeverityLevel;
		this.hydraURLList = hydraURLListParam;
		this.numberOfRetries = numberOfRetriesParam;
		this.waitBetweenAllServersRetry = waitBetweenAllServersRetryParam;
		this.sumideroName = sumideroName;
		this.sumideroURLList = sumideroURLListParam;
		this.sumideroNumberOfRetries = sumideroNumberOfRetriesParam;
		this.sumideroWaitBetweenAllServersRetry = sumideroWaitBetweenAllServersRetryParam;
		this.sumideroNotificationsQueueSize = sumideroNotificationsQueueSize;
		this.pathToMethod = pathToMethodParam;
	}
	
	public boolean getUseSink() {
		return this.useSink;
	}
	
	public int getMaxSeverityLevel (){
		return this.maxSeverityLevel;
	}
	
	public ArrayList<String> getHydraURLList(){
		return this.hydraURLList;
	}
	
	public int getNumberOfRetries(){
		return this.numberOfRetries;
	}
	
	public int getWaitBetweenAllServersRetry(){
		return this.waitBetweenAllServersRetry;
	}
	
	public String getSumideroName(){
		return this.sumideroName;
	}
	
	public ArrayList<String> getSumideroURLList(){
		return this.sumideroURLList;
	}
	
	public int getSumideroNumberOfRetries(){
		return this.sumideroNumberOfRetries;
	}
	
	public long getSumideroWaitBetweenAllServersRetry(){
		return this.sumideroWaitBetweenAllServersRetry;
	}
	
	public int getSumideroNotificationsQueueSize(){
		return this.sumideroNotificationsQueueSize;
	}
	
	public HashMap<String, String> getPathToMethod(){
		return this.pathToMethod;
	}

}
