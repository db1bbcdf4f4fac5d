/*
 * Builds GLES 2.0 shader programs from raw resource text. loadProgram and loadProgramWithDefines
 * read both stage sources through readRawResource and can prefix #define lines. They then pass the
 * sources, with a sequential id, to a new ShaderProgram that is appended to the programs list.
 * buildProgram compiles each stage with compileShader and links them, returning a GL program name
 * or 0 on any failure after logging the info log. The static methods share statusBuffer, so they
 * must run on the thread that holds the GL context.
 */
package com.a.gl;

import android.opengl.GLES20;

import com.selnorex.scene.GlRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public final class ShaderManager {
	/**
	 * One-element scratch array that receives the compile and link status; it is static because
	 * the methods that fill it are static.
	 */
	static int[] statusBuffer = new int[1];

	GlRenderer renderer;
	ArrayList programs = new ArrayList();

	public ShaderManager( GlRenderer renderer ) {
		this.renderer = renderer;

		// init
		programs.clear();
	}

	/**
	 * Returns the shader name, or 0 when creation or compilation fails; on a compile failure the
	 * info log is written and the shader deleted first, so callers never receive a name that did
	 * not compile.
	 */
	private static int compileShader( int shaderType, String source ) {
		int shader = GLES20.glCreateShader( shaderType );
		if ( shader == 0 ) return 0;

		GLES20.glShaderSource( shader, source );
		GLES20.glCompileShader( shader ); // Compile the shader.

		// get status
		GLES20.glGetShaderiv( shader, GLES20.GL_COMPILE_STATUS, statusBuffer, 0 );
		if ( statusBuffer[0] != GLES20.GL_TRUE ) {
			if ( shaderType == GLES20.GL_VERTEX_SHADER )
				android.util.Log.e( "ShaderMan", "!!!VERTEX shader error!!!" );
			else
				android.util.Log.e( "ShaderMan", "!!!FRAGMENT shader error!!!" );
			android.util.Log.e( "ShaderMan", GLES20.glGetShaderInfoLog( shader ) );
			GLES20.glDeleteShader( shader );
			shader = 0;
		}

		return shader;
	}

	public static int buildProgram( String vertex, String fragment ) {
		int rendProgram = 0;

		// The vertex stage is compiled first, and the fragment stage is tried only when it
		// succeeded; a 0 from either leaves rendProgram at 0.
		int vertexShader = compileShader( GLES20.GL_VERTEX_SHADER, vertex );
		if ( vertexShader != 0 ) {
			int fragmentShader = compileShader( GLES20.GL_FRAGMENT_SHADER, fragment );
			if ( fragmentShader != 0 ) {
				// create program
				rendProgram = GLES20.glCreateProgram();
				if ( rendProgram != 0 ) {
					// attach shaders
					GLES20.glAttachShader( rendProgram, vertexShader );
					GLES20.glAttachShader( rendProgram, fragmentShader );

					// link them to program
					GLES20.glLinkProgram( rendProgram );

					// get status
					GLES20.glGetProgramiv( rendProgram, GLES20.GL_LINK_STATUS, statusBuffer, 0 );
					// A failed link deletes the program and returns 0, the same contract as
					// compileShader.
					if ( statusBuffer[0] != GLES20.GL_TRUE ) {
						android.util.Log.e( "ShaderMan", "ERROR linking program:" );
						android.util.Log.e( "ShaderMan", GLES20.glGetProgramInfoLog( rendProgram ) );
						GLES20.glDeleteProgram( rendProgram );
						rendProgram = 0;
					}
					// Deleting attached shaders after linking is allowed: GL defers freeing them
					// while the program uses them, and a linked program does not need them again.
					GLES20.glDeleteShader( fragmentShader );
				}
			}
			GLES20.glDeleteShader( vertexShader );
		}

		return rendProgram;
	}

	/**
	 * Reads at most 16000 characters, calling read until the resource ends or the buffer is full.
	 * Returns null if nothing was read before the end or an error.
	 */
	private String readRawResource( int resourceId ) {
		String body = null;

		// open resource
		InputStream is = renderer.resources.openRawResource( resourceId );
		InputStreamReader isr = new InputStreamReader( is );

		// read
		char[] buf = new char[16000];
		int len = 0;
		try {
			int n;
			// read may return fewer characters than requested, so the loop keeps filling buf from
			// len; any text past 16000 characters is dropped.
			while ( len < buf.length && (n = isr.read( buf, len, buf.length - len )) > 0 )
				len += n;
		} catch ( IOException e ) {
			android.util.Log.e( "ShaderMan", "InputStreamReader Read ERROR!!!" );
		} finally {
			try {
				isr.close();
			} catch ( IOException e ) {
				android.util.Log.e( "ShaderMan", "InputStreamReader Close ERROR!!!" );
			}
		}

		// An empty resource or a read error before any data leaves len at 0, so null is returned.
		if ( len > 0 ) {
			body = new String( buf, 0, len );
		}

		return body;
	}

	public static void deleteProgram( ShaderProgram program ) {
		if ( program != null && program.program != 0 )
			GLES20.glDeleteProgram( program.program );
	}

	public final ShaderProgram loadProgram( String name, int vertexResourceId, int fragmentResourceId ) {
		// The id is the list size before adding, so programs get 0, 1, 2 and so on in load order.
		int id = programs.size();

		// read shader sources
		String vertex = readRawResource( vertexResourceId );
		String fragment = readRawResource( fragmentResourceId );

		// create shader
		ShaderProgram program = new ShaderProgram( this, id, vertex, fragment, name );
		programs.add( program );

		return program;
	}

	public final ShaderProgram loadProgramWithDefines( String name, int vertexResourceId,
			int fragmentResourceId, String defines ) {
		int id = programs.size();

		String header = "";
		if ( defines != null ) {
			// Defines are split on whitespace; for example "FOG SKIN" gives "#define FOG\n#define
			// SKIN\n", which is prepended to both stages so they see the same macros.
			StringTokenizer st = new StringTokenizer( defines );
			while ( st.hasMoreTokens() )
				header += "#define " + st.nextToken() + "\n";
		}

		// read shader sources
		String vertex = header + readRawResource( vertexResourceId );
		String fragment = header + readRawResource( fragmentResourceId );

		// create shader
		ShaderProgram program = new ShaderProgram( this, id, vertex, fragment, name );
		programs.add( program );

		return program;
	}
}
