/*
 * Builds one request to a JSON web API, named by one of the method constants, and hands the reply
 * to a delegate. A caller constructs it with a method name and an optional request type, adds
 * form-encoded params, may set a TAG, and then calls call(delegate). When the device is connected,
 * a background AsyncTask runs the blocking call(). That method builds the URL with getFinalUrl,
 * sends a GET or POST, and turns the body or any failure into a ServiceResponse, which is
 * delivered on the main thread. When offline, POST requests are stored through SyncData and
 * answered at once with a synthetic offline response. The params list and the delegate are
 * instance state, shared between the calling thread and the background task.
 */
package com.velvobex.model.helper;

import android.os.AsyncTask;
import android.widget.Toast;

import app.tga.VelvoBexApplication;

import com.velvobex.model.SyncData;
import com.velvobex.model.UserInfo;
import com.telvirix.common.NetworkConnectivity;
import com.telvirix.common.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class ServiceHelper {
	 /**
	  * Each constant is an API method name that getFinalUrl appends with a .php suffix.
	  * CHECKUPDATE is the exception and is requested as a plain path.
	  */
	 public static final String LOGIN="login";
	 public static final String DEMO_STUDENT="demo_student";
	 public static final String SAVE_DEMO_DATA="save-dummy-data";
	 public static final String LOGOUT="logout";
	 public static final String LOAD_CLASSES="load-classes";
	 public static final String LOAD_LOGBOOK="logbook";
	 public static final String LOAD_SUBJECTS="load-subjects";
	 public static final String LOAD_LATESTFEED="latest-feeds";
	 public static final String LOAD_ANSWERBOOK="answer-book";
	 public static final String LOAD_MCQ="load-mcq";
	 public static final String SAVE_MCQ="save-mcq";
	 public static final String QOD_WINNER="qod-winner";
	 public static final String LOAD_QUESTIONBANK="load-questionbank";
	 public static final String LOAD_QUESTIONBANK_LINEAR="load-questionbank-linear";
	 public static final String LOAD_TESTPAPERS="load-testpapers";
	 public static final String LOAD_VIDEOS="load-videos";
	 public static final String LOAD_STANDARDS="load-standards";
	 public static final String SCORECARD_SCREEN_ONE="scorecard-screen-1";
	 public static final String LOAD_NOTES="load-notes";
	 public static final String ADD_EVENT= "add-event";
	 public static final String LOAD_CALENDAR= "calendar-events";
	 public static final String PUSH_NOTIFICATION= "push-notification";
	 public static final String ADD_DISCUSSION= "add-discussion";	 
	 public static final String LOAD_DISCUSSION= "load-discussions";
	 public static final String LOAD_CHAT= "get-class-mates";
	 public static final String ADD_COMMENT= "add-discussion-comment";
	 public static final String FB_LOGIN="fb-call";
	 public static final String MESSAGE_BOARD="message-board";	 
	 public static final String LOAD_CLASS_SETTINGS="load-class-settings";	
	 public static final String PROFILE="profile";
	 public static final String SAVE_PROFILE="save-profile";
	 public static final String ForgotPassword="forgot-password";
	 public static final String LOAD_QOD =  "load-qod";
	 public static final String SAVE_QOD =  "save-qod";
	 public static final String LOAD_CHAPTERS ="load-chapters";
	 public static final String ScoreCard ="scorecard-1";
	 public static final String FLTScoreCard ="scorecard-2";
	 /**
	  * Only this name is matched in getFinalUrl, case-insensitively, and it is requested without
	  * the .php suffix, the key, the params or login_id.
	  */
	 public static final String CHECKUPDATE ="apptga_version.json";

    // Url: the system property app.tga.api points the app at another server, e.g. a local stand-in
    private final static String URL = System.getProperty("app.tga.api", "https://www.learning-portal.example/v2/");
	
	//-------------------------------------------------------
    // Request timeout in milliseconds
    private static int REQUEST_TIMEOUT = 120000;
	
	//-------------------------------------------------------
	// Net work type
	public  enum RequestMethod {
	        GET,
	        POST        
	    }
	
	//-------------------------------------------------------	
	
    // Member Variable
    String m_methodName = null;

    
	/**
	 * Defaults to GET, and only the third constructor or a direct assignment makes it POST. It is
	 * read both when the request is built and when choosing the offline path, so set it before
	 * call(delegate).
	 */
	public RequestMethod RequestMethodType = RequestMethod.GET;    
    

	/**
	 * Each entry is an already-joined name=value pair, kept in insertion order. GET joins them
	 * with & into the URL, POST joins them with & into the body, and the offline save joins them
	 * with ##.
	 */
	private ArrayList<String> m_params;    
    /**
     * Set by call(delegate) and read later in onPostExecute. Calling again before a reply arrives
     * therefore sends both replies to the newer delegate.
     */
    private ServiceHelperDelegate m_delegate = null;

    /**
     * Delegate
     */
    public interface ServiceHelperDelegate
    {
        /**
         * Call when async task finished pull in background thread
         * @param response
         */
        void CallFinish(ServiceResponse response);
        void CallFailure(String message);
    }
    
    private int m_tag=0;
    /**
     * Copied into each ServiceResponse built in doInBackground. The offline responses built in
     * call(delegate) keep their own empty default.
     */
    private String TAG="";
    
    /**
     * Constructor
     * @param methodName
     */
    public ServiceHelper(String methodName)
    {
        m_params = new ArrayList<String>();
        m_methodName = methodName;
    }
    
    public ServiceHelper(String methodName, int tag)
    {
        m_params = new ArrayList<String>();
        m_methodName=methodName;
        m_tag=tag;
        this.RequestMethodType=ServiceHelper.RequestMethod.GET;
    }

    /**
     * Constructor
     * @param methodName
     */
    
    public ServiceHelper(String methodName, RequestMethod requestType)
    {
        m_params = new ArrayList<String>();
        m_methodName = methodName;
        this.RequestMethodType=requestType;
    }

    /**
     * Add param
     * @param name
     * @param value
     */
    public void addParam(String name, String value)
    {
        // The value is form-encoded as UTF-8, so "&", "=", "+", spaces and other text arrive as
        // given (a null is sent as "null"). Joining happens later in getFinalUrl, call() or the
        // offline save.
        try {
            m_params.add(name + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Integers need no form encoding, so the value is appended as decimal text; for example,
     * addParam("page", 2) adds page=2.
     */
    public void addParam(String name, int value)
    {
        m_params.add(name + "=" + String.valueOf(value));
    }

    public void setParams(ArrayList<String> params)
    {
        // Entries are taken as already-encoded name=value strings, in the form addParam builds
        // them. The list is copied, so later changes to the caller's list do not reach this
        // request.
        this.m_params = new ArrayList<String>(params);
    }

    public void setTAG(String tag)
    {
    	this.TAG=tag;
    }
    /**
     * Create url for the api
     */
	private String getFinalUrl()
    {
		// Example: method load-classes as a GET with params [class_id=5] and a user whose Login_Id
		// is 7 gives the base URL, then load-classes.php with the api_key and format=json pairs,
		// then &class_id=5, then &login_id=7.
		StringBuilder sb = new StringBuilder();
		sb.append(URL);			
		if(m_methodName.toString().equalsIgnoreCase(ServiceHelper.CHECKUPDATE))
		{
			sb.append(m_methodName.toString());
		}
		else
		{
			// append api key
			sb.append(m_methodName.toString() + ".php?api_key=" + "YOUR_API_KEY" + "&format=json");
			
			// Now append method name and param
			if (this.RequestMethodType == RequestMethod.GET && m_params.size() > 0) {                
	            // POST params are not added here, because call() puts them in the body.
	            String strData = Utils.Instance().join(m_params, "&");
	            sb.append("&");
	            sb.append(strData);
	        }
			//----------------------------------------------------------------
			// If login_id is exist then append with method name
			UserInfo objUser = UserInfo.getUser();                         
	        if(objUser != null && objUser.Login_Id > 0)
	        {
	        	sb.append("&login_id="+objUser.Login_Id);
	        }
		}
		return sb.toString();
    }
	
	
	/// <summary>
    /// This function is executed in background thread
    /// </summary>
    /// <returns>String Response from the API call</returns>
    class CallServiceAsync extends AsyncTask<Void, Void, ServiceResponse>
    {
    	 boolean m_withFullHeader = false;
         public CallServiceAsync(boolean withFullHeader)        
         {
             m_withFullHeader = withFullHeader;
         }


         @Override
         protected ServiceResponse doInBackground(Void... params) {
        	 
        	 // Runs the blocking request on the background thread. I/O failures come back from
        	 // call() as an error-shaped JSON string rather than as an exception.
        	 String strResponse = call();
        	 
        	 ServiceResponse objServiceReponse = new ServiceResponse();
			 objServiceReponse.RawResponse = strResponse;	
			 // The isError field is filled from the isError() method and ErrorMessage from the
			 // error text, so delegates can read the fields without parsing again.
			 objServiceReponse.isError = objServiceReponse.isError();
			 objServiceReponse.ErrorMessage = objServiceReponse.getErrorMessage();
			 objServiceReponse.TAG=TAG;
			 
			 
             return objServiceReponse;
         }

         @Override
         protected void onPostExecute(ServiceResponse response)
         {
             // Runs on the main thread. With no delegate set, the response is dropped.
             if (m_delegate != null)
             {
            	 m_delegate.CallFinish(response);
             }
             super.onPostExecute(response);
         }
    }
    
	
    public void call(ServiceHelperDelegate delegate)
    {
    	m_delegate=delegate;
    	// Connectivity is checked once, before sending. A request that starts while connected and
    	// then loses the network is not saved for sync; it reports through the error shape built
    	// by call().
    	boolean conf=NetworkConnectivity.isConnected();
        if (conf)
        {
        	 // A new task is created each time, since an AsyncTask instance can be executed only
        	 // once.
        	 CallServiceAsync calling = new CallServiceAsync(true);
             calling.execute();
        }
        else
        {       
        //check request type and save for sync purpose        
        	if(RequestMethodType == RequestMethod.POST)
        	{      
        		// Offline POSTs are stored with ## between pairs; for example, a=1 and b=x%26y
        		// become a=1##b=x%26y. An & inside a value stays encoded. Offline GETs are neither
        		// saved nor answered, so their delegate gets no callback.
        		String strData = Utils.Instance().join(m_params, "##");
        		SyncData.SaveSyncInfo(this.RequestMethodType.toString(), strData, this.m_methodName);		
        		if(delegate!=null)
        		{
        			// SAVE_MCQ gets its own message and no toast. Any other offline POST shows a
        			// toast first.
        			if(this.m_methodName.equalsIgnoreCase(ServiceHelper.SAVE_MCQ))//when internet connection is not available then send success message
        			{
        				// A synthetic reply with isError false and isOffline true; isOffline is
        				// what separates it from a server answer. TAG is not set on it.
        				ServiceResponse response= new ServiceResponse();
        				response.isError=false;
        				response.isOffline=true;
        				response.RawResponse="{\"result\":{\"success\":\"No connection detected. Answers are saved locally. Please restore connection to submit answers and check results.\"}}";
        				delegate.CallFinish(response);	
        				
        			}
        			else
        			{
        				
        			    // Toast.show needs a thread with a Looper, so call(delegate) must be
        			    // invoked from such a thread, for example the main thread.
        			    Toast.makeText(VelvoBexApplication.getContext(),
        					  "Please check your internet connection", Toast.LENGTH_LONG).show();
            
        				ServiceResponse response= new ServiceResponse();
        				response.isError=false;
        				response.isOffline=true;
        				response.RawResponse="{\"result\":{\"success\":\"Currently internet is not avaible. Action will perform automatically when internet connected.\"}}";
        				delegate.CallFinish(response);	        			
        			}
        		}
        	}        	
        }    	
    }
    
    /**
     * Call synchronous 
     * @return String response of the API
     */
    private String call() 
    {
        // Making HTTP request
    	StringBuilder builder = new StringBuilder();
    	// A fresh client and connection manager are built for each request.
    	HttpClient client = getNewHttpClient();
		   
	   HttpRequestBase httpRequest = null;
	   if (this.RequestMethodType == RequestMethod.GET) {
           // For GET, the params already sit in the URL from getFinalUrl.
           httpRequest = new HttpGet(getFinalUrl());   
       } else {
    	   HttpPost httpPost = new HttpPost(getFinalUrl());
           httpRequest = httpPost;
           httpRequest.setHeader("Accept", "*/*");           	
           httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
           
           if ( m_params.size() > 0) {                
                // This is the same & join as GET, sent as a form body. login_id still travels in
                // the URL.
                String strData = Utils.Instance().join(m_params, "&");
               
                Utils.LogInfo(strData);
                
                // UTF-8 bytes, so text outside ISO-8859-1 is not sent as "?".
                ByteArrayEntity se;
				try {
					se = new ByteArrayEntity( strData.getBytes("UTF-8") );
					httpPost.setEntity(se);   
				} catch (UnsupportedEncodingException e) {
					 e.printStackTrace();
				}                
            }
       }
      
      try {                     	      

    	  // Socket read timeout of 120000 ms, that is 2 minutes of waiting for data.
    	  httpRequest.getParams().setParameter("http.socket.timeout", REQUEST_TIMEOUT);
    	  Utils.LogInfo("**URL : "+ getFinalUrl());
    	  
    	  httpRequest.setHeader("Cache-Control", "no-cache");
    	  
          HttpResponse response = client.execute(httpRequest);
          StatusLine statusLine = response.getStatusLine();
          int statusCode = statusLine.getStatusCode();
          
     	  // Only 200 reads the body. Any other status, e.g. 404, becomes the server's own error
     	  // shape with that status as its code, so ServiceResponse.isError() reports it.
     	  if (statusCode == 200) {
               HttpEntity entity = response.getEntity();
               InputStream content = entity.getContent();
               // The reader uses the default charset, and readLine drops line breaks, so a
               // multi-line body, such as pretty-printed JSON, is joined into one line that still
               // parses.
               BufferedReader reader = new BufferedReader(new InputStreamReader(content));
               String line;
               while ((line = reader.readLine()) != null) {
                   builder.append(line);
               }
           } else {
               builder.append("{\"result\":{\"code\":" + statusCode + ",\"error\":\"Server error " + statusCode + "\"}}");
                Utils.LogInfo("Failed to download file");
           }
     	 
       } catch (ClientProtocolException e) {
            // A protocol error leaves the returned string empty. ServiceResponse.isError() cannot
            // parse it and so reports no error.
            e.printStackTrace();                    
       	} catch (IOException e) {
       		e.printStackTrace();	       		
       		// A failure without a message is named by its class instead.
       		String error=e.getMessage() != null ? e.getMessage() : e.toString();
       		// The I/O failure is wrapped in the server's own error shape with code 1011, so
       		// isError() reports it as an error. quote escapes any quotes in the message.
       		builder.append("{\"result\":{\"code\":1011,\"error\":"+JSONObject.quote(error)+"}}");
       	}
     	  
       // Return Result
       return builder.toString();
    }
    
    //----------------------------------------------------------
    /**
     * Get HttpClient
     * @return
     */
    private DefaultHttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only https on port 443 is registered in this client, and it uses a single connection.
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		SingleClientConnManager scm = new SingleClientConnManager(httpParams, schemeRegistry);

		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		// Connection timeout of 120000 ms, set only on this client.
		httpParams.setParameter("http.connection.timeout",REQUEST_TIMEOUT);
		
		DefaultHttpClient httpclient = new DefaultHttpClient(scm, httpParams);
                
		httpclient.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {

			@Override
			public boolean retryRequest(IOException exception, int executionCount,
					HttpContext context) {
				
				boolean retry = false;

				// executionCount counts the attempts made so far. After the first failure (count
				// 1), a NoHttpResponseException or ClientProtocolException is retried once; at
				// count 2 retrying stops. Other IOExceptions are not retried.
				if (executionCount < 2) {

					if (exception instanceof NoHttpResponseException) {
						retry = true;
					} else if (exception instanceof ClientProtocolException) { 
						retry = true;
					}

				}				
				return retry;
			}
		});

		return httpclient;
	}
    
    /**
	 * Get new HTTP Client which supports HTTPS connection
	 * 
	 * @return
	 */
	public HttpClient getNewHttpClient()
	{
		try
		{
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			// Both plain http on port 80 and https on port 443 are registered, so the base URL may
			// use either scheme.
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			// Requests go over HTTP/1.1 with a UTF-8 content charset.
			return new DefaultHttpClient(ccm, params);
		}
		catch (Exception e)
		{
			// If setup throws, a client with default params is returned, without the HTTP/1.1 and
			// UTF-8 settings.
			return new DefaultHttpClient();
		}
	}
}
