/*
 * Swaps a response entity whose Content-Encoding names gzip for a wrapper that inflates the body
 * as it is read. Any other response is left as it is. The wrapper still delegates type and other
 * headers to the original entity; it changes only the stream and the reported length.
 */
package jp.ne.calmebex.travel.season.app.content;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

/**
 * Content-Encoding が gzip の応答のエンティティを展開して読めるようにします.
 */
class GzipResponseInterceptor implements HttpResponseInterceptor {
	@Override
	public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
		final HttpEntity entity = response.getEntity();
		// Without an entity or an encoding header there is nothing to unpack.
		final Header encoding = (entity == null) ? null : entity.getContentEncoding();
		if (encoding == null) {
			return;
		}
		// A header can list several codings; the first element named gzip, compared ignoring case,
		// triggers the wrap, and the return below stops the loop there.
		for (HeaderElement element : encoding.getElements()) {
			if (element.getName().equalsIgnoreCase("gzip")) {
				response.setEntity(new HttpEntityWrapper(entity) {
					private InputStream content;

					@Override
					public InputStream getContent() throws IOException {
						// The same stream each time, so that releasing the entity after the
						// handler has read it does not start a second gzip stream.
						if (content == null) {
							// GZIPInputStream reads the gzip header in its constructor, so a body
							// that is not gzip fails here with an IOException on the first read.
							content = new GZIPInputStream(wrappedEntity.getContent());
						}
						return content;
					}

					// The wrapped entity's length is the compressed size, so it cannot be passed
					// on; -1 tells readers to read to end of stream instead.
					@Override
					public long getContentLength() {
						// 展開後の長さは分かりません.
						return -1;
					}
				});
				return;
			}
		}
	}
}
