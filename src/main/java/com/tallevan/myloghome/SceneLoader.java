/*
 * Opens streams for scene data: either the bundled raw scene resource, or named files in a
 * directory chosen by initFileDir2. It also feeds an input stream to a Scene. initFileDir2 must
 * succeed first, or the file openers log an error and return null.
 */
package com.tallevan.myloghome;

import android.content.res.Resources;
import android.util.Log;

import com.io.SaveContext;
import com.io.StorageUtil;
import com.selnorex.scene.Scene;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SceneLoader extends SaveContext
{
	String DIR_PREFIX = "MpeData/mpe";
	
	File dir; 

	/**
	 * Returns null when the resource is missing; load treats null as nothing to do.
	 */
	static BufferedInputStream openSceneStream(Resources res)
	{
		BufferedInputStream input = null; 
		
		try {
			input = new BufferedInputStream(res.openRawResource(R.raw.scene));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			input = null;
		}
		
		return input;
	}
		
	final void load(Scene scene, BufferedInputStream input)
	{
		if (input != null)
		{
			// Kept in the inherited dataIn field, which still refers to the closed stream
			// afterwards.
			dataIn = new DataInputStream(input);
			scene.load(this, dataIn);
			try {
				// Also closes the wrapped buffered stream; a failure is only printed.
				dataIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	final BufferedInputStream openLoadStream2(String name)
	{
		BufferedInputStream input = null;
		
		if (dir == null) Log.e("SceneLoader", "!!! dir not initialized !!!");
		else
		{
			File src = new File(dir, name);
			try {
				input = new BufferedInputStream(new FileInputStream(src));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				input = null;
			}			
		}
		
		return input;
	}

	final BufferedOutputStream openSaveStream2(String name)
	{
		BufferedOutputStream output = null;
		
		if (dir == null) Log.e("SceneLoader", "!!! dir not initialized !!!");
		else
		{
			// Any existing file of that name is deleted first, ignoring the result, and then
			// created anew.
			File trash = new File(dir, name); trash.delete();
			File dst = new File(dir, name);
			try {
				output = new BufferedOutputStream(new FileOutputStream(dst));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				output = null;
			}			
		}
		
		return output;
	}
	
	
	/**
	 * dir becomes null when external storage is unavailable, so both file openers then return
	 * null.
	 */
	final void initFileDir2(String pref)
	{
		if (StorageUtil.checkExternalStorage())
		{
			dir = StorageUtil.getExternalDir(pref);
		}
		else dir = null;
	}

	
	
}
