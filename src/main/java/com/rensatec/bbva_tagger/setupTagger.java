package com.rensatec.bbva_tagger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Plain holder for tagging, logging and server settings. Setters store what they get without
 * checks, so null, negative or empty values pass through to whoever reads them.
 */
public class setupTagger {


 /**
  * These seven strings have no initializer, so each getter returns null until its setter is
  * called.
  */
 private String  MATAppName,                /*string                    Nombre   de la app o servicio del que se espera recibir ﬁltros para los  m´ etodos  crıticos  por  pantalla.*/
         				 appCountry,              /*string                    country de la app para personalizar su grupo objetivo.*/
         				 appGlobalId,             /*string                    global id de la app para personalizar su grupo objetivo.*/
         				 appKey,                  /*string                    KEY de la aplicacion para utilizar con OAUTH2.*/
         				 appLanguage,             /*string                    lenguage de la app para personalizar su grupo objetivo.*/
         				 appName,                 /*string                    nombre de la app para utilizar en el Tagging.*/
         				 appVersion;               /*string                    versión de la aplicación para su env"-´io  a  los  servidores*/

        /**
         * Also null until set; nothing here supplies a default channel, environment or session.
         */
        private String  	channel,                 /*canal  por  el  que  cuelga*/
         				environment,             /*entorno  predefinido  (TEST/PRE/PRO)*/
         				session,                 /*Sesión  iniciada*/
         				lastLoggedCustomerId,    /*ID user*/
         				sumideroName;           /*string                    Nombre   del   Sumidero*/

        /**
         * No initializer: retries and wait start at 0 until set, so a reader sees zero retries and
         * no wait by default.
         */
        private  int  	maxSeverityLevel,        /*int                       Nivel de severidad máxima de los eventos técnicos a registrar.*/
         				numberOfRetries,         /*int                       Número  de reintentos de envıo  de peticiones*/
         				waitBetweenAllServersRetry;/*int                       Tiempo  de  espera  entre  reintentos  en  milisegundos*/
                    	
        private  	String		ganID="";					/*String					id de cuenta de GA para el tagging*/
        private		int			ganLocalDispatchPeriod=1800;	/*Int						cada cuanto lanza el push de mediciones generadas/acumuladas.*/
        private		boolean		ganExceptionReporting=true;		/*Boolean					Indicador de si se reportan las excepciones o no.*/
        private		boolean		ganAdvertisingIdCollection=false;/*Boolean Indicador de si se recoge el Advertising ID del dispositivo.*/
        private		boolean		ganAutoActivityTracking=false;		/*Boolean                  Indicador de si se recogen los eventos de 'Ventana
        																			con foco'.*/
        
        private  	String		flurryKEY="";			/*String					id de cuenta de Flurry para el tagging*/
        /**
         * The default of 100000 ms is 100 seconds.
         */
        private 	int			sessionMilis=100000;	/*Int						milisegundos de una sesion flurry*/
        private 	boolean		reportLocation=false;	/*Boolean					Indicador de si informar la localizacion.*/
        private 	boolean		logEvents=true;			/*Boolean					Indicador de si se registran los eventos.*/
       
        /**
         * Both lists start empty rather than null, but the setters below can replace them with
         * null.
         */
        private  ArrayList<String>  hydraURLList = new ArrayList<String>();          /*list                      Listado   de  URLS  para  el  envıo  de mensajes de logging.*/
        private  ArrayList<String>  sumideroURLList = new ArrayList<String>();       /*list                      Listado de URLs para el envío de mensajes de loggging al Sumidero.*/
        
         /**
          * Both default to 0 until set.
          */
         private		int	sumideroNumberOfRetries=0,            /*int                       Número de reintentos de envío de peticiones al Sumidero*/
        	sumideroNotificationsQueueSize=0;       /*int                       Cantidad   máxima   de  mensajes  de  Notification*/
         /**
          * Kept as long, unlike the int waitBetweenAllServersRetry; its getter and setter use long
          * too.
          */
         private	long sumideroWaitBetweenAllServersRetry=0;
        /**
         * Starts as an empty map; the setter swaps in the caller's map as is, so null is possible.
         */
        private  HashMap<String,String> pathToMethod = new HashMap<String, String>();        /*map{string:string}                    con las entradas: idServicioDeseado:idMétododeseado*/

        /**
         * Wrapper type, default false. Setting null makes the getter return null, which throws
         * NullPointerException if unboxed into a boolean.
         */
        private Boolean trustAllCertificates=false;   /*Boolean                    True o false para indicar si se deben o no verificar los certificados SSL*/
        private  String  serverScheme="https",                /*String                    Scheme to be used to build the server url*/
        				 serverAuthority="api.bank.example",              /*String                    Authority to be used to build the server url*/
        				 platformPrefix="Android";               /*String                    Platform prefix to be used to build the server url*/
        


        
        /**
         * Raw Vector, null until setMATMethods is called; readers of getMATMethods must handle
         * null.
         */
        private Vector matMethods = null;

    /*------------------ GETTERS ------------------*/

   //**********  GOOGLE ANALYTICS ******************

        public String  getGanID(){
			return this.ganID;
		}
        public int  getGANLocalDispatchPerior(){
			return this.ganLocalDispatchPeriod;
		}
        
        public boolean getGANExceptionReporting(){
			return this.ganExceptionReporting;
		}
        public boolean getGANAdvertisingIdCollection(){
			return this.ganAdvertisingIdCollection;
		}
        public boolean getGANAutoActivityTracking(){
			return this.ganAutoActivityTracking;
		}
	//**********  FLURRY ******************

        public String  getFlurryKey(){
			return this.flurryKEY;
		}
        public int  getSessionMilis(){
			return this.sessionMilis;
		}
        /**
         * Boxes the primitive field, so this never returns null.
         */
        public Boolean  getReportLocation() {
            return this.reportLocation;
        }
        public Boolean  getLogEvents() {
            return this.logEvents;
        }
	//****************************

        public  String  getAppName(){
            return this.appName;
        }
        public  String  getAppKey(){
            return this.appKey;
        }
        public  String  getAppVersion(){
            return this.appVersion;
        }
        public 	String  getAppGlobalId(){
    		return this.appGlobalId;
    	}
        public 	String  getAppCountry(){
    		return this.appCountry;
    	}
        public  String  getAppLanguage(){
        	return this.appLanguage;
        }
    	public  String  getChannel(){
            return this.channel;
        }
    	public  String  getEnvironment(){
            return this.environment;
        }

    	public  String  getSession(){
            return this.session;
        }
    	public  String  getLastLoggedCustomerId(){
            return this.lastLoggedCustomerId;
        }
    	public  int  getMaxSeverityLevel(){
            return this.maxSeverityLevel;
        }
    	/**
    	 * Returns the live list, not a copy; adding or removing through it changes this
    	 * configuration.
    	 */
    	public  ArrayList<String>  getHydraURLList(){
            return this.hydraURLList;
        }
      public  int  getNumberOfRetries(){
          return this.numberOfRetries;
      }
      public  int  getWaitBetweenAllServersRetry(){
          return this.waitBetweenAllServersRetry;
      }

      public  String  getSumideroName(){
          return this.sumideroName;
      }
      
    	public  ArrayList<String>  getSumideroURLList(){
            return this.sumideroURLList;
        }
    	public  int  getSumideroNumberOfRetries(){
            return this.sumideroNumberOfRetries;
        }
    	public  long  getSumideroWaitBetweenAllServersRetry(){
            return this.sumideroWaitBetweenAllServersRetry;
        }
    	public  int  getSumideroNotificationsQueueSize(){
            return this.sumideroNotificationsQueueSize;
        }
      /**
       * Returns the live map; edits by the caller change this configuration.
       */
      public HashMap<String,String> getPathToMethod(){
        return this.pathToMethod;
      }

         public String getMATAppName(){
             return this.MATAppName;
         }

    	/**
    	 * Returns the stored wrapper as is, so it is null if null was set.
    	 */
    	public Boolean getTrustAllCertificates(){
            return this.trustAllCertificates;
       }
       
         public String getServerScheme() {
             return this.serverScheme;
         }
         public String getServerAuthority() {
             return this.serverAuthority;
         }
         public String getPlatformPrefix() {
             return this.platformPrefix;
         }
 
         public Vector getMATMethods() {
        	 return matMethods;
         }
 
  /*------------------ SETTERS ------------------*/
    
    
     //**********  GOOGLE ANALYTICS ******************
        public void setGANID(String ganID){
        		this.ganID=ganID;
        }
        public void setGANLocalDispatchPeriod(int ganLocalDispatchPeriod){
			this.ganLocalDispatchPeriod=ganLocalDispatchPeriod;
		}
        
        public void setGANExceptionReporting(boolean exceptionReporting){
			this.ganExceptionReporting=exceptionReporting;
		}

		public void setGanAdvertisingIdCollection(boolean advertisingIdColletion){
				this.ganAdvertisingIdCollection=advertisingIdColletion;
		}
        public void setGanAutoActivityTracking(boolean matAutoReporting){
			this.ganAutoActivityTracking=matAutoReporting;
		}
        
    	//**********  FLURRY ******************
        public void setFlurryKey(String key){
			this.flurryKEY=key;
		}
        public void setSessionMilis(int milSession){
			this.sessionMilis=milSession;
		}
        /**
         * The Boolean argument is unboxed into a primitive field, so passing null throws
         * NullPointerException.
         */
        public void setReportLocation(Boolean act) {
            this.reportLocation=act;
        }
    	//**********  FLURRY ******************
        public void setLogEvents(Boolean act) {
            this.logEvents=act;
        }

    	//**********************************************

        public  void  setAppName(String appName){
            this.appName=appName;
        }
        public  void  setAppKey(String appKey){
            this.appKey=appKey;
        }
        public  void  setAppVersion(String appVersion){
            this.appVersion=appVersion;
        }
        public 	void  setAppGlobalId(String appGlobalId){
    		this.appGlobalId=appGlobalId;
    	}
        public 	void  setAppCountry(String appCountry){
    		this.appCountry=appCountry;
    	}
        public  void  setAppLanguage(String appLanguage){
        	this.appLanguage=appLanguage;
        }
    	public  void  setChannel(String channel){
            this.channel=channel;
        }
    	/**
    	 * Any string is stored; the TEST/PRE/PRO values listed on the field are not enforced here.
    	 */
    	public  void  setEnvironment(String environment){
            this.environment=environment;
        }
    	public  void  setSession(String session){
            this.session=session;
        }
    	public  void  setLastLoggedCustomerId(String lastLoggedCustomerId){
            this.lastLoggedCustomerId=lastLoggedCustomerId;
        }
    	public  void  setMaxSeverityLevel(int maxSeverityLevel){
            this.maxSeverityLevel=maxSeverityLevel;
        }
    	/**
    	 * Keeps the caller's list reference, so later changes the caller makes to that list show
    	 * up here.
    	 */
    	public  void  setHydraURLList(ArrayList<String> hydraURLList){
            this.hydraURLList=hydraURLList;
        }
      public  void  setNumberOfRetries(int numberOfRetries){
          this.numberOfRetries=numberOfRetries;
      }
      public  void  setWaitBetweenAllServersRetry(int waitBetweenAllServersRetry){
          this.waitBetweenAllServersRetry=waitBetweenAllServersRetry;
      }

      public  void  setSumideroName(String sumideroName){
          this.sumideroName=sumideroName;
      }
      
    	/**
    	 * Stores the reference, not a copy; later edits to the passed list show up here.
    	 */
    	public  void  setSumideroURLList(ArrayList<String> sumideroURLList){
            this.sumideroURLList=sumideroURLList;
        }
    	public  void  setSumideroNumberOfRetries(int sumideroNumberOfRetries){
            this.sumideroNumberOfRetries=sumideroNumberOfRetries;
        }
    	public  void  setSumideroWaitBetweenAllServersRetry(long sumideroWaitBetweenAllServersRetry){
            this.sumideroWaitBetweenAllServersRetry=sumideroWaitBetweenAllServersRetry;
        }
    	public  void  setSumideroNotificationsQueueSize(int sumideroNotificationsQueueSize){
            this.sumideroNotificationsQueueSize=sumideroNotificationsQueueSize;
        }
      /**
       * Stores the reference as given; null is accepted and then returned by getPathToMethod.
       */
      public void setPathToMethod(HashMap<String, String> pathToMethod){
        this.pathToMethod = pathToMethod;
      }

         public void setMATAppName(String MATAppName){
             this.MATAppName = MATAppName;
         }

    	public void setTrustAllCertificates(Boolean trustAllCertificates){
			this.trustAllCertificates = trustAllCertificates;
		}
         public void setServerScheme(String serverScheme) {
         	this.serverScheme = serverScheme;
         }
         public void setServerAuthority(String serverAuthority) {
         	this.serverAuthority = serverAuthority;
         }
         public void setPlatformPrefix(String platformPrefix) {
         	this.platformPrefix = platformPrefix;
         }
 
 
         /**
          * Accepts null, which restores the initial state.
          */
         public void setMATMethods(Vector matMethods) {
        	 this.matMethods = matMethods;
         } 
 
}
