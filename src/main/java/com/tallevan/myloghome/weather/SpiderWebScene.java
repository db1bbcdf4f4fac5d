/*
 * Manages eight spider webs and the calendar refresh check. registerWebs adds the tweb nodes at
 * fixed positions. spawnWebs hides each SpiderWeb node whose matching tweb node is visible and
 * schedules its return, and refreshDate shows hidden webs whose time has passed and redraws the
 * calendar when the date changed. resetRespawnTimes clears the schedule, and hideWebs makes every
 * web visible. Web changes are skipped when objectVisible[0] is false, and the parallel name,
 * position, mesh and scale arrays are matched by index.
 */
package com.tallevan.myloghome.weather;

import android.text.format.DateFormat;

import com.zalvorio.math.Color2;
import com.zalvorio.math.Vector3;
import com.selnorex.scene.Scene;
import com.selnorex.scene.SceneNode;
import com.engine.util.RandomUtils;
import com.tallevan.myloghome.GameScene;

import java.util.Date;

/**
 * Spider Web handling.
 */
public final class SpiderWebScene
{
    // constructor
    public SpiderWebScene(GameScene host)
    {
        this.host = host;
    }
    
    static final String[] webNames = 
    { 
        "SpiderWeb_001", "SpiderWeb_002", "SpiderWeb_003", "SpiderWeb_004",
        "SpiderWeb_005", "SpiderWeb_006", "SpiderWeb_007", "SpiderWeb_008" 
    };
    /**
     * Only the first three values of each Color2 are used, as the x, y, z position passed to
     * addNode.
     */
    static final Color2[] webPositions = 
    { 
        new Color2( 230.0f,  254.0f, 187.0f, 1.0f ),
        new Color2( -58.0f,  305.0f, 231.0f, 1.0f ),
        new Color2(-425.0f,  153.0f, 284.0f, 1.0f ),
        new Color2(-202.0f, -121.0f, 188.0f, 1.0f ),
        new Color2( 388.0f,  106.0f, 230.0f, 1.0f ),
        new Color2(-222.0f, -427.0f, 265.0f, 1.0f ),
        new Color2( 256.0f, -443.0f, 243.0f, 1.0f ),
        new Color2( 403.0f, -309.0f, 281.0f, 1.0f ) 
    };
    static final String[] webMeshNames = 
    {
        "tweb01", "tweb02", "tweb03", "tweb04",
        "tweb05", "tweb06", "tweb07", "tweb08"
    };
    static final float[] webScales = 
    {
        30.0f, 30.0f, 30.0f, 30.0f,
        30.0f, 30.0f, 30.0f, 30.0f
    };
    public static void registerWebs(Scene scene)
    {
        for (int i = 0; i < webMeshNames.length; i++)
        {
            scene.addNode(webMeshNames[i], 
                new Vector3(webPositions[i].values[0],
                            webPositions[i].values[1],
                            webPositions[i].values[2]), webScales[i]);
        }
    }
    /**
     * Per-web time, in host.frameTimeNow units, after which refreshDate may show the web again.
     * Zero makes the web eligible at once.
     */
    long[] webRespawnTimes = new long[8];
    /**
     * 14,400,000 ms. Adding randomMask & a random int adds 0 to 1,048,575 ms, about 17.5 minutes
     * at most.
     */
    final long respawnInterval = 4 * /* hours */ 60 * 60 * 1000;
    final long randomMask = 0xfffff;
    
    // host reference
    GameScene host;
    
    public void spawnWebs()
    {
        // don't change webs if the webs category is disabled
        if (host.settingsHolder.settings.objectVisible[0] == false)
            return;
        
        for (int i = 0; i < webMeshNames.length; i++)
        {
            // The tweb node must be visible for its web to be hidden, and webs already hidden keep
            // their existing respawn time.
            if (host.scene.findVisibleNode(webMeshNames[i]) != null)
            {
                if (i < 8)
                {
                    SceneNode webNode = host.scene.findNode(webNames[i]);
                    if ((webNode != null) &&
                        webNode.getVisible())
                    {
                        webRespawnTimes[i] =
                            host.frameTimeNow + respawnInterval + (randomMask & RandomUtils.random.nextInt());
                        webNode.setVisible(false);
                    }
                }
            }
        }
    }

    public void refreshDate()
    {
        // do not process spawn/despawn of webs if the category is disabled
        if (host.settingsHolder.settings.objectVisible[0] == true)
        {
            for (int i = 0; i < webMeshNames.length; i++)
            {
                SceneNode webNode = host.scene.findNode(webNames[i]);
                if (webNode != null)
                {
                    // Example: a web hidden at frame time T reappears on the first refreshDate
                    // after T + 14,400,000 plus its random extra.
                    if ((!webNode.getVisible()) && (webRespawnTimes[i] < host.frameTimeNow))
                    {
                        webNode.setVisible(true);
                    }
                }
            }
        }

        // may we need to refresh the date too
        boolean needsRefresh = true;
        // Any null calendar field forces renderCalendar. Otherwise the current day, four-digit
        // year and full month name are compared case-insensitively, the day without a leading
        // zero, e.g. "5".
        if ((host.calendarObjects.day != null) &&
            (host.calendarObjects.month != null) &&
            (host.calendarObjects.year != null))
        {
            Date d = new Date();
            
            String nd = (String) DateFormat.format("d", d); // day
            String ny = (String) DateFormat.format("yyyy", d); // year
            String nm = (String) DateFormat.format("MMMM", d); // month

            if (nd.equalsIgnoreCase(host.calendarObjects.day) &&
                ny.equalsIgnoreCase(host.calendarObjects.year) &&
                nm.equalsIgnoreCase(host.calendarObjects.month))
            {
                needsRefresh = false;
            }
        }

        if (needsRefresh)
        {
            host.calendarObjects.renderCalendar();
        }
    }

    public void resetRespawnTimes()
    {
        for (int i = 0; i < webMeshNames.length; i++)
        {
            // Zero lets every hidden web reappear on the next refreshDate whenever frameTimeNow is
            // positive.
            webRespawnTimes[i] = 0;
        }
    }

    public void hideWebs()
    {
        // don't change webs if the webs category is disabled
        if (host.settingsHolder.settings.objectVisible[0] == false)
            return;
        
        for (int i = 0; i < webMeshNames.length; i++)
        {
            SceneNode webNode = host.scene.findNode(webNames[i]);
            if (webNode != null)
            {
                // Shows every web node without touching webRespawnTimes.
                webNode.setVisible(true);
            }
        }
    }
}
