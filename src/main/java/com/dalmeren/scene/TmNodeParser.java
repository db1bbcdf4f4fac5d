/*
 * Reads one node transform block line by line through the shared AseReader and fills a new TmNode.
 * The node is appended to nodes before any line is read. The first token of each line picks the
 * field to set, and TokenUtil reads the values that follow. Reading stops at a line starting with
 * "}" or at end of input. readNode begins with the next line, so the caller's current line is
 * never looked at again.
 */
package com.dalmeren.scene;

import com.zalvorio.math.Vector3;

import java.util.ArrayList;
import java.util.StringTokenizer;

//*NODE_TM {
public class TmNodeParser {
	AseReader reader;
	AseDocument scene;
	
	/**
	 * One TmNode per readNode call, in reading order.
	 */
	ArrayList nodes = new ArrayList();
	
	TmNodeParser(AseReader reader, AseDocument scene) {
		this.reader = reader;
		this.scene = scene;
	}
	
	final void readNode() {
		StringTokenizer tokenizer;
		String token;
		TmNode node = new TmNode(this, reader);
		// The node is added before parsing, so a block cut off by end of input still leaves a
		// partly filled node in the list.
		nodes.add(node);

		tokenizer = node.reader.nextLineTokens();
		
		while (tokenizer != null) {
			// A blank line gives a tokenizer with no tokens; it is skipped rather than treated as
			// the end of input.
			if (tokenizer.hasMoreTokens() == false) {
				tokenizer = node.reader.nextLineTokens();	
				continue;
			}
			
			// Only the first token selects the case. For an unknown keyword the rest of the line
			// is dropped when the next line is read.
			token = tokenizer.nextToken();
			
			if (token.equalsIgnoreCase("*NODE_NAME")) {
				node.name = TokenUtil.nextQuotedString(tokenizer);
				
				if (node.reader.debugLevel >= 3) {
					String message = "name >>>"+node.name+"<<<";
				}
			}
			else if (token.equalsIgnoreCase("*INHERIT_POS")) {
				node.inheritPos = TokenUtil.nextVec3(tokenizer);
			}
			else if (token.equalsIgnoreCase("*INHERIT_ROT")) {
				node.inheritRot = TokenUtil.nextVec3(tokenizer);
			}
			else if (token.equalsIgnoreCase("*INHERIT_SCL")) {
				node.inheritScl = TokenUtil.nextVec3(tokenizer);
			}
			else if (token.equalsIgnoreCase("*TM_ROW0")) {
				// The three numbers of row n go to m[n], m[n+4] and m[n+8]; for example, "*TM_ROW3
				// 1 2 3" sets m[3]=1, m[7]=2 and m[11]=3. Entries 12 to 15 are not written by this
				// method.
				Vector3 vec = TokenUtil.nextVec3(tokenizer);
				 
				node.transform.m[0] = vec.x;
				node.transform.m[4] = vec.y;
				node.transform.m[8] = vec.z;
				
			}
			else if (token.equalsIgnoreCase("*TM_ROW1")) {
				Vector3 vec = TokenUtil.nextVec3(tokenizer);
				 
				node.transform.m[1] = vec.x;
				node.transform.m[5] = vec.y;
				node.transform.m[9] = vec.z;
			}
			else if (token.equalsIgnoreCase("*TM_ROW2")) {
				Vector3 vec = TokenUtil.nextVec3(tokenizer);
				 
				node.transform.m[2] = vec.x;
				node.transform.m[6] = vec.y;
				node.transform.m[10] = vec.z;
			}
			else if (token.equalsIgnoreCase("*TM_ROW3")) {
				Vector3 vec = TokenUtil.nextVec3(tokenizer);
				 
				node.transform.m[3] = vec.x;
				node.transform.m[7] = vec.y;
				node.transform.m[11] = vec.z;
			}
			else if (token.equalsIgnoreCase("*TM_POS")) {
				node.tmPos = TokenUtil.nextVec3(tokenizer);
			}
			else if (token.equalsIgnoreCase("*TM_ROTAXIS")) {
				// Indices 0 to 2 hold the axis and index 3 holds the angle from *TM_ROTANGLE, so
				// those two lines can come in either order.
				Vector3 vec = TokenUtil.nextVec3(tokenizer);
				
				node.rotAxis.values[0] = vec.x;
				node.rotAxis.values[1] = vec.y;
				node.rotAxis.values[2] = vec.z;
			}
			else if (token.equalsIgnoreCase("*TM_ROTANGLE")) {
				node.rotAxis.values[3] = TokenUtil.nextFloat(tokenizer);
			}
			else if (token.equalsIgnoreCase("*TM_SCALE")) {
				node.tmScale = TokenUtil.nextVec3(tokenizer);
			}
			else if (token.equalsIgnoreCase("*TM_SCALEAXIS")) {
				node.scaleAxis = TokenUtil.nextVec3(tokenizer);
			}
			else if (token.equalsIgnoreCase("*TM_SCALEAXISANG")) {
				node.scaleAxisAngle = TokenUtil.nextFloat(tokenizer);
			}
			else if (token.equalsIgnoreCase("}")) {
				return;
			}
			else {
				if (node.reader.debugLevel >= 2) {
					String message = "TM-NODE - UNKNOWN TOKEN: " + token;
				}
			}
			
			tokenizer = node.reader.nextLineTokens();
		}
	}
}
