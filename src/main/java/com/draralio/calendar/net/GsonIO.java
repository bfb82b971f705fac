/*
 * Converts objects to and from JSON with one Gson instance per GsonIO, always using UTF-8.
 * createContentProducer streams a request body to an Apache HTTP entity. readObject decrypts
 * through an AES cipher from AESKeyMgr before parsing, while the other readers parse plain text.
 */
package com.draralio.calendar.net;

import com.google.gson.Gson;
import com.draralio.calendar.net.io.AESKeyMgr;
import com.draralio.calendar.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.crypto.CipherInputStream;

import org.apache.http.entity.ContentProducer;

public class GsonIO {

	private static final String CharSet = "UTF-8";
	private Logger logger = Logger.getLogger(GsonIO.class);

	private Gson gson;

	public GsonIO() {
		gson = new Gson();
	}

	/**
	 * Logs the body under the prefix "REQ1", then serializes it a second time to the stream.
	 * Closing the writer also closes the entity's output stream.
	 */
	public ContentProducer createContentProducer(final Object obj) {
		return new ContentProducer() {

			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				printNetData("REQ1", gson.toJson(obj));
				OutputStreamWriter osw = new OutputStreamWriter(outstream,
						CharSet);
				gson.toJson(obj, osw);
				osw.flush();
				osw.close();
			}
		};
	}
	
	/**
	 * 将对象转换为json字符串
	 */
	public String toJson( Object obj) {
		return gson.toJson(obj);
	}

	private void printNetData(String prefix, Object data) {
		logger.info(prefix + ":" + data);
	}

	/**
	 * The cipher is created in decrypt mode for each call. Neither the input stream nor the cipher
	 * stream is closed here.
	 */
	public <T> T readObject(Class<T> cla, InputStream is) throws IOException {
		CipherInputStream decryptedIs = new CipherInputStream(is,
				AESKeyMgr.createCipher(AESKeyMgr.DECRYPT_MODE));

		return gson.fromJson(new InputStreamReader(decryptedIs, CharSet), cla);
	}

	public <T> T readNewsObject(Class<T> cla, InputStream is) throws IOException {
		return gson.fromJson(new InputStreamReader(is, CharSet), cla);
	}
	
	/**
	 * 将对象data保存到输出流os中
	 */
	public void writeToFile(Object data,OutputStream os) throws IOException{
		// Flushes but does not close, so the caller keeps ownership of the stream. DataMgr closes
		// it with try-with-resources.
		OutputStreamWriter osw = new OutputStreamWriter(os,CharSet);
		gson.toJson(data, osw);
		osw.flush();
	}
	
	/**
	 * 从输入流is中获取数据，并组装成cla对象
	 */
	public <T> T readFromFile(Class<T> cla, InputStream is) throws IOException{
		InputStreamReader isr = new InputStreamReader(is, CharSet);
		
		return gson.fromJson(isr, cla);
	}
	/**
	 * 从str格式化对象
	 */
	public <T> T readFromString(Class<T> cla, String str) {
		return gson.fromJson(str, cla);
	}
}
