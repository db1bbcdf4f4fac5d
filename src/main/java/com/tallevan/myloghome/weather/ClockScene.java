/*
 * Drives the clock shown in the 3D scene: a digital readout made of seven materials whose
 * baseColor[0] selects a digit, plus two pairs of hand nodes rotated to the current time.
 * registerMaterial and registerHand keep references to the matching materials and nodes and ignore
 * the rest; update() skips any slot still null. Hand meshes are rebaked once when they are
 * claimed. update() runs each frame. It counts down either the startAnimation flash or the colon
 * blink, and whenever the blink flips or a hand animation runs, it reads the wall clock, rewrites
 * every digit material and rebuilds each hand's worldTransform from its localTransform.
 * startHandAnimation adds a damped spin on top of the hand angles until its progress reaches 1.
 */
package com.tallevan.myloghome.weather;

import android.text.format.Time;
import android.util.Log;

import com.zalvorio.math.Matrix34;
import com.zalvorio.math.Matrix4;
import com.zalvorio.math.Vector3;
import com.selnorex.scene.Mesh;
import com.selnorex.scene.Scene;
import com.selnorex.scene.SceneNode;
import com.selnorex.io.MathUtils;
import com.tallevan.myloghome.GameScene;
import com.tallevan.myloghome.WeatherSky;

/**
 * Digital and analog clock handling.
 */
public final class ClockScene
{
    // constructor
    public ClockScene(GameScene host)
    {
        // Index 0 of the two-element hand arrays animates the Enter hands and index 1 the Relax
        // hands, as update() applies them.
        handRunning = new boolean[2];
        handProgress = new float[2];
        handMatrix = new Matrix4();
        this.host = host;
        clockTime = new Time();
        handRotation = new float[4];
        // Entries 0 to 2 stay fixed at a diagonal direction in the x/y plane. Entry 3 is
        // overwritten with an angle before each setAxisAngle call for the Relax hands.
        handRotation[0] = 0.7071f;
        handRotation[1] = -0.7071f;
        handRunning[0] = false;
        handRunning[1] = false;
    }

    public static final Vector3 handCenterOffset = new Vector3(162.0f, 260.0f, 125.0f);
    /**
     * Entry i of handNames, handOffsets and handScales describes one node, so the three arrays
     * must keep the same length; registerHands iterates by handOffsets.length.
     */
    public static final String[] handNames = { "TDigi", "TClock1", "TClock2" };
    public static final Vector3[] handOffsets = 
    {
        new Vector3(162.0f, 260.0f, 125.0f),
        new Vector3(-163.0f, -466.0f, 250.0f),
        new Vector3(-356.0f, 206.0f, 238.0f) 
    };
    public static final float[] handScales = { 25.0f, 30.0f, 30.0f };
    public static void registerHands(Scene scene)
    {
        for (int i = 0; i < handOffsets.length; i++)
        {
            scene.addNode(handNames[i], handOffsets[i], handScales[i]);
        }
    }

    /**
     * The default true keeps the 24-hour hour and the real seconds. When false, update() folds the
     * hour and puts the AM/PM marker in the seconds slots.
     */
    boolean use24Hour = true;

    /**
     * Starts at -1 so the first non-animating update() drops below zero, flips colonBlinkPhase and
     * forces a full refresh.
     */
    int colonTimer = -1;
    boolean colonBlinkPhase;

    /**
     * -1 means no flash. startAnimation sets it to animDuration, and update() subtracts engine
     * ticks until it is no longer positive.
     */
    int animTimer = -1;
    final int blinkPeriod = 500;
    final int animDuration = 1000;
    public void startAnimation() { animTimer = animDuration; }

    boolean[] handRunning;
    float[] handProgress;
    /**
     * Ignored while that hand is already running, so a repeated call does not restart its progress
     * from zero.
     */
    public void startHandAnimation(int handIndex)
    {
        if (!handRunning[handIndex])
        {
            handRunning[handIndex] = true;
            handProgress[handIndex] = 0.0f;
        }
    }
    /**
     * Progress per unit of engine.preciseTicks: hand 0 finishes after 2000 units, hand 1 after
     * about 3334 (1 / 0.0003).
     */
    final float[] handSpeeds = { 1.0f / 2000.0f, 0.0003f };
    
    float hourAngle;
    float minuteAngle;
    Matrix4 handMatrix;
    SceneNode hourHand;
    SceneNode minuteHand;
    SceneNode relaxHourHand;
    SceneNode relaxMinuteHand;

    WeatherSky hourTensMaterial;
    WeatherSky hourOnesMaterial;
    WeatherSky colonMaterial;
    WeatherSky minuteTensMaterial;
    WeatherSky minuteOnesMaterial;
    WeatherSky secondTensMaterial;
    WeatherSky secondOnesMaterial;

    int hourTens;
    int hourOnes;
    int minuteTens;
    int minuteOnes;
    boolean isPm;
    int secondTens;
    int secondOnes;

    /**
     * A digit d is selected by baseColor[0] = d * digitStep, e.g. 7 gives 0.51953125. Slot 10
     * (0.7421875) replaces a leading hour zero, and slots 10 to 12 carry the AM/PM marker.
     */
    final float digitStep = 0.07421875f;
    
    // host reference
    GameScene host;
    
    // real time clock instance
    Time clockTime;
    
    // tmp quaternion
    float[] handRotation;

    /**
     * Keeps a reference to each material whose title matches one of the seven digit-slot names,
     * compared case-insensitively. Null materials, null titles and other titles are ignored, and a
     * later match replaces an earlier one.
     */
    public void registerMaterial(WeatherSky material)
    {
        if ((material == null) ||
            (material.title == null))
        {
            return;
        }
        
        // remember reference
        if (material.title.equalsIgnoreCase("Clock_number_01"))
        {
            hourTensMaterial = material;
        }
        if (material.title.equalsIgnoreCase("Clock_number_02"))
        {
            hourOnesMaterial = material;
        }
        if (material.title.equalsIgnoreCase("Clock_number_03"))
        {
            colonMaterial = material;
        }
        if (material.title.equalsIgnoreCase("Clock_number_04"))
        {
            minuteTensMaterial = material;
        }
        if (material.title.equalsIgnoreCase("Clock_number_05"))
        {
            minuteOnesMaterial = material;
        }
        if (material.title.equalsIgnoreCase("Clock_number_06"))
        {
            secondTensMaterial = material;
        }
        if (material.title.equalsIgnoreCase("Clock_number_07"))
        {
            secondOnesMaterial = material;
        }
    }
    
    /**
     * Claims the four clock-hand nodes by name and returns true for any of them. A claimed node
     * has its mesh vertices rewritten in place, so the same node must be passed only once or the
     * transform is applied to the vertices again.
     */
    public boolean registerHand(SceneNode node)
    {
        boolean claimed = false;
        
        if (node.nodeName.equalsIgnoreCase("A_Enter_Clockhand_02"))
        {
            hourHand = node;
            claimed = true;
        }
        if (node.nodeName.equalsIgnoreCase("A_Enter_Clockhand_01"))
        {
            minuteHand = node;
            claimed = true;
        }
        if (node.nodeName.equalsIgnoreCase("A_Relax_Clockhand_02"))
        {
            relaxHourHand = node;
            claimed = true;
        }
        if (node.nodeName.equalsIgnoreCase("A_Relax_Clockhand_001"))
        {
            relaxMinuteHand = node;
            claimed = true;
        }

        if (claimed)
        {
            // grab for rebake
            Matrix4.resetRotation(node.localTransform.m);
            // Works on a copy so localTransform keeps its own translation for the worldTransform
            // rebuilds done later.
            Matrix4 preTransform = new Matrix4();
            preTransform.setIdentity();
            preTransform.setValues(node.localTransform.m);
            // The vertices are moved by this matrix once, here. update() then rebuilds
            // worldTransform from localTransform.m on each refresh.
            Matrix4.negateTranslation(preTransform.m);
            
            Mesh mesh = node.getMesh();
            // With no vertex buffer the error is only logged; the node is still claimed, seeded
            // and marked animated.
            if (mesh.vertexFloats == null)
            {
                Log.e("Mesh", "!!! vertex buffer not initialized !!!");
            }
            else
            {
                // read vertices positions, inverse matrix then write back to buffer
                Vector3 tmpPos = new Vector3();
                Vector3 tmpTrpos = new Vector3();
                int offset = 0;
                // Vertices are stepped by floatsPerVertex, with the position read from the first
                // three floats of each vertex.
                for (int vtx = 0; vtx < mesh.vertexCount; vtx++) {
                    tmpPos.set(mesh.vertexFloats.get(offset),
                            mesh.vertexFloats.get(offset + 1),
                            mesh.vertexFloats.get(offset + 2));
                    preTransform.transformPoint(tmpPos, tmpTrpos);
                    mesh.vertexFloats.put(offset, tmpTrpos.x);
                    mesh.vertexFloats.put(offset + 1, tmpTrpos.y);
                    mesh.vertexFloats.put(offset + 2, tmpTrpos.z);
                    offset += mesh.floatsPerVertex;
                }
            }
            // Seeds worldTransform so the hand is placed before the first refresh in update()
            // overwrites it.
            node.worldTransform.setValues(node.localTransform.m);
            node.animated = true;
            node.extraInfo.claimCount++;
        }

        return claimed;
    }

    /**
     * Called once per frame. host.engine.ticks drives the blink and flash timers, and preciseTicks
     * drives hand progress.
     */
    public void update()
    {
        // global change flag for color update
        boolean doUpdate = false;

        if (animTimer > 0)
        {
            // handling animation
            animTimer -= host.engine.ticks;
            // Bit 8 of the remaining time toggles every 256 ticks, so during a 1000-tick flash the
            // digits alternate between two fixed values about four times.
            boolean switchBlink = ((animTimer &  0x100) != 0);
            float colorOn = (switchBlink) ? (0.8203125f) : (digitStep * 10.0f);

            if (hourTensMaterial != null) { hourTensMaterial.baseColor[0] = colorOn; }
            if (hourOnesMaterial != null) { hourOnesMaterial.baseColor[0] = colorOn; }
            if (colonMaterial != null) { colonMaterial.baseColor[0] = (switchBlink) ? (0.0f) : (0.04296875f); }
            if (minuteOnesMaterial != null) { minuteOnesMaterial.baseColor[0] = colorOn; }
            if (minuteTensMaterial != null) { minuteTensMaterial.baseColor[0] = colorOn; }
            if (secondOnesMaterial != null) { secondOnesMaterial.baseColor[0] = colorOn; }
            if (secondTensMaterial != null) { secondTensMaterial.baseColor[0] = colorOn; }
            // The flash owns the digit values, so no time refresh is forced, though a running hand
            // animation still triggers the refresh below, which overwrites them. Resetting
            // colonTimer makes the colon blink resume a full period after the flash ends.
            doUpdate = false;
            colonTimer = blinkPeriod;
        }
        else 
        {
            // only if we don't animate do we indicate change
            colonTimer -= host.engine.ticks;
            // The phase flips at most once per call. If more than 500 ticks pass at once,
            // colonTimer stays negative and flips again on the next frame.
            if (colonTimer < 0)
            {
                colonTimer += blinkPeriod;
                colonBlinkPhase = !colonBlinkPhase;
                doUpdate = true;
            }
        }

        // animated update is forced
        if (doUpdate ||
            handRunning[0] ||
            handRunning[1])
        {
            // Deploy offsets stay zero unless the matching hand animation is running with progress
            // under 1, so idle hands show the plain time.
            float hourDeploy = 0.0f, minuteDeploy = 0.0f,
                relaxMinuteDeploy = 0.0f, relaxHourDeploy = 0.0f;

            for (int handIndex = 0; handIndex < 2; handIndex++)
            {
                if (handRunning[handIndex])
                {
                    // Example: at 16 preciseTicks per frame, hand 0 gains 0.008 per frame and
                    // stops after 125 frames, while hand 1 gains 0.0048.
                    handProgress[handIndex] += handSpeeds[handIndex] * host.engine.preciseTicks;
                    if (handProgress[handIndex] < 1.0f)
                    {
                        // The offset comes from MathUtils.damp with 2π, the progress and 3.0. Each
                        // pair receives it with opposite signs for its minute and hour hands.
                        float deployAngle = MathUtils.damp(
                                6.283185f,
                                handProgress[handIndex],
                                3.0f);
                        if (handIndex == 0)
                        {
                            minuteDeploy = -deployAngle;
                            hourDeploy = deployAngle;
                        }
                        else
                        {
                            relaxMinuteDeploy = -deployAngle;
                            relaxHourDeploy = deployAngle;
                        }
                    }
                    else
                        handRunning[handIndex] = false;
                }
            }

            clockTime.setToNow();
            int hour = clockTime.hour;
            // With use24Hour clear, the hour is folded to 1..12 (0 becomes 12, 13 becomes 1) and
            // the seconds slots show slot 10 or 12 plus slot 11. Otherwise the real seconds are
            // shown.
            if (!use24Hour)
            {
                // Example: hour 0 gives 12 AM, 12 stays 12 with isPm set, and 13 gives 1 PM. AM
                // puts slots 10 and 11 in the seconds, PM slots 12 and 11.
                isPm = (hour >= 12);
                if (hour > 12)
                    hour -= 12;
                else if (hour == 0)
                    hour = 12;
                // show the AM/PM marker in place of the seconds
                secondTens = (isPm) ? (12) : (10);
                secondOnes = 11;
            }
            else
            {
                secondTens = clockTime.second / 10;
                secondOnes = clockTime.second % 10;
            }
            // Example in 24-hour mode at 14:05:09: hour digits 1 and 4, minute digits 0 and 5,
            // second digits 0 and 9.
            hourTens = hour / 10;
            hourOnes = hour % 10;
            minuteOnes = clockTime.minute % 10;
            minuteTens = clockTime.minute / 10;

            // don't paint leading zeros
            if (hourTensMaterial != null) { hourTensMaterial.baseColor[0] = (hourTens == 0) ? (digitStep * 10.0f) : (digitStep * (float) hourTens); }
            if (hourOnesMaterial != null) { hourOnesMaterial.baseColor[0] = digitStep * (float) hourOnes; }
            if (colonMaterial != null) { colonMaterial.baseColor[0] = (colonBlinkPhase) ? (0.0f) : (0.04296875f); }
            if (minuteOnesMaterial != null) { minuteOnesMaterial.baseColor[0] = digitStep * (float) minuteOnes; }
            if (minuteTensMaterial != null) { minuteTensMaterial.baseColor[0] = digitStep * (float) minuteTens; }
            if (secondOnesMaterial != null) { secondOnesMaterial.baseColor[0] = digitStep * (float) secondOnes; }
            if (secondTensMaterial != null) { secondTensMaterial.baseColor[0] = digitStep * (float) secondTens; }

            // 30 degrees per hour + half a degree per minute
            hourAngle = 0.52359873f * clockTime.hour + 0.008726645f * clockTime.minute;
            // 6 degrees per minute + a tenth of a degree per second
            minuteAngle = 0.10471975f * clockTime.minute + 0.0017453291f * clockTime.second;
            // The angles use the unfolded 24-hour clockTime.hour. E.g. 14:30:00 gives hourAngle ≈
            // 7.592 rad, a full turn plus 75 degrees and so the same as 2:30, and minuteAngle ≈
            // 3.1416.
            if (hourHand != null)
            {
                handMatrix.setIdentity();
                // Enter hands rotate about axis index 1 by the negated clock angle plus the deploy
                // offset, while the Relax hands below use the positive angle.
                Matrix4.rotateAxis(handMatrix.m, 1, -hourAngle + hourDeploy);
                // worldTransform.m is rebuilt from the unchanged localTransform.m on each
                // refresh, so rotations never accumulate between frames.
                Matrix34.multiply(hourHand.worldTransform.m, handMatrix.m, hourHand.localTransform.m);
            }
            if (minuteHand != null)
            {
                handMatrix.setIdentity();
                Matrix4.rotateAxis(handMatrix.m, 1, -minuteAngle + minuteDeploy);
                Matrix34.multiply(minuteHand.worldTransform.m, handMatrix.m, minuteHand.localTransform.m);
            }
            if (relaxHourHand != null)
            {
                handMatrix.setIdentity();
                // Both Relax hands share handRotation, and its angle entry is overwritten right
                // before each setAxisAngle call that reads it.
                handRotation[3] = hourAngle + relaxHourDeploy;
                Matrix4.setAxisAngle(handMatrix.m, handRotation, 0);
                Matrix34.multiply(relaxHourHand.worldTransform.m, handMatrix.m, relaxHourHand.localTransform.m);
            }
            if (relaxMinuteHand != null)
            {
                handMatrix.setIdentity();
                handRotation[3] = minuteAngle + relaxMinuteDeploy;
                Matrix4.setAxisAngle(handMatrix.m, handRotation, 0);
                Matrix34.multiply(relaxMinuteHand.worldTransform.m, handMatrix.m, relaxMinuteHand.localTransform.m);
            }
        }
        
    }
}
