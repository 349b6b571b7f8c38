// Stand-in for the Qiniu streaming SDK's StreamingProfile (com.qiniu.pili.droid.streaming), which no registry serves.
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

/** Keeps the publish address, the only part the stand-in manager looks at. */
public class StreamingProfile {
	private String publishUrl;

	public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
		new URI(url);
		publishUrl = url;
		return this;
	}

	public String getPublishUrl() {
		return publishUrl;
	}
}
