/*
 * Holds the draw state for one textured mesh and renders the mesh with OpenGL ES 2.0. Three
 * parallel drawable tables (default, low and medium detail) map a shared texture index to a
 * resource. The static textureIds picks which table every instance reads from. indexOfTexture
 * turns a texture name into that index, and getTextureId turns the index into a resource id. An
 * instance gets its shader program, uniform handles and textures assigned directly or through
 * copyFrom. setVector then binds them, points each vertex attribute into the mesh's interleaved
 * buffer and issues an indexed triangle draw, while setFloats forwards an extra float array to an
 * optional sampler uniform.
 */
package com.tallevan.myloghome;

import android.opengl.GLES20;

import com.a.gl.RefCounted;
import com.a.gl.ShaderAttribute;
import com.a.gl.ShaderProgram;
import com.a.gl.ShaderUniform;
import com.a.gl.Texture;
import com.a.gl.UniformSource;
import com.selnorex.scene.GlRenderer;
import com.selnorex.scene.Mesh;

import java.nio.Buffer;

/**
 * Extends RefCounted, which supplies the owner and the refCount value that setVector passes on. As
 * a UniformSource it is called back either with a mesh to draw or with floats to forward.
 */
public final class WeatherSky extends RefCounted implements UniformSource {
    /**
     * Default-detail table. Position i must name the same texture as position i in the name list
     * in indexOfTexture and in the other two tables. A new texture has to go at the same index in
     * all four lists, or a lookup by name returns the wrong drawable.
     */
    static final int[] defaultTextureIds = new int[]{R.drawable.alfa_d_01, R.drawable.clock_digital_01, R.drawable.conelight, R.drawable.enter_01, R.drawable.fire_01, R.drawable.floor_01, R.drawable.glow_diffuse, R.drawable.pc_sq_01, R.drawable.relaxation_01, R.drawable.sleep_01, R.drawable.spider_net_01, R.drawable.tv_sq_01, R.drawable.tv_sq_02, R.drawable.walls_01, R.drawable.win_night, R.drawable.window_01, R.drawable.work_01, R.drawable.autumn_dawn_clear_01_branch, R.drawable.autumn_dawn_clear_01, R.drawable.autumn_dawn_clear_01_tree_left, R.drawable.autumn_dawn_cloudy_01_branch, R.drawable.autumn_dawn_cloudy_01, R.drawable.autumn_dawn_cloudy_01_tree_left, R.drawable.autumn_day_clear_01_branch, R.drawable.autumn_day_clear_01, R.drawable.autumn_day_clear_01_tree_left, R.drawable.autumn_day_cloudy_01_branch, R.drawable.autumn_day_cloudy_01, R.drawable.autumn_day_cloudy_01_tree_left, R.drawable.autumn_night_clear_01_branch, R.drawable.autumn_night_clear_01, R.drawable.autumn_night_clear_01_tree_left, R.drawable.autumn_storm_01, R.drawable.cloudy_dawn_01, R.drawable.cloudy_day_01, R.drawable.cloudy_night_01, R.drawable.firstquarter, R.drawable.fog_dawn, R.drawable.fog_day, R.drawable.fog_night, R.drawable.fullmoon, R.drawable.glow_dawn, R.drawable.glow_day, R.drawable.glow_night, R.drawable.lastquarter, R.drawable.lighting, R.drawable.partly_cloudy_dawn_01, R.drawable.partly_cloudy_day_01, R.drawable.partly_cloudy_night_01, R.drawable.sky_autumn_day_01, R.drawable.sky_dawn_01, R.drawable.sky_dawn_winter_01, R.drawable.sky_day_01, R.drawable.sky_night_01, R.drawable.sky_spring_day_01, R.drawable.sky_summer_day_01, R.drawable.sky_winter_day_01, R.drawable.spring_dawn_clear_01_branch, R.drawable.spring_dawn_clear_01, R.drawable.spring_dawn_clear_01_tree_left, R.drawable.spring_dawn_cloudy_01_branch, R.drawable.spring_dawn_cloudy_01, R.drawable.spring_dawn_cloudy_01_tree_left, R.drawable.spring_day_clear_01_branch, R.drawable.spring_day_clear_01, R.drawable.spring_day_clear_01_tree_left, R.drawable.spring_day_cloudy_01_branch, R.drawable.spring_day_cloudy_01, R.drawable.spring_day_cloudy_01_tree_left, R.drawable.spring_night_clear_01_branch, R.drawable.spring_night_clear_01, R.drawable.spring_night_clear_01_tree_left, R.drawable.spring_storm_01, R.drawable.storm_dawn_01, R.drawable.storm_day_01, R.drawable.storm_night_01, R.drawable.summer_dawn_clear_01_branch, R.drawable.summer_dawn_clear_01, R.drawable.summer_dawn_clear_01_tree_left, R.drawable.summer_dawn_cloudy_01_branch, R.drawable.summer_dawn_cloudy_01, R.drawable.summer_dawn_cloudy_01_tree_left, R.drawable.summer_day_clear_01_branch, R.drawable.summer_day_clear_01, R.drawable.summer_day_clear_01_tree_left, R.drawable.summer_day_cloudy_01_branch, R.drawable.summer_day_cloudy_01, R.drawable.summer_day_cloudy_01_tree_left, R.drawable.summer_night_clear_01_branch, R.drawable.summer_night_clear_01, R.drawable.summer_night_clear_01_tree_left, R.drawable.summer_storm_01, R.drawable.waningcrescent, R.drawable.waxingcrescent, R.drawable.winter_01_branch, R.drawable.winter_dawn_clear_01, R.drawable.winter_dawn_clear_01_tree_left, R.drawable.winter_dawn_cloudy_01, R.drawable.winter_dawn_cloudy_01_tree_left, R.drawable.winter_day_clear_01, R.drawable.winter_day_clear_01_tree_left, R.drawable.winter_day_cloudy_01, R.drawable.winter_day_cloudy_01_tree_left, R.drawable.winter_night_clear_01, R.drawable.winter_night_clear_01_tree_left, R.drawable.winter_storm_01, R.drawable.rain_01};
    /**
     * Low-detail table. Entries 0 to 16 point at _l variants, except clock_digital_01, which has
     * none. From entry 17 on, the table is identical to the default table.
     */
    static final int[] lowTextureIds = new int[]{R.drawable.alfa_d_01_l, R.drawable.clock_digital_01, R.drawable.conelight_l, R.drawable.enter_01_l, R.drawable.fire_01_l, R.drawable.floor_01_l, R.drawable.glow_diffuse_l, R.drawable.pc_sq_01_l, R.drawable.relaxation_01_l, R.drawable.sleep_01_l, R.drawable.spider_net_01_l, R.drawable.tv_sq_01_l, R.drawable.tv_sq_02_l, R.drawable.walls_01_l, R.drawable.win_night_l, R.drawable.window_01_l, R.drawable.work_01_l, R.drawable.autumn_dawn_clear_01_branch, R.drawable.autumn_dawn_clear_01, R.drawable.autumn_dawn_clear_01_tree_left, R.drawable.autumn_dawn_cloudy_01_branch, R.drawable.autumn_dawn_cloudy_01, R.drawable.autumn_dawn_cloudy_01_tree_left, R.drawable.autumn_day_clear_01_branch, R.drawable.autumn_day_clear_01, R.drawable.autumn_day_clear_01_tree_left, R.drawable.autumn_day_cloudy_01_branch, R.drawable.autumn_day_cloudy_01, R.drawable.autumn_day_cloudy_01_tree_left, R.drawable.autumn_night_clear_01_branch, R.drawable.autumn_night_clear_01, R.drawable.autumn_night_clear_01_tree_left, R.drawable.autumn_storm_01, R.drawable.cloudy_dawn_01, R.drawable.cloudy_day_01, R.drawable.cloudy_night_01, R.drawable.firstquarter, R.drawable.fog_dawn, R.drawable.fog_day, R.drawable.fog_night, R.drawable.fullmoon, R.drawable.glow_dawn, R.drawable.glow_day, R.drawable.glow_night, R.drawable.lastquarter, R.drawable.lighting, R.drawable.partly_cloudy_dawn_01, R.drawable.partly_cloudy_day_01, R.drawable.partly_cloudy_night_01, R.drawable.sky_autumn_day_01, R.drawable.sky_dawn_01, R.drawable.sky_dawn_winter_01, R.drawable.sky_day_01, R.drawable.sky_night_01, R.drawable.sky_spring_day_01, R.drawable.sky_summer_day_01, R.drawable.sky_winter_day_01, R.drawable.spring_dawn_clear_01_branch, R.drawable.spring_dawn_clear_01, R.drawable.spring_dawn_clear_01_tree_left, R.drawable.spring_dawn_cloudy_01_branch, R.drawable.spring_dawn_cloudy_01, R.drawable.spring_dawn_cloudy_01_tree_left, R.drawable.spring_day_clear_01_branch, R.drawable.spring_day_clear_01, R.drawable.spring_day_clear_01_tree_left, R.drawable.spring_day_cloudy_01_branch, R.drawable.spring_day_cloudy_01, R.drawable.spring_day_cloudy_01_tree_left, R.drawable.spring_night_clear_01_branch, R.drawable.spring_night_clear_01, R.drawable.spring_night_clear_01_tree_left, R.drawable.spring_storm_01, R.drawable.storm_dawn_01, R.drawable.storm_day_01, R.drawable.storm_night_01, R.drawable.summer_dawn_clear_01_branch, R.drawable.summer_dawn_clear_01, R.drawable.summer_dawn_clear_01_tree_left, R.drawable.summer_dawn_cloudy_01_branch, R.drawable.summer_dawn_cloudy_01, R.drawable.summer_dawn_cloudy_01_tree_left, R.drawable.summer_day_clear_01_branch, R.drawable.summer_day_clear_01, R.drawable.summer_day_clear_01_tree_left, R.drawable.summer_day_cloudy_01_branch, R.drawable.summer_day_cloudy_01, R.drawable.summer_day_cloudy_01_tree_left, R.drawable.summer_night_clear_01_branch, R.drawable.summer_night_clear_01, R.drawable.summer_night_clear_01_tree_left, R.drawable.summer_storm_01, R.drawable.waningcrescent, R.drawable.waxingcrescent, R.drawable.winter_01_branch, R.drawable.winter_dawn_clear_01, R.drawable.winter_dawn_clear_01_tree_left, R.drawable.winter_dawn_cloudy_01, R.drawable.winter_dawn_cloudy_01_tree_left, R.drawable.winter_day_clear_01, R.drawable.winter_day_clear_01_tree_left, R.drawable.winter_day_cloudy_01, R.drawable.winter_day_cloudy_01_tree_left, R.drawable.winter_night_clear_01, R.drawable.winter_night_clear_01_tree_left, R.drawable.winter_storm_01, R.drawable.rain_01};
    /**
     * Medium-detail table. Entries 0 to 16 use _m variants, except clock_digital_01, conelight and
     * glow_diffuse, which use the default images. From entry 17 on, it matches the default table.
     */
    static final int[] mediumTextureIds = new int[]{R.drawable.alfa_d_01_m, R.drawable.clock_digital_01, R.drawable.conelight, R.drawable.enter_01_m, R.drawable.fire_01_m, R.drawable.floor_01_m, R.drawable.glow_diffuse, R.drawable.pc_sq_01_m, R.drawable.relaxation_01_m, R.drawable.sleep_01_m, R.drawable.spider_net_01_m, R.drawable.tv_sq_01_m, R.drawable.tv_sq_02_m, R.drawable.walls_01_m, R.drawable.win_night_m, R.drawable.window_01_m, R.drawable.work_01_m, R.drawable.autumn_dawn_clear_01_branch, R.drawable.autumn_dawn_clear_01, R.drawable.autumn_dawn_clear_01_tree_left, R.drawable.autumn_dawn_cloudy_01_branch, R.drawable.autumn_dawn_cloudy_01, R.drawable.autumn_dawn_cloudy_01_tree_left, R.drawable.autumn_day_clear_01_branch, R.drawable.autumn_day_clear_01, R.drawable.autumn_day_clear_01_tree_left, R.drawable.autumn_day_cloudy_01_branch, R.drawable.autumn_day_cloudy_01, R.drawable.autumn_day_cloudy_01_tree_left, R.drawable.autumn_night_clear_01_branch, R.drawable.autumn_night_clear_01, R.drawable.autumn_night_clear_01_tree_left, R.drawable.autumn_storm_01, R.drawable.cloudy_dawn_01, R.drawable.cloudy_day_01, R.drawable.cloudy_night_01, R.drawable.firstquarter, R.drawable.fog_dawn, R.drawable.fog_day, R.drawable.fog_night, R.drawable.fullmoon, R.drawable.glow_dawn, R.drawable.glow_day, R.drawable.glow_night, R.drawable.lastquarter, R.drawable.lighting, R.drawable.partly_cloudy_dawn_01, R.drawable.partly_cloudy_day_01, R.drawable.partly_cloudy_night_01, R.drawable.sky_autumn_day_01, R.drawable.sky_dawn_01, R.drawable.sky_dawn_winter_01, R.drawable.sky_day_01, R.drawable.sky_night_01, R.drawable.sky_spring_day_01, R.drawable.sky_summer_day_01, R.drawable.sky_winter_day_01, R.drawable.spring_dawn_clear_01_branch, R.drawable.spring_dawn_clear_01, R.drawable.spring_dawn_clear_01_tree_left, R.drawable.spring_dawn_cloudy_01_branch, R.drawable.spring_dawn_cloudy_01, R.drawable.spring_dawn_cloudy_01_tree_left, R.drawable.spring_day_clear_01_branch, R.drawable.spring_day_clear_01, R.drawable.spring_day_clear_01_tree_left, R.drawable.spring_day_cloudy_01_branch, R.drawable.spring_day_cloudy_01, R.drawable.spring_day_cloudy_01_tree_left, R.drawable.spring_night_clear_01_branch, R.drawable.spring_night_clear_01, R.drawable.spring_night_clear_01_tree_left, R.drawable.spring_storm_01, R.drawable.storm_dawn_01, R.drawable.storm_day_01, R.drawable.storm_night_01, R.drawable.summer_dawn_clear_01_branch, R.drawable.summer_dawn_clear_01, R.drawable.summer_dawn_clear_01_tree_left, R.drawable.summer_dawn_cloudy_01_branch, R.drawable.summer_dawn_cloudy_01, R.drawable.summer_dawn_cloudy_01_tree_left, R.drawable.summer_day_clear_01_branch, R.drawable.summer_day_clear_01, R.drawable.summer_day_clear_01_tree_left, R.drawable.summer_day_cloudy_01_branch, R.drawable.summer_day_cloudy_01, R.drawable.summer_day_cloudy_01_tree_left, R.drawable.summer_night_clear_01_branch, R.drawable.summer_night_clear_01, R.drawable.summer_night_clear_01_tree_left, R.drawable.summer_storm_01, R.drawable.waningcrescent, R.drawable.waxingcrescent, R.drawable.winter_01_branch, R.drawable.winter_dawn_clear_01, R.drawable.winter_dawn_clear_01_tree_left, R.drawable.winter_dawn_cloudy_01, R.drawable.winter_dawn_cloudy_01_tree_left, R.drawable.winter_day_clear_01, R.drawable.winter_day_clear_01_tree_left, R.drawable.winter_day_cloudy_01, R.drawable.winter_day_cloudy_01_tree_left, R.drawable.winter_night_clear_01, R.drawable.winter_night_clear_01_tree_left, R.drawable.winter_storm_01, R.drawable.rain_01};

    /**
     * Static and public, so assigning lowTextureIds or defaultTextureIds here switches the table
     * for every later getTextureId call across all instances. It starts on the medium table.
     */
    public static int[] textureIds = mediumTextureIds;

    public String title;
    /**
     * Shader program whose uniforms and attribute list setVector applies; it must be set before
     * the first draw.
     */
    public ShaderProgram vertexLayout;

    /**
     * Every uniform handle is null until it is assigned or copied in. setVector requires
     * colorUniform and primarySampler and treats tintUniform and overlaySampler as optional.
     * setFloats treats textureSampler as optional.
     */
    public ShaderUniform colorUniform = null;
    public ShaderUniform tintUniform = null;
    public ShaderUniform fogUniform = null;
    public ShaderUniform timeUniform = null;
    public ShaderUniform textureSampler = null;
    public ShaderUniform primarySampler = null;
    public ShaderUniform overlaySampler = null;
    public ShaderUniform alphaUniform = null;
    public ShaderUniform depthUniform = null;
    /**
     * Each color array holds four floats. setVector hands baseColor and tintColor to their
     * uniforms by reference, so later edits to these arrays show through the uniform without
     * another assignment.
     */
    public float[] baseColor = new float[4];
    public float[] tintColor = new float[4];
    public float[] ambientColor = new float[4];
    public float[] specularColor = new float[4];
    public float[] shadowColor = new float[4];
    /**
     * setVector requires baseTexture and loads it on the first draw if it is not yet created.
     * overlayTexture is bound only when overlaySampler is also set.
     */
    public Texture baseTexture;
    public Texture overlayTexture;
    public Texture lightmapTexture;
    public Texture maskTexture;

    public WeatherSky(GlRenderer glRenderer) {
        super(glRenderer);
        // Starts with an all-zero base color and a tint of 1 in every channel. The other three
        // color arrays keep Java's default of zeros.
        FloatArrays.setVector4(this.baseColor, 0.0f, 0.0f, 0.0f, 0.0f);
        FloatArrays.setVector4(this.tintColor, 1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Case-insensitive linear search over the name list, returning an index usable with
     * getTextureId, or -1 when no name matches. For example, "FIRE_01" matches entry 4. A null
     * argument throws NullPointerException, because equalsIgnoreCase is called on it.
     */
    public static int indexOfTexture(String str) {
        String[] strArr = new String[]{"alfa_d_01", "clock_digital_01", "conelight", "enter_01", "fire_01", "floor_01", "glow_diffuse", "pc_sq_01", "relaxation_01", "sleep_01", "spider_net_01", "tv_sq_01", "tv_sq_02", "walls_01", "win_night", "window_01", "work_01", "autumn_dawn_clear_01_branch", "autumn_dawn_clear_01", "autumn_dawn_clear_01_tree_left", "autumn_dawn_cloudy_01_branch", "autumn_dawn_cloudy_01", "autumn_dawn_cloudy_01_tree_left", "autumn_day_clear_01_branch", "autumn_day_clear_01", "autumn_day_clear_01_tree_left", "autumn_day_cloudy_01_branch", "autumn_day_cloudy_01", "autumn_day_cloudy_01_tree_left", "autumn_night_clear_01_branch", "autumn_night_clear_01", "autumn_night_clear_01_tree_left", "autumn_storm_01", "cloudy_dawn_01", "cloudy_day_01", "cloudy_night_01", "firstquarter", "fog_dawn", "fog_day", "fog_night", "fullmoon", "glow_dawn", "glow_day", "glow_night", "lastquarter", "lighting", "partly_cloudy_dawn_01", "partly_cloudy_day_01", "partly_cloudy_night_01", "sky_autumn_day_01", "sky_dawn_01", "sky_dawn_winter_01", "sky_day_01", "sky_night_01", "sky_spring_day_01", "sky_summer_day_01", "sky_winter_day_01", "spring_dawn_clear_01_branch", "spring_dawn_clear_01", "spring_dawn_clear_01_tree_left", "spring_dawn_cloudy_01_branch", "spring_dawn_cloudy_01", "spring_dawn_cloudy_01_tree_left", "spring_day_clear_01_branch", "spring_day_clear_01", "spring_day_clear_01_tree_left", "spring_day_cloudy_01_branch", "spring_day_cloudy_01", "spring_day_cloudy_01_tree_left", "spring_night_clear_01_branch", "spring_night_clear_01", "spring_night_clear_01_tree_left", "spring_storm_01", "storm_dawn_01", "storm_day_01", "storm_night_01", "summer_dawn_clear_01_branch", "summer_dawn_clear_01", "summer_dawn_clear_01_tree_left", "summer_dawn_cloudy_01_branch", "summer_dawn_cloudy_01", "summer_dawn_cloudy_01_tree_left", "summer_day_clear_01_branch", "summer_day_clear_01", "summer_day_clear_01_tree_left", "summer_day_cloudy_01_branch", "summer_day_cloudy_01", "summer_day_cloudy_01_tree_left", "summer_night_clear_01_branch", "summer_night_clear_01", "summer_night_clear_01_tree_left", "summer_storm_01", "waningcrescent", "waxingcrescent", "winter_01_branch", "winter_dawn_clear_01", "winter_dawn_clear_01_tree_left", "winter_dawn_cloudy_01", "winter_dawn_cloudy_01_tree_left", "winter_day_clear_01", "winter_day_clear_01_tree_left", "winter_day_cloudy_01", "winter_day_cloudy_01_tree_left", "winter_night_clear_01", "winter_night_clear_01_tree_left", "winter_storm_01", "rain_01"};
        for (int i = 0; i < strArr.length; i++) {
            if (str.equalsIgnoreCase(strArr[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps an index from indexOfTexture to a drawable id in the currently selected table. Any
     * index below 0, or at or past the table length, gives -1, so a failed name lookup comes
     * through as -1. Example: with the medium table, index 4 yields R.drawable.fire_01_m; after
     * switching to lowTextureIds, it yields R.drawable.fire_01_l.
     */
    public static int getTextureId(int i) {
        if (i >= 0 && i < textureIds.length) {
            return textureIds[i];
        }
        return -1;
    }

    /**
     * Binds this instance's textures and colors, applies the program's uniforms, points every
     * vertex attribute into the mesh and draws it as indexed triangles. copyFrom shares uniform
     * objects between instances, so each call re-points colorUniform, tintUniform and the samplers
     * at this instance's own values before applying them. That keeps one instance's colors out of
     * another's draw.
     */
    @Override
    public final void setVector(Mesh mesh) {
        this.primarySampler.texture = this.baseTexture;
        // Loads the base texture on the first draw that needs it. The created flag stops later
        // draws from loading it again.
        if (!this.baseTexture.created) {
            this.baseTexture.load();
        }
        // The overlay is bound only when both the sampler and the texture exist. Otherwise the
        // sampler keeps whatever texture it was last given.
        if (!(this.overlaySampler == null || this.overlayTexture == null)) {
            this.overlaySampler.texture = this.overlayTexture;
        }
        this.colorUniform.floats = this.baseColor;
        if (this.tintUniform != null) {
            this.tintUniform.floats = this.tintColor;
        }
        // Passes the inherited refCount value to the owner's setBlendMode before the uniforms are
        // applied and the draw is issued.
        this.owner.setBlendMode(this.refCount);
        // Comes after every uniform assignment above and before any attribute is bound.
        this.vertexLayout.applyUniforms();
        // Every attribute reads from the same interleaved buffer. The buffer's position selects
        // where that attribute starts, and strideBytes is the step from one vertex to the next.
        // For example, with strideBytes 20 and an attribute at offset 12, vertex 0 reads from
        // position 12 and vertex 1 from position 32.
        for (int i = 0; i < this.vertexLayout.attributeCount; i++) {
            ShaderAttribute shaderAttribute = this.vertexLayout.attributes[i];
            ((Buffer) mesh.vertexBytes).position(shaderAttribute.offset);
            // glVertexAttribPointer with a client-side Buffer starts reading at the buffer's
            // current position, which is why the position is set just before this call. The cast
            // to Buffer binds the call to Buffer.position(int) rather than the covariant override
            // added in newer Java versions.
            GLES20.glVertexAttribPointer(shaderAttribute.location, shaderAttribute.size, shaderAttribute.type, shaderAttribute.normalized, mesh.strideBytes, mesh.vertexBytes);
            // Enabling the location makes the attribute read per-vertex values from the array
            // instead of a constant generic value.
            GLES20.glEnableVertexAttribArray(shaderAttribute.location);
        }
        ((Buffer) mesh.indices).position(0);
        // The index position is reset to 0 just above, so the draw reads from the first index.
        // Indices are unsigned 16-bit values, so a mesh can address at most 65536 vertices.
        // indexCount counts indices, not triangles: an indexCount of 6 draws two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.indexCount, GLES20.GL_UNSIGNED_SHORT, mesh.indices);
    }

    /**
     * Makes this instance draw like another one. The program, uniform handles and textures are
     * shared by reference, so both instances bind the same GL objects. The five color arrays are
     * cloned, so later edits to one instance's colors leave the other's alone. title and any
     * inherited RefCounted state are not touched.
     */
    public final void copyFrom(WeatherSky weatherSky) {
        this.vertexLayout = weatherSky.vertexLayout;
        this.textureSampler = weatherSky.textureSampler;
        this.colorUniform = weatherSky.colorUniform;
        this.tintUniform = weatherSky.tintUniform;
        this.fogUniform = weatherSky.fogUniform;
        this.timeUniform = weatherSky.timeUniform;
        this.primarySampler = weatherSky.primarySampler;
        this.overlaySampler = weatherSky.overlaySampler;
        this.alphaUniform = weatherSky.alphaUniform;
        this.depthUniform = weatherSky.depthUniform;
        this.baseTexture = weatherSky.baseTexture;
        this.overlayTexture = weatherSky.overlayTexture;
        this.lightmapTexture = weatherSky.lightmapTexture;
        this.maskTexture = weatherSky.maskTexture;
        this.baseColor = weatherSky.baseColor.clone();
        this.tintColor = weatherSky.tintColor.clone();
        this.ambientColor = weatherSky.ambientColor.clone();
        this.specularColor = weatherSky.specularColor.clone();
        this.shadowColor = weatherSky.shadowColor.clone();
    }

    /**
     * Forwards the array by reference to the texture sampler uniform when that uniform is set, and
     * otherwise ignores it. Because the array is not copied, the caller's later edits to it are
     * seen through the uniform.
     */
    @Override
    public final void setFloats(float[] fArr) {
        if (this.textureSampler != null) {
            this.textureSampler.floats = fArr;
        }
    }
}
