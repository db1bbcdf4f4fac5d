/*
 * Pulls typed values from a StringTokenizer. When tokens run out or fail to parse, each helper
 * returns a fallback instead of throwing: 0, 0.0f, null, or the caller's default. The vector
 * helpers read three or four floats in order.
 */
package com.dalmeren.scene;

import com.zalvorio.math.Color2;
import com.zalvorio.math.Vector3;

import java.util.StringTokenizer;

public final class TokenUtil {
	/**
	 * Null text returns defaultValue quietly. Unparsable text prints a stack trace and also
	 * returns it; for example, "12x" with a default of 5 gives 5.
	 */
	public static int parseIntOr(String text, int defaultValue) {
		int returnValue = defaultValue;
		
		if (text != null) {
			try {
				returnValue = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return returnValue;
	}
	
	public static String nextToken(StringTokenizer tokenizer) {
		String token = null;
		
		if (tokenizer.hasMoreTokens())
			token = tokenizer.nextToken();
		
		return token;
	}
	
	/**
	 * Consumes up to count tokens and stops without error when fewer remain. A count of zero or
	 * less consumes nothing.
	 */
	public static void skipTokens(StringTokenizer tokenizer, int count) {
		while ((count--) > 0) {
			if (tokenizer.hasMoreTokens()) {
				tokenizer.nextToken();
			}
		}
	}
	
	// Returns the text between the next pair of double quotes
	public static String nextQuotedString(StringTokenizer tokenizer) {
		String token = null;
		if (tokenizer.hasMoreTokens()) {
			// Switching the delimiter to the quote character persists for later calls on this
			// tokenizer. For the rest of a line ` "Box 01"`, the first call returns the space
			// before the quote and the second returns Box 01.
			tokenizer.nextToken("\"");
			if (tokenizer.hasMoreTokens()) {
				token = tokenizer.nextToken("\"");
			}
		}
		
		return token;
	}
	
	/**
	 * A missing token gives 0, and so does an unparsable one after a stack trace, so neither can
	 * be told apart from a real zero.
	 */
	public static int nextInt(StringTokenizer tokenizer) {
		String token;
		int returnValue = 0;
		
		token = nextToken(tokenizer);
		if (token != null) {
			try {
				returnValue = Integer.parseInt(token);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return returnValue;		
	}
	
	public static float nextFloat(StringTokenizer tokenizer) {
		String token;
		float returnValue = 0.0f;
		
		token = nextToken(tokenizer);
		if (token != null) {
			try {
				returnValue = Float.parseFloat(token);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		return returnValue;		
	}
	
	public static Vector3 nextVec3(StringTokenizer tokenizer) {
		// Java evaluates arguments left to right, so the first token becomes x, then y, then z.
		return new Vector3(nextFloat(tokenizer), nextFloat(tokenizer), nextFloat(tokenizer));
	}
	
	public static Color2 nextVec4(StringTokenizer tokenizer) {
		return new Color2(nextFloat(tokenizer), nextFloat(tokenizer), nextFloat(tokenizer), nextFloat(tokenizer));
	}
}
