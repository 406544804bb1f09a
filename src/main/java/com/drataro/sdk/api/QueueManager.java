/*
 * Holds one process-wide Volley RequestQueue with no cache and six network threads, started when
 * the singleton is first requested, and builds extra queues on demand. Both kinds use a HurlStack
 * whose HTTPS sockets come from TlsSocketFactory over the platform's default trust managers. The
 * holder class defers creating the instance until getInstance runs, and JVM class initialization
 * makes that creation happen once.
 */
package com.drataro.sdk.api;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.drataro.sdk.common.security.TlsSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class QueueManager {
	
    private final int THREAD_POOL_COUNT = 6;
    private RequestQueue requestQueueForApplication = null;

    private static class QueueManagerHolder {
        private final static QueueManager INSTANCE = new QueueManager();
    }
	
    public static QueueManager getInstance() {
        return QueueManagerHolder.INSTANCE;
    }
    
    private QueueManager() {
    	requestQueueForApplication = new RequestQueue(new NoCache(), getUnsafeNetwork(), THREAD_POOL_COUNT);
    	requestQueueForApplication.start();
    }
	
    /**
     * Drops the request without notice once stop has cleared the queue, since the singleton never
     * builds a new one.
     */
    public void addRequestQueue(StringRequest strRequest) {
		if (requestQueueForApplication != null) {
			requestQueueForApplication.add(strRequest);
		}
	}
	
	public RequestQueue getRequestQueueForApplication() {
		return requestQueueForApplication;
	}
	
	/**
	 * Application 에서 사용하는 queue 와 별개로 사용하는 queue
	 */
    public RequestQueue getNewRequestQueue(final int threadPoolCount) {
        // The returned queue is not started; the caller has to call start() before its requests
        // run and stop() when done.
        return new RequestQueue(new NoCache(), getUnsafeNetwork(), threadPoolCount);
    }
    
    private Network getUnsafeNetwork() {
        // TLS socket factory backed by the platform's default trust managers
        TlsSocketFactory factory = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initializing with a null KeyStore loads the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // If any step throws, factory stays null and HurlStack then leaves HTTPS connections
            // on their default socket factory.
            factory = new TlsSocketFactory(trustManagers, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        
        return new BasicNetwork(new HurlStack(null, factory));
    }
    
    @Deprecated
    public void stop() {
        // After this the field is null, so addRequestQueue drops requests and
        // getRequestQueueForApplication returns null from then on.
        if (requestQueueForApplication != null) {
            requestQueueForApplication.stop();
            requestQueueForApplication = null;
        }
    }
}
