/*
 * Keeps the list of Texture objects, sharing one Texture per key, and holds the GL helpers they
 * use. loadTexture, loadDdsTexture and loadTextureByName find or create a Texture by a key built
 * from the resource id or path and record its source and params, but decoding happens later in
 * Texture.load. createDynamicTexture always makes a new, unkeyed texture and allocates its GL
 * storage at once. applyTexParams turns the low 16 bits of params into filter and wrap settings.
 * Named textures are read from the cache directory set by initFromContext or setCacheDir.
 */
package com.a.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Environment;

import com.selnorex.scene.GlRenderer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public final class TextureManager {
	/**
	 * When false the key is the resource id alone, so loading one id with different params returns
	 * the same Texture and the later params replace the earlier ones.
	 */
	static boolean useIntKey = false;

	// EXTERNALS
	GlRenderer renderer = null;

	// DDS loader
	DdsLoader loader = null;

	// TEXTURES
	ArrayList textures = new ArrayList();
	/**
	 * Single-element scratch array for glGenTextures and glDeleteTextures, shared by all callers.
	 */
	static int[] tempIntPtr = new int[1];

	String[] searchPaths = null;
	File cacheDir = null;

	int counter = 0;
	int capacity = 100;

	/**
	 * For example resId 0x7f020001 gives "7f020001"; with useIntKey and params 0x03000A03 it gives
	 * "7f0200013000a03".
	 */
	private static String buildKey( int params, int resId ) {
		if ( useIntKey ) {
			String hex = Integer.toHexString( resId );
			hex = hex + Integer.toHexString( params );
			return hex;
		} else {
			return Integer.toHexString( resId );
		}
	}

	public TextureManager( GlRenderer parent ) {
		this.renderer = parent;
		releaseAll();
	}

	/**
	 * Acts on the texture currently bound to GL_TEXTURE_2D, so the caller must bind first. Filter
	 * codes 8, 10, 11 and 15 use mipmap minification, which needs every level uploaded, and any
	 * unlisted code falls to NEAREST_MIPMAP_LINEAR with LINEAR magnification.
	 */
	public static void applyTexParams( int params ) {
		// filtering
		switch ( params & Texture.FT_MASK ) {
			case 0 :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
						GLES20.GL_NEAREST );
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
						GLES20.GL_NEAREST );
				break;
			case 1 :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
						GLES20.GL_LINEAR );
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
						GLES20.GL_NEAREST );
				break;
			case 2 :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
						GLES20.GL_NEAREST );
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
						GLES20.GL_LINEAR );
				break;
			case 3 :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
						GLES20.GL_LINEAR );
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
						GLES20.GL_LINEAR );
				break;
			case 8 :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
						GLES20.GL_NEAREST_MIPMAP_NEAREST );
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
						GLES20.GL_NEAREST );
				break;
			case 10 :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
						GLES20.GL_NEAREST_MIPMAP_NEAREST );
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
						GLES20.GL_LINEAR );
				break;
			case 11 :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
						GLES20.GL_LINEAR_MIPMAP_NEAREST );
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
						GLES20.GL_LINEAR );
				break;
			case 15 :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
						GLES20.GL_LINEAR_MIPMAP_LINEAR );
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
						GLES20.GL_LINEAR );
				break;
			default :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
						GLES20.GL_NEAREST_MIPMAP_LINEAR );
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
						GLES20.GL_LINEAR );
				break;
		}

		// When both axes share a mode, one case sets both and returns; for example 0x0A00 means
		// repeat on S and T.
		switch ( params & (Texture.WRP_S_MASK | Texture.WRP_T_MASK) ) {
			// ALL = CLAMP_TO_EDGE
			case Texture.WRP_S_CTE | Texture.WRP_T_CTE :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
						GLES20.GL_CLAMP_TO_EDGE );
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
						GLES20.GL_CLAMP_TO_EDGE );
				return;
			// ALL = MIRRORED_REPEAT
			case Texture.WRP_S_MRR | Texture.WRP_T_MRR :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
						GLES20.GL_MIRRORED_REPEAT );
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
						GLES20.GL_MIRRORED_REPEAT );
				return;
			// ALL = REPEAT
			case Texture.WRP_S_RPT | Texture.WRP_T_RPT :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
						GLES20.GL_REPEAT );
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
						GLES20.GL_REPEAT );
				return;
		}

		// S
		switch ( params & Texture.WRP_S_MASK ) {
			// A field value of 0x3 has no case of its own and is treated as clamp-to-edge.
			default :
			case Texture.WRP_S_CTE :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
						GLES20.GL_CLAMP_TO_EDGE );
				break;
			case Texture.WRP_S_MRR :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
						GLES20.GL_MIRRORED_REPEAT );
				break;
			case Texture.WRP_S_RPT :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
						GLES20.GL_REPEAT );
				break;
		}

		// T
		switch ( params & Texture.WRP_T_MASK ) {
			default :
			case Texture.WRP_T_CTE :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
						GLES20.GL_CLAMP_TO_EDGE );
				break;
			case Texture.WRP_T_MRR :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
						GLES20.GL_MIRRORED_REPEAT );
				break;
			case Texture.WRP_T_RPT :
				GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
						GLES20.GL_REPEAT );
				break;
		}
	}

	public static int genTexture() {
		GLES20.glGenTextures( 1, tempIntPtr, 0 );
		return tempIntPtr[0];
	}

	public static void deleteTexture( int textureId ) {
		tempIntPtr[0] = textureId;
		GLES20.glDeleteTextures( 1, tempIntPtr, 0 );
	}

	/**************************************************
	 * TextureData object control
	 **************************************************/
	private Texture getOrCreateTexture( String key ) {
		Texture tex = null;

		// Linear search by string content; a null key never matches, so each call with null makes
		// a new Texture.
		if ( key != null && !textures.isEmpty() ) {
			for ( int i = 0; i < textures.size(); ++i ) {
				Texture tmp = (Texture) textures.get( i );
				if ( tmp != null && tmp.key != null ) {
					if ( tmp.key.contentEquals( key ) ) {
						tex = (Texture) textures.get( i );
						break;
					}
				}
			}
		}

		if ( tex == null ) {
			int index = textures.size();
			tex = new Texture( this, index, key );

			textures.add( tex );
		} else {
			tex.usageCount++;
		}

		return tex;
	}

	public final int initFromContext( Context ctx ) {
		int result = Texture.ERR_NONE;

		cacheDir = ctx.getFilesDir();

		return result;
	}

	public final Texture loadTexture( int resId ) {
		// RGB 5-6-5, repeat wrap, linear filtering
		return loadTexture( 0x03000A03, resId );
	}

	public final Texture loadTexture( int params, int resId ) {
		String texKey = buildKey( params, resId );
		int resId1 = resId, resId2 = Texture.ID_NONE;

		// Only the source and params are recorded here; no GL work happens until Texture.load.
		Texture tex = getOrCreateTexture( texKey );
		tex.resId = resId1;
		tex.resIdAlt = resId2;

		tex.setRenderParams( params );

		return tex;
	}

	public final Texture loadDdsTexture( int params, int resId ) {
		// The DDS flag is added before the key is built, so it becomes part of the key only when
		// useIntKey is true.
		params |= Texture.SRC_FROM_DDS;

		String texKey = buildKey( params, resId );
		Texture tex = getOrCreateTexture( texKey );
		tex.resId = resId;

		tex.setRenderParams( params );

		return tex;
	}

	public final Texture createDynamicTexture( int params, int sizeX, int sizeY ) {
		Texture tex = getOrCreateTexture( null );

		tex.dynamic = true;

		// Allocates GL storage immediately, so this must run while the GL context is current.
		tex.allocate( params, sizeX, sizeY );

		return tex;
	}

	public final Texture loadTextureByName( String path ) {
		// RGB 5-6-5, repeat wrap, linear filtering
		int params = 0x03000A03;
		// Follows the same key rule as buildKey, but starts from the path string.
		String texKey = useIntKey ? (path + Integer.toHexString( params )) : (path);
		Texture tex = getOrCreateTexture( texKey );

		tex.resourceName = path;

		tex.setRenderParams( params );

		return tex;
	}

	public final void resetCounter() {
		counter = 0;
	}

	public final void releaseTexture( Texture tex ) {
		if ( tex != null ) {
			// After removal, a later load with the same key creates a fresh Texture.
			textures.remove( tex );
			TextureManager.deleteTexture( tex.glId );
		}
	}

	public final int setCacheDir( String dir ) {
		int result = 0;

		// Points the cache at a directory under external storage, replacing the one set by
		// initFromContext; the result is always 0.
		File sdCard = Environment.getExternalStorageDirectory();
		cacheDir = new File( sdCard, dir );

		return result;
	}

	public final void releaseAll() {
		if ( !textures.isEmpty() ) {
			for ( int i = 0; i < textures.size(); i++ ) {
				Texture tex = (Texture) textures.get( i );
				// Frees each texture's GL name before the list is emptied.
				if ( tex != null )
					TextureManager.deleteTexture( tex.glId );
			}
			textures.clear();
		}
	}

	public final BufferedInputStream openCacheFile( String name ) {
		// open cache
		File file = new File( cacheDir, name );
		BufferedInputStream bs = null;
		try {
			bs = new BufferedInputStream( new FileInputStream( file ) );
		} catch ( FileNotFoundException e ) {
			// bs stays null; the caller handles a missing file.
		}

		return bs;
	}

	public final DdsLoader getLoader() {
		// The DDS loader is created on first use and then reused.
		if ( loader == null ) loader = new DdsLoader( this );
		return loader;
	}
}
