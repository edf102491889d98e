/*
 * Stand-in for the ad service's request (no registry reached here serves it): an empty request
 * that AdView accepts.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
