/*
 * Response handler that reads the whole HTTP body into memory and writes it to either the general
 * image cache or a magazine's cache. It then decodes the bitmap back from that cached file. The
 * returned image therefore always comes from disk, and a later cache lookup for the same name
 * finds it. The constructor chosen fixes which cache is used.
 */
package viva.android.pad.http;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

import viva.android.pad.util.FileUtil;

public class BitmapResponseHandler implements ResponseHandler<Bitmap> {
	
	private static final byte TYPE_DEFAULT = 0;
	private static final byte TYPE_MAGZINE_BITMAP = 1;
	
	/**
	 * Set by the constructor: TYPE_DEFAULT for the general cache and TYPE_MAGZINE_BITMAP for the
	 * per-magazine cache.
	 */
	byte mType;
	
	String mFileName;
	
	String mMagid;
	
	/**
	 * Only the two general-cache constructors set this; the magazine constructor leaves it 0, and
	 * the magazine branch does not read it.
	 */
	int resize;
	
	public BitmapResponseHandler(String fileName) {
		this.mFileName = fileName;
		this.mType = TYPE_DEFAULT;
		this.resize = 1;
	}
	
	public BitmapResponseHandler(String fileName, int resize) {
		this.mFileName = fileName;
		this.mType = TYPE_DEFAULT;
		this.resize = resize;
	}
	
	public BitmapResponseHandler(String fileName, String magId) {
		this.mFileName = fileName;
		this.mMagid = magId;
		this.mType = TYPE_MAGZINE_BITMAP;
	}
	
	@Override
	public Bitmap handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		HttpEntity entity = response.getEntity();
		InputStream inStream = entity.getContent();
		
		byte[] sBuffer = new byte[1024];
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		Bitmap bitmap = null;
		// Copies the body in 1 KB chunks until read returns -1 at end of stream.
		while (true) {
			int read = inStream.read(sBuffer);
			if (read == -1) {
				break;
			}
			stream.write(sBuffer, 0, read);
		}
		
		byte[] b = stream.toByteArray();
		// The file must be written before decoding, because decoding reads from the cache. An
		// IOException from the save propagates out of HttpClient.execute.
		saveFile(b);
		System.gc();
		
		switch (this.mType) {
			case TYPE_DEFAULT:
				bitmap = FileUtil.getBitmapFromCache(mFileName, resize);
				break;
			case TYPE_MAGZINE_BITMAP:
				bitmap = FileUtil.getMagBitmapFromCache(mMagid, mFileName);
				
				break;
		}
		return bitmap;
	}
	
	private void saveFile(byte[] b) throws IOException {
		switch (this.mType) {
			case TYPE_DEFAULT:
				FileUtil.saveImageCacheFile(mFileName, b);
				break;
			case TYPE_MAGZINE_BITMAP:
				FileUtil.saveMagImageCacheFile(mMagid, mFileName, b);
				break;
		}
	}

}
