/*
 * Builds four shared WeatherSky material templates from shader programs and textures, then gives
 * scene nodes their own WeatherSky copied from one of them, chosen by each node's extra info.
 * createMaterials must run first: initFromExtraInfo, reinitFlagTexture and updateAnimation all
 * read the materials array, and updateAnimation reads slot 2 without a null check. The same
 * worldMatrix, omni light arrays and parameter arrays are passed to every program's
 * registerUniform. getColorModePrefix picks shader defines from the color mode and, for modes 4 to
 * 6, fills pars0Values and pars1Values. updateAnimation moves a scroll value between two limits
 * and writes it into material 2 every call.
 */
package com.tallevan.myloghome;

import com.zalvorio.math.Matrix34;
import com.zalvorio.math.Vector3;
import com.selnorex.scene.Camera;
import com.selnorex.scene.Mesh;
import com.selnorex.scene.NodeExtraInfo;
import com.selnorex.scene.SceneNode;
import com.a.gl.ShaderManager;
import com.a.gl.ShaderProgram;
import com.a.gl.Texture;
import com.a.gl.TextureManager;

public final class FlagScene
{
	public static final Vector3 lightPosition = new Vector3( -183, -48, 102 );
	
	/**
	 * The index into this list is reinitFlagTexture's flagIndex; reordering changes which image
	 * each index picks.
	 */
	final static int[] flagResIds = 
	{
	    R.drawable.australian,
	    R.drawable.austria,
	    R.drawable.belgium,
	    R.drawable.brasil,
	    R.drawable.canada,
	    R.drawable.czechrepublic,
	    R.drawable.denmark,
	    R.drawable.egypt,
	    R.drawable.eu,
	    R.drawable.finland,
	    R.drawable.france,
	    R.drawable.gameover,
	    R.drawable.germany,
	    R.drawable.greek,
	    R.drawable.china,
	    R.drawable.india,
	    R.drawable.indonesia,
	    R.drawable.ireland,
	    R.drawable.israel,
	    R.drawable.italy,
	    R.drawable.japan,
	    R.drawable.meme,
	    R.drawable.mexico,
	    R.drawable.netherlands,
	    R.drawable.newzeland,
	    R.drawable.norway,
	    R.drawable.pirate,
	    R.drawable.poland,
	    R.drawable.ravens,
	    R.drawable.russia,
	    R.drawable.saudiarabia,
	    R.drawable.singapore,
	    R.drawable.slovakia,
	    R.drawable.smile,
	    R.drawable.southkorea,
	    R.drawable.spain,
	    R.drawable.sweden,
	    R.drawable.switzerland,
	    R.drawable.turkey,
	    R.drawable.unitedkingdom,
	    R.drawable.usa
	};	

		
	
	/**
	 * Filled only by createMaterials; every slot is null before that, and getMaterial and
	 * updateAnimation index it directly.
	 */
	WeatherSky[] materials = new WeatherSky[4];
	
	Texture checkerTexture;
	Texture spareTexture;
	
	Texture flagTexture; // image, one of the flags set
	Texture flagAtexture;
	Texture sepiaTexture;
	Texture maskTexture;
	Texture pictureTexture;
	
	ShaderManager programFactory;
	TextureManager textureFactory;
	
	GameScene scene;
	
	/**
	 * Its m array is passed as uMatW to all four programs.
	 */
	Matrix34 worldMatrix = new Matrix34();
	float[] extraPars = new float[4];
	
	public float[] omniLight1 = new float[4];
	public float[] omniLight2 = new float[4];
	public float[] omniLightB = new float[4];
	
	/**
	 * Written by getColorModePrefix only in color modes 4 to 6; in other modes they keep whatever
	 * was last set, zeros at first.
	 */
	public float[] pars0Values = new float[4];
	public float[] pars1Values = new float[4];

	
	/**
	 * Only stores references; no textures or programs are loaded until createMaterials.
	 */
	public FlagScene( GameScene gameScene )
	{
		scene = gameScene;
		textureFactory = scene.engine.programs;
		programFactory = scene.engine.batch;	
	}
	
	
	/**
	 * No bounds check: an index outside 0..3 throws, and any index returns null before
	 * createMaterials.
	 */
	public WeatherSky getMaterial( int materialIndex )
	{
		return materials[ materialIndex ];
	}	


	/**
	 * Scroll travels between these limits; a full sweep of 11.6 units at 0.0015 per engine tick
	 * takes about 7733 ticks.
	 */
	final float minScroll = -10.30f;
	final float maxScroll = 1.30f;
	final float scrollSpeed = 0.0015f;

	/**
	 * Scroll starts at maxScroll, so the first run moves down to minScroll, stops and sets
	 * reversing; the next run moves back up to maxScroll.
	 */
	boolean animating = false;
	boolean reversing = false;
	float scroll = 1.3f;
	
		
	/**
	 * All five textures are loaded before any program is built, because each program's
	 * registerTexture takes them as arguments.
	 */
	public void createMaterials()
	{
		WeatherSky material;		
		
		// sepia - used as a color ramp
		sepiaTexture = textureFactory.loadDdsTexture( 0x10000003, R.drawable.grad_sepia_rgb );
		sepiaTexture.load();
		
		// checker rgba 
		checkerTexture = textureFactory.loadDdsTexture( 0xA0F, R.drawable.checker_rgba );
		checkerTexture.load();
		
		// flag backside
		flagAtexture = textureFactory.loadDdsTexture( 0x10000003, R.drawable.flag_a );
		flagAtexture.load();
		
		// mask
		maskTexture = textureFactory.loadDdsTexture( 0x10000000, R.drawable.picture_anim_mask_l );
		maskTexture.load();
		
		// picture
		pictureTexture = textureFactory.loadDdsTexture( 0x10000000, R.drawable.pic_05 );
		pictureTexture.load();
		
		// This mesh is used only for bindAttributes on the programs of materials 0 and 1; another
		// one is made for materials 2 and 3.
		Mesh mesh = new Mesh( (byte) 0 );
		
		// materials 0 and 1: checker + omni lights (1 with world matrix)
		// material 2: picture + mask + color ramp
		// material 3: flag + omni lights
		
		String sgPrefix = getColorModePrefix();
	  
		// i = 0 gives sgPrefix + "OMNI " and i = 1 adds "MATW "; with color mode 2 that is "BW
		// OMNI " and "BW OMNI MATW ".
		for (int i = 0; i < 2; ++i )
		{			
			String prefix = sgPrefix + "OMNI ";
	
			if ( (i & 1) == 1 ) prefix += "MATW ";
			
			material = new WeatherSky( null );
				
			ShaderProgram program = programFactory.loadProgramWithDefines( "lh_simple", R.raw.lh_simple_vs, R.raw.lh_simple_fs, prefix );
			mesh.bindAttributes( program );
	
			material.vertexLayout = program;
			material.textureSampler = program.registerUniform( "uMatW", 4, 3, worldMatrix.m );
			program.registerUniform( "uMatVP", 4, 4, Camera.getTempMatrix().m );
			program.registerUniform( "uPosCamW", 3, 1, Camera.getPositionBuffer() );
			material.colorUniform = program.registerUniform( "uVPars0", 4, 1, material.baseColor );
			material.tintUniform = program.registerUniform( "uVPars1", 4, 1, material.tintColor );
			material.fogUniform  = program.registerUniform( "uPars0", 4, 1, material.ambientColor );
			// getColorModePrefix ran just before the loop, so in modes 4 to 6 pars0Values already
			// holds that mode's values when copyFloats runs.
			FloatArrays.copyFloats( material.ambientColor, pars0Values );
			material.timeUniform    = program.registerUniform( "uPars1", 4, 1, material.specularColor );
			FloatArrays.copyFloats( material.specularColor, pars1Values );				
			program.registerUniform( "lightOmni1", 4, 1, omniLight1 );
			program.registerUniform( "lightOmni2", 4, 1, omniLight2 );
			program.registerUniform( "lightOmniB", 4, 1, omniLightB );
	
			// material
			material.primarySampler = program.registerTexture( checkerTexture, "sTex0", 0 );
			material.alphaUniform = program.registerTexture( sepiaTexture, "sTex2", 2 );
	
			material.baseTexture = checkerTexture;
			
			materials[i] = material;
		}

		
		mesh = new Mesh( (byte) 0 );
		
		String gridPrefix = getColorModePrefix();

		// picture + mask + color ramp
	
		material = new WeatherSky( null );
		
		material.baseTexture = spareTexture;
		material.overlayTexture = pictureTexture;
		material.lightmapTexture = maskTexture;
		material.maskTexture = sepiaTexture;
		
		// This program gets no OMNI or MATW define and no light uniforms; its four textures go to
		// sTex0 to sTex3 on units 0 to 3.
		ShaderProgram program = programFactory.loadProgramWithDefines( "picture_anim", R.raw.picture_anim_vs, R.raw.picture_anim_fs, gridPrefix );
		mesh.bindAttributes( program );
		material.vertexLayout = program;
		material.textureSampler = program.registerUniform( "uMatW", 4, 3, worldMatrix.m );
		program.registerUniform( "uMatVP", 4, 4, Camera.getTempMatrix().m );
		program.registerUniform( "uPosCamW", 3, 1, Camera.getPositionBuffer() );
		material.colorUniform   = program.registerUniform( "uVPars0", 4, 1, material.baseColor );
		material.tintUniform    = program.registerUniform( "uVPars1", 4, 1, material.tintColor );
		material.fogUniform     = program.registerUniform( "uPars0", 4, 1, material.ambientColor );
		material.fogUniform     = program.registerUniform( "uPars2", 4, 1, material.shadowColor );
		// uPars0 reads ambientColor, which updateAnimation rewrites on every call with the scroll
		// value, so the color-mode values from pars0Values go to uPars2 through shadowColor
		// instead.
		FloatArrays.copyFloats( material.shadowColor, pars0Values );
		material.timeUniform    = program.registerUniform( "uPars1", 4, 1, material.specularColor );
		FloatArrays.copyFloats( material.specularColor, pars1Values );				
		material.primarySampler = program.registerTexture( material.baseTexture, "sTex0", 0 );
		material.overlaySampler = program.registerTexture( material.overlayTexture, "sTex1", 1 );
		material.alphaUniform = program.registerTexture( material.lightmapTexture, "sTex2", 2 );
		material.depthUniform = program.registerTexture( material.maskTexture, "sTex3", 3 );
		
		materials[2] = material;
		
		
		material = new WeatherSky( null );
		
		// The flag program uses the lh_simple vertex shader with its own fragment shader; for
		// color mode 1 the defines are "GRAD MATW ".
		String sbPrefix = gridPrefix + "MATW ";

		// flag
				
		program = programFactory.loadProgramWithDefines( "flag", R.raw.lh_simple_vs, R.raw.flag_fs, sbPrefix );
		mesh.bindAttributes( program );

		material.vertexLayout = program;
		material.textureSampler = program.registerUniform( "uMatW", 4, 3, worldMatrix.m );
		program.registerUniform( "uMatVP", 4, 4, Camera.getTempMatrix().m );
		program.registerUniform( "uPosCamW", 3, 1, Camera.getPositionBuffer() );
		material.colorUniform = program.registerUniform( "uVPars0", 4, 1, material.baseColor );
		material.tintUniform = program.registerUniform( "uVPars1", 4, 1, material.tintColor );
		material.fogUniform  = program.registerUniform( "uPars0", 4, 1, material.ambientColor );
		FloatArrays.copyFloats( material.ambientColor, pars0Values );
		material.timeUniform    = program.registerUniform( "uPars1", 4, 1, material.specularColor );
		FloatArrays.copyFloats( material.specularColor, pars1Values );
		program.registerUniform( "lightOmni1", 4, 1, omniLight1 );
		program.registerUniform( "lightOmni2", 4, 1, omniLight2 );
		program.registerUniform( "lightOmniB", 4, 1, omniLightB );

		// material
		material.primarySampler = program.registerTexture( checkerTexture, "sTex0", 0 );
		material.overlaySampler = program.registerTexture( flagAtexture, "sTex1", 1 );
		material.alphaUniform   = program.registerTexture( sepiaTexture, "sTex2", 2 );
		material.overlayTexture = flagAtexture;
		material.lightmapTexture = sepiaTexture;
		
		materials[3] = material;
	}
	
	
	/**
	 * A node without extra info, or with a negative keyA, gets no material. keyA picks the
	 * template (0 to 3). When keyD is 4, keyB indexes the scene's texture set. Otherwise, for
	 * templates 0 and 1 only, keyB is mapped by getTextureId, and -1 keeps the template's texture.
	 * For example keyA 1, keyB 3, keyD 0 gives a copy of material 1 using the texture for id 3.
	 */
	public void initFromExtraInfo( SceneNode node )
	{
		NodeExtraInfo einfo = node.extraInfo;
		
		if ( einfo != null )
		{
			if ( einfo.keyA < 0 )
			{
				return;
			}
			
			WeatherSky material = new WeatherSky( scene.engine );
			
			if( einfo.keyD == 4 )
			{
				// photo: copy the material and use the photo texture
				material.copyFrom( materials[ einfo.keyA ] );
				material.baseTexture = scene.textureSet.entries[ einfo.keyB ].bitmap;
			}
			else
			{
				// einfo.keyA = material index
				material.copyFrom( materials[ einfo.keyA ] );
				
				if ( einfo.keyB >= 0 && einfo.keyA < 2 )
				{
					int textureId = WeatherSky.getTextureId( einfo.keyB );
					
					if ( textureId != -1 )
					{
						material.baseTexture = textureFactory.loadDdsTexture( 0x503, textureId );						
					}
				}
			}
			
			// Any positive keyC sets refCount to 1; zero or negative leaves it as the constructor
			// set it.
			if ( einfo.keyC > 0 )
			{
				material.refCount = 1;
			}
			
			material.title = node.nodeName;			
			node.setMaterial( material );
		}
	}
	
	
	/**
	 * Modes 0 and any value not listed give an empty prefix. Every non-empty prefix ends with a
	 * space so further defines such as "OMNI " can be appended. Modes 4 to 6 share "COLORP " and
	 * differ only in the parameter vectors they write, so this call must come before those vectors
	 * are copied into materials.
	 */
	public String getColorModePrefix()
	{
		String prefix = "";
		
		switch ( scene.settingsHolder.settings.colorMode )
		{
		case 0:
			
			break;
		
		case 1:
			
			prefix="GRAD ";
			break;
			
		case 2:
			
			prefix="BW ";
			break;
			
		case 3:

			prefix="CROSSP ";			
			break;
			
		case 4:
			
			prefix="COLORP ";
			FloatArrays.setVector4( pars0Values, 0.8f, 1.5f, 2.0f, 0.f );
			FloatArrays.setVector4( pars1Values, 1f, 0.5f, 0.5f, 0.f );
			break;
			
		case 5:
			
			prefix="COLORP ";
			FloatArrays.setVector4( pars0Values, 2f, 1.5f, 0.66f, 0.f );
			FloatArrays.setVector4( pars1Values, 0.5f, 0.5f, 1f, 0.f );						
			break;
			
		case 6:
			
			prefix="COLORP ";
			FloatArrays.setVector4( pars0Values, 2f, 0.85f, 2.0f, 0.f );
			FloatArrays.setVector4( pars1Values, 0.5f, 1.0f, 0.5f, 0.f );
			break;
		}
		
		return prefix;
	}
	
	
	/**
	 * Releases the previous flag before loading, so only one flag texture is held at a time.
	 * flagResIds has 41 entries, so valid indexes are 0 to 40; -1 or 41 falls back to entry 0.
	 */
	public void reinitFlagTexture( int flagIndex ) 
	{
		if ( flagTexture != null )
		{
			textureFactory.releaseTexture( flagTexture );
			flagTexture = null;
		}
		
		if ( flagIndex < 0 || flagIndex >= flagResIds.length )
		{
			flagIndex = 0;
		}

		flagTexture = textureFactory.loadTexture( flagResIds[ flagIndex ] );
		flagTexture.load();
		
		if ( materials[3] != null )
		{
			materials[3].baseTexture = flagTexture;
			
			// The node's material was made by initFromExtraInfo as a separate WeatherSky from
			// materials[3], so setting the template alone would not reach it.
			if ( scene.scene != null )
			{
				SceneNode node = scene.scene.findNode( "A_Sleep_Flag_01" );

				if ( node != null )
				{
					WeatherSky material = (WeatherSky)node.getMaterial();
					
					if ( material != null )
					{
						material.baseTexture = flagTexture;
					}					
				}
			}
		}
	}


	/**
	 * The direction is decided by reversing; calling this while already animating changes nothing.
	 */
	public void startAnimation() 
	{
		animating = true;
	}


	/**
	 * Each call moves scroll by ticks times scrollSpeed, for example 16 ticks gives 0.024, and
	 * clamps it at the limit it reaches. Reaching minScroll sets reversing and reaching maxScroll
	 * clears it, and either one stops the animation.
	 */
	public void updateAnimation() 
	{
		if ( animating )
		{
			if ( reversing )
			{
				scroll += scene.engine.ticks * scrollSpeed;
				
				if ( scroll > maxScroll )
				{
					scroll = maxScroll;
					animating = false;
					reversing = false;
				}
			}
			else
			{
				scroll -= scene.engine.ticks * scrollSpeed;
				
				if ( scroll < minScroll )
				{
					scroll = minScroll;
					animating = false;
					reversing = true;
				}
			}			
		}
		
		// Runs even when not animating. At rest scroll is 1.3, which gives (1.5, 1.33, 1.1, 0).
		FloatArrays.setVector4( materials[2].ambientColor, scroll + 0.20f, scroll + 0.03f, scroll - 0.20f, 0f );
	}
	
}
