/*
 * Before each request is sent, asks the server for a gzip-compressed body by adding an
 * Accept-Encoding header.
 */
package jp.ne.calmebex.travel.season.app.content;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * gzip 圧縮された応答を要求します.
 */
class GzipRequestInterceptor implements HttpRequestInterceptor {
	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
		// A header the caller already set is left alone, so it is neither overwritten nor doubled.
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
	}
}
