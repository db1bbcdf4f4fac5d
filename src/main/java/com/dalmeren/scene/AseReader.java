/*
 * Opens a text source, wraps it in a BufferedReader, and then builds and parses an AseDocument
 * that is given this reader. The source is an Android raw resource when resources and resId are
 * both set, and otherwise the file named fileName under baseDir. Parsers then pull input one line
 * at a time through nextLineTokens, which also keeps lineNumber current. parse returns null when
 * neither source can be opened.
 */
package com.dalmeren.scene;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public final class AseReader{
	
	protected BufferedReader bufferedReader;
	protected AseDocument scene;
	
	protected String line;
	protected String fileName;
	
	/**
	 * Starts at -1 and is incremented before each read, so the first line read is numbered 0.
	 */
	protected int lineNumber;
	
	/**
	 * -1 means no raw resource, and parse then falls back to fileName under baseDir.
	 */
	protected int resId;
	public Resources resources = null;
	public File baseDir = null;
	
	int debugLevel;
	boolean verbose;
	
	public AseReader() {
		this.resId = -1;
		this.lineNumber = -1;
		this.debugLevel = 0;
		this.verbose = false;
	}
	
	public AseReader(int resId) {
		this.debugLevel = 0;
		this.verbose = false;
		this.lineNumber = -1;
		this.resId = resId;
	}
	
	/**
	 * Names the file under baseDir that parse reads when no raw resource is set.
	 */
	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public final AseDocument parse() {
		InputStream inputStream;
		
		bufferedReader = null;
		
		// The raw resource takes priority; the file path is only tried when resources is null or
		// resId is still -1.
		if (resources != null && resId != -1) {
	    	inputStream = resources.openRawResource(resId);
	    	
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		} else if (this.fileName != null && baseDir != null) {
			File file = new File(baseDir, fileName);
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		if (bufferedReader == null) {
			Log.e("AseParser", "!!! READER ERROR !!!");
			
			return null;
		}

		// scene holds the last parsed document, and each call to parse reopens the source from its
		// start and replaces it.
		scene = new AseDocument(this);
		scene.parse();
		
		return scene;
	}
	
	/**
	 * Returns null at end of input or on a read error. Either way the reader is closed and
	 * cleared, so every later call also returns null.
	 */
	final StringTokenizer nextLineTokens() {
		StringTokenizer tokenizer = null;
		
		if (bufferedReader != null) {
			// The count goes up before the read, so the call that hits end of input also advances
			// it.
			lineNumber++;
			
			try {
				line = bufferedReader.readLine();
				
				if (line != null) {
					tokenizer = new StringTokenizer(line);
				} else {
					bufferedReader.close();
					bufferedReader = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Closing can throw after a failed read, and that is swallowed so the reader is
				// still cleared below.
				try {
					bufferedReader.close();
				} catch (Exception closeError) {
				}
				bufferedReader = null;
			}
		}
		
		return tokenizer;
	}
}
