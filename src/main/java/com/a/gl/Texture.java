/*
 * Holds one GL 2D texture together with a bit-packed params word that selects its pixel format,
 * filtering and wrapping. load decodes a bitmap from a raw resource or a cache file into the
 * static cachedPixels as RGBA bytes, optionally taking alpha from a second image. It then uploads
 * level 0 and, when bit 0x8 is set, keeps halving with generateMipmap and uploading each level.
 * DDS-flagged textures go to the manager's loader instead. Dynamic textures are driven through
 * allocate, updateFromBitmap, resize and reupload around the direct ByteBuffer, and the static
 * cache fields are shared by every texture, so loads must not overlap.
 */
package com.a.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.selnorex.scene.GlRenderer;

import java.io.BufferedInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public final class Texture {
	public static final int ERR_NONE = 0;

	/**
	 * The low four bits of params select the filter mode read by TextureManager.applyTexParams;
	 * bit 0x8 also makes load generate mipmaps.
	 */
	public static final int FT_MASK = (0xF << 0);

	/**
	 * Each axis has a two-bit wrap field, S in bits 8-9 and T in bits 10-11, and clamp-to-edge is
	 * the zero value.
	 */
	public static final int WRP_S_MASK = (0x3 << 8);
	public static final int WRP_S_MRR = (0x1 << 8);
	public static final int WRP_S_RPT = (0x2 << 8);
	public static final int WRP_S_CTE = (0x0 << 8);

	public static final int WRP_T_MASK = (0x3 << 10);
	public static final int WRP_T_MRR = (0x1 << 10);
	public static final int WRP_T_RPT = (0x2 << 10);
	public static final int WRP_T_CTE = (0x0 << 10);

	/**
	 * Marks a texture loaded by the DDS loader; setRenderParams then skips updateFormat, and bit
	 * 29 lies outside rendParams.
	 */
	public static final int SRC_FROM_DDS = (0x1 << 29);

	public static final int ID_NONE = -1;

	TextureManager owner;

	public boolean created = false;
	public boolean dynamic = false;
	public boolean reloadPending = false;

	String key = null;

	public int glId = 0;
	String resourceName = null;
	int resId = ID_NONE;
	int resIdAlt = ID_NONE;
	int params;
	int glFormat;
	int glType;
	public int bytesPerPixel;
	/**
	 * The low 16 bits of params (filter and wrap), the only part applied to GL; for example
	 * 0x03000A03 gives 0x0A03.
	 */
	public int rendParams;
	public int width = 0;
	public int height = 0;

	public static final int UPDATE_NONE = 0;
	public static final int UPDATE_FULL = 2;
	/**
	 * reupload acts only when this is UPDATE_FULL and then resets it to UPDATE_NONE.
	 */
	public int updateState = UPDATE_NONE;

	public ByteBuffer buffer = null;

	int index;
	/**
	 * Starts at 1; TextureManager adds one each time an existing key is looked up again.
	 */
	int usageCount = 1;

	Texture( TextureManager owner, int index, String key ) {
		this.owner = owner;
		this.index = index;
		this.key = key;
	}

	// switches both axes to repeat wrapping
	public final void applyDefaultWrap() {
		// Both wrap fields are cleared before OR-ing, because RPT (0x2) OR-ed onto MRR (0x1) would
		// give 0x3, which applyTexParams treats as clamp.
		params &= ~(WRP_S_MASK | WRP_T_MASK);
		params |= WRP_S_RPT | WRP_T_RPT;
		rendParams = params & 0xFFFF;
	}

	final void setRenderParams( int params ) {
		this.params = params;
		this.rendParams = this.params & 0xFFFF;

		// DDS textures get their format and type from the loader, so the table in updateFormat is
		// skipped for them.
		if ( (this.params & SRC_FROM_DDS) == 0 ) updateFormat();
	}

	// pixel packing is selected by bits 24-27 of params
	private void updateFormat() {
		// Uses bits 24-27; for example 0x03000A03 selects case 0x03000000 (RGB 5-6-5, 2 bytes per
		// pixel), and any unlisted value, including 0, falls back to 4-byte RGBA.
		switch ( params & 0x0F000000 ) {
			case 0x01000000 :
				glFormat = GLES20.GL_RGBA;
				glType = GLES20.GL_UNSIGNED_SHORT_4_4_4_4;
				bytesPerPixel = 2;
				break;
			case 0x02000000 :
				glFormat = GLES20.GL_RGB;
				glType = GLES20.GL_UNSIGNED_BYTE;
				bytesPerPixel = 3;
				break;
			case 0x03000000 :
				glFormat = GLES20.GL_RGB;
				glType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
				bytesPerPixel = 2;
				break;
			case 0x04000000 :
				glFormat = GLES20.GL_LUMINANCE_ALPHA;
				glType = GLES20.GL_UNSIGNED_BYTE;
				bytesPerPixel = 2;
				break;
			case 0x05000000 :
				glFormat = GLES20.GL_LUMINANCE;
				glType = GLES20.GL_UNSIGNED_BYTE;
				bytesPerPixel = 1;
				break;
			case 0x06000000 :
				glFormat = GLES20.GL_ALPHA;
				glType = GLES20.GL_UNSIGNED_BYTE;
				bytesPerPixel = 1;
				break;
			default :
				glFormat = GLES20.GL_RGBA;
				glType = GLES20.GL_UNSIGNED_BYTE;
				bytesPerPixel = 4;
				break;
		}
	}

	/**************************************************
	 * Size
	 **************************************************/
	final void allocate( int params, int sizeX, int sizeY ) {
		this.params = params;
		this.rendParams = this.params & 0xFFFF;

		updateFormat();

		this.width = sizeX;
		this.height = sizeY;

		// A new GL name is made on every call, and glTexImage2D with null data sizes the storage
		// without filling it.
		glId = TextureManager.genTexture();

		bindAndSetParams();

		GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, glFormat, width, height, 0, glFormat, glType,
				null );
		GlRenderer.checkGlError( "createGl : glTexImage2D" );

		created = true;
	}

	/**************************************************
	 * Data
	 **************************************************/
	static int cachedWidth, cachedHeight, mipLevel = -1;
	static byte[] cachedPixels = null;

	private ByteBuffer buildBuffer() {
		// The source has four bytes per pixel, so size is the pixel count, and the output holds
		// bytesPerPixel bytes for each.
		int size = (cachedPixels.length >> 2);
		ByteBuffer buffer = ByteBuffer.allocateDirect( bytesPerPixel * size ).order(
				ByteOrder.nativeOrder() );

		int i = 0;
		int p, c, r, g, b;
		switch ( glFormat ) {
			case GLES20.GL_RGBA :
				if ( glType == GLES20.GL_UNSIGNED_BYTE ) {
					for ( i = 0; i < size; i++ ) {
						buffer.put( cachedPixels[i * 4 + 0] );
						buffer.put( cachedPixels[i * 4 + 1] );
						buffer.put( cachedPixels[i * 4 + 2] );
						buffer.put( cachedPixels[i * 4 + 3] );
					}
				} else {
					// Reads each pixel's four bytes as one native-order int; on a little-endian
					// device p is A<<24|B<<16|G<<8|R, which the shifts below rely on. For example
					// R=FF, G=80, B=40, A=FF gives p=0xFF4080FF and c=0xF84F.
					IntBuffer tmp = ByteBuffer.wrap( cachedPixels ).order( ByteOrder.nativeOrder() )
							.asIntBuffer();
					for ( i = 0; i < size; i++ ) {
						// 8-8-8-8 => 4-4-4-4
						// r: (p << 8) & 0xF000
						// g: (p >> 4) & 0x0F00
						// b: (p >> 16) & 0x00F0
						// a: (p >> 28) & 0x000F

						p = tmp.get();

						r = ((p << 8) & 0xF000);
						g = ((p >> 4) & 0x0F00);
						b = ((p >> 16) & 0x00F0);

						c = r | g | b | ((p >> 28) & 0x000F);

						buffer.putShort( (short) c );
					}
				}
				break;
			case GLES20.GL_RGB :
				if ( glType == GLES20.GL_UNSIGNED_BYTE ) {
					for ( i = 0; i < size; i++ ) {
						buffer.put( cachedPixels[i * 4 + 0] );
						buffer.put( cachedPixels[i * 4 + 1] );
						buffer.put( cachedPixels[i * 4 + 2] );
					}
				} else {
					// Same int view, keeping the top 5, 6 and 5 bits of R, G and B; for example
					// R=FF, G=80, B=40 gives 0xF800|0x0400|0x0008 = 0xFC08.
					IntBuffer tmp = ByteBuffer.wrap( cachedPixels ).order( ByteOrder.nativeOrder() )
							.asIntBuffer();
					for ( i = 0; i < size; i++ ) {
						// 8-8-8 => 5-6-5
						// r: (p << 8) & 0xF800
						// g: (p >> 5) & 0x07E0
						// b: (p >> 19) & 0x001F

						p = tmp.get();

						r = ((p << 8) & 0xF800);
						g = (((p >> 5) & 0x07E0));
						b = (((p >> 19) & 0x001F));

						c = r & 0xF800 | g & 0x07E0 | b & 0x001F;

						buffer.putShort( (short) c );
					}
				}
				break;
			case GLES20.GL_LUMINANCE :
				for ( i = 0; i < size; i++ ) {
					// Luminance and alpha both take the green byte (offset 1) of each pixel.
					buffer.put( cachedPixels[i * 4 + 0 + 1] );
				}
				break;
			case GLES20.GL_ALPHA :
				for ( i = 0; i < size; i++ ) {
					buffer.put( cachedPixels[i * 4 + 1] );
				}
				break;
			case GLES20.GL_LUMINANCE_ALPHA :
				// Bit 30 of params makes red and green the two channels; otherwise green and alpha
				// are used.
				if ( (params & 0x40000000) != 0 ) {
					for ( i = 0; i < size; i++ ) {
						buffer.put( cachedPixels[i * 4 + 0 + 0] );
						buffer.put( cachedPixels[i * 4 + 0 + 1] );
					}
				} else {
					for ( i = 0; i < size; i++ ) {
						buffer.put( cachedPixels[i * 4 + 1] );
						buffer.put( cachedPixels[i * 4 + 3] );
					}
				}
				break;
		}

		// Rewinds after the puts so glTexImage2D reads from the start.
		buffer.position( 0 );

		return buffer;
	}

	private static void generateMipmap() {
		// Halves each side, clamping a zero side to 1 while the other is still above 1. When both
		// reach 0 the chain ends, mipLevel returns to -1 and the loop in load stops; for example
		// 4x1 goes to 2x1, then 1x1, then ends.
		int newWidth = cachedWidth >> 1;
		int newHeight = cachedHeight >> 1;

		if ( newWidth == 0 && newHeight == 0 ) {
			mipLevel = -1;
			cachedPixels = null;
			return;
		}

		if ( newWidth == 0 ) newWidth = 1;
		if ( newHeight == 0 ) newHeight = 1;

		byte[] newPixels = new byte[newWidth * newHeight * 4];

		int newX, newY, newIndex;
		int[] sum = new int[5];
		newIndex = 0;
		for ( newY = 0; newY < newHeight; newY++ ) {
			for ( newX = 0; newX < newWidth; newX++ ) {
				// clear sum
				for ( int i = 0; i < sum.length; i++ )
					sum[i] = 0;
				// Averages the 2x2 block at twice the target coordinates; pixels outside the
				// source are skipped, so 1x3 going to 1x1 averages only (0,0) and (0,1).
				accumulatePixel( newX + newX, newY + newY, sum );
				accumulatePixel( newX + newX, newY + newY + 1, sum );
				accumulatePixel( newX + newX + 1, newY + newY + 1, sum );
				accumulatePixel( newX + newX + 1, newY + newY, sum );

				for ( int i = 0; i < 4; i++ ) {
					newPixels[newIndex] = (byte) (sum[i] / sum[4]);
					newIndex++;
				}
			}
		}

		mipLevel++;
		cachedWidth = newWidth;
		cachedHeight = newHeight;
		cachedPixels = newPixels;
	}

	private static void accumulatePixel( int x, int y, int[] sum ) {
		// Out-of-range coordinates add nothing and sum[4] counts only the pixels added; since each
		// block's top-left pixel is always in range, the divisor is at least 1.
		if ( x >= cachedWidth || y >= cachedHeight ) return;

		int rIndex = x + y * cachedWidth;
		rIndex *= 4;

		sum[4]++;
		for ( int i = 0; i < 4; i++ ) {
			int c = (cachedPixels[rIndex + i] & 0xFF);
			sum[i] += c;
		}
	}

	/**************************************************
	 * Additions
	 **************************************************/
	public final void bindAndSetParams() {
		// Binds to unit 0, replacing whatever texture unit 0 held before.
		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, glId );
		TextureManager.applyTexParams( rendParams );
	}

	public final void updateFromBitmap( Bitmap bitmap ) {
		bindAndSetParams();

		// The bitmap's bytes are copied as they are, so its size and config must fit width times
		// height times bytesPerPixel.
		recreateBuffer();
		bitmap.copyPixelsToBuffer( buffer );
		buffer.position( 0 );

		GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, glFormat, width, height, 0, glFormat,
				glType, buffer );
		GlRenderer.checkGlError( "updateFromBmp : glTexImage2D" );
	}

	public final void recreateBuffer() {
		// The buffer is kept when its capacity already matches; a zero size leaves it untouched,
		// possibly null.
		int size = width * height * bytesPerPixel;
		if ( size > 0 ) {
			if ( buffer == null || buffer.capacity() != size ) {
				buffer = ByteBuffer.allocateDirect( size ).order( ByteOrder.nativeOrder() );
			}
		}
	}

	public final void resize( int sizeY ) {
		// Width is always 128, and only the height comes from the caller.
		int sizeX = 128;

		this.width = sizeX;
		this.height = sizeY;

		bindAndSetParams();

		GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, glFormat, width, height, 0, glFormat, glType,
				null );
		GlRenderer.checkGlError( "newSizes : glTexImage2D" );

		// A CPU-side buffer is resized to the new dimensions, and a pending full update is dropped
		// because its data had the old size.
		if ( buffer != null ) {
			recreateBuffer();

			updateState = UPDATE_NONE;
		}
	}

	/**************************************************
	 * Update
	 **************************************************/
	public final void releaseBuffer() {
		this.buffer = null;
	}

	/**************************************************
	 * Update
	 **************************************************/
	public final void reupload() {
		// Needs a non-null buffer of width times height times bytesPerPixel bytes; the old GL name
		// is deleted and a fresh one bound, so glId changes after every full update.
		if ( updateState == UPDATE_FULL ) {
			buffer.position( 0 );

			TextureManager.deleteTexture( glId );
			this.glId = TextureManager.genTexture();

			GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, glId );

			GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, 0, glFormat, width, height, 0, glFormat,
					glType, buffer );
			GlRenderer.checkGlError( "UpdateTextureFromBuffer - recreate variant : glTexImage2D" );

			updateState = UPDATE_NONE;
		}
	}

	/**************************************************
	 * Create / Delete
	 **************************************************/
	public final void unload() {
		if ( created ) {
			TextureManager.deleteTexture( glId );
			created = false;
		}
	}

	public final int load() {
		int result = ERR_NONE;

		// A texture that is already created is left alone and ERR_NONE is returned.
		if ( !created ) {
			if ( (params & SRC_FROM_DDS) == 0 ) {
				mipLevel = -1;
				boolean error = false;

				try {
					// open stream
					BufferedInputStream bs = null;
					// resId takes priority over resourceName; without a resource id the file is
					// opened from the manager's cache directory.
					if ( resId != ID_NONE )
						bs = new BufferedInputStream(
								owner.renderer.resources.openRawResource( resId ) );
					else
						bs = owner.openCacheFile( resourceName );

					// create options
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					// ARGB_8888 without scaling keeps the decoded size and a known 32-bit layout
					// for getPixel.
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inScaled = false;
					options.inPurgeable = true;

					// decode stream
					Bitmap bitmap = BitmapFactory.decodeStream( bs, null, options );
					if ( bs != null ) bs.close();

					// read stream
					if ( bitmap != null ) {
						width = bitmap.getWidth();
						height = bitmap.getHeight();
						this.cachedWidth = this.width;
						this.cachedHeight = this.height;

						cachedPixels = new byte[(this.width * this.height) << 2];
						int y = 0, x = 0, rIndex, p;
						rIndex = 0;
						// Bytes are stored row by row as R,G,B,A.
						for ( y = 0; y < height; y++ ) {
							for ( x = 0; x < width; x++ ) {
								p = bitmap.getPixel( x, y );

								// getPixel returns packed ARGB, and the bytes are reordered to
								// R,G,B,A; for example 0x80FF4020 becomes FF,40,20,80.
								cachedPixels[rIndex++] = (byte) ((p & 0x00FF0000) >> 16);
								cachedPixels[rIndex++] = (byte) ((p & 0x0000FF00) >> 8);
								cachedPixels[rIndex++] = (byte) (p & 0x000000FF);
								cachedPixels[rIndex++] = (byte) ((p >> 24));
							}
						}

						// The alternate image is used only when its size matches; otherwise the
						// first image keeps its own alpha.
						if ( resIdAlt != ID_NONE ) {
							// open stream
							bs = new BufferedInputStream(
									owner.renderer.resources.openRawResource( resIdAlt ) );
							// read stream
							bitmap = BitmapFactory.decodeStream( bs, null, options );
							bs.close();
							if ( bitmap != null && bitmap.getWidth() == width
									&& bitmap.getHeight() == height ) {

								// green channel of the second image becomes alpha
								rIndex = 3;
								for ( y = 0; y < height; y++ ) {
									for ( x = 0; x < width; x++ ) {
										p = bitmap.getPixel( x, y );
										cachedPixels[rIndex] = (byte) ((p & 0x0000FF00) >> 8);
										rIndex += 4;
									}
								}
							}
						}

						// Marks that a level-0 image was decoded; any failure leaves mipLevel at
						// -1.
						mipLevel = 0;
					} else
						error = true;
				} catch ( Exception e ) {
					Log.e( "Texture", "!!!EXCEPTION in LoadResources(): " + e + "; message: "
							+ e.getMessage() );
					e.printStackTrace();
					error = true;
				}

				if ( error ) {
					Log.e( "Texture", "!!!ERROR in LoadResources() : resId1 = " + resId );
				} // error

				// On failure this returns -1 with created still false and no GL name generated, so
				// load can be called again.
				if ( mipLevel == -1 ) return -1;
				glId = TextureManager.genTexture();
				GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, glId );
				TextureManager.applyTexParams( rendParams );

				ByteBuffer buffer;
				while ( mipLevel >= 0 ) {
					buffer = buildBuffer();
					GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D, mipLevel, glFormat, this.cachedWidth,
							this.cachedHeight, 0, glFormat, glType, buffer );
					// Without mipmap bit 0x8 only level 0 is uploaded; with it, levels continue
					// down to 1x1.
					if ( (params & 0x8) == 0 ) break;

					generateMipmap();
				}
			} // if not from DDS
			else {
				// For DDS textures the loader's result becomes the return value.
				result = owner.getLoader().loadTexture( this );
			}

			created = true;
		}

		return result;
	}
}
