/*
 * Holds four integer keys attached to one scene node and persists them. save writes header 3 and
 * then the four keys. load assumes its caller has already read that header, and it reads the keys
 * back in the same order. Each method returns 0 on success and -1 on an IOException.
 */
package com.selnorex.scene;

import android.util.Log;

import com.io.Persistable;
import com.io.SaveContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NodeExtraInfo implements Persistable {
	
	final SceneNode owner;
	public int keyA;
	public int keyB;
	public int keyC;
	public int keyD;
	/** Counts the times a scene part has claimed this node (not saved). */
	public int claimCount;
			
	public NodeExtraInfo(SceneNode node) {
		owner = node;
	}

	@Override
	public final int save(SaveContext sC, DataOutputStream dos) {
		sC.writeHeader(3);
		try {
			dos.writeInt(keyA);
			dos.writeInt(keyB);
			dos.writeInt(keyC);
			dos.writeInt(keyD);
		} catch (IOException ioe) {
			Log.e("ExtraInfo", "!!! SAVE ERROR !!!");
			ioe.printStackTrace();
    		return -1;
		} 
		return 0;
	}

	public final int load(DataInputStream dis) {
		try {
			keyA = dis.readInt();
			keyB = dis.readInt();
			keyC = dis.readInt();
			keyD = dis.readInt();
		} catch (IOException ioe) {
			Log.e("ExtraInfo", "!!! LOAD ERROR !!!");
            ioe.printStackTrace();
            return -1;
		}
		return 0;
	}

}
