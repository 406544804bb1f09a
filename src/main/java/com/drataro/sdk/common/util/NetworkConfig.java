package com.drataro.sdk.common.util;

/**
 * Network settings for the API calls. Nothing is set unless marked so, and PMSUtil's defaults
 * apply.
 */
public class NetworkConfig {
	private int networkTimeout;
	private boolean networkTimeoutSet;
	private int networkRetryCount;
	private boolean networkRetryCountSet;
	private float networkBackoffMultiplier;
	private boolean networkBackoffMultiplierSet;

	public int getNetworkTimeout() {
		return networkTimeout;
	}

	public boolean isNetworkTimeoutSet() {
		return networkTimeoutSet;
	}

	public int getNetworkRetryCount() {
		return networkRetryCount;
	}

	public boolean isNetworkRetryCountSet() {
		return networkRetryCountSet;
	}

	public float getNetworkBackoffMultiplier() {
		return networkBackoffMultiplier;
	}

	public boolean isNetworkBackoffMultiplierSet() {
		return networkBackoffMultiplierSet;
	}
}
