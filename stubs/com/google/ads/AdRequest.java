// Stand-in for the ad SDK's request: it only keeps the keywords.
package com.google.ads;

import java.util.Set;

public class AdRequest {

	Set<String> keywords;

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}
}
