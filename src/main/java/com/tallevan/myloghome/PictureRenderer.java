/*
 * Turns a picture file into a cropped image that is saved as a PNG. loadBitmap reads the EXIF
 * orientation into the shared orientation field and decodes the file, downsampled by a power of
 * two so the upright picture fits maxWidth by maxHeight. renderPicture then copies the pixels
 * upright into an RGBA byte buffer laid out as a maxWidth by maxHeight texture and uploads it. It
 * draws one quad with the picture_convert shader through a framebuffer into a textureWidth by
 * textureHeight texture, cropping the centre to the aspectLimit ratio. Finally it reads that
 * texture back, writes it to the app's files directory and releases every GL object it created.
 * The GLES20 calls need a current GL context on the calling thread.
 */
package com.tallevan.myloghome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.util.Log;

import com.a.gl.ShaderAttribute;
import com.a.gl.ShaderManager;
import com.a.gl.ShaderProgram;
import com.a.gl.ShaderUniform;
import com.a.gl.Texture;
import com.selnorex.scene.FrameBuffer;
import com.selnorex.scene.GlRenderer;
import com.dalmeren.scene.TokenUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class PictureRenderer
{

    /**
     * The limit for the decoded picture, and also the size of the source texture and its staging
     * buffer.
     */
    public int maxWidth = 512;
    public int maxHeight = 512;
    
    /**
     * The size of the output texture the crop is drawn into and then saved.
     */
    public int textureWidth = 256;
    public int textureHeight = 256;
    
    /**
     * The width-to-height ratio of the crop rectangle.
     */
    public float aspectLimit = 1.25f;
    
    Context context;
    GameScene host;
    
    Texture sourceTexture;
    Texture targetTexture;
    
    FrameBuffer frameBuffer;
    
    /**
     * The byte stride of one vertex, 4 floats of 4 bytes each, and the number of vertices in the
     * quad.
     */
    int vertexStride;
    int vertexSize;
    
    ByteBuffer vertexBuffer;
    FloatBuffer vertexFloats;
    
    ShaderProgram program;
    
    ShaderUniform tex0 = null;
    ShaderUniform tex1 = null;
    
    public GlRenderer glConfig;
    
    public PictureRenderer(Context context, GameScene host)
    {
        this.context = context;
        this.host = host;
        
        glConfig = host.engine;
    }
    
    /**
     * Written by loadBitmap. If EXIF can't be read it is ORIENTATION_NORMAL. 0, the initial value,
     * matches no case in the switch either, so the picture is copied unchanged.
     */
    int orientation;
    
    // Load a bitmap from a file, halving its size until it fits maxWidth x maxHeight.  This:
    // 1) prevents an OutOfMemory error from trying to decode large pictures
    // 2) resizes large images to fit in the texture size requirements
    // First the EXIF orientation of the file is stored in orientation.
    private Bitmap loadBitmap(String url)
    {
        Bitmap bitmap =  null;
        FileInputStream input = null;
        
        try
        {
            Log.e("ExtImage", "TRY EXIF: " );
            // The EXIF read and the decode below open the file separately, so an EXIF failure
            // still allows decoding.
            ExifInterface exif = new ExifInterface(url);
            
            String sOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing tag is passed as null, with ORIENTATION_NORMAL as the fallback argument.
            orientation = TokenUtil.parseIntOr(sOrientation, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (IOException e)
        {
            orientation = ExifInterface.ORIENTATION_NORMAL;
            e.printStackTrace();
        }
        
        try
        {
            File file = new File(url);
            input = new FileInputStream(file);
            
            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds, the decoder returns null and only fills outWidth and
            // outHeight.
            bitmap = BitmapFactory.decodeStream(input, null, options);
            
            // The bounds pass consumed the stream, so it is closed here and the file is reopened
            // for the real decode.
            input.close();
            
            int width = options.outWidth;
            int height = options.outHeight;
            
            int scale = 1;
            // Non-positive sizes mean the header couldn't be read; the method then returns the
            // null from the bounds pass.
            if (width > 0 && height > 0)
            {
                // Example: 3000x2000 with a 512 limit gives 1500x1000, then 750x500, then 375x250,
                // so scale = 8. Scale stays a power of two, which is what inSampleSize expects.
                // EXIF values 5 to 8 transpose the picture, so its width must fit maxHeight.
                boolean transposed = orientation > 4;
                while (width > (transposed ? maxHeight : maxWidth) || height > (transposed ? maxWidth : maxHeight))
                {
                    scale = (scale << 1);
                    width = (width >> 1);
                    height = (height >> 1);
                }
                
                // Create a new Options object which gets fed the bitmap we are after.
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inSampleSize = scale;
                bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bmOptions.inDither = false;
                bmOptions.inPurgeable = true;
                bmOptions.inInputShareable = true;
                
                input = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(input, null, bmOptions);
                
                // A null result is logged and returned, and renderPicture then skips all its work.
                if (bitmap == null)
                {
                    Log.e("ExtImage", "!!! bitmap not decoded");
                }
            }
            else
            {
                // Size unknown: return without decoding.
                return bitmap;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failed decode returns null.
            bitmap = null;
        }
        finally
        {
            // Closes the second stream, or the first one if an exception came before it was
            // closed.
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return bitmap;
    }
    
    
    /**
     * The size of the upright picture, with the bitmap's width and height swapped when orientation
     * is above 4.
     */
    int textureWidth_;
    int textureHeight_;
    /**
     * The crop as fractions of the source texture, which is maxWidth by maxHeight, not the picture
     * size, because the picture fills only its top-left corner. Example: 512x256 in a 512x512
     * texture crops to width 320, giving scaleX 0.625, offsetX 0.1875, scaleY 0.5 and offsetY 0.
     */
    float scaleX, scaleY;
    float offsetX, offsetY;
    /**
     * Bound to uPars0; renderPicture never writes it, so the shader gets whatever the caller
     * stored.
     */
    public float[] pictureParams = new float[4];
    
    /**
     * Bound to uTcPars0 and uTcPars1; renderPicture sets them to the crop and to identity just
     * before drawing.
     */
    float[] texCoordParams0 = new float[4];
    float[] texCoordParams1 = new float[4];
    
    /**
     * The targetTexture parameter shadows the field: the field is the render target created below,
     * while the parameter is only given to the second sampler.
     */
    public final void renderPicture(String sourceUrl, String targetName, Texture targetTexture)
    {   
        Bitmap srcBitmap = loadBitmap(sourceUrl);
        
        if (srcBitmap != null)
        {
            boolean rotate = false;
            
            int bw = srcBitmap.getWidth();
            int bh = srcBitmap.getHeight();
            
            // EXIF values 5 to 8 transpose the picture. Example: a 400x300 bitmap with orientation
            // 6 becomes 300x400.
            if (orientation > 4)
            {
                rotate = true;
                textureWidth_ = bh;
                textureHeight_ = bw;
            }
            else
            {
                textureWidth_ = bw;
                textureHeight_ = bh;
            }
            
            int countX = 1;
            int countY = 1;
            int minX = 0;
            int minY = 0;
            
            int ix;
            int iy;
            int x;
            int y;
            int pixel;
            int destIndex;
            
            // A negative count makes that axis start at its last index and step backwards.
            // Combined with the transposed getPixel in the rotate loop, ROTATE_90 makes output
            // pixel (ix, iy) read source pixel (iy, bh-1-ix).
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    countX = -1;
                    break;
                    
                case ExifInterface.ORIENTATION_ROTATE_180:
                    countX = -1;
                    countY = -1;
                    break;
                    
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    countY = -1;
                    break;
                    
                case ExifInterface.ORIENTATION_ROTATE_90:
                    countX = -1;
                    break;
                    
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    countX = -1;
                    countY = -1;
                    break;
                    
                case ExifInterface.ORIENTATION_ROTATE_270:
                    countY = -1;
                    break;
            }
            
            if (countX < 0) minX = textureWidth_ - 1;
            if (countY < 0) minY = textureHeight_ - 1;
            
            // The texture is maxWidth by maxHeight; loadBitmap made the upright picture fit, so it
            // occupies the top-left region and the rest of the new byte array stays zero.
            Texture dst = glConfig.programs.createDynamicTexture(3, maxWidth, maxHeight);
            
            // Multiplication binds before the shift, so this is (maxWidth * maxHeight) * 4 bytes,
            // or 1048576 for 512x512.
            int volumeSize = maxWidth * maxHeight << 2;
            int srcLineSize = maxWidth << 2;
            
            byte[] volumeBuffer = new byte[volumeSize];
            y = minY;
            
            if (rotate)
            {
                for (iy = 0; iy < textureHeight_; ++iy, y += countY)
                {
                    // Rows are spaced by the full texture width, not by the picture width.
                    destIndex = iy * srcLineSize;
                    x = minX;
                    
                    for (ix = 0; ix < textureWidth_; destIndex += 4, ++ix, x += countX)
                    {
                        // Arguments are swapped here: y walks the bitmap's columns and x its rows.
                        pixel = srcBitmap.getPixel(y, x);
                        
                        // Converts the ARGB int to RGBA bytes; the byte cast keeps only the low 8
                        // bits, so the sign-extending shift on alpha is harmless. Example:
                        // 0x80FF2010 gives R 0xFF, G 0x20, B 0x10 and A 0x80.
                        volumeBuffer[destIndex] = (byte) ((pixel & 0x00ff0000) >> 16); // R
                        volumeBuffer[destIndex + 1] = (byte) ((pixel & 0x0000ff00) >> 8); // G
                        volumeBuffer[destIndex + 2] = (byte) (pixel & 0x000000ff); // B
                        volumeBuffer[destIndex + 3] = (byte) ((pixel >> 24)); // A
                        
                    }
                }
            }
            else
            {
                for (iy = 0; iy < textureHeight_; ++iy, y += countY)
                {
                    destIndex = iy * srcLineSize;
                    x = minX;
                    
                    for (ix = 0; ix < textureWidth_; destIndex += 4, ++ix, x += countX)
                    {
                        pixel = srcBitmap.getPixel(x, y);
                        
                        volumeBuffer[destIndex] = (byte) ((pixel & 0x00ff0000) >> 16); // R
                        volumeBuffer[destIndex + 1] = (byte) ((pixel & 0x0000ff00) >> 8); // G
                        volumeBuffer[destIndex + 2] = (byte) (pixel & 0x000000ff); // B
                        volumeBuffer[destIndex + 3] = (byte) (pixel >> 24); // A
                    }
                }
            }
            
            // Load data to GPU:
            dst.recreateBuffer();
            // The staging bytes are copied into the texture's buffer before the upload calls.
            dst.buffer.put(volumeBuffer);
            dst.updateState = 2;
            dst.bindAndSetParams();
            dst.reupload();
            
            sourceTexture = dst;
            
            float ptw = textureWidth_;
            float pth = textureHeight_;
            
            // cropX, cropY, cropWidth and cropHeight are the crop rectangle. A picture wider than
            // aspectLimit keeps its full height and is centred horizontally: 512x256 gives width
            // 320, x 96. Otherwise it keeps its full width and is centred vertically: 384x512
            // gives height 307.2, y 102.4.
            float cropX, cropY, cropWidth, cropHeight;
            if (ptw / pth > aspectLimit)
            {
                cropY = 0.0f;
                cropHeight = pth;
                cropWidth = pth * aspectLimit;
                cropX = (ptw - cropWidth) * 0.5f;
            }
            else
            {
                cropX = 0.0f;
                cropWidth = ptw;
                cropHeight = ptw / aspectLimit;
                cropY = (pth - cropHeight) * 0.5f;
            }
            
            // Dividing by the texture size, not by the picture size, turns the crop into texture
            // coordinates for uTcPars0.
            scaleX = cropWidth / maxWidth;
            scaleY = cropHeight / maxHeight;
            
            offsetX = cropX / maxWidth;
            offsetY = cropY / maxHeight;
        
            frameBuffer = new FrameBuffer(); // Create a framebuffer object
            // The output texture is textureWidth by textureHeight, regardless of the crop's pixel
            // size.
            this.targetTexture = glConfig.programs.createDynamicTexture(50331651,
                                                       textureWidth, textureHeight);
            
            vertexStride = 16;
            vertexSize = 4;
            
            vertexBuffer = ByteBuffer.allocateDirect(vertexSize * vertexStride)
                            .order(ByteOrder.nativeOrder());
            
            vertexFloats = vertexBuffer.asFloatBuffer();
            // Each vertex is (x, y, u, v): the positions span clip space from -1 to 1 and the
            // coordinates span 0 to 1, listed in fan order top-left, bottom-left, bottom-right,
            // top-right.
            vertexFloats.put(new float[] { -1.0f, 1.0f, 0, 1.0f,
                                           -1.0f, -1.0f, 0, 0,
                                           1.0f, -1.0f, 1.0f, 0,
                                           1.0f, 1.0f, 1.0f, 1.0f });
            
            
            this.program = glConfig.batch.loadProgram("picture_convert",
                                                        R.raw.pict_convert_vs,
                                                        R.raw.pict_convert_fs);
            
            ShaderProgram p = program;
            
            // This is the single attribute, four floats at offset 0, carrying both position and
            // texture coordinate.
            p.addAttribute("aPos", GLES20.GL_FLOAT, 4, 0, false);
            
            // Both samplers are registered with the source texture first; the second is repointed
            // just below.
            tex0 = p.registerTexture(sourceTexture, "sTex0", 0);
            tex1 = p.registerTexture(sourceTexture, "sTex1", 1);
            
            p.registerUniform("uTcPars0", 4, 1, texCoordParams0);
            p.registerUniform("uTcPars1", 4, 1, texCoordParams1);
            p.registerUniform("uPars0", 4, 1, pictureParams);
            
            tex0.texture = sourceTexture;
            // The second sampler reads the texture passed in by the caller.
            tex1.texture = targetTexture;
            
            // Bind the FBO so that drawing goes into the target texture:
            frameBuffer.bind();
            frameBuffer.attachTexture(this.targetTexture);
            
            // The viewport matches the target texture, so the quad covers every output pixel.
            GLES20.glViewport(0, 0, this.targetTexture.width, this.targetTexture.height);
            
            // Render the full-screen quad into the framebuffer.
            
            FloatArrays.setVector4(texCoordParams0, scaleX, scaleY, offsetX, offsetY);
            // Identity parameters: scale 1 and offset 0 for the second sampler.
            FloatArrays.setVector4(texCoordParams1, 1.0f, 1.0f, 0, 0);
            
            p.applyUniforms();
            
            // Index 0 is aPos, the only attribute added to this program.
            ShaderAttribute a = p.attributes[0];
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(a.location, a.size, a.type,
                                         a.normalized, vertexStride, vertexBuffer);
                                         
            GLES20.glEnableVertexAttribArray(a.location);
            
            // Four vertices in a fan form two triangles that cover the whole viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
            
            Bitmap result = FrameBuffer.readBitmap(this.targetTexture);
            
            if (result != null)
            {
                boolean success;
                
                File externalDir = glConfig.context.getFilesDir();
                
                // File.delete also returns false when the file doesn't exist yet, so this log line
                // appears on a first save too.
                success = (new File(externalDir, targetName)).delete();
                
                if (!success)
                {
                    Log.e("ExtImage", "!!! NOT DELETED: " + targetName);
                }
                
                File outputFile = new File(externalDir, targetName);
                
                FileOutputStream out = null;
                
                try
                {
                    out = new FileOutputStream(outputFile);
                    // PNG is lossless, so the quality argument 0 has no effect.
                    result.compress(Bitmap.CompressFormat.PNG, 0, out);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if (out != null)
                        {
                            out.close();
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                result.recycle();
            }
            
            // Teardown releases the target, the framebuffer, the program and the source texture,
            // and clears each field, so the next call builds everything afresh.
            glConfig.programs.releaseTexture(this.targetTexture);
            
            this.targetTexture = null;
            
            if (frameBuffer != null)
            {
                frameBuffer.delete();
                frameBuffer = null;
            }
            
            ShaderManager.deleteProgram(program);
            
            program = null;
            tex0 = null;
            tex1 = null;
            
            glConfig.programs.releaseTexture(sourceTexture);
            sourceTexture = null;
        }
        
    }
    
    
}
