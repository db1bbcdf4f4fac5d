/*
 * Reads a DDS texture stream, from a raw resource or a cache file, into an OpenGL ES 2.0 texture
 * on the current GL context. loadTexture parses the 128-byte header into the instance fields and
 * maps the uncompressed pixel format to a GL format and type, which it records on the Texture. It
 * then creates a GL texture and uploads mip levels in file order, halving each dimension per
 * level. The static header array is shared by all instances, so loads must not overlap. Returns 0
 * on success, -1 on a read, header or format error, and -2 when no stream could be opened.
 */
package com.a.gl;

import static android.opengl.GLES20.*;

import android.util.Log;

import com.selnorex.scene.GlRenderer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public final class DdsLoader {
	
	/**
	 * Supplies the renderer's resources, the cache file opener, and the capacity and counter that
	 * limit which mip levels get uploaded.
	 */
	TextureManager textures;
	
	public DdsLoader(TextureManager manager) {
		textures = manager;
	}
	
	/**
	 * Holds exactly one DDS header: the 4-byte magic plus the 124-byte header that is checked
	 * below.
	 */
	static byte[] header = new byte[128]; 
	
	/**
	 * Header fields, filled in by loadTexture in file order; they keep the values of the last file
	 * parsed.
	 */
	int flags,
		height, width, pitchOrLinearSize, depth, mipMapCount;
	
	int pixelFormatFlags, fourCC, rgbBitCount,
		redMask, greenMask, blueMask, alphaMask;
	int caps, caps2, caps3, caps4;
	
	public final int loadTexture(Texture texture) {
		BufferedInputStream reader;	
		// A resource id wins over the cache file name; the cache path is used only when resId is
		// ID_NONE.
		if (texture.resId != Texture.ID_NONE) {
			reader = new BufferedInputStream(
					textures.renderer.resources.openRawResource(texture.resId));
		} else {
			reader = textures.openCacheFile(texture.resourceName);
		}
		if (reader == null) return -2;
		int glResult;
		int count;
		try {			
			count = reader.read(header, 0, 128);
		} catch (IOException e1) {
			Log.e("DDSFile", "Stream read error!!!");
			glResult = -1;
			e1.printStackTrace();
			return glResult;
		}
		// Anything other than the full 128 bytes, including -1 at end of stream, is rejected.
		if (count != 128) {
			Log.e("DDSFile", "Header read error!!!");
			glResult = -1;
			return glResult;			
		}
		
		final ByteBuffer hbuf = ByteBuffer.wrap(header);   			
		// Fields are decoded in the device's native byte order, and the IntBuffer view indexes the
		// header in 4-byte steps, so index n is byte 4n.
		hbuf.order(ByteOrder.nativeOrder());					
		final IntBuffer fileHeader = hbuf.asIntBuffer();
		fileHeader.position(0);
				
		int code = fileHeader.get();
		// "DDS " magic number
		if (code != 542327876) {
			Log.e("DDSFile", "Invalid DDS magic number!!!");
			glResult = -1;
			return glResult;			
		}
		
		// The second field is the header size, which must be 124; it excludes the 4-byte magic, so
		// the two add up to the 128 bytes read.
		code = fileHeader.get();
		if (code != 124) {
			Log.e("DDSFile", "Invalid DDS header size: "+code);
			glResult = -1;
			return glResult;			
		}
		
		flags = fileHeader.get();
		height = fileHeader.get();
		width = fileHeader.get();
		pitchOrLinearSize = fileHeader.get();
		depth = fileHeader.get();
		mipMapCount = fileHeader.get();
		
		// pixel format flags start at byte 80 of the file
		fileHeader.position(20);
		pixelFormatFlags = fileHeader.get();
		fourCC = fileHeader.get();
		rgbBitCount = fileHeader.get();
		redMask = fileHeader.get();
		greenMask = fileHeader.get();
		blueMask = fileHeader.get();
		alphaMask = fileHeader.get();
		caps = fileHeader.get();
		caps2 = fileHeader.get();
		caps3 = fileHeader.get();
		caps4 = fileHeader.get();
		
		int glFormat = 0, glType = GL_UNSIGNED_BYTE, bytesPerPixel;
		int bytesPerPixelRequired = 2;
		// Bits to bytes: 16 gives 2, 24 gives 3, 32 gives 4; a count that is not a multiple of 8
		// is truncated, e.g. 12 gives 1.
		bytesPerPixel = rgbBitCount >> 3;
		
		// DDPF_RGB
		if ((pixelFormatFlags & 0x40) != 0) {
			// DDPF_ALPHAPIXELS
			if ((pixelFormatFlags & 0x1) != 0) {
				// With alpha, a 2-byte pixel is 5551 when the alpha mask is only the top bit
				// 0x8000 and 4444 for any other mask; any other size needs 4-byte RGBA.
				glFormat = GL_RGBA;
				if (bytesPerPixel == 2) {
					if (alphaMask == 0x8000) {
						Log.e("DDSFile", "GL_UNSIGNED_SHORT_5_5_5_1");
			        	glType = GL_UNSIGNED_SHORT_5_5_5_1;
			        	bytesPerPixelRequired = 2;
			        } else {
			        	Log.e("DDSFile", "GL_UNSIGNED_SHORT_4_4_4_4");
			        	glType = GL_UNSIGNED_SHORT_4_4_4_4;
			        	bytesPerPixelRequired = 2;
			        }
				} else {
					glType = GL_UNSIGNED_BYTE;
					bytesPerPixelRequired = 4;
				}
			}
			else if (bytesPerPixel == 2) { 
				// Without alpha, 2-byte pixels are taken as 565 and any other size must be 3-byte
				// RGB.
				glFormat = GL_RGB;
				glType = GL_UNSIGNED_SHORT_5_6_5;
				bytesPerPixelRequired = 2;
			} else {
				glFormat = GL_RGB;
				glType = GL_UNSIGNED_BYTE;
				bytesPerPixelRequired = 3;
			}							
		}
		// DDPF_ALPHA
		else if ((pixelFormatFlags & 0x2) != 0) {
			glFormat = GL_ALPHA;
			glType = GL_UNSIGNED_BYTE;
			bytesPerPixelRequired = 1;			
		}
		// DDPF_LUMINANCE
		else if ((pixelFormatFlags & 0x20000) != 0) {
			if ((pixelFormatFlags & 0x1) != 0) {
				glFormat = GL_LUMINANCE_ALPHA;
				glType = GL_UNSIGNED_BYTE;
				bytesPerPixelRequired = 2;
			} else {
				glFormat = GL_LUMINANCE;			
				glType = GL_UNSIGNED_BYTE;
				bytesPerPixelRequired = 1;
			}
		}
		
		// These fields are written before validation, so a rejected file still leaves its format,
		// size and pixel size on the Texture.
		texture.glFormat = glFormat;
		texture.glType = glType;
		texture.bytesPerPixel = bytesPerPixel;
		texture.width = width;
		texture.height = height;
				
		boolean ignore = false;
		// The file's pixel size must match what the chosen GL type consumes: a 32-bit RGB file
		// without the alpha flag expects 3 bytes and fails, and a file with no recognised format
		// flag keeps glFormat 0 and fails too.
		if (bytesPerPixel != bytesPerPixelRequired) {
			Log.e("DDSFile", "Invalid pixel size!!!");
			ignore = true;
		}
		if (glFormat == 0) {
			Log.e("DDSFile", "Invalid format!!!");
			ignore = true;
		}
		if (ignore) {
			glResult = -1;
			return glResult;
		}
		
		// Mipmaps are used only when the count exceeds 1 and its flag is set; then the value 8 is
		// ORed into rendParams, otherwise the bits of 0xc are cleared before the parameters are
		// applied.
		int max_mipMaps = 1;
		// DDSD_MIPMAPCOUNT
		if (mipMapCount > 1 && (flags & 0x20000) != 0) {
			texture.rendParams |= 8;
			max_mipMaps = mipMapCount;
		} else {
			texture.rendParams &= ~0xc;			
		}
		
		// The texture is bound first because the uploads below act on whatever is bound to
		// GL_TEXTURE_2D.
		texture.glId = TextureManager.genTexture(); 
		glBindTexture(GL_TEXTURE_2D, texture.glId);
    	TextureManager.applyTexParams(texture.rendParams);
		GlRenderer.checkGlError("loadToGl : setTexParams");
		
		int levelWidth = width;
		int levelHeight = height;
		int levelSize = levelHeight * levelWidth * texture.bytesPerPixel;
		
		// A zero or negative product, e.g. from a zero width, stops here; glId has already been
		// assigned at this point.
		if (levelSize <= 0) {
			Log.e("DDSFile", "Invalid sizes!!!");
			glResult = -1;
			return glResult;
		}
		
		// Sized for level 0, the largest level; every later level reuses the front of this array,
		// and buf exposes it from position 0 for each upload.
		byte image_data[] = new byte[levelSize];
		final ByteBuffer buf = ByteBuffer.wrap(image_data);   			
		
		// Unless bit 0x10000000 of params is set, the first textures.counter levels are skipped,
		// clamped so the last level is still loaded, and at most textures.capacity levels are
		// uploaded. Example: 5 levels and counter 2 skip levels 0 and 1 and upload level 2 as GL
		// level 0.
		int startLevel = 0;
		int maxTextures = 1000;
		if ((texture.params & 0x10000000) == 0) {
			maxTextures = textures.capacity;
			startLevel = textures.counter;
			if (startLevel > max_mipMaps - 1) {
				startLevel = max_mipMaps - 1;
			}
		}
		for (int level = 0; level < max_mipMaps; level++) {
			if (maxTextures <= 0) break;
			if (level >= startLevel) {
				// Uploaded levels are renumbered from 0, so the first kept level becomes the
				// texture's base level.
				int glLevel = level - startLevel;				
				try {
					count = reader.read(image_data, 0, levelSize);					
				} catch (IOException e) {
					Log.e("DDSFile", "Stream read error!!!");
					glResult = -1;
					e.printStackTrace();
					return glResult;
				}
				
				if (count != levelSize) {
					Log.e("DDSFile", "Image read error!!!");
					glResult = -1;
					return glResult;			
				}
				
				buf.position(0);
        		glTexImage2D(GL_TEXTURE_2D, glLevel, glFormat, 
        				levelWidth, levelHeight, 
        				0, glFormat, glType, buf);
        		GlRenderer.checkGlError("loadToGl : glTexImage2D");
        		// Each upload uses one unit of the limit; once it reaches 0 the loop ends and
        		// later levels stay unread.
        		maxTextures--;				
			} else {
				try {
					// One skip may stop at the end of the buffered bytes, so it is repeated.
					long left = levelSize, n;
					while (left > 0 && (n = reader.skip(left)) > 0) left -= n;
				} catch (IOException e) {
					Log.e("DDSFile", "Stream SKIP error!!!");
					glResult = -1;
					e.printStackTrace();
					return glResult;
				}
			}
			// Trace for 256x64 at 2 bytes: 32768 bytes, then 128x32, 64x16, 32x8, 16x4, 8x2, 4x1,
			// 2x1 and 1x1 with the height held at 1; after that both halve to 0 and the loop ends.
			levelWidth >>= 1;
			levelHeight >>= 1;
			if (levelWidth == 0 && levelHeight == 0) break;
			if (levelWidth == 0) levelWidth = 1;
			if (levelHeight == 0) levelHeight = 1;
			levelSize = levelHeight*levelWidth * texture.bytesPerPixel;		
		}
		
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
				
		glResult = 0;
		return glResult;
	}

}
