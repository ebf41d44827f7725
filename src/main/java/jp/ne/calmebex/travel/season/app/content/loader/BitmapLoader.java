/*
 * Turns an HTTP response body into a Bitmap by first copying the whole stream into memory and then
 * decoding those bytes. Caching defaults to on; subclasses supply only the path.
 */
package jp.ne.calmebex.travel.season.app.content.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapLoader extends ContentLoaderBase<Bitmap> {

	public BitmapLoader(String path) {
		this(path, true);
	}

	public BitmapLoader(String path, boolean useCache) {
		super(path, useCache);
	}
	
	@Override
	public Bitmap handleStream(InputStream in) throws IOException {
		ByteArrayOutputStream os = null;
		try{
			os = new ByteArrayOutputStream();
			// Copies one byte per read call until read returns -1 at end of stream.
			for(int c=-1;(c=in.read())>=0;){
				os.write(c);
			}
			os.flush();
			
			byte[] data = os.toByteArray();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
            // These two options let the system drop decoded pixel memory and decode again later
            // from the byte array it keeps hold of.
            options.inPurgeable = true;
            options.inInputShareable = true;
            
            // Returns null, not an exception, when the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);

		}finally{
			if( os != null ){
				try {
					os.close();
				} catch (IOException e) {
					// IGNORE
				}
			}
		}
	}
}
