/*
 * Builds one fixed mesh of lens-flare ghost quads in init, then draws it once for each light. draw
 * projects the light's world position through Camera.tempMatrix, skips it if it is behind the
 * camera or off screen, and passes a screen position, size and fade to the shader through pars0
 * and pars1. Call init once; each frame call beginDraw, which turns off depth testing and computes
 * the aspect scales, then draw for each flare, then endDraw to turn depth testing back on.
 */
package com.tallevan.myloghome;

import android.opengl.GLES20;
import android.util.FloatMath;

import com.zalvorio.math.Color;
import com.zalvorio.math.Color2;
import com.selnorex.scene.Camera;
import com.selnorex.scene.GlRenderer;
import com.selnorex.scene.Mesh;
import com.a.gl.ShaderAttribute;
import com.a.gl.ShaderProgram;
import com.a.gl.Texture;

import java.nio.ByteBuffer;

public final class LensFlare
{
	/**
	 * Static scratch vector, so all instances share it.
	 */
	static Color2 clipVector = new Color2();
	
	// uVPars0: screen position xy, scale xy; uVPars1: faded color rgb
	
	GlRenderer renderer;
	GameScene scene;
	
	ShaderProgram program;
	Texture flareTexture;
		
	float[] pars0 = new float[4];
	float[] pars1 = new float[4];
	
	/**
	 * capacity counts vertices. init's ghosts need 132: thirteen single quads at 6 vertices each,
	 * one four-quad ghost at 24 and one five-quad ghost at 30.
	 */
	int vertexCount;
	int capacity;
	/**
	 * Set by addGhost and written into every vertex of that ghost by addVertex.
	 */
	float z = 0f;
	
	Mesh mesh;
	
	
	public LensFlare( GameScene gameScene )
	{
		scene = gameScene;
		renderer = scene.engine;	
	}
	

    float[] positions = null;
    float[] texCoords = null;
    int[] colors = null;
    
    float flareSize = 0.25f;
    float brightness = 1.0f;
    
    
	/**
	 * Emits two non-indexed triangles, (x0,y0)(x1,y0)(x1,y1) and (x0,y0)(x1,y1)(x0,y1), so each
	 * quad costs six vertices.
	 */
	private void addQuad( float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1, int argb )
	{
		addVertex( x0, y0, u0, v0, argb );
		addVertex( x1, y0, u1, v0, argb );
		addVertex( x1, y1, u1, v1, argb );
		addVertex( x0, y0, u0, v0, argb );
		addVertex( x1, y1, u1, v1, argb );
		addVertex( x0, y1, u0, v1, argb );
	}
	
	
	/**
	 * There is no capacity check; a vertex beyond the arrays throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void addVertex( float vx, float vy, float u, float v, int argb )
	{
		positions[ vertexCount * 3     ] = vx;
		positions[ vertexCount * 3 + 1 ] = vy;
		positions[ vertexCount * 3 + 2 ] = z;
		texCoords[ vertexCount * 2     ] = u;
		texCoords[ vertexCount * 2 + 1 ] = v;
		colors[ vertexCount            ] = argb;
		++vertexCount;
	}
	
	
	private void addGhost( int flareType, float posz, float ghostSize, float ghostOffset, int flareN, int argb )
	{
		// Halves every 8-bit channel; the mask clears the bit shifted in from the next byte. For
		// example 0xffffff becomes 0x7f7f7f.
		argb = (argb >> 1) & 0x7f7f7f7f;
		
		z = posz;
		
		// flareN selects a column of width flareSize in the texture: flareN 3 gives u from 0.75 to
		// 1.0.
		float u0 = flareN * flareSize;
		float u1 = u0 + flareSize;
		float v0 = 0f*flareSize;
		float v1 = v0 + brightness;
		
		switch ( flareType )
		{
		default:			
			addQuad( -ghostSize, -ghostOffset, ghostSize, ghostOffset, u0, v0, u1, v1, argb );
			break;
		
		// Four quads around the origin with mirrored texture coordinates, so one image is
		// reflected into each quadrant.
		case 1:
			
			addQuad( -ghostSize, -ghostOffset, 0, 0, u1, v0, u0, v1, argb );
			addQuad( 0, -ghostOffset, ghostSize, 0, u0, v0, u1, v1, argb );
			addQuad( 0, 0, ghostSize, ghostOffset, u0, v1, u1, v0, argb );
			addQuad( -ghostSize, 0, 0, ghostOffset, u1, v1, u0, v0, argb );
			break;
			
		// Five squares of half-size ghostOffset placed on a circle of radius ghostSize, at 30,
		// 102, 174, 246 and 318 degrees.
		case 2:
			
			for ( int i = 0; i < 5; ++i )
			{
				// degrees to radians
				float a = (i * 72 + 30) * 0.017453292f;
				float mx = FloatMath.sin(a) * ghostSize;
				float my = FloatMath.cos(a) * ghostSize;
				addQuad( mx - ghostOffset, my - ghostOffset, mx + ghostOffset, my + ghostOffset, u0, v0, u1, v1, argb );
			}			
			break;
		}	
	}	
    
    
	public static void endDraw()
	{
		GLES20.glEnable( GLES20.GL_DEPTH_TEST );
	}
		

	public void init()
	{
		capacity = 300;
		
        positions = new float[ capacity * 3 ];
        texCoords = new float[ capacity * 2 ];
        colors = new int[ capacity ];
		
		vertexCount = 0;
		
        addGhost( 0,  1.00f, 1.00f, 1.00f, 1, 0xffffff );
        addGhost( 2,  0.60f, 0.80f, 0.08f, 2, 0x0a1006  );
        addGhost( 0,  0.46f, 0.18f, 0.18f, 3, 0x002020  );
        addGhost( 0,  0.44f, 0.18f, 0.18f, 3, 0x200000  );
        addGhost( 0,  0.18f, 0.05f, 0.05f, 2, 0x301018  );
        addGhost( 0,  0.14f, 0.05f, 0.05f, 2, 0x301018  );
        addGhost( 0, -0.08f, 0.07f, 0.07f, 2, 0x301018  );
        addGhost( 0, -0.18f, 0.07f, 0.07f, 2, 0x301018  );
        addGhost( 0, -0.40f, 0.08f, 0.08f, 1, 0x500000  );
        addGhost( 0, -0.43f, 0.08f, 0.08f, 1, 0x303000  );
        addGhost( 0, -0.46f, 0.08f, 0.08f, 1, 0x004000  );
        addGhost( 0, -0.49f, 0.08f, 0.08f, 1, 0x003030  );
        addGhost( 0, -0.52f, 0.08f, 0.08f, 1, 0x000050  );
        addGhost( 1, -0.60f, 1.00f, 1.00f, 0, 0x201810  );
        addGhost( 0, -1.00f, 0.06f, 0.06f, 3, 0x101820  );
        
		mesh = new Mesh( (byte) 0 ); 
		// Sized to the 132 vertices actually written, not to capacity.
		mesh.allocate( vertexCount, 0 );
		mesh.setPositions( positions );
		mesh.setTexCoords( texCoords );
		mesh.setPackedValuesMasked( colors, false );
		
		flareTexture = renderer.programs.loadDdsTexture( 0x10000503, R.drawable.lensflares_l );
		flareTexture.load();
		
		program = renderer.batch.loadProgramWithDefines( "lensflare", R.raw.lensflare_vs, R.raw.lensflare_fs, scene.nodeBuilder.getColorModePrefix() );
		mesh.bindAttributes( program );
		
		program.registerTexture( flareTexture, "sTex0", 0 );
		program.registerUniform( "uVPars0", 4, 1, pars0 );
		program.registerUniform( "uVPars1", 4, 1, pars1 );
	}
	
	
	float scaleX = 1f;
	float scaleY = 1f;
	
	
	public void draw( Color2 worldPos, Color color )
	{
		Camera.tempMatrix.transformVector4( worldPos, clipVector );	
		
		// A w of zero or less means the point is at or behind the camera.
		if ( clipVector.values[3] <= 0f )
		{
			return;
		}
		
		float x = clipVector.values[0] / clipVector.values[3];
		float y = clipVector.values[1] / clipVector.values[3];
	
		// Taking the larger square makes the screen test a square: the flare is skipped once |x|
		// or |y| exceeds 1.
		float x2y2 = Math.max( x*x, y*y );
		
		if ( x2y2 > 1f )
		{
			return;
		}
		
		// Example: x 0.6 and y 0.2 give x2y2 0.36, fade 0.64 and vanish 0.82, so the size is 0.82
		// times the color's fourth component and each color channel is scaled by 0.64.
		float fade = (1f - x2y2);
		float vanish = (0.5f + 0.5f * fade);
		
		float hsz = vanish * color.components[3]; 
		FloatArrays.setVector4( pars0, x, y, scaleX * hsz, scaleY * hsz );

		FloatArrays.setVector4( pars1, 
				color.components[0] * fade,
				color.components[1] * fade,
				color.components[2] * fade,
				0 );	
		
		program.applyUniforms();
		
		ShaderProgram boundProgram = program;
		ByteBuffer vertexBytes = mesh.vertexBytes;
		
		// Each of the program's attributes is pointed at the mesh's byte buffer, starting at that
		// attribute's offset, and enabled before the draw.
		for ( int i = 0; i < boundProgram.attributeCount; i++ )
		{
			ShaderAttribute attribute = boundProgram.attributes[i];
			vertexBytes.position( attribute.offset );
			GLES20.glVertexAttribPointer( attribute.location, attribute.size, attribute.type, attribute.normalized, boundProgram.uniformCount, vertexBytes );
			GLES20.glEnableVertexAttribArray( attribute.location );
		}
        
		GLES20.glDrawArrays( GLES20.GL_TRIANGLES, 0, mesh.vertexCount );
	}
	
	
	public void beginDraw()
	{
		GLES20.glDisable( GLES20.GL_DEPTH_TEST );
		
		renderer.setBlendMode( 2 );
		
		// Shrinks the longer axis so flares keep their proportions. With width 1920, height 1080
		// and invWidth of 1/1920, scaleX is 0.5625 and scaleY is 1.
		if ( renderer.width > renderer.height ) 
		{
			scaleX = renderer.invWidth * renderer.height;
			scaleY = 1.0f;
		}
		else
		{
			scaleX = 1.0f;
			scaleY = renderer.invHeight * renderer.width;
		}
		
	}
		
	
}
