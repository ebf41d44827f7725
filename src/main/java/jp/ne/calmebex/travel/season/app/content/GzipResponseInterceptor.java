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
		final Header encoding = (entity == null) ? null : entity.getContentEncoding();
		if (encoding == null) {
			return;
		}
		for (HeaderElement element : encoding.getElements()) {
			if (element.getName().equalsIgnoreCase("gzip")) {
				response.setEntity(new HttpEntityWrapper(entity) {
					@Override
					public InputStream getContent() throws IOException {
						return new GZIPInputStream(wrappedEntity.getContent());
					}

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
