/*
 * Runs the live wallpaper on a GL thread and feeds it location and touch input. The constructor
 * loads Config and forces objectCount to at least 1. It installs the EGL context factory and
 * config chooser, wraps a GlRenderer in a SceneRenderer and applies the current preferences once.
 * Only then does it start the GL thread and request a first frame. Location callbacks store
 * latitude, longitude, hasFix and providerState, and touch events update the scene's touchGlow
 * slot. Visibility changes start or stop the scene, and hiding also drops location updates.
 */
package com.tallevan.myloghome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.selnorex.scene.GlRenderer;
import com.tallevan.myloghome.weather.EffectSlot;

public final class WallpaperEngine extends a.a.a.a.GLEngine implements LocationListener
{
    
    LocationManager locationManager = null;
    /**
     * 0 until a callback arrives, 1 after a location fix, and 2 after the provider is disabled or
     * reports a status change.
     */
    int providerState = 0;
    
    SceneRenderer renderHost;
    Config prefs;
    
    final LWService service;
    public LWService wallpaper;
    
    @SuppressLint("NewApi")
    public WallpaperEngine(LWService service, LWService wallpaper, SharedPreferences prefs)
    {
        super(service);
        
        this.service = service;
        this.wallpaper = wallpaper;
        this.prefs = new Config(prefs);
        
        this.prefs.reload();
        
        // Example: a stored count of 0 is raised to 1 and written back before the renderer reads
        // the settings.
        if (this.prefs.settings.objectCount <= 0)
        {
            this.prefs.settings.objectCount = 1;
            this.prefs.saveCurrent();
        }
        
        EglContextFactory f = new EglContextFactory();
        
        super.checkRenderThreadState();
        contextFactory = f;
        
        EglConfigChooser c = new EglConfigChooser();
        
        super.checkRenderThreadState();
        configChooser = c;
        
        Context ctx = service.getBaseContext();
        GlRenderer glRenderer = new GlRenderer(ctx);
        renderHost = new SceneRenderer(glRenderer, this.prefs, this);
        
        SceneRenderer renderer = renderHost;
        
        // The renderer keeps the raw SharedPreferences, separate from the Config wrapper passed to
        // its constructor.
        renderer.prefs = prefs;
        renderer.prefsListener = new PathPreferenceListener(renderer, renderer);
        renderer.prefs.registerOnSharedPreferenceChangeListener(renderer.prefsListener);
        // Called once with a null key so the current values apply at startup, without waiting for
        // a change.
        renderer.prefsListener.onSharedPreferenceChanged(renderer.prefs, null);
        
        super.checkRenderThreadState();
        
        // configChooser and contextFactory were assigned above, so their fallbacks don't apply
        // here.
        if (configChooser == null)configChooser = new a.a.a.a.DefaultConfigChooser();
        if (contextFactory == null) contextFactory = new a.a.a.a.DefaultContextFactory();
        if (surfaceFactory == null) surfaceFactory = new a.a.a.a.DefaultWindowSurfaceFactory();
        
        glThread = new a.a.a.a.GLThread(renderer, configChooser, contextFactory, surfaceFactory, glWrapper);
        glThread.start();
        glThread.requestRender();
        
        // Only the manager is fetched here; requestLocation starts the updates.
        locationManager = (LocationManager)service.getSystemService(Context.LOCATION_SERVICE);
        
        try
        {
            // Where the platform lacks this method, the NoSuchMethodError is swallowed and
            // construction finishes.
            setOffsetNotificationsEnabled(true);
        }
        catch (java.lang.NoSuchMethodError e)
        {
        }
    }
    
    /**
     * Meaningful only while hasFix is true.
     */
    public double latitude;
    public double longitude;
    
    public boolean hasFix = false;
    
    void requestLocation()
    {
        // Uses the last cached network location right away; with none, hasFix is cleared until
        // onLocationChanged runs.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        
        if (location != null)
        {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            
            hasFix = true;
        }
        else
        {
            hasFix = false;
        }
        
        // Updates come at most every 60000 ms and 1000 m, delivered on the wallpaper's main
        // looper.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                60000,
                1000,
                
                this, wallpaper.getMainLooper());
    }
    
    // ----------------------------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
        // Clears the static engine reference before the superclass tears down.
        LWService.engine = null;
        super.onDestroy();
    }
    
    // ----------------------------------------------------------------------------------------
    @Override
    public void onLocationChanged(Location location)
    {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        
        hasFix = true;
        
        providerState = 1;
    }
    
    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
            float yOffsetStep, int xPixelOffset, int yPixelOffset)
    {
        // Only the horizontal offset is kept; nothing reads it.
        renderHost.offsetX = xOffset;
    }
    
    // ----------------------------------------------------------------------------------------
    @Override
    public void onProviderDisabled(String provider)
    {
        providerState = 2;
    }
    
    // ----------------------------------------------------------------------------------------
    @Override
    public void onProviderEnabled(String provider)
    {
    }
    
    // ----------------------------------------------------------------------------------------
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // Any status change, including one back to available, sets state 2.
        providerState = 2;
    }
    
    // ----------------------------------------------------------------------------------------
    
    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        super.onSurfaceChanged(holder, format, width, height);
        
        String reason = "******** onSurfaceChanged(); format = " + format +
                        ",   " + width + " x " + height;
        
        Log.e("WallpaperEngine", reason);
        
    }
    
    @Override
    public void onTouchEvent(MotionEvent event)
    {
        SceneRenderer renderer = renderHost;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        
        if (renderer.scene != null)
        {
            EffectSlot touch = renderer.scene.touchGlow;
            
            switch (action)
            {
                // A press resets the fade and time accumulators; speed and pulse keep their
                // totals.
                case MotionEvent.ACTION_DOWN:
                    touch.rotation = x;
                    touch.scale = y;
                    touch.posX = x;
                    touch.posY = y;
                    touch.time = 0.0f;
                    touch.fade = 0.0f;
                    touch.active = true;
                    // Timed on the renderer's clock, not the event time, so the press duration
                    // (lastUpdate) is measured in renderer time.
                    touch.startTime = touch.engine.engine.now;
                    break;
                    
                case MotionEvent.ACTION_UP:
                    touch.posX = x;
                    touch.posY = y;
                    touch.active = false;
                    touch.visible = true;
                    // Example: startTime 1000 and now 1250 give 250; a clock that went backwards
                    // gives a negative value, which is reset to 0.
                    touch.lastUpdate = touch.engine.engine.now - touch.startTime;
                    
                    // Discard durations outside the plausible range.
                    if (touch.lastUpdate < 0L || touch.lastUpdate > 100000L)
                    {
                        touch.lastUpdate = 0L;
                    }
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                {
                    touch.posX = x;
                    touch.posY = y;
                    
                    // The last point (alpha/spin) is set for every action below, so the first move after a press
                    // measures from the press point.
                    float dx = touch.posX - touch.alpha;
                    float dy = touch.posY - touch.spin;
                    
                    // speed and pulse sum signed movement, while fade and time sum absolute path
                    // length. Example: (100,200) to (110,195) adds 10, -5, 10 and 5.
                    touch.speed += dx;
                    touch.pulse += dy;
                    touch.fade += Math.abs(dx);
                    touch.time += Math.abs(dy);
                    touch.active = true;
                    break;
                }
                    
                default:
                    break;
            }
            
            // Runs for every action, so the next move measures from this point.
            touch.alpha = x;
            touch.spin = y;
        }
        
        // The superclass still receives every event, even when there is no scene.
        super.onTouchEvent(event);
    }
    
    @Override
    public void onVisibilityChanged(boolean visible)
    {
        super.onVisibilityChanged(visible);
        
        if (visible)
        {
            renderHost.scene.start();
        }
        else
        {
            // Location updates are removed on hide, and this method does not request them again
            // when the wallpaper becomes visible.
            locationManager.removeUpdates(this);
            renderHost.scene.stop();
        }
    }
}
